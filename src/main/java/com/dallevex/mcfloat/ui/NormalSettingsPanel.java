package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.view.View;

import com.mcbox.pesdk.launcher.LauncherRuntime;

/**
 * The switches of the normal tab, below the font style.
 */
public class NormalSettingsPanel {

    public interface OnItemClickListener {
        void refreshPlayerView();
    }

    private Context context;
    private View root;
    private OnItemClickListener listener;
    private LauncherRuntime runtime;

    public NormalSettingsPanel(Context context, View root, OnItemClickListener listener, LauncherRuntime runtime) {
        this.context = context;
        this.root = root;
        this.listener = listener;
        this.runtime = runtime;
    }

    public void initViews() {
    }

    public void resetNormalSettings() {
        listener.refreshPlayerView();
    }

    public void onMapFreed() {
    }
}
