/*
 * Exercises the goods tab: a pager of item pages, selection by tapping cell icons, the add,
 * collect, delete and edit buttons, the count seek bar and search. Each test checks the runtime
 * calls, toasts and stored collection these produce. Every test opens the tab through openGoods.
 * The helpers find a page's grid by its left edge in the pager, so a page must be shown and laid
 * out before its cells are read. Native graphics mode lets tab text be measured against tab
 * widths.
 */
package com.dallevex.mcfloat.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.host.GameHost;
import com.dallevex.mcfloat.widget.PagerSlidingTabStrip;
import com.mcbox.pesdk.archive.material.Material;
import com.mcbox.pesdk.mcfloat.func.DtLocalStore;
import com.mcbox.pesdk.mcfloat.model.BagItem;
import com.mcbox.pesdk.mcfloat.model.PluginItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsTabTest extends GameHost {

    /** Pager indexes: JS, bag, collection, then the categories of item_data.xml. */
    private static final int JS = 0, BAG = 1, COLLECT = 2, BUILDING = 3, TOOLS = 5;

    /**
     * Set by openGoods; every helper below reads through it.
     */
    private View goods;

    @Before
    public void clearJsItems() {
        // Empties the runtime's JS plugin list, so the JS page has no items unless a test adds
        // some.
        runtime().getDtPlugin().getPluginList().clear();
    }

    private void openGoods() {
        startGame("");
        openMainWindow();
        selectTab(R.id.rb_thing);
        goods = mainWindow().findViewById(R.id.right_goods);
    }

    private ViewGroup tabs() {
        // The strip's first child holds one view per tab, in pager order.
        return (ViewGroup) ((PagerSlidingTabStrip) goods.findViewById(R.id.tabs)).getChildAt(0);
    }

    private void showPage(int index) {
        tap(tabs().getChildAt(index));
        // Tapping a tab changes page, and laying out again places that page so grid can find it.
        layout(mainWindow());
    }

    /** The grid of the pager page at this index (the pager lays page i out at i widths). */
    private GridView grid(int index) {
        ViewPager pager = goods.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // With a pager 1000 wide, page 3 is the child whose left edge is 3000. Pages the pager
            // has not kept or laid out are absent and raise the error.
            if (page.getLeft() == index * pager.getWidth()) {
                return page.findViewById(R.id.gridview);
            }
        }
        throw new AssertionError("page " + index + " not laid out");
    }

    private View cell(int page, int position) {
        return grid(page).getChildAt(position);
    }

    private void tapCell(int page, int position) {
        // Selection toggles by tapping the cell's icon, not the whole cell, and the relayout shows
        // the checked mark.
        tap(cell(page, position).findViewById(R.id.line_icon));
        layout(mainWindow());
    }

    private boolean checked(int page, int position) {
        return cell(page, position).findViewById(R.id.item_checked_icon).getVisibility() == View.VISIBLE;
    }

    private TextView tip(int page) {
        // The tip sits in the grid's parent, the page view.
        return ((View) grid(page).getParent()).findViewById(R.id.tip);
    }

    private int grey() {
        return mainWindow().getResources().getColor(R.color.float_btn_grey);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        tap(goods.findViewById(id));
        layout(mainWindow());
    }

    private void setCount(int progress) {
        ((SeekBar) goods.findViewById(R.id.seek_bar)).setProgress(progress);
    }

    @Test
    public void categoryPageAddsSelectedItemsCappedByTheLimitTable() {
        openGoods();
        assertEquals(Arrays.asList("JS", "我的背包", "收藏", "建筑方块", "装饰方块", "工具", "食物", "防具"), tabTitles());
        for (int i = 0; i < tabs().getChildCount(); i++) {
            TextView tab = (TextView) tabs().getChildAt(i);
            // Each tab's text must fit inside the tab's width minus its padding.
            assertTrue(tab.getText().toString(), tab.getPaint().measureText(tab.getText().toString())
                    <= tab.getWidth() - tab.getPaddingLeft() - tab.getPaddingRight());
        }

        showPage(TOOLS);
        assertEquals("钻石剑", text(cell(TOOLS, 0), R.id.tv));
        // Cells 0 and 2 are selected and cell 1 is not. With count 64, the limit table caps the
        // first item at 1 and the toast names that cap, while the second gets all 64.
        tapCell(TOOLS, 0);
        tapCell(TOOLS, 2);
        assertTrue(checked(TOOLS, 0));
        assertFalse(checked(TOOLS, 1));
        setCount(64);
        click(R.id.goods_add_btn);

        assertTrue(called("addItemInventory(0, 276, 1, 0)"));
        assertTrue(called("addItemInventory(0, 455, 64, 0)"));
        assertEquals("每次只能添加1\t\n", ShadowToast.getTextOfLatestToast());
        // A successful add clears the selection.
        assertFalse(checked(TOOLS, 0));
    }

    @Test
    public void addWithNothingSelectedOrInCreativeModeAddsNothing() {
        openGoods();
        showPage(BUILDING);
        click(R.id.goods_add_btn);
        assertEquals("请选择要添加的物品", ShadowToast.getTextOfLatestToast());

        // Game mode 1 refuses the add with its own toast and clears the selection; no
        // addItemInventory call is made at all.
        runtime().gameMode = 1;
        tapCell(BUILDING, 0);
        click(R.id.goods_add_btn);
        assertEquals("创造模式下不能添加物品", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(BUILDING, 0));
        for (String call : runtimeCalls()) {
            assertFalse(call, call.startsWith("addItemInventory"));
        }
    }

    @Test
    public void countBarStepsOneToTenThenSixteenThirtyTwoSixtyFour() {
        openGoods();
        showPage(BUILDING);
        // Pairs of seek bar progress and shown count. Up to 31 they fit progress / 3 rounded down,
        // at least 1: 0 gives 1, 6 gives 2, 29 gives 9. Then 32 to 48 give 16, 49 to 61 give 32,
        // and 62 and up give 64.
        int[][] steps = {{0, 1}, {3, 1}, {6, 2}, {29, 9}, {31, 10}, {32, 16}, {48, 16}, {49, 32}, {61, 32}, {62, 64}, {64, 64}};
        for (int[] step : steps) {
            setCount(step[0]);
            assertEquals("progress " + step[0], String.valueOf(step[1]), text(goods, R.id.count));
        }
    }

    @Test
    public void emptyCollectionShowsTipThenFirstCollectJumpsToItAndDuplicatesAreRefused() {
        openGoods();
        showPage(COLLECT);
        // With nothing collected the tip shows and both buttons are grey. The click on collect
        // with no selection adds nothing, as the later count of 1 shows.
        assertEquals(View.VISIBLE, tip(COLLECT).getVisibility());
        assertEquals("还没有收藏的物品，在分类页选中物品后点击“收藏”即可添加", tip(COLLECT).getText().toString());
        assertEquals(grey(), ((ColorDrawable) goods.findViewById(R.id.goods_add_btn).getBackground()).getColor());
        assertEquals(grey(), ((ColorDrawable) goods.findViewById(R.id.goods_collect_btn).getBackground()).getColor());
        click(R.id.goods_collect_btn);

        showPage(BUILDING);
        tapCell(BUILDING, 0);
        // Collecting from a category page switches the pager to the collection page and saves the
        // entry under collect_bag_key.
        click(R.id.goods_collect_btn);
        assertEquals(COLLECT, ((ViewPager) goods.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("石头", text(cell(COLLECT, 0), R.id.tv));
        assertEquals(View.GONE, tip(COLLECT).getVisibility());
        assertTrue(DtLocalStore.getKeyVar("collect_bag_key").contains("石头"));

        showPage(BUILDING);
        tapCell(BUILDING, 0);
        // Collecting the same item again shows the refusal toast, and the collection count stays
        // 1.
        click(R.id.goods_collect_btn);
        assertTrue(ShadowToast.showedToast("石头已经收藏过了"));
        assertEquals(1, grid(COLLECT).getAdapter().getCount());
    }

    @Test
    public void storedCollectionAddsEnchantedAndPlainEntriesAndRemovesThem() {
        // Seeds two entries. The one with extra 9,5 is shown as enchanted and added through
        // addEnchantItemInventory with that pair; the one with an empty extra is added as a plain
        // item.
        DtLocalStore.setKeyVar("collect_bag_key", "[{\"id\":276,\"name\":\"附魔钻石剑\",\"damage\":0,\"extra\":\"9,5\"},"
                + "{\"id\":1,\"name\":\"石头\",\"damage\":0,\"extra\":\"\"}]");
        openGoods();
        showPage(COLLECT);
        assertEquals(View.VISIBLE, cell(COLLECT, 0).findViewById(R.id.enchant_icon).getVisibility());
        assertEquals(View.GONE, cell(COLLECT, 1).findViewById(R.id.enchant_icon).getVisibility());
        assertEquals("移除", text(goods, R.id.goods_collect_btn));
        tapCell(COLLECT, 0);
        // Selecting the enchanted entry toasts its enchantment text.
        assertEquals("锋利 5级", ShadowToast.getTextOfLatestToast());
        tapCell(COLLECT, 1);
        // Progress 6 gives count 2 by the step table, so both adds use 2.
        setCount(6);
        click(R.id.goods_add_btn);
        assertTrue(called("addEnchantItemInventory(276, 0, [9, 5], 2)"));
        assertTrue(called("addItemInventory(0, 1, 2, 0)"));

        // The add cleared the selection, so only entry 0 is selected. On this page the collect
        // button removes it from both the grid and the store.
        tapCell(COLLECT, 0);
        click(R.id.goods_collect_btn);
        assertEquals(1, grid(COLLECT).getAdapter().getCount());
        assertEquals("石头", text(cell(COLLECT, 0), R.id.tv));
        assertFalse(DtLocalStore.getKeyVar("collect_bag_key").contains("附魔钻石剑"));
    }

    @Test
    public void searchFindsNamesContainingTheTextAcrossCategories() {
        openGoods();
        click(R.id.search_switch_item);
        assertEquals(View.VISIBLE, goods.findViewById(R.id.goods_search_layout).getVisibility());
        ((EditText) goods.findViewById(R.id.float_search_etxt)).setText("石");
        click(R.id.item_search_layout);

        // Results replace the building page's grid, matching names from every category in category
        // order; cell 2 is the third match, added with id 89.
        GridView results = grid(BUILDING);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            names.add(((Material) results.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("石头", "圆石", "萤石", "钻石剑", "钻石镐", "钻石头盔", "钻石胸甲", "钻石护腿", "钻石靴子"), names);
        tapCell(BUILDING, 2);
        click(R.id.goods_add_btn);
        assertTrue(called("addItemInventory(0, 89, 1, 0)"));

        click(R.id.search_cancel_btn);
        assertEquals(View.GONE, goods.findViewById(R.id.goods_search_layout).getVisibility());
        // Cancelling hides the search bar and restores the building page's own 6 items.
        assertEquals(6, grid(BUILDING).getAdapter().getCount());
    }

    @Test
    public void searchWithoutMatchLeavesThePage() {
        openGoods();
        click(R.id.search_switch_item);
        ((EditText) goods.findViewById(R.id.float_search_etxt)).setText("钻石剑剑");
        click(R.id.item_search_layout);
        // With no match the pager moves to the bag page and shows its layout.
        assertEquals(BAG, ((ViewPager) goods.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, goods.findViewById(R.id.mybagly).getVisibility());
    }

    @Test
    public void bagListsEntriesDeletesSelectedAndEditsOneCount() {
        // Four bag entries; only the second carries enchantments 9 and 5, so only it shows the
        // enchant icon.
        runtime().refreshUserBag(new ArrayList<>(Arrays.asList(new BagItem(1, 0, 5),
                new BagItem(276, 0, 1, null, new int[]{9, 5}), new BagItem(260, 0, 3), new BagItem(297, 0, 2))));
        openGoods();
        assertEquals(View.VISIBLE, goods.findViewById(R.id.mybagly).getVisibility());
        assertEquals("石头", text(cell(BAG, 0), R.id.tv));
        assertEquals("5", text(cell(BAG, 0), R.id.count));
        assertEquals(View.VISIBLE, cell(BAG, 1).findViewById(R.id.enchant_icon).getVisibility());
        assertEquals(View.GONE, cell(BAG, 0).findViewById(R.id.enchant_icon).getVisibility());

        tapCell(BAG, 0);
        tapCell(BAG, 2);
        // Deleting entries 0 and 2 sends the two that remain, in order, to refreshUserBag.
        click(R.id.del_bagitem_btn);
        assertTrue(called("refreshUserBag([BagItem(276:0 x1 [9, 5]), BagItem(297:0 x2)])"));
        assertEquals(2, grid(BAG).getAdapter().getCount());

        tapCell(BAG, 1);
        // With one entry selected, this button opens the edit panel with its name and count.
        // Saving 40 writes the bag back and updates the cell, while cancel only hides the panel.
        click(R.id.sel_bagall_btn);
        View panel = goods.findViewById(R.id.goods_edit_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("面包", text(panel, R.id.goods_edit_name));
        EditText count = panel.findViewById(R.id.goods_edit_count);
        assertEquals("2", count.getText().toString());
        count.setText("40");
        click(R.id.goods_edit_save);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(called("refreshUserBag([BagItem(276:0 x1 [9, 5]), BagItem(297:0 x40)])"));
        assertEquals("40", text(cell(BAG, 1), R.id.count));

        click(R.id.sel_bagall_btn);
        click(R.id.goods_edit_cancel);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void jsPageLoadsIconsOnFirstShowingAndAddsSelected() {
        // Item 500 is the only JS item. The first showing of the JS page sets pluginReady, toasts
        // the loading text and uses the same bitmap instance that getDrwId returns.
        runtime().getDtPlugin().getPluginList().add(new PluginItem(500, "JS剑"));
        openGoods();
        showPage(JS);
        assertTrue(FloatData.pluginReady);
        assertTrue(ShadowToast.showedToast("正在加载JS物品…"));
        assertEquals("JS剑", text(cell(JS, 0), R.id.tv));
        assertSame(runtime().getDtPlugin().getDrwId(500), ((BitmapDrawable)
                ((ImageView) cell(JS, 0).findViewById(R.id.iv)).getDrawable()).getBitmap());

        tapCell(JS, 0);
        click(R.id.goods_add_btn);
        assertTrue(called("addItemInventory(0, 500, 1, 0)"));
    }

    @Test
    public void emptyJsPageShowsItsTip() {
        openGoods();
        showPage(JS);
        assertEquals(View.VISIBLE, tip(JS).getVisibility());
        assertEquals("没有可添加的JS物品，请先加载JS插件", tip(JS).getText().toString());
        assertEquals(grey(), ((ColorDrawable) goods.findViewById(R.id.goods_add_btn).getBackground()).getColor());
    }

    @Test
    public void tabStripTellsItsListenerOfProgrammaticPageChanges() {
        openGoods();
        ((ViewPager) goods.findViewById(R.id.pager)).setCurrentItem(COLLECT);
        assertEquals(View.VISIBLE, goods.findViewById(R.id.itemly).getVisibility());
        assertEquals(View.GONE, goods.findViewById(R.id.mybagly).getVisibility());
        assertEquals("移除", text(goods, R.id.goods_collect_btn));
        assertEquals(0xFFFFFFFF, ((TextView) tabs().getChildAt(COLLECT)).getCurrentTextColor());
    }

    @Test
    public void composedPanelBindsOverTheMainWindowAndFallsBackToDamageZero() {
        startGame("");
        View main = openMainWindow();
        // A panel built over the main window is not showing yet. For item 1, damage 9 gives the
        // very bitmap found for damage 0.
        ComposedPanel panel = new ComposedPanel(activity, main, runtime());
        assertFalse(panel.isShowing());
        assertNotNull(panel.findBitmap((short) 1, (short) 0));
        assertSame(panel.findBitmap((short) 1, (short) 0), panel.findBitmap((short) 1, (short) 9));
    }

    /**
     * Reads the tab strip's titles in order.
     */
    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs().getChildCount(); i++) {
            titles.add(((TextView) tabs().getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
