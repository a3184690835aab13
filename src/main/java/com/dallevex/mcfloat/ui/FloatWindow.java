package com.dallevex.mcfloat.ui;

import android.app.Activity;
import android.view.View;

import com.dallevex.mcfloat.launcher.FloatLauncherManager;
import com.mcbox.pesdk.launcher.LauncherEventDispatcher;

/**
 * The start: the game activity calls show(this) in onCreate. It attaches the plugin to its
 * launcher and, when this game asks for support and a runtime came back, puts the floating logo
 * on the screen; a tap on the logo opens the main window, and closing the window brings the logo
 * back.
 */
public class FloatWindow {
    private static FloatMainView mainView;
    private static FloatLogo logo;
    private static boolean mainViewReady = false;

    public static void show(Activity activity) {
        FloatLauncherManager.getInstance().init(activity);
        // The manager keeps its runtime after an earlier game: only this game's intent tells.
        if (activity.getIntent() == null || !activity.getIntent().getBooleanExtra("hymcfloatSupport", false)
                || FloatLauncherManager.getInstance().getLauncherRuntime() == null) {
            return;
        }
        mainViewReady = false;
        mainView = new FloatMainView(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logo.show();
            }
        });
        logo = new FloatLogo(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mainViewReady) {
                    mainView.init();
                    mainViewReady = true;
                }
                mainView.show();
                logo.hide();
            }
        });
        LauncherEventDispatcher.getInstance().addListener(mainView);
        logo.show();
    }

    public static void remove() {
        if (logo != null) {
            logo.removeLogo();
        }
        if (mainView != null) {
            mainView.detach();
            LauncherEventDispatcher.getInstance().removeListener(mainView);
        }
    }
}
