/*
 * Drives the floating logo and main window through GameHost's launch, drag, tap and idle helpers,
 * and checks the logo's layout params and which windows are open. The numbers fit an 800 by 480
 * screen and a 50-pixel logo. On a first run the logo sits at the centre, and idle lets it slide
 * to the right edge. A dragged spot is clamped to the screen and restored on the next start, which
 * needs the activity finished and the controller destroyed first.
 */
package com.dallevex.mcfloat.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.host.GameHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FloatWindowTest extends GameHost {

    /**
     * Only valid while the main window is closed, because logo() is null while it is open.
     */
    private WindowManager.LayoutParams logoParams() {
        return (WindowManager.LayoutParams) logo().getLayoutParams();
    }

    @Test
    public void logoSlidesFromTheCentreToTheTopRightOnTheFirstRun() {
        launch(new android.content.Intent().putExtra("hymcfloatSupport", true));
        // (800 - 50) / 2 = 375 and (480 - 50) / 2 = 215 centre the logo; after idle, x = 750 is
        // the right edge and y = 70.
        assertEquals((800 - 50) / 2, logoParams().x);
        assertEquals((480 - 50) / 2, logoParams().y);
        idle();
        assertEquals(750, logoParams().x);
        assertEquals(70, logoParams().y);
    }

    @Test
    public void draggedLogoKeepsItsClampedSpotForTheNextStart() {
        startGame("a.js");
        // Moving by (-300, +100) from the resting spot (750, 70) lands on (450, 170); a drag,
        // unlike a tap, leaves the main window closed.
        drag(logo(), 770, 90, -300, 100);
        assertEquals(450, logoParams().x);
        assertEquals(170, logoParams().y);
        assertNull(mainWindow());

        // This drag would reach (1050, -230); the restart shows it was clamped to (750, 0) and
        // that spot was kept.
        drag(logo(), 470, 190, 600, -400);
        activity.finish();
        controller.destroy();

        startGame("a.js");
        assertEquals(750, logoParams().x);
        assertEquals(0, logoParams().y);
    }

    @Test
    public void aLaterGameWithoutTheSupportExtraShowsNoWindow() {
        startGame("a.js");
        activity.finish();
        controller.destroy();

        startGame(new android.content.Intent().putExtra("hymcfloatSupport", false));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void aRemovedLogoCanBeShownAndHiddenAgain() {
        startGame("a.js");
        // The game's own logo is the one open window, so show after removeLogo must add this
        // logo's view again.
        FloatLogo second = new FloatLogo(activity, null);
        second.show();
        second.removeLogo();
        assertEquals(1, windows().size());
        second.show();
        assertEquals(2, windows().size());
        second.hide();
        assertEquals(1, windows().size());
    }

    @Test
    public void tapOpensTheMainWindowOnThePlayerPage() {
        startGame("a.js");
        View main = openMainWindow();

        assertNull(logo());
        assertNotNull(main);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_player)).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuesv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.right_player).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.right_goods).getVisibility());
    }

    @Test
    public void backgroundTouchAndBackKeyCloseTheWindowAndBringTheLogoBack() {
        startGame("a.js");
        tap(openMainWindow());
        assertNull(mainWindow());
        assertNotNull(logo());

        View main = openMainWindow();
        // The window needs focus to get the back key; down and up are both sent before idle runs
        // the close.
        main.requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(mainWindow());
        assertNotNull(logo());

        openMainWindow();
        assertNotNull(mainWindow());
    }
}
