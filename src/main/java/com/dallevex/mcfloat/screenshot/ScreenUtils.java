package com.dallevex.mcfloat.screenshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {


    /**
     * This is the scale factor (for example 3.0), not dots per inch.
     */
    public static float getDensity(Context mContext) {
        return mContext.getResources().getDisplayMetrics().density;
    }

    //老的API已经弃用，新的API为 return display.getSize(point);
    /**
     * Returns display size in pixels. Depending on the SDK version this will return a {@link Point}
     * with the size adjusted for the current state of the display, or the display size adjusted for
     * the deprecated {@link Display#getWidth()} and {@link Display#getHeight()} methods.
     *
     * @param context
     * @param out     {@link Point} to receive the display size. May be null in which case a new point will be
     *                allocated.
     * @return out or a new {@link Point} containing the display size if out is null.
     */
    @SuppressLint("NewApi")
    public static Point getDisplaySize(Context context, Point out) {
        // A supplied point is filled in and returned, so callers can reuse one object.
        if (out == null) {
            out = new Point();
        }
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Below API 13 this uses the deprecated getters. Above it, getSize reports the area
        // available to apps, which can be smaller than the physical panel when system bars take
        // space.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            out.x = display.getWidth();
            out.y = display.getHeight();
        } else {
            display.getSize(out);
        }

        return out;
    }

    /**
     * Returns display height in pixels.
     *
     * @param context
     * @return Display height in pixels.
     */
    public static int getDisplayHeight(Context context) {
        return getDisplaySize(context, null).y;
    }

    /**
     * Returns display width in pixels.
     *
     * @param context
     * @return Display width in pixels.
     */
    public static int getDisplayWidth(Context context) {
        return getDisplaySize(context, null).x;
    }

}
