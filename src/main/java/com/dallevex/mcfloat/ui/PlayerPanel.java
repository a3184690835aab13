package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.dallevex.mcfloat.R;
import com.mcbox.pesdk.launcher.LauncherRuntime;

/**
 * The switches of the player tab.
 */
public class PlayerPanel {
    private Context context;
    private View root;
    private LauncherRuntime runtime;

    private ToggleButton invincibleToggle;
    private ToggleButton flyToggle;
    private View flyLayout;

    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.equals(invincibleToggle)) {
                runtime.enablePlayerInvincible(isChecked);
            } else if (buttonView.equals(flyToggle)) {
                runtime.enableCanFly(isChecked);
            }
        }
    };

    public PlayerPanel(Context context, View root, LauncherRuntime runtime) {
        this.context = context;
        this.root = root;
        this.runtime = runtime;
    }

    public void initViews() {
        invincibleToggle = root.findViewById(R.id.tBtn_invincible);
        invincibleToggle.setOnCheckedChangeListener(switchListener);
        flyToggle = root.findViewById(R.id.tBtn_fly);
        flyToggle.setOnCheckedChangeListener(switchListener);
        flyLayout = root.findViewById(R.id.rl_fly);
        refresh();
    }

    /** Creative mode (1) flies by itself: the flying switch shows only outside it. */
    public void refresh() {
        flyLayout.setVisibility(runtime.getGameMode() == 1 ? View.GONE : View.VISIBLE);
    }

    public void reset() {
        setSwitches(true);
    }

    public void onMapFreed() {
        setSwitches(false);
    }

    private void setSwitches(boolean enabled) {
        invincibleToggle.setChecked(false);
        flyToggle.setChecked(false);
        invincibleToggle.setEnabled(enabled);
        flyToggle.setEnabled(enabled);
    }
}
