package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.dallevex.mcfloat.R;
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

    private ToggleButton miniMapToggle;
    private ToggleButton sprintToggle;
    private ToggleButton sprintDoubleToggle;
    private ToggleButton deathNoDropToggle;
    private ToggleButton showBloodToggle;
    private ToggleButton potionAttackToggle;

    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.equals(miniMapToggle)) {
                runtime.enableMiniMap(isChecked);
            } else if (buttonView.equals(sprintToggle)) {
                runtime.enableSprintRunInternal(isChecked);
            } else if (buttonView.equals(sprintDoubleToggle)) {
                runtime.enableSprintRunDoubleClick(isChecked);
            } else if (buttonView.equals(deathNoDropToggle)) {
                runtime.enableDeathNoDrop(isChecked);
            } else if (buttonView.equals(showBloodToggle)) {
                runtime.enableShowBlood(isChecked);
            } else if (buttonView.equals(potionAttackToggle)) {
                runtime.enablePotionAttack(isChecked);
            }
        }
    };

    public NormalSettingsPanel(Context context, View root, OnItemClickListener listener, LauncherRuntime runtime) {
        this.context = context;
        this.root = root;
        this.listener = listener;
        this.runtime = runtime;
    }

    public void initViews() {
        miniMapToggle = bindToggle(R.id.tBtn_mini_map);
        sprintToggle = bindToggle(R.id.tBtn_sprint);
        sprintDoubleToggle = bindToggle(R.id.tBtn_sprint_double);
        deathNoDropToggle = bindToggle(R.id.tBtn_death_no_drop);
        showBloodToggle = bindToggle(R.id.tBtn_show_blood);
        potionAttackToggle = bindToggle(R.id.tBtn_potion_attack);
    }

    private ToggleButton bindToggle(int id) {
        ToggleButton toggle = root.findViewById(id);
        toggle.setOnCheckedChangeListener(switchListener);
        return toggle;
    }

    /** The switches show what onLoadMap has just given the runtime. */
    public void resetNormalSettings() {
        setSwitches(true, false, false, false, true, true, true);
        listener.refreshPlayerView();
    }

    public void onMapFreed() {
        setSwitches(false, false, false, false, false, false, false);
    }

    private void setSwitches(boolean enabled, boolean miniMap, boolean sprint, boolean sprintDouble,
                             boolean deathNoDrop, boolean showBlood, boolean potionAttack) {
        miniMapToggle.setChecked(miniMap);
        sprintToggle.setChecked(sprint);
        sprintDoubleToggle.setChecked(sprintDouble);
        deathNoDropToggle.setChecked(deathNoDrop);
        showBloodToggle.setChecked(showBlood);
        potionAttackToggle.setChecked(potionAttack);
        for (ToggleButton toggle : new ToggleButton[]{miniMapToggle, sprintToggle, sprintDoubleToggle,
                deathNoDropToggle, showBloodToggle, potionAttackToggle}) {
            toggle.setEnabled(enabled);
        }
    }
}
