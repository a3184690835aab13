package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.view.View;

import com.mcbox.pesdk.launcher.LauncherRuntime;

/**
 * The switches of the player tab.
 */
public class PlayerPanel {
    private Context context;
    private View root;
    private LauncherRuntime runtime;

    public PlayerPanel(Context context, View root, LauncherRuntime runtime) {
        this.context = context;
        this.root = root;
        this.runtime = runtime;
    }

    public void initViews() {
    }

    public void refresh() {
    }

    public void reset() {
    }

    public void onMapFreed() {
    }
}
