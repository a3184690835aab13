/*
 * Runs the go tab and the command tab through a full game start and checks the rows, toasts,
 * dialogs and runtime calls they produce. A saved place records the player position and a
 * screenshot file in the picture directory. savePlace and awaitPicture wait for that file so no
 * background write leaks into the next test. The EMUI test swaps a FakeCapture into the go panel
 * by reflection and restores the static ROM type afterwards. The command tests find the popup
 * among the open windows and check the commands it sends to executeCommand.
 */
package com.dallevex.mcfloat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.host.GameHost;
import com.dallevex.mcfloat.model.CommandItem;
import com.dallevex.mcfloat.screenshot.Callback;
import com.dallevex.mcfloat.screenshot.EmuiChecker;
import com.dallevex.mcfloat.screenshot.ScreenCapture;
import com.dallevex.mcfloat.screenshot.ToolUtils;
import com.mcbox.pesdk.launcher.LauncherEventDispatcher;
import com.mcbox.pesdk.mcfloat.func.DtLocalStore;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The go tab (saved places with screenshots) and the command tab, run through the start. */
public class GoCommandTabTest extends GameHost {

    @Test
    public void savedPlaceIsListedWithItsPictureAndTakesThePlayerThere() throws Exception {
        View main = openGoTab();
        // The summary is the position at save time, printed as 1.5,64.0,-3.0. Moving the player to
        // the origin first means the later setPlayerLoc with those numbers can only come from
        // tapping the row.
        runtime().setPlayerLoc(1.5f, 64f, -3f);
        String path = savePlace(main, "家");

        assertTrue(new File(ToolUtils.getPictureDir(), path + ".jpg").exists());
        View row = row(main, 0);
        assertEquals("家", text(row, R.id.go_name));
        assertEquals(activity.getString(R.string.mcfloat_go_location_summary, "1.5,64.0,-3.0"), text(row, R.id.go_loc));
        assertNotNull(((ImageView) row.findViewById(R.id.go_img)).getDrawable());

        runtime().setPlayerLoc(0, 0, 0);
        ShadowLog.clear();
        tap(main.findViewById(R.id.go_list));
        assertTrue(called("setPlayerLoc(1.5, 64.0, -3.0)"));
    }

    @Test
    public void nameDialogRefusesEmptyTakenSpecialThenPictureless() throws Exception {
        // Seeds one stored place titled a_b. a_b and c_d both contain an underscore, yet a_b gets
        // the name-exists toast, so the taken-name check runs before the character check.
        DtLocalStore.setKeyVar("go_location_key", "[{\"title\":\"a_b\",\"path\":\"p\",\"summary\":\"0,0,0\",\"timestamp\":1}]");
        View main = openGoTab();
        main.findViewById(R.id.go_add_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals(activity.getString(R.string.mcfloat_go_location_null), confirm(dialog, " "));
        assertEquals(activity.getString(R.string.mcfloat_go_location_name_exists), confirm(dialog, "a_b"));
        assertTrue(confirm(dialog, "c_d").startsWith(activity.getString(R.string.mcfloat_special_characters)));
        // Before the looper runs, a valid name is refused with the screenshot toast and the dialog
        // stays open. After idle the same name is accepted and the list holds two places.
        assertEquals(activity.getString(R.string.mcfloat_go_location_screenshort), confirm(dialog, "家"));
        assertTrue(dialog.isShowing());

        idle();
        confirm(dialog, "家");
        assertFalse(dialog.isShowing());
        assertEquals(2, ((ListView) main.findViewById(R.id.go_list)).getAdapter().getCount());
        // Waits for the new place's picture so its background save ends inside this test.
        awaitPicture();
    }

    /** In the drawing mode of the host example: a new game reads the saved picture from its file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placesOutliveTheWindowLeaveWithTheMapAndComeBackFromStoreWithTheirPicture() throws Exception {
        View main = openGoTab();
        runtime().setPlayerLoc(7f, 70f, -7f);
        savePlace(main, "矿洞");

        // Tapping the open window's background closes it and brings the logo back; the first_show
        // event is still counted only once.
        tap(main);
        assertNull(mainWindow());
        assertNotNull(logo());
        assertEquals(1, runtimeCalls().stream().filter("statsTrackEvent(mcfloat_logo, first_show)"::equals).count());
        main = openMainWindow();
        assertEquals("矿洞", text(row(main, 0), R.id.go_name));

        // Freeing the map empties the list. The add button then only toasts, so the latest dialog
        // is still the one from before.
        LauncherEventDispatcher.getInstance().freeMap("/games/world");
        idle();
        ListView list = main.findViewById(R.id.go_list);
        assertEquals(0, list.getAdapter().getCount());
        Dialog before = ShadowDialog.getLatestDialog();
        tap(main.findViewById(R.id.go_add_btn));
        assertEquals(activity.getString(R.string.mcfloat_go_map_not_loaded), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        LauncherEventDispatcher.getInstance().loadMap("/games/world");
        idle();
        assertEquals("矿洞", text(row(main, 0), R.id.go_name));

        // A new game after finishing the activity reads the place back from the store, with its
        // picture file.
        activity.finish();
        View row = row(openGoTab(), 0);
        assertEquals("矿洞", text(row, R.id.go_name));
        assertNotNull(((ImageView) row.findViewById(R.id.go_img)).getDrawable());
    }

    /** The capture itself needs the device's MediaProjection; the rest of the EMUI path is real. */
    @Test
    public void emuiPathAsksForCaptureAndNamesTheRecordedPicture() throws Exception {
        // Forces the EMUI branch through the static romType field; the finally block resets it to
        // null so later tests are not affected.
        Field romType = EmuiChecker.class.getDeclaredField("romType");
        romType.setAccessible(true);
        romType.set(null, "EMUI");
        try {
            View main = openGoTab();
            FakeCapture capture = new FakeCapture(activity);
            // Replaces the go panel's screenCapture, reached through the static mainView, so the
            // recording step writes a file without a device.
            Field mainView = FloatWindow.class.getDeclaredField("mainView");
            mainView.setAccessible(true);
            GoPanel goPanel = ((FloatMainView) mainView.get(null)).goPanel;
            Field screenCapture = GoPanel.class.getDeclaredField("screenCapture");
            screenCapture.setAccessible(true);
            screenCapture.set(goPanel, capture);

            tap(main.findViewById(R.id.go_add_btn));
            // The add button must start an activity for result with request code 10011. Returning
            // RESULT_OK triggers the recording, which FakeCapture answers at once.
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(10011, request.requestCode);
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
            idle();

            // The target file is chosen inside the picture directory before the name dialog opens.
            assertEquals(ToolUtils.getPictureDir(), capture.file.getParentFile());
            confirm(ShadowDialog.getLatestDialog(), "海边");
            idle();
            View row = row(main, 0);
            assertEquals("海边", text(row, R.id.go_name));
            assertNotNull(((ImageView) row.findViewById(R.id.go_img)).getDrawable());
            assertTrue(called("statsTrackEvent(mcfloat_go, name_dialog_dismiss)"));
        } finally {
            romType.set(null, null);
        }
    }

    @Test
    public void commandTabRunsPickedAndTypedCommandsAndClosesOnBackOrOutside() {
        startGame("");
        openMainWindow();
        selectTab(R.id.rb_command);
        View popup = commandPopup();
        ListView groups = popup.findViewById(R.id.command_groups);
        ListView commands = popup.findViewById(R.id.command_list);

        // Clicking group 1, the second name in groupNames, fills the command list; clicking its
        // first entry runs that command.
        assertEquals("时间", text(groups.getChildAt(1), R.id.command_name));
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        idle();
        assertEquals("白天", text(commands.getChildAt(0), R.id.command_name));
        assertEquals("把时间设为白天", text(commands.getChildAt(0), R.id.command_desc));
        commands.performItemClick(commands.getChildAt(0), 0, 0);
        assertTrue(called("executeCommand(/time set day)"));

        ((EditText) popup.findViewById(R.id.command_edit)).setText("/give @s apple");
        popup.findViewById(R.id.command_run).performClick();
        assertTrue(called("executeCommand(/give @s apple)"));
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        idle();
        CommandItem last = (CommandItem) commands.getAdapter().getItem(commands.getAdapter().getCount() - 1);
        assertEquals("/give @s apple", last.value);

        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(commandPopup());

        selectTab(R.id.rb_command);
        // A touch at (-10, -10), outside the popup and without movement, closes it; selecting the
        // tab again opens a new popup.
        drag(commandPopup(), -10, -10, 0, 0);
        assertNull(commandPopup());
        selectTab(R.id.rb_command);
        assertNotNull(commandPopup());
    }

    @Test
    public void commandXmlGivesGroupsInOrderAfterCustomWithTheMisspeltAttributes() {
        startGame("");
        // Checks the group order built at game start and the first command of the second group.
        assertArrayEquals(new String[]{"自定义", "时间", "天气", "玩家"}, FloatConfigInitializer.groupNames);
        CommandItem day = FloatConfigInitializer.commandGroups.get("时间").get(0);
        assertEquals("/time set day", day.value);
    }

    /** Stands in for the device's MediaProjection recording: it writes a plain picture. */
    static class FakeCapture extends ScreenCapture {
        /**
         * The file the panel asked to be written, kept so the test can check its directory.
         */
        File file;

        FakeCapture(Activity activity) {
            super(activity);
        }

        /**
         * Writes a 64 by 36 solid blue JPEG at quality 80, then calls the callback on the same
         * thread; a failed write becomes an AssertionError.
         */
        @Override
        public void startRecording(int resultCode, Intent data, File file, Callback res) {
            this.file = file;
            Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            res.onResult(file);
        }
    }

    /**
     * Starts a game, opens the main window, selects the go tab and returns the main window.
     */
    private View openGoTab() {
        startGame("");
        openMainWindow();
        selectTab(R.id.rb_go);
        return mainWindow();
    }

    /** Adds a place through the add button and the name dialog; waits for its picture file. */
    private String savePlace(View main, String name) throws Exception {
        tap(main.findViewById(R.id.go_add_btn));
        confirm(ShadowDialog.getLatestDialog(), name);
        // The returned path is the picture's base name; the file is that name plus .jpg in the
        // picture directory.
        return awaitPicture();
    }

    /** Waits for the background save of the last screenshot, so that none of it reaches the next test. */
    private String awaitPicture() throws Exception {
        // Uses the last takeScreenShot call, and get throws if there was none; the path is the
        // text before the first comma.
        String call = runtimeCalls().stream().filter(c -> c.startsWith("takeScreenShot(")).reduce((a, b) -> b).get();
        String path = call.substring("takeScreenShot(".length(), call.indexOf(','));
        File file = new File(ToolUtils.getPictureDir(), path + ".jpg");
        // Polls every 50 ms for up to 100 rounds, about 5 seconds, until the file has content. If
        // it stays empty the loop just ends and the path is still returned.
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(50);
        }
        // The extra sleep gives the writer time past its first bytes, and idle runs what it posted
        // to the main looper.
        Thread.sleep(100);
        idle();
        return path;
    }

    /** Types the name into the dialog and confirms; returns the latest toast. */
    private static String confirm(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.ed)).setText(name);
        // The toast returned is simply the latest one, which can be an older toast when this click
        // shows none.
        dialog.findViewById(R.id.confirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static View row(View main, int index) {
        // Lays the window out so the list has child views; index counts visible rows, not adapter
        // items.
        layout(main);
        return ((ListView) main.findViewById(R.id.go_list)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View commandPopup() {
        for (View window : windows()) {
            // Returns the first open window holding the command groups list, or null once the
            // popup is closed.
            if (window.findViewById(R.id.command_groups) != null) {
                return window;
            }
        }
        return null;
    }
}
