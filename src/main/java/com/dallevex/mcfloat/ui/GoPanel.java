package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.mcbox.pesdk.launcher.LauncherRuntime;

import java.util.HashMap;
import java.util.Map;

/**
 * The go tab: saved places with their screenshots.
 */
public class GoPanel {
    public Map<String, Bitmap> bitmapCache = new HashMap<>();

    private Context context;
    private View root;
    private FloatMainView mainView;
    private LauncherRuntime runtime;
    private boolean mapFreed = false;

    public GoPanel(Context context, View root, FloatMainView mainView, LauncherRuntime runtime) {
        this.context = context;
        this.root = root;
        this.mainView = mainView;
        this.runtime = runtime;
    }

    public void initViews() {
    }

    public void refresh() {
    }

    public boolean containsName(String name) {
        return false;
    }

    public void setMapFreed(boolean mapFreed) {
        this.mapFreed = mapFreed;
    }

    public void onMapLoaded() {
    }

    public void onMapFreed() {
    }

    public void handleActivityResult(int resultCode, Intent data) {
    }

    public void onScreenShot(Bitmap bitmap, String name) {
    }
}
