/*
 * Passes two launcher callbacks on to the plugin. FloatWindow.remove runs before the game activity
 * finishes, and mod loading always loads the JS mods first and the mod packages second.
 */
package com.plugin.launcher.mod.extend;

import android.app.Activity;

import com.dallevex.mcfloat.screenshot.ToolUtils;
import com.dallevex.mcfloat.ui.FloatWindow;
import com.mcbox.pesdk.launcher.LauncherExtend;

/**
 * What the plugin adds to the launcher: it loads the opened mods and takes the floating windows
 * away when the game activity finishes.
 */
public class LauncherExtendImpl implements LauncherExtend {

    @Override
    public void beforeFinishActivity(Activity activity) {
        FloatWindow.remove();
    }

    @Override
    public void loadExternalModPkgs() {
        ToolUtils.loadExternalJs();
        ToolUtils.loadExternalModPkgs();
    }
}
