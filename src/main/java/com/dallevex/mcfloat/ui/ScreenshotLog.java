package com.dallevex.mcfloat.ui;

import com.dallevex.mcfloat.launcher.FloatLauncherManager;
import com.mcbox.pesdk.mcfloat.func.DtLocalStore;

/**
 * Reports the floating window's use to the launcher's statistics.
 */
public class ScreenshotLog {

    /** FloatLogo calls this on every showing; only the first one is reported. */
    public static void recordFirstRun() {
        if (DtLocalStore.getKeyIntVar("mcfloat_first_run", 0) == 0) {
            DtLocalStore.setKeyIntVar("mcfloat_first_run", 1);
            FloatLauncherManager.getInstance().statsTrackEvent("mcfloat_logo", "first_show");
        }
    }

    public static void onNameDialogDismissed() {
        FloatLauncherManager.getInstance().statsTrackEvent("mcfloat_go", "name_dialog_dismiss");
    }
}
