package com.dallevex.mcfloat.ui;

import com.dallevex.mcfloat.launcher.FloatLauncherManager;

/**
 * Reports the floating window's use to the launcher's statistics.
 */
public class ScreenshotLog {

    public static void recordFirstRun() {
        FloatLauncherManager.getInstance().statsTrackEvent("mcfloat_logo", "first_show");
    }

    public static void onNameDialogDismissed() {
        FloatLauncherManager.getInstance().statsTrackEvent("mcfloat_go", "name_dialog_dismiss");
    }
}
