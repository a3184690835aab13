/*
 * Reports whether build.prop defines ro.build.hw_emui_api_level, caching only a positive answer; a
 * negative result or a read error rereads the file on the next call.
 */
package com.dallevex.mcfloat.screenshot;

import java.io.IOException;

public class EmuiChecker {

    private static String romType = null;

    public static boolean isEmui() {
        try {
            if (romType != null && romType.equals("EMUI")) {
                return true;
            }
            BuildProp prop = BuildProp.create();
            String prop_EMUI = prop.getProperty("ro.build.hw_emui_api_level", null);
            if (prop_EMUI != null) {
                romType = "EMUI";
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }
}
