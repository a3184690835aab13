package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.mcbox.pesdk.launcher.LauncherRuntime;

/**
 * The goods tab's bag edit panel.
 */
public class GoodsPanel {
    public static final int REFRESH_MSG = 1001;

    private View root;
    private Context context;
    private LauncherRuntime runtime;
    private Handler handler;
    private FloatData data;
    private boolean editMode = false;

    public GoodsPanel(View root, Context context, LauncherRuntime runtime, Handler handler, FloatData data) {
        this.root = root;
        this.context = context;
        this.runtime = runtime;
        this.handler = handler;
        this.data = data;
    }

    public void initViews() {
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void showEditPanel() {
    }
}
