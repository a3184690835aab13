package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    private static Context appContext = null;

    public static float getDensity() {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        float density = metrics.density;
        return density;
    }

    public static void setContext(Context context) {
        appContext = context;
    }
}
