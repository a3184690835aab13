/*
 * Drives the creatures tab of the main window through its views. It covers the grid of entity
 * kinds, add and delete, and the form for one kind with its colour, health and count fields. It
 * also covers the equipment slots with their choice popups and enchantment lists, and the spawn
 * call that save hands to the runtime. The helpers find cells by the adapter item at each visible
 * position, re-lay out the window after every click, read the latest popup's content, and wait for
 * spawn calls logged from another thread.
 */
package com.dallevex.mcfloat.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.host.GameHost;
import com.dallevex.mcfloat.model.EntityItem;
import com.mcbox.pesdk.archive.entity.EntityType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreaturesTabTest extends GameHost {
    /**
     * The prefix of the runtime's spawn call in the log; spawns counts the calls by it.
     */
    private static final String SPAWN = "setspawnEntityWithEnchantProperties(";
    private View main;

    private void open() {
        // An empty js_opened starts the game with no mods. The tab must be selected before grid()
        // or the form views are used.
        startGame("");
        main = openMainWindow();
        selectTab(R.id.rb_biological);
    }

    private GridView grid() {
        return main.findViewById(R.id.right_bio).findViewById(R.id.gridview);
    }

    /**
     * Only laid-out children exist, so the search covers the visible ones, with child i matched to
     * adapter position firstVisible + i. A kind scrolled out of view fails with AssertionError.
     */
    private View cell(EntityType type) {
        layout(main);
        GridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((EntityItem) grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i)).getType() == type) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + type);
    }

    private void mark(EntityType... types) {
        for (EntityType type : types) {
            // A click on the cell's icon toggles the mark, so marking the same kind again unmarks
            // it.
            cell(type).findViewById(R.id.line_icon).performClick();
            idle();
        }
    }

    private void click(int id) {
        // Every click is followed by idle and a new layout, since a click can show or hide panels
        // whose children only exist after layout.
        main.findViewById(id).performClick();
        idle();
        layout(main);
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void openForm(EntityType type) {
        mark(type);
        click(R.id.strong_btn);
    }

    /** The content of the popup shown last, laid out. */
    private static ViewGroup popup() {
        // Robolectric records the PopupWindow shown last. No window lays out its content here, so
        // it is measured by hand within the screen's bounds.
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return (ViewGroup) v;
    }

    /** Taps a slot picture and the choice at index in its popup; returns the choice's picture. */
    private ImageView choose(int slotImage, int index) {
        click(slotImage);
        GridView choices = popup().findViewById(R.id.item_gridview);
        // index counts the popup grid's children, with the none entry at 0.
        ImageView choice = choices.getChildAt(index).findViewById(R.id.item_icon);
        choice.performClick();
        idle();
        layout(main);
        return choice;
    }

    private View enchantRow(int index) {
        return ((ListView) popup().findViewById(R.id.item_listview)).getChildAt(index);
    }

    private void rowClick(int index, int id, int times) {
        for (int i = 0; i < times; i++) {
            enchantRow(index).findViewById(id).performClick();
            idle();
        }
    }

    private String rowLevel(int index) {
        return ((TextView) enchantRow(index).findViewById(R.id.count)).getText().toString();
    }

    private void saveList() {
        popup().findViewById(R.id.save).performClick();
        idle();
        layout(main);
    }

    private int color(int viewId) {
        return ((ColorDrawable) main.findViewById(viewId).getBackground()).getColor();
    }

    private static int res(int colorId) {
        return RuntimeEnvironment.getApplication().getColor(colorId);
    }

    private static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    /** The spawn calls, once the executor has made count of them. */
    private static List<String> spawns(int count) throws InterruptedException {
        List<String> spawns = new ArrayList<>();
        // An executor logs the spawn calls off the main thread. The log is polled every 50 ms for
        // up to 100 rounds, about five seconds, and recounted each round until count calls are
        // seen. The assert fails the test if they never arrive.
        for (int i = 0; i < 100 && spawns.size() < count; i++) {
            Thread.sleep(50);
            spawns.clear();
            for (String call : runtimeCalls()) {
                if (call.startsWith(SPAWN)) {
                    spawns.add(call);
                }
            }
        }
        assertEquals(count, spawns.size());
        return spawns;
    }

    @Test
    public void gridShowsEveryKindNotHiddenWithItsNameAndMarksOnTap() {
        open();
        // The set comparison proves that no kind is missing or extra, and the size check also
        // catches duplicates.
        Set<EntityType> expected = EnumSet.allOf(EntityType.class);
        expected.removeAll(EnumSet.of(EntityType.UNKNOWN, EntityType.PLAYER, EntityType.ITEM, EntityType.PRIMED_TNT,
                EntityType.FALLING_BLOCK, EntityType.ARROW, EntityType.SNOWBALL, EntityType.EGG, EntityType.PAINTING));
        Set<EntityType> listed = EnumSet.noneOf(EntityType.class);
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            listed.add(((EntityItem) grid().getAdapter().getItem(i)).getType());
        }
        assertEquals(expected, listed);
        assertEquals(expected.size(), grid().getAdapter().getCount());
        assertEquals(text(R.string.entity_iron_golem),
                ((TextView) cell(EntityType.IRON_GOLEM).findViewById(R.id.tv)).getText().toString());

        // Marking the cow twice checks that the mark icon shows and then hides again.
        mark(EntityType.COW);
        assertEquals(View.VISIBLE, cell(EntityType.COW).findViewById(R.id.item_checked_icon).getVisibility());
        mark(EntityType.COW);
        assertEquals(View.GONE, cell(EntityType.COW).findViewById(R.id.item_checked_icon).getVisibility());
    }

    @Test
    public void addAndDeleteHandTheMarkedKindsToTheGameOrToast() {
        open();
        click(R.id.bio_add_btn);
        // Add and delete with nothing marked only toast.
        assertEquals(text(R.string.select_biology_to_add), ShadowToast.getTextOfLatestToast());
        click(R.id.bio_del_btn);
        assertEquals(text(R.string.select_biology_to_delete), ShadowToast.getTextOfLatestToast());

        ((SeekBar) main.findViewById(R.id.bio_seek_bar)).setProgress(9);
        // Progress 9 shows a count of 3, and 3 then appears in both addItemInventory calls.
        assertEquals("3", ((TextView) main.findViewById(R.id.bio_count)).getText().toString());
        mark(EntityType.COW, EntityType.PIG);
        click(R.id.bio_add_btn);
        assertTrue(called("addItemInventory(1, 11, 3, 0)"));
        assertTrue(called("addItemInventory(1, 12, 3, 0)"));

        mark(EntityType.ZOMBIE);
        click(R.id.bio_del_btn);
        // Delete logs one removeEntityTypeItems call for the marked zombie and shows a tip toast.
        assertTrue(called("removeEntityTypeItems(32)"));
        assertEquals(text(R.string.select_biology_to_delete_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void strongOpensTheFormForOneMarkedKindAndCancelReturns() {
        open();
        mark(EntityType.COW, EntityType.PIG);
        click(R.id.strong_btn);
        // With two kinds marked the form refuses with a toast. Unmarking the pig leaves the cow,
        // whose name then fills the name field.
        assertEquals(text(R.string.animal_one), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.animalchang_view));

        mark(EntityType.PIG);
        click(R.id.strong_btn);
        assertTrue(shown(R.id.animalchang_view));
        assertFalse(shown(R.id.animalrl));
        assertEquals(text(R.string.entity_cow), ((EditText) main.findViewById(R.id.name_ed)).getText().toString());

        click(R.id.cancel);
        assertTrue(shown(R.id.animalrl));
        assertFalse(shown(R.id.animalchang_view));
    }

    @Test
    public void formShowsTheRowsOfEachKind() {
        open();
        EntityType[] kinds = {EntityType.ZOMBIE, EntityType.ZOMBIE_VILLAGER, EntityType.PIG_ZOMBIE,
                EntityType.SKELETON, EntityType.WOLF, EntityType.OCELOT, EntityType.CREEPER, EntityType.COW};
        // Each entry lists which optional row groups the form shows for the kind at the same
        // index. equip counts only when all three equipment rows show.
        String[] rows = {"equip", "equip", "equip", "equip wither", "tamed", "tamed", "powered", ""};
        for (int i = 0; i < kinds.length; i++) {
            openForm(kinds[i]);
            String seen = ((shown(R.id.toply) && shown(R.id.equiply) && shown(R.id.weaponsly) ? "equip " : "")
                    + (shown(R.id.wither_rl) ? "wither " : "") + (shown(R.id.tamed_rl) ? "tamed " : "")
                    + (shown(R.id.powered_rl) ? "powered " : "")).trim();
            assertEquals(kinds[i].name(), rows[i], seen);
            click(R.id.cancel);
        }
    }

    @Test
    public void saveSpawnsTheCountAtThePlayerWithNameColourHealthAndFlags() throws Exception {
        open();
        openForm(EntityType.SKELETON);
        click(R.id.color_btn);
        GridView colors = main.findViewById(R.id.color_gv);
        assertTrue(colors.isShown());
        ((ViewGroup) colors.getChildAt(1)).getChildAt(0).performClick();
        // Picking child 1 of the colour grid empties the button's text.
        assertEquals("", ((TextView) main.findViewById(R.id.color_btn)).getText().toString());
        ((EditText) main.findViewById(R.id.name_ed)).setText("阿白");
        ((EditText) main.findViewById(R.id.boold_ed)).setText("50");
        ((SeekBar) main.findViewById(R.id.seekbar_count)).setProgress(3);
        click(R.id.tBtn_wither);
        // Set after the form opens, yet it still reaches the spawn, which shows (1, 2, 3) as [1.0,
        // 2.0, 3.0].
        runtime().setPlayerLoc(1, 2, 3);
        click(R.id.save);

        // Seek bar progress 3 yields three identical spawn calls, each with health 50 and the
        // colour-prefixed name.
        for (String call : spawns(3)) {
            assertEquals(SPAWN + "50, [[1.0, 2.0, 3.0], null, §c阿白, [34, 50, 0, 1, 0]], null, "
                    + "[null, null, null, null], null, null)", call);
        }
        assertTrue(shown(R.id.animalrl));
        assertFalse(shown(R.id.animalchang_view));
    }

    @Test
    public void noneColourClearsTheNamePrefix() throws Exception {
        open();
        openForm(EntityType.WOLF);
        click(R.id.color_btn);
        GridView colors = main.findViewById(R.id.color_gv);
        ((ViewGroup) colors.getChildAt(1)).getChildAt(0).performClick();
        click(R.id.color_btn);
        ((ViewGroup) colors.getChildAt(colors.getCount() - 1)).getChildAt(0).performClick();
        // The last colour entry is the none choice: the button shows the none label and the
        // spawned name has no prefix.
        assertEquals(text(R.string.mcfloat_label_none), ((TextView) main.findViewById(R.id.color_btn)).getText().toString());
        ((EditText) main.findViewById(R.id.name_ed)).setText("小白");
        click(R.id.save);
        assertTrue(spawns(1).get(0).contains(", null, 小白, [14, 0, 0, 0, 0]]"));
    }

    @Test
    public void healthOfMoreThanSevenDigitsBecomesTheCapWithAToast() {
        open();
        openForm(EntityType.COW);
        EditText health = main.findViewById(R.id.boold_ed);
        // Seven digits are kept on Enter. Eight are replaced by 999999 together with a toast.
        health.setText("1234567");
        health.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("1234567", health.getText().toString());
        health.setText("12345678");
        health.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("999999", health.getText().toString());
        assertEquals(text(R.string.mcfloat_animal_health_max), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slotChoicesShowInTheSlotAndTheNoneEntryEmptiesIt() throws Exception {
        open();
        openForm(EntityType.ZOMBIE);
        click(R.id.super_btn);
        click(R.id.head_enchant);
        // While the slot is empty, its enchant button only toasts.
        assertEquals("请选择要附魔的盔甲或武器", ShadowToast.getTextOfLatestToast());

        click(R.id.equip_img);
        GridView choices = popup().findViewById(R.id.item_gridview);
        // Five choices: the none entry at 0, then four items.
        assertEquals(5, choices.getChildCount());
        ImageView none = choices.getChildAt(0).findViewById(R.id.item_icon);
        assertEquals(R.drawable.mcfloat_none, shadowOf(none.getDrawable()).getCreatedFromResId());
        ImageView sword = choose(R.id.equip_img, 3);
        // The slot shows the very Drawable of the chosen picture, and its enchant button turns
        // green.
        assertSame(sword.getDrawable(), ((ImageView) main.findViewById(R.id.equip_img)).getDrawable());
        assertEquals(res(R.color.float_btn_green), color(R.id.equip_enchant));

        choose(R.id.head_img, 4);
        assertEquals(res(R.color.float_btn_green), color(R.id.head_enchant));
        click(R.id.head_enchant);
        // Clicking row 0 checks it. Saving closes the list and shows the slot's enchant text.
        enchantRow(0).performClick();
        saveList();
        assertTrue(shown(R.id.head_enchant_txt));

        // Choosing none restores the slot's default picture, greys the button, hides the enchant
        // text and brings back the toast.
        choose(R.id.head_img, 0);
        ImageView head = main.findViewById(R.id.head_img);
        assertEquals(R.drawable.mcfloat_tou, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertEquals(res(R.color.float_btn_grey), color(R.id.head_enchant));
        assertFalse(shown(R.id.head_enchant_txt));
        ShadowToast.reset();
        click(R.id.head_enchant);
        assertEquals("请选择要附魔的盔甲或武器", ShadowToast.getTextOfLatestToast());

        choose(R.id.head_img, 4);
        click(R.id.save);
        // The head item is chosen again after being emptied, and the enchantment saved before does
        // not reach the spawn call.
        assertTrue(spawns(1).get(0).endsWith("[0, 310], [null, null, null, null], [276, 1, 0], null)"));
    }

    @Test
    public void enchantLevelsKeepTheirBoundsAndTheSavedPairsReachTheGame() throws Exception {
        open();
        openForm(EntityType.PIG_ZOMBIE);
        click(R.id.super_btn);
        choose(R.id.shoes_img, 4);
        choose(R.id.equip_img, 3);

        click(R.id.shoes_enchant);
        // The boots' list has nine rows. Row 0 starts at its highest level, 4, and allows 1 to 4.
        assertEquals(9, ((ListView) popup().findViewById(R.id.item_listview)).getCount());
        assertEquals("保护", ((TextView) enchantRow(0).findViewById(R.id.title)).getText().toString());
        assertEquals("4", rowLevel(0));
        rowClick(0, R.id.plus_btn, 1);
        assertEquals("不能大于4和小于1级", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Three minuses take 4 to 1 without a toast, and a fourth minus toasts the range again.
        rowClick(0, R.id.minus_btn, 3);
        assertEquals("1", rowLevel(0));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        rowClick(0, R.id.minus_btn, 1);
        assertEquals("不能大于4和小于1级", ShadowToast.getTextOfLatestToast());
        enchantRow(0).performClick();
        saveList();

        click(R.id.equip_enchant);
        // tb_level switches the rows to the 10..100 range, starting at 100. Nine minuses reach 10,
        // so each step is 10, and two pluses later give the 30 that is saved.
        popup().findViewById(R.id.tb_level).performClick();
        assertEquals("100", rowLevel(0));
        rowClick(0, R.id.plus_btn, 1);
        assertEquals("不能大于100和小于10级", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        rowClick(0, R.id.minus_btn, 9);
        assertEquals("10", rowLevel(0));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        rowClick(0, R.id.minus_btn, 1);
        assertEquals("不能大于100和小于10级", ShadowToast.getTextOfLatestToast());
        rowClick(0, R.id.plus_btn, 2);
        enchantRow(0).performClick();
        saveList();

        click(R.id.shoes_enchant);
        // Reopening the list shows the saved state: row 0 checked at level 1 and row 1 unchecked.
        // cancel closes the list without changes.
        assertTrue(((CheckBox) ((ViewGroup) enchantRow(0)).getChildAt(0)).isChecked());
        assertFalse(((CheckBox) ((ViewGroup) enchantRow(1)).getChildAt(0)).isChecked());
        assertEquals("1", rowLevel(0));
        popup().findViewById(R.id.cancel).performClick();
        idle();

        click(R.id.save);
        // Each saved enchantment reaches the end of the spawn call as an id and level pair: the
        // boots' row at 1 and the weapon's at 30.
        assertTrue(spawns(1).get(0).endsWith(
                "[3, 313], [null, null, null, [0, 1]], [276, 1, 0], [9, 30])"));
    }
}
