/*
 * Drives the potion and enchant tabs of the main window through Robolectric and checks which
 * runtime calls GameHost records and which toasts appear. Each test opens a tab with openTab and
 * then works on list rows through row. row scrolls a position into view and lays the window out
 * before the row is read, so count, checked and click can reach any position. Potion pages are
 * found by their first effect id, and an enchant item is chosen with pickItem before its rows are
 * inspected. Levels, selections and the attack-potion grid are checked after the matching add,
 * make or collect button is pressed.
 */
package com.dallevex.mcfloat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.host.GameHost;
import com.google.gson.Gson;
import com.dallevex.mcfloat.model.StoredItem;
import com.mcbox.pesdk.mcfloat.func.DtLocalStore;
import com.mcbox.pesdk.mcfloat.model.PotionItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PotionEnchantTabTest extends GameHost {

    /**
     * The game is started before the window is opened and the tab is selected. The returned panel
     * is looked up inside the main window, so it is only usable while that window stays open.
     */
    private View openTab(int tab, int panel) {
        startGame("");
        openMainWindow();
        selectTab(tab);
        return mainWindow().findViewById(panel);
    }

    /** Taps the potion page's title in the tab strip (0 gain, 1 negative, 2 advanced). */
    private void showPage(View panel, int page) {
        ((ViewGroup) ((ViewGroup) panel.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(page).performClick();
        // Idling runs the posted page change. The layout pass then gives the pager's lists their
        // children, which row and potionList need.
        idle();
        layout(mainWindow());
    }

    /** The potion list page whose first potion has the given effect id. */
    private static ListView potionList(View panel, int firstId) {
        ViewGroup pager = panel.findViewById(R.id.pager);
        // Pages are matched by the id of their first potion, not by child index, so the lookup
        // does not depend on the order in which the pager holds its pages.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = find(pager.getChildAt(i), ListView.class);
            if (list != null && ((PotionItem) list.getAdapter().getItem(0)).id == firstId) {
                return list;
            }
        }
        throw new AssertionError("no list starting with " + firstId);
    }

    /**
     * A ListView only has children for its visible rows, so the position is first scrolled into
     * view and laid out. The child index is then the position minus the first visible position.
     * For example, position 11 with row 8 shown first is child 3.
     */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        layout(list.getRootView());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String count(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.count)).getText().toString();
    }

    private static boolean checked(ListView list, int position) {
        return find(row(list, position), CheckBox.class).isChecked();
    }

    private static void click(ListView list, int position, int button) {
        row(list, position).findViewById(button).performClick();
        idle();
    }

    /**
     * Idling first lets a toast posted by the last click appear. String.valueOf turns a missing
     * toast into "null", so a comparison fails with a message instead of a NullPointerException.
     */
    private static String toast() {
        idle();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static GridView attackGrid(View panel) {
        return panel.findViewById(R.id.pager).findViewById(R.id.item_gridview);
    }

    /**
     * Rows 0 and 2 of the gain page are chosen and row 2 is lowered once. The runtime gets the
     * shown level minus one, so level 5 is sent as 4 and the lowered 4 is sent as 3. After the add
     * clears the choice, a second add with nothing chosen only shows the choose-potion toast. The
     * negative page, whose first effect id is 2, adds in the same way.
     */
    @Test
    public void addGivesTheChosenEffectsOfTheShownPageAndClearsTheChoice() {
        View panel = openTab(R.id.rb_portion, R.id.right_portion);
        ListView gain = potionList(panel, 1);
        click(gain, 0, R.id.bg);
        click(gain, 2, R.id.bg);
        click(gain, 2, R.id.minus_btn);
        panel.findViewById(R.id.btn_potion_add).performClick();
        assertTrue(called("addPlayerEffect(1, 1000000, 4, true)"));
        assertTrue(called("addPlayerEffect(5, 1000000, 3, true)"));
        assertFalse(checked(gain, 0) || checked(gain, 2));

        panel.findViewById(R.id.btn_potion_add).performClick();
        assertEquals("请选择药水", toast());

        showPage(panel, 1);
        click(potionList(panel, 2), 0, R.id.bg);
        panel.findViewById(R.id.btn_potion_add).performClick();
        assertTrue(called("addPlayerEffect(2, 1000000, 4, true)"));
    }

    /**
     * With attack potions off, both remove buttons act on the player; only the negative button's
     * toast is checked.
     */
    @Test
    public void removeButtonsTakeTheEffectsOffThePlayer() {
        View panel = openTab(R.id.rb_portion, R.id.right_portion);
        panel.findViewById(R.id.btn_potion_remove).performClick();
        assertTrue(called("removePlayerAllEffect()"));
        panel.findViewById(R.id.btn_potion_remove_negative).performClick();
        assertTrue(called("removePlayerAllNegativeEffect()"));
        assertEquals("已解除所有负面药水效果", toast());
    }

    /**
     * In normal mode a level runs from 1 to 5 in steps of 1 and starts at 5. Max-level mode,
     * switched on from the advanced page, shows 100 and steps by 10, so nine presses reach 10 and
     * a tenth is refused. The add that follows passes 9 for a shown 10, the same minus-one rule as
     * in normal mode.
     */
    @Test
    public void potionLevelsStayWithinTheirBoundsInBothModes() {
        View panel = openTab(R.id.rb_portion, R.id.right_portion);
        ListView gain = potionList(panel, 1);
        click(gain, 0, R.id.plus_btn);
        assertEquals("不能大于5和小于1级", toast());
        for (int i = 0; i < 4; i++) {
            click(gain, 0, R.id.minus_btn);
        }
        assertEquals("1", count(gain, 0));
        // Resetting drops the earlier bound toast, so the next assertion only passes if the
        // refused press shows the toast again.
        ShadowToast.reset();
        click(gain, 0, R.id.minus_btn);
        assertEquals("不能大于5和小于1级", toast());
        assertEquals("1", count(gain, 0));

        showPage(panel, 2);
        panel.findViewById(R.id.tBtn_level).performClick();
        assertEquals("100", count(gain, 0));
        click(gain, 0, R.id.plus_btn);
        assertEquals("不能大于100和小于10级", toast());
        for (int i = 0; i < 9; i++) {
            click(gain, 0, R.id.minus_btn);
        }
        assertEquals("10", count(gain, 0));
        ShadowToast.reset();
        click(gain, 0, R.id.minus_btn);
        assertEquals("不能大于100和小于10级", toast());
        click(gain, 0, R.id.bg);
        panel.findViewById(R.id.btn_potion_add).performClick();
        assertTrue(called("addPlayerEffect(1, 1000000, 9, true)"));
    }

    /**
     * With attack potions on, adds go to addAttackPotion instead of addPlayerEffect, and each
     * added effect appears in the grid. The remove-negative button then clears only the attack
     * list's negative entries, dropping effect 2 and keeping effect 1. Switching the mode off
     * clears all attack potions and hides the grid.
     */
    @Test
    public void attackPotionsShowInTheGridUntilRemovedOrSwitchedOff() {
        View panel = openTab(R.id.rb_portion, R.id.right_portion);
        showPage(panel, 2);
        panel.findViewById(R.id.tBtn_attackPotion).performClick();
        assertEquals("攻击药水已开启：添加的药水效果会在攻击时施加给被攻击的生物", toast());
        showPage(panel, 0);
        click(potionList(panel, 1), 0, R.id.bg);
        panel.findViewById(R.id.btn_potion_add).performClick();
        showPage(panel, 1);
        click(potionList(panel, 2), 0, R.id.bg);
        panel.findViewById(R.id.btn_potion_add).performClick();
        assertTrue(called("addAttackPotion(1, 1, 4)"));
        assertTrue(called("addAttackPotion(2, 2, 4)"));
        assertFalse(called("addPlayerEffect(1, 1000000, 4, true)"));
        GridView grid = attackGrid(panel);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        panel.findViewById(R.id.btn_potion_remove_negative).performClick();
        assertTrue(called("clearAllAttackNegativePotions()"));
        assertFalse(called("removePlayerAllNegativeEffect()"));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());

        panel.findViewById(R.id.tBtn_attackPotion).performClick();
        assertTrue(called("clearAllAttackPotions()"));
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getVisibility());
    }

    /**
     * Gain row 11 carries effect 21 and negative row 2 carries effect 7, as the grid items show.
     * Adding either one replaces the other, so the grid holds a single entry: the one added last.
     */
    @Test
    public void healthBoostAndInstantDamageExcludeEachOtherInTheAttackGrid() {
        View panel = openTab(R.id.rb_portion, R.id.right_portion);
        showPage(panel, 2);
        panel.findViewById(R.id.tBtn_attackPotion).performClick();
        showPage(panel, 0);
        click(potionList(panel, 1), 11, R.id.bg);
        panel.findViewById(R.id.btn_potion_add).performClick();
        showPage(panel, 1);
        click(potionList(panel, 2), 2, R.id.bg);
        panel.findViewById(R.id.btn_potion_add).performClick();
        GridView grid = attackGrid(panel);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(7, grid.getAdapter().getItem(0));

        showPage(panel, 0);
        click(potionList(panel, 1), 11, R.id.bg);
        panel.findViewById(R.id.btn_potion_add).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(21, grid.getAdapter().getItem(0));
    }

    /**
     * Each case gives the tap point as a percent of the track, the expected progress and the
     * expected duration. A tap at 60% snaps to 50 and 3600, 90% snaps to 100 and 1000000, and 25%
     * snaps to 0 and 300, so the bar only rests at 0, 50 or 100.
     */
    @Test
    public void attackDurationSnapsToShortMediumOrLong() {
        View panel = openTab(R.id.rb_portion, R.id.right_portion);
        showPage(panel, 2);
        SeekBar bar = panel.findViewById(R.id.seekBar_attack_potion_duration);
        TextView label = panel.findViewById(R.id.tv_attack_potion_duration);
        int[][] cases = {{60, 50, 3600}, {90, 100, 1000000}, {25, 0, 300}};
        String[] labels = {"持续时间：中", "持续时间：长", "持续时间：短"};
        for (int i = 0; i < cases.length; i++) {
            // The tap x is measured from the left padding across the inner width of the track. For
            // example, 60% lands at paddingLeft plus 0.6 times that width.
            int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            tap(bar, bar.getPaddingLeft() + width * cases[i][0] / 100f);
            assertEquals(cases[i][1], bar.getProgress());
            assertEquals("changeAttackPotionDuration(" + cases[i][2] + ")", lastCall("changeAttackPotionDuration"));
            assertEquals(labels[i], label.getText().toString());
        }
    }

    /**
     * A tap at x, halfway down the view, made as a drag whose last two arguments are zero.
     */
    private static void tap(View view, float x) {
        drag(view, x, view.getHeight() / 2f, 0, 0);
    }

    /**
     * The item grid is laid out after it opens so that its children exist, and it must hide again
     * once an item is chosen.
     */
    private static void pickItem(View panel, int index) {
        panel.findViewById(R.id.item_icon).performClick();
        GridView grid = panel.findViewById(R.id.item_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        layout(panel.getRootView());
        grid.getChildAt(index).findViewById(R.id.item_icon).performClick();
        layout(panel.getRootView());
        assertEquals(View.GONE, grid.getVisibility());
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Grid item 1 lists five enchants; row 0 is chosen and lowered once, giving level 4. In
     * gameMode 1 make is refused with a toast. In gameMode 0 the item is added with id and level
     * pairs, here enchant 15 at level 4, with the level passed as shown and not minus one.
     */
    @Test
    public void makeGivesTheChosenItemWithTheCheckedEnchantments() {
        View panel = openTab(R.id.rb_enchant, R.id.right_enchant);
        View make = panel.findViewById(R.id.make_btn);
        make.performClick();
        assertEquals("请选择要附加的魔咒", toast());

        pickItem(panel, 1);
        ListView list = panel.findViewById(R.id.item_listview);
        assertEquals(5, list.getCount());
        assertEquals("效率", title(list, 0));
        click(list, 0, R.id.bg);
        click(list, 0, R.id.minus_btn);
        runtime().gameMode = 1;
        make.performClick();
        assertEquals("创造模式下不能添加物品", toast());
        runtime().gameMode = 0;
        make.performClick();
        assertTrue(called("addEnchantItemInventory(278, 0, [15, 4])"));
        // Exactly one make call reached the runtime, which shows the refused attempt in gameMode 1
        // sent nothing.
        assertEquals(1, runtimeCalls().stream().filter(c -> c.startsWith("addEnchantItemInventory")).count());
        assertFalse(checked(list, 0));
    }

    /**
     * Row 3 tops out at 2 in normal mode, so the first plus is refused and one minus reaches the
     * floor of 1. In max-level mode the row shows 100, and one minus gives 90.
     */
    @Test
    public void enchantLevelsStayWithinTheirBoundsInBothModes() {
        View panel = openTab(R.id.rb_enchant, R.id.right_enchant);
        ListView list = panel.findViewById(R.id.item_listview);
        click(list, 3, R.id.plus_btn);
        assertEquals("不能大于2和小于1级", toast());
        click(list, 3, R.id.minus_btn);
        assertEquals("1", count(list, 3));
        ShadowToast.reset();
        click(list, 3, R.id.minus_btn);
        assertEquals("不能大于2和小于1级", toast());
        assertEquals("1", count(list, 3));

        panel.findViewById(R.id.tb_level).performClick();
        assertEquals("100", count(list, 3));
        click(list, 3, R.id.plus_btn);
        assertEquals("不能大于100和小于10级", toast());
        click(list, 3, R.id.minus_btn);
        assertEquals("90", count(list, 3));
    }

    /**
     * With max-level mode on, grid item 7 checks every row except 3 and 4 and shows the conflict
     * toast. Item 8 leaves row 4 unchecked and shows its own toast. The make call then lists each
     * of the four checked enchants once, each paired with level 100.
     */
    @Test
    public void maxLevelModeLeavesTheTridentAndCrossbowConflictsUnchecked() {
        View panel = openTab(R.id.rb_enchant, R.id.right_enchant);
        ListView list = panel.findViewById(R.id.item_listview);
        panel.findViewById(R.id.tb_level).performClick();
        pickItem(panel, 7);
        boolean[] trident = {true, true, true, false, false, true};
        for (int i = 0; i < trident.length; i++) {
            assertEquals(title(list, i), trident[i], checked(list, i));
        }
        assertTrue(toast().startsWith("激流与忠诚、引雷不能同时附魔"));

        pickItem(panel, 8);
        boolean[] crossbow = {true, true, true, true, false};
        for (int i = 0; i < crossbow.length; i++) {
            assertEquals(title(list, i), crossbow[i], checked(list, i));
        }
        assertTrue(toast().startsWith("快速冲锋最高只能附魔3级"));
        panel.findViewById(R.id.make_btn).performClick();
        assertTrue(called("addEnchantItemInventory(471, 0, [17, 100, 33, 100, 34, 100, 26, 100])"));
    }

    /**
     * Rows 0 and 6 of the default item are collected, with row 6 lowered once. The bag is read
     * back from DtLocalStore as a JSON array, and only its last entry is checked, so items saved
     * earlier do not matter. That entry keeps item 276, with its enchants in extra as
     * comma-separated id and level pairs.
     */
    @Test
    public void collectSavesTheEnchantedItemWithItsEnchants() {
        View panel = openTab(R.id.rb_enchant, R.id.right_enchant);
        panel.findViewById(R.id.collect_btn).performClick();
        assertEquals("请先选择要收藏的魔咒", toast());
        ListView list = panel.findViewById(R.id.item_listview);
        click(list, 0, R.id.bg);
        click(list, 6, R.id.bg);
        click(list, 6, R.id.minus_btn);
        panel.findViewById(R.id.collect_btn).performClick();
        assertEquals("收藏成功，可在“物品-收藏”中添加", toast());

        StoredItem[] saved = new Gson().fromJson(DtLocalStore.getKeyVar("collect_bag_key"), StoredItem[].class);
        StoredItem item = saved[saved.length - 1];
        assertEquals(276, item.id);
        assertEquals("17, 2, 9, 5", item.extra);
    }
}
