/*
 * Tests the normal, player and building tabs of the main window, and how map load and unload
 * events from LauncherEventDispatcher reset them. DtBuilding keeps its switches, sizes and history
 * in static fields, so resetBuilding restores them before each test and starts the game last. The
 * helpers share the main field: openTab sets it only when no window is open, and view, toggle and
 * click all read through it. After a switch that closes the window, a test must call openTab again
 * before it touches views. Assertions check recorded runtime calls, DtBuilding fields, toasts and
 * the plugin's popup windows.
 */
package com.dallevex.mcfloat.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.host.GameHost;
import com.mcbox.pesdk.launcher.LauncherEventDispatcher;
import com.mcbox.pesdk.mcfloat.func.DtBuilding;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsBuildingTabTest extends GameHost {

    /**
     * Without this reset, static building state would carry over from the previous test. The line,
     * cuboid and ball sizes are set to fixed starting values.
     */
    @Before
    public void resetBuilding() {
        DtBuilding.resetSwithes();
        DtBuilding.clearHistory();
        DtBuilding.allowMusic = false;
        DtBuilding.lineLength = 10;
        DtBuilding.lineInterval = 0;
        DtBuilding.cuboidLength = DtBuilding.cuboidWidth = DtBuilding.cuboidHeight = 5;
        DtBuilding.ballRadius = 5;
        startGame("");
    }

    /**
     * Bold is written before italic whatever the click order, so italic then bold gives §l§o.
     * Swatch 1 appends §c and closes the grid. The last swatch removes the colour and changes the
     * colour label. Unticking bold then leaves §o.
     */
    @Test
    public void fontStyleGivesBoldThenItalicThenColour() {
        openTab(R.id.rb_normal);
        click(R.id.type_italics);
        click(R.id.type_blod);
        assertEquals("setGameFontColor(§l§o)", lastCall());

        GridView grid = pickSwatch(1);
        assertEquals("setGameFontColor(§l§o§c)", lastCall());
        assertEquals(View.GONE, grid.getVisibility());

        pickSwatch(grid.getCount() - 1);
        assertEquals("setGameFontColor(§l§o)", lastCall());
        assertEquals("无", ((TextView) view(R.id.color_txt)).getText().toString());
        click(R.id.type_blod);
        assertEquals("setGameFontColor(§o)", lastCall());
    }

    /**
     * The first three switches start off and the last three start on, so one click sends true for
     * the first group and false for the second. The same pattern is what assertSwitches expects
     * after a map load.
     */
    @Test
    public void normalAndPlayerSwitchesReachTheRuntime() {
        openTab(R.id.rb_normal);
        int[] ids = {R.id.tBtn_mini_map, R.id.tBtn_sprint, R.id.tBtn_sprint_double,
                R.id.tBtn_death_no_drop, R.id.tBtn_show_blood, R.id.tBtn_potion_attack};
        String[] calls = {"enableMiniMap(true)", "enableSprintRunInternal(true)", "enableSprintRunDoubleClick(true)",
                "enableDeathNoDrop(false)", "enableShowBlood(false)", "enablePotionAttack(false)"};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertEquals(calls[i], lastCall());
        }
        selectTab(R.id.rb_player);
        click(R.id.tBtn_invincible);
        assertEquals("enablePlayerInvincible(true)", lastCall());
        click(R.id.tBtn_fly);
        assertEquals("enableCanFly(true)", lastCall());
    }

    /**
     * Loading a map resets the switches to their starting states and sends the matching runtime
     * calls. In gameMode 1 it also hides the fly row while leaving invincible enabled. Unloading
     * unchecks and disables every switch, including invincible and fly, and clears the debug
     * script messages. A later load in gameMode 0 enables the switches again and shows the fly
     * row.
     */
    @Test
    public void mapLoadResetsTheSwitchesAndUnloadTurnsThemOffAndGrey() {
        openTab(R.id.rb_normal);
        click(R.id.tBtn_mini_map);
        click(R.id.tBtn_show_blood);
        selectTab(R.id.rb_player);
        click(R.id.tBtn_invincible);
        click(R.id.tBtn_fly);
        runtime().gameMode = 1;

        LauncherEventDispatcher.getInstance().loadMap("/worlds/a");
        idle();
        assertEquals("enableMiniMap(false)", lastCall("enableMiniMap"));
        assertEquals("enableShowBlood(true)", lastCall("enableShowBlood"));
        assertEquals("enableCanFly(false)", lastCall("enableCanFly"));
        assertSwitches(true, false, false, false, true, true, true);
        assertFalse(toggle(R.id.tBtn_invincible).isChecked());
        assertTrue(toggle(R.id.tBtn_invincible).isEnabled());
        assertEquals(View.GONE, view(R.id.rl_fly).getVisibility());

        LauncherEventDispatcher.getInstance().freeMap("/worlds/a");
        idle();
        assertSwitches(false, false, false, false, false, false, false);
        assertFalse(toggle(R.id.tBtn_invincible).isEnabled());
        assertFalse(toggle(R.id.tBtn_fly).isEnabled());
        assertEquals("enableDeathNoDrop(false)", lastCall("enableDeathNoDrop"));
        assertTrue(called("clearDebugScriptMsg()"));

        runtime().gameMode = 0;
        LauncherEventDispatcher.getInstance().loadMap("/worlds/b");
        idle();
        assertSwitches(true, false, false, false, true, true, true);
        assertEquals(View.VISIBLE, view(R.id.rl_fly).getVisibility());
    }

    /**
     * Line and its destroy toggle are on and one history entry is stored. The unload must leave
     * building off, the history empty and the revoke popup closed.
     */
    @Test
    public void mapUnloadResetsBuilding() {
        openTab(R.id.rb_building);
        click(R.id.tBtn_line);
        click(R.id.tBtn_destroy);
        DtBuilding.addHistory("wall");
        assertEquals(1, DtBuilding.lineDestroy);

        LauncherEventDispatcher.getInstance().freeMap("/worlds/a");
        idle();
        assertFalse(toggle(R.id.tBtn_line).isChecked());
        assertFalse(toggle(R.id.tBtn_destroy).isChecked());
        assertFalse(DtBuilding.allowBuilding);
        assertEquals(0, DtBuilding.getHistorySize());
        assertNull(popupWith(ImageView.class));
        assertEquals("enableCanFly(false)", lastCall("enableCanFly"));
    }

    /**
     * Line, cuboid and ball exclude each other. Turning one on unchecks the others, swaps the
     * visible settings layout and sets buildType to 1, 2 or 3. Music also clears the shapes and
     * sets buildType to 0. Because music closes the window, the tab is reopened before cuboid
     * turns music off.
     */
    @Test
    public void buildingSwitchesExcludeEachOtherAndSetTheirMode() {
        openTab(R.id.rb_building);
        click(R.id.tBtn_line);
        assertEquals(View.VISIBLE, view(R.id.ly_building_line).getVisibility());
        assertTrue(DtBuilding.allowBuilding);
        assertEquals(1, DtBuilding.buildType);
        String tip = activity.getString(R.string.mcfloat_building_line_tips);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // The toast count is kept so the test can show that turning line on a second time adds no
        // toast.
        int toasts = ShadowToast.shownToastCount();

        click(R.id.tBtn_cuboid);
        assertFalse(toggle(R.id.tBtn_line).isChecked());
        assertEquals(View.GONE, view(R.id.ly_building_line).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ly_building_cuboid).getVisibility());
        assertEquals(2, DtBuilding.buildType);
        assertEquals(1, DtBuilding.cuboidType);
        assertTrue(DtBuilding.allowBuilding);

        click(R.id.tBtn_ball);
        assertFalse(toggle(R.id.tBtn_cuboid).isChecked());
        assertEquals(View.VISIBLE, view(R.id.ly_building_ball).getVisibility());
        assertEquals(3, DtBuilding.buildType);
        assertEquals(1, DtBuilding.ballType);

        click(R.id.tBtn_line);
        assertFalse(toggle(R.id.tBtn_ball).isChecked());
        assertEquals(1, DtBuilding.buildType);
        assertEquals(toasts, ShadowToast.shownToastCount());
        click(R.id.tBtn_destroy);
        assertEquals(1, DtBuilding.lineDestroy);
        click(R.id.tBtn_destroy);
        assertEquals(0, DtBuilding.lineDestroy);

        click(R.id.tBtn_music);
        assertFalse(toggle(R.id.tBtn_line).isChecked());
        assertFalse(DtBuilding.allowBuilding);
        assertEquals(0, DtBuilding.buildType);
        assertTrue(DtBuilding.allowMusic);

        openTab(R.id.rb_building);
        click(R.id.tBtn_cuboid);
        assertFalse(toggle(R.id.tBtn_music).isChecked());
        assertFalse(DtBuilding.allowMusic);
        assertEquals(2, DtBuilding.buildType);
    }

    /**
     * All three shapes are turned on in turn before the fields are driven. For each field, typed
     * text reaches its DtBuilding value. From 998, two plus presses stop at 999; from 1, two minus
     * presses stop at 0. An empty field counts as 0.
     */
    @Test
    public void sizeFieldsAndButtonsKeep0To999AndIntervalRollsBack() {
        openTab(R.id.rb_building);
        click(R.id.tBtn_line);
        click(R.id.tBtn_cuboid);
        click(R.id.tBtn_ball);
        int[][] rows = {
                {R.id.tv_length, R.id.length_plus_btn, R.id.length_minus_btn},
                {R.id.tv_interval, R.id.interval_plus_btn, R.id.interval_minus_btn},
                {R.id.tv_length2, R.id.length_plus_btn2, R.id.length_minus_btn2},
                {R.id.tv_width, R.id.width_plus_btn, R.id.width_minus_btn},
                {R.id.tv_height, R.id.height_plus_btn, R.id.height_minus_btn},
                {R.id.tv_radius, R.id.radius_plus_btn, R.id.radius_minus_btn}};
        for (int[] row : rows) {
            EditText field = (EditText) view(row[0]);
            field.setText("42");
            assertEquals(42, fieldValue(row[0]));
            field.setText("998");
            click(row[1]);
            click(row[1]);
            assertEquals(999, fieldValue(row[0]));
            assertEquals("999", field.getText().toString());
            field.setText("1");
            click(row[2]);
            click(row[2]);
            assertEquals(0, fieldValue(row[0]));
            assertEquals("0", field.getText().toString());
            field.setText("");
            assertEquals(0, fieldValue(row[0]));
        }

        // The interval field rolls back text it refuses. Both "-" and 99999999999, which exceeds
        // 999 and Integer.MAX_VALUE, restore the last good text 7, and lineInterval stays at 7.
        EditText interval = (EditText) view(R.id.tv_interval);
        interval.setText("7");
        interval.setText("-");
        assertEquals("7", interval.getText().toString());
        interval.setText("99999999999");
        assertEquals("7", interval.getText().toString());
        assertEquals(7, DtBuilding.lineInterval);
    }

    /**
     * Each bar snaps to the nearest multiple of 40, so a release at 75 becomes 80, 30 becomes 40
     * and 10 becomes 0. The line bar maps 80, 40 and 0 to lineVertical 2, 1 and 0. The cuboid bar
     * uses 40 and 80 for types 2 and 3, and the ball bar maps 0 and 40 to types 1 and 2.
     */
    @Test
    public void barsSnapToThreeOrTwoStops() {
        openTab(R.id.rb_building);
        click(R.id.tBtn_line);
        SeekBar vertical = (SeekBar) view(R.id.seekBar_building_vertical);
        TextView verticalText = (TextView) view(R.id.tv_building_vertical);
        int[][] lineStops = {{75, 80, 2}, {30, 40, 1}, {10, 0, 0}};
        String[] lineTexts = {"垂直向下", "垂直向上", "水平"};
        for (int i = 0; i < lineStops.length; i++) {
            release(vertical, lineStops[i][0]);
            assertEquals(lineStops[i][1], vertical.getProgress());
            assertEquals(lineStops[i][2], DtBuilding.lineVertical);
            assertEquals(lineTexts[i], verticalText.getText().toString());
        }

        click(R.id.tBtn_cuboid);
        SeekBar cuboid = (SeekBar) view(R.id.seekBar_building_cuboid_type);
        release(cuboid, 30);
        assertEquals(40, cuboid.getProgress());
        assertEquals(2, DtBuilding.cuboidType);
        release(cuboid, 70);
        assertEquals(80, cuboid.getProgress());
        assertEquals(3, DtBuilding.cuboidType);
        assertEquals("框架", ((TextView) view(R.id.tv_building_cuboid_type)).getText().toString());

        click(R.id.tBtn_ball);
        SeekBar ball = (SeekBar) view(R.id.seekBar_building_ball_type);
        release(ball, 30);
        assertEquals(40, ball.getProgress());
        assertEquals(2, DtBuilding.ballType);
        assertEquals("空心", ((TextView) view(R.id.tv_building_ball_type)).getText().toString());
        release(ball, 10);
        assertEquals(0, ball.getProgress());
        assertEquals(1, DtBuilding.ballType);
    }

    /**
     * Turning ball on opens a popup whose ImageView acts as revoke. With one history entry, revoke
     * calls revokeBuilding. A second press shows the revoke tip without calling again, so the call
     * count stays at 1. Turning ball off closes the popup.
     */
    @Test
    public void revokeUndoesTheLastBuildOrShowsItsTip() {
        openTab(R.id.rb_building);
        click(R.id.tBtn_ball);
        ImageView revoke = popupWith(ImageView.class);
        assertNotNull(revoke);
        DtBuilding.addHistory("ball");

        revoke.performClick();
        idle();
        assertTrue(called("revokeBuilding()"));

        revoke.performClick();
        idle();
        assertEquals(activity.getString(R.string.mcfloat_building_revoke_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(1, runtimeCalls().stream().filter("revokeBuilding()"::equals).count());

        click(R.id.tBtn_ball);
        assertNull(popupWith(ImageView.class));
    }

    /**
     * Music closes the main window but keeps the logo, and it opens a key popup. btn_music_35
     * plays sound 13 and btn_music_15 plays sound 1. The last pressed key shows a selected
     * background that depends on the key, and the previous key returns to normal. Turning music
     * off from the reopened tab closes the popup.
     */
    @Test
    public void musicBoxClosesTheWindowAndPlaysTheHighlightedNote() {
        openTab(R.id.rb_building);
        click(R.id.tBtn_music);
        assertNull(mainWindow());
        assertNotNull(logo());
        LinearLayout keys = popupWith(LinearLayout.class);
        assertNotNull(keys);
        View low = keys.findViewById(R.id.btn_music_15);
        View middle = keys.findViewById(R.id.btn_music_35);

        middle.performClick();
        idle();
        assertEquals("playMusicBoxSound(13)", lastCall());
        assertEquals(activity.getString(R.string.mcfloat_building_music_box_tips), ShadowToast.getTextOfLatestToast());
        assertBackground(R.drawable.float_music_normal_selected, middle);
        low.performClick();
        idle();
        assertEquals("playMusicBoxSound(1)", lastCall());
        assertBackground(R.drawable.float_music_down_selected, low);
        assertBackground(R.drawable.float_music_normal, middle);

        openTab(R.id.rb_building);
        click(R.id.tBtn_music);
        assertNull(popupWith(LinearLayout.class));
        assertFalse(DtBuilding.allowMusic);
    }

    /**
     * Map events that arrive before any window exists still reach the runtime. The switch state
     * set by the later load is what the window shows once it is opened.
     */
    @Test
    public void mapEventsBeforeTheWindowWasOpened() {
        LauncherEventDispatcher.getInstance().loadMap("/worlds/a");
        LauncherEventDispatcher.getInstance().freeMap("/worlds/a");
        idle();
        assertEquals("enableCanFly(false)", lastCall("enableCanFly"));
        assertTrue(called("clearDebugScriptMsg()"));

        runtime().gameMode = 1;
        LauncherEventDispatcher.getInstance().loadMap("/worlds/b");
        idle();
        openTab(R.id.rb_normal);
        assertSwitches(true, false, false, false, true, true, true);
        assertEquals(View.GONE, view(R.id.rl_fly).getVisibility());
    }

    /**
     * The main window view from the last openTab call that found no window open. It can outlive
     * that window when a switch closes it.
     */
    private View main;

    /**
     * An open window is reused so that state from earlier clicks stays on screen. Only when no
     * window is open is a new one opened and stored in main.
     */
    private void openTab(int tab) {
        if (mainWindow() == null) {
            main = openMainWindow();
        }
        selectTab(tab);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private ToggleButton toggle(int id) {
        return (ToggleButton) view(id);
    }

    /**
     * Idles so posted work runs, then lays the window out only if it is still open, since a switch
     * such as music closes it.
     */
    private void click(int id) {
        view(id).performClick();
        idle();
        if (mainWindow() != null) {
            layout(mainWindow());
        }
    }

    /**
     * The last call the runtime recorded, whatever its name.
     */
    private static String lastCall() {
        List<String> calls = runtimeCalls();
        return calls.get(calls.size() - 1);
    }

    /**
     * Each swatch is a LinearLayout whose first child takes the click. The grid is returned so
     * callers can check its visibility and size.
     */
    private GridView pickSwatch(int position) {
        click(R.id.color_ly);
        GridView grid = (GridView) view(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        ((LinearLayout) grid.getChildAt(position)).getChildAt(0).performClick();
        idle();
        return grid;
    }

    /**
     * The flags follow the order of ids, the same six switches as in the normal tab test, and
     * enabled is checked for all six.
     */
    private void assertSwitches(boolean enabled, boolean... checked) {
        int[] ids = {R.id.tBtn_mini_map, R.id.tBtn_sprint, R.id.tBtn_sprint_double,
                R.id.tBtn_death_no_drop, R.id.tBtn_show_blood, R.id.tBtn_potion_attack};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(checked[i], toggle(ids[i]).isChecked());
            assertEquals(enabled, toggle(ids[i]).isEnabled());
        }
    }

    /**
     * Maps a size field's id to the DtBuilding value it edits; any other id falls through to
     * ballRadius.
     */
    private static int fieldValue(int id) {
        if (id == R.id.tv_length) return DtBuilding.lineLength;
        if (id == R.id.tv_interval) return DtBuilding.lineInterval;
        if (id == R.id.tv_length2) return DtBuilding.cuboidLength;
        if (id == R.id.tv_width) return DtBuilding.cuboidWidth;
        if (id == R.id.tv_height) return DtBuilding.cuboidHeight;
        return DtBuilding.ballRadius;
    }

    /** A finger lifted from the bar where it stands for the given progress. */
    private static void release(SeekBar bar, int progress) {
        // The x for progress p is paddingLeft + width * p / max. For example, on a bar with max
        // 100, p 30 is released 30% of the way across the inner track.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        drag(bar, bar.getPaddingLeft() + width * progress / (float) bar.getMax(), bar.getHeight() / 2f, 0, 0);
    }

    /** The first view of the given class in a popup window of the plugin. */
    private <T extends View> T popupWith(Class<T> type) {
        // Only windows without a tag are searched, in the order windows returns them. The first
        // match wins, and null means no such popup is open.
        for (View window : windows()) {
            if (window.getTag() == null) {
                T found = find(window, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drawables loaded separately are distinct objects, so backgrounds are compared by constant
     * state, not by identity.
     */
    private void assertBackground(int drawable, View view) {
        assertEquals(activity.getDrawable(drawable).getConstantState(), view.getBackground().getConstantState());
    }
}
