package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.mcbox.pesdk.launcher.LauncherRuntime;

/**
 * The command tab's popup: groups of game commands, and a line to type one.
 */
public class CommandPanel extends PopupWindow {
    private Context context;
    private View parent;
    private LauncherRuntime runtime;

    public CommandPanel(Context context, View parent, LauncherRuntime runtime) {
        super(context);
        this.context = context;
        this.parent = parent;
        this.runtime = runtime;
    }
}
