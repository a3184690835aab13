/*
 * Holds one shared Context so getDensity can return display density; setContext must run before
 * getDensity.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;

public class DisplayUtil {

    private static Context appContext = null;

    public static float getDensity() {
        return appContext.getResources().getDisplayMetrics().density;
    }

    public static void setContext(Context context) {
        appContext = context;
    }
}
