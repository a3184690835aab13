/*
 * Runs the whole launcher-to-plugin path once and prints what happened instead of asserting. It
 * shows the calls logged while the plugin attaches, the logo window's position, the main window
 * after a logo tap, and the calls made as the game finishes. Drawing the main window into a bitmap
 * needs the native graphics mode.
 */
package com.dallevex.mcfloat.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host example: the launcher starts its game activity with the plugin's support extra and two
 * opened mods; the plugin attaches, and the floating logo and main window show. Run it with
 * `mvn test -Dtest=GameHostExample`; it prints the stand-in runtime's log, where the logo stands,
 * and writes a picture of the main window to target/main-window.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHostExample extends GameHost {

    @Test
    public void run() throws Exception {
        // Which paths get loaded depends on the suffix. The manager test shows only the .js and
        // .modpkg entries being loaded.
        startGame("/sdcard/mods/a.js,/sdcard/mods/b.modpkg,/sdcard/mods/c.txt");

        System.out.println("== What attached (the stand-in runtime's log):");
        for (String call : runtimeCalls()) {
            System.out.println("   " + call);
        }
        View logo = logo();
        // The logo lives in a window of its own, so its layout params are WindowManager params
        // with a screen position.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo.getLayoutParams();
        System.out.println("== Floating logo at x=" + params.x + ", y=" + params.y
                + " (" + params.width + "x" + params.height + ")");

        // Clearing here leaves only the calls made from the tap onwards for the final print.
        ShadowLog.clear();
        View main = openMainWindow();
        System.out.println("== Logo tapped: main window " + (main != null ? "shown" : "missing")
                + ", logo " + (logo() == null ? "hidden" : "still shown"));
        save(main, "main-window.png");

        activity.finish();
        System.out.println("== Game finished: windows left on screen: " + windows().size());
        for (String call : runtimeCalls()) {
            System.out.println("   " + call);
        }
    }

    private static void save(View view, String name) throws Exception {
        // The view must already be laid out, as openMainWindow does. Otherwise width and height
        // are zero and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: " + file.getPath());
    }
}
