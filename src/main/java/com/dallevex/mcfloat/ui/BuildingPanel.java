/*
 * Drives the building side of a floating panel: shape toggles and their size and type controls
 * write the user's choices into static fields on DtBuilding, and a scrollable music-box strip
 * plays notes through LauncherRuntime. The constructor only stores its collaborators and creates
 * empty lookup maps. initViews must run before the toggles can be used, because it finds every
 * view and attaches the listeners. The line, cuboid, ball and music toggles share one listener,
 * and checking any of them unchecks the other three, so at most one is on. The revoke popup and
 * the music popup are each built the first time they are shown, and both expect the context to be
 * an Activity.
 */
package com.dallevex.mcfloat.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.screenshot.ToastUtils;
import com.mcbox.pesdk.launcher.LauncherRuntime;
import com.mcbox.pesdk.mcfloat.func.DtBuilding;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds view references found in initViews, a few one-shot flags, and the note and icon tables
 * that turn a tapped music button into a sound value and a highlight drawable.
 */
public class BuildingPanel {

    /**
     * Mode toggles for the three shapes; all three share toggleListener, so changing one can
     * uncheck the others.
     */
    private ToggleButton lineToggle;
    private ToggleButton cuboidToggle;
    private ToggleButton ballToggle;

    /**
     * Shares toggleListener with the shape toggles; checking it turns every shape toggle off and
     * opens the music popup.
     */
    private ToggleButton musicToggle;

    /**
     * Seek bars act as stepped selectors: their handlers snap the thumb to 0, 40 or 80 on release
     * and ignore intermediate progress.
     */
    private SeekBar cuboidTypeSeek;
    private SeekBar ballTypeSeek;
    private SeekBar verticalSeek;
    private TextView verticalText;

    /**
     * Each tip toast is shown at most once per panel instance; the flags are never reset.
     */
    private boolean lineTipShown = false;
    private boolean musicTipShown = false;

    private TextView cuboidTypeText;
    private TextView ballTypeText;

    /**
     * Per-mode option layouts; toggleListener makes a layout VISIBLE when its toggle turns on and
     * GONE when it turns off.
     */
    private LinearLayout lineLayout;
    private LinearLayout cuboidLayout;
    private LinearLayout ballLayout;

    private RelativeLayout musicLayout;

    
    /**
     * Cast to Activity in setRevokeVisible and showMusicPanel, so it must be an Activity, not an
     * application context.
     */
    private Context context;
    private View rootView;
    private FloatData host;
    private LauncherRuntime launcherRuntime;
    private DisplayMetrics displayMetrics;

    /**
     * When one toggle is checked, its branch calls setChecked(false) on the others, and each of
     * those that was on re-enters this listener with isChecked false to hide its layout. The
     * re-entries run before the checked branch sets DtBuilding, so the new mode's values are
     * written last and are not undone by the others' resets.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The music branch returns early, so it skips the DtBuilding reset below; shape state
            // is cleared only when it unchecks a shape toggle that was on.
            if (buttonView.equals(musicToggle)) {
                if (isChecked) {
                    // The host is notified before the popup is shown; buildingToggled true makes
                    // the extra section of the music layout visible.
                    host.onMusicToggleOn();
                    showMusicPanel(true, true);
                    cuboidToggle.setChecked(false);
                    ballToggle.setChecked(false);
                    lineToggle.setChecked(false);
                } else {
                    // Unchecking music, whether by the user or because a shape toggle turned on,
                    // dismisses the popup and clears DtBuilding.allowMusic.
                    showMusicPanel(false, false);
                }
                return;
            }

            // Runs on every shape toggle change, on or off: building switches are reset and the
            // revoke icon is hidden. A checked branch below turns building back on and shows the
            // icon again.
            DtBuilding.resetSwithes();
            setRevokeVisible(false);

            if (buttonView.equals(lineToggle)) {
                if (isChecked) {
                    //显示线的布局
                    lineLayout.setVisibility(View.VISIBLE);
                    musicToggle.setChecked(false);
                    cuboidToggle.setChecked(false);
                    ballToggle.setChecked(false);
                    if (!lineTipShown) {
                        ToastUtils.showToastWithDuration(context.getApplicationContext(),
                                R.string.mcfloat_building_line_tips, Toast.LENGTH_LONG);
                        lineTipShown = true;
                    }

                    // The bar is reset to progress 0 and the label to the neutral text to match
                    // lineVertical 0, which is the first stop of the vertical seek handler.
                    verticalSeek.setProgress(0);
                    verticalText.setText(context.getResources().getString(R.string.mcfloat_building_vertical));
                    DtBuilding.allowBuilding = true;
                    // buildType codes set here: 1 for line, 2 for cuboid, 3 for ball.
                    DtBuilding.buildType = 1;
                    DtBuilding.lineVertical = 0;
                    setRevokeVisible(true);
                } else {
                    lineLayout.setVisibility(View.GONE);
                }
            } else if (buttonView.equals(cuboidToggle)) {
                if (isChecked) {
                    cuboidLayout.setVisibility(View.VISIBLE);
                    musicToggle.setChecked(false);
                    lineToggle.setChecked(false);
                    ballToggle.setChecked(false);
                    // Matches the cuboid seek's first stop: progress 0 maps to cuboidType 1 with
                    // the solid label.
                    cuboidTypeSeek.setProgress(0);
                    cuboidTypeText.setText(context.getResources().getString(R.string.mcfloat_building_sub_type_solid));
                    DtBuilding.allowBuilding = true;
                    DtBuilding.cuboidType = 1;
                    DtBuilding.buildType = 2;
                    setRevokeVisible(true);
                } else {
                    cuboidLayout.setVisibility(View.GONE);
                }

            } else if (buttonView.equals(ballToggle)) {
                if (isChecked) {
                    ballLayout.setVisibility(View.VISIBLE);
                    musicToggle.setChecked(false);
                    lineToggle.setChecked(false);
                    cuboidToggle.setChecked(false);
                    // Matches the ball seek's first stop: progress 0 maps to ballType 1 with the
                    // solid label.
                    ballTypeSeek.setProgress(0);
                    ballTypeText.setText(context.getResources().getString(R.string.mcfloat_building_sub_type_solid));
                    DtBuilding.allowBuilding = true;
                    DtBuilding.ballType = 1;
                    DtBuilding.buildType = 3;
                    setRevokeVisible(true);
                } else {
                    ballLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Null until bindLineControls runs; resetBuilding checks for null before unchecking it.
     */
    private ToggleButton destroyToggle = null;
    private SeekBar spareSeek = null;

    /**
     * Only the maps and collaborators are set up here; views are not touched until initViews, and
     * the note maps are filled later by initMusicMaps.
     */
    public BuildingPanel(Context context, View rootView, FloatData host, LauncherRuntime launcherRuntime) {
        normalNoteNumbers = new HashMap<Integer, Integer>();
        normalHalfNoteNumbers = new HashMap<Integer, Integer>();

        downNoteNumbers = new HashMap<Integer, Integer>();
        downHalfNoteNumbers = new HashMap<Integer, Integer>();

        upNoteNumbers = new HashMap<Integer, Integer>();
        upHalfNoteNumbers = new HashMap<Integer, Integer>();

        buttonNumbers = new HashMap<Integer, Integer>();
        buttonMusicData = new HashMap<Integer, Integer>();

        normalIconByNumber = new HashMap<Integer, Integer>();
        selectedIconByNumber = new HashMap<Integer, Integer>();

        this.context = context;
        this.rootView = rootView;
        this.host = host;
        this.launcherRuntime = launcherRuntime;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Wires the line mode's length and interval steppers, the three-stop vertical selector and the
     * destroy toggle, each writing straight into DtBuilding.
     */
    private void bindLineControls(final View rootView) {
        //加长线距离调节
        Button plusBtn = rootView.findViewById(R.id.length_plus_btn);
        Button minusBtn = rootView.findViewById(R.id.length_minus_btn);
        final EditText lengthEdit = rootView.findViewById(R.id.tv_length);
        plusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Buttons keep the value within 0..999: for example 999 plus one becomes 1000 and
                // is clamped back to 999. Writing the text then fires the TextWatcher, which
                // parses the same number back.
                DtBuilding.lineLength++;
                DtBuilding.lineLength = Math.min(999, DtBuilding.lineLength);
                lengthEdit.setText(String.valueOf(DtBuilding.lineLength));
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decrement is floored at 0, so pressing minus at 0 leaves 0 and rewrites "0".
                DtBuilding.lineLength--;
                DtBuilding.lineLength = Math.max(0, DtBuilding.lineLength);
                lengthEdit.setText(String.valueOf(DtBuilding.lineLength));

            }
        });
        // Typed text sets the length directly. Empty text gives 0 and negative numbers are raised
        // to 0, but there is no 999 cap here, so typing 5000 stores 5000. Text that does not parse
        // as an int throws, and the catch keeps the previous value.
        lengthEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s == null || s.length() == 0) {
                        DtBuilding.lineLength = 0;
                    } else {
                        DtBuilding.lineLength = Integer.parseInt(s.toString());
                        DtBuilding.lineLength = Math.max(0, DtBuilding.lineLength);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //加长线的间隔调节
        Button plusBtn2 = rootView.findViewById(R.id.interval_plus_btn);
        Button minusBtn2 = rootView.findViewById(R.id.interval_minus_btn);
        final EditText intervalEdit = rootView.findViewById(R.id.tv_interval);
        // Same 0..999 clamp as the length buttons, applied to the spacing value.
        plusBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.lineInterval++;
                DtBuilding.lineInterval = Math.min(999, DtBuilding.lineInterval);
                intervalEdit.setText(String.valueOf(DtBuilding.lineInterval));
            }
        });
        minusBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.lineInterval--;
                DtBuilding.lineInterval = Math.max(0, DtBuilding.lineInterval);
                intervalEdit.setText(String.valueOf(DtBuilding.lineInterval));

            }
        });

        // Parses like the length watcher, but a parse failure rewrites the field with the last
        // good interval. That setText fires this watcher again with a valid number.
        intervalEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s == null || s.length() == 0) {
                        DtBuilding.lineInterval = 0;
                    } else {
                        DtBuilding.lineInterval = Integer.parseInt(s.toString());
                        DtBuilding.lineInterval = Math.max(0, DtBuilding.lineInterval );
                    }
                } catch (Exception ignored) {
                    // Example: if the value is 4 and the text becomes "4x", parsing throws and the
                    // field is set back to "4".
                    intervalEdit.setText(String.valueOf(DtBuilding.lineInterval));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //加长线的垂直位置
        verticalSeek = rootView.findViewById(R.id.seekBar_building_vertical);
        // The listener is detached before resetting progress, so the reset cannot trigger an
        // earlier listener; the new one is attached afterwards.
        verticalSeek.setOnSeekBarChangeListener(null);
        verticalSeek.setProgress(0);
        verticalText = rootView.findViewById(R.id.tv_building_vertical);
        verticalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Snaps the released thumb to one of three stops: 0..20 goes to 0 (lineVertical 0),
            // 21..60 goes to 40 (lineVertical 1), and anything higher goes to 80 (lineVertical 2).
            // Releasing at 55, for example, gives progress 40 and lineVertical 1.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int p = seekBar.getProgress();
                if (p <= 20) {
                    seekBar.setProgress(0);
                    DtBuilding.lineVertical = 0;
                    verticalText.setText(context.getResources().getString(R.string.mcfloat_building_vertical));
                } else if (p <= 60) {
                    seekBar.setProgress(40);
                    DtBuilding.lineVertical = 1;
                    verticalText.setText(context.getResources().getString(R.string.mcfloat_building_vertical_up));
                } else {
                    seekBar.setProgress(80);
                    DtBuilding.lineVertical = 2;
                    verticalText.setText(context.getResources().getString(R.string.mcfloat_building_vertical_down));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Left empty, so values change only when the drag ends, not while it is in progress.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        destroyToggle = rootView.findViewById(R.id.tBtn_destroy);
        destroyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//开启删除
                // Turning destroy on also enables building, but turning it off clears only
                // lineDestroy and leaves allowBuilding as it was.
                if (isChecked) {
                    //线
                    DtBuilding.allowBuilding = true;
                    DtBuilding.lineDestroy = 1;
                } else {//关闭删除
                    DtBuilding.lineDestroy = 0;
                }
            }
        });
    }

    /**
     * Content view of the music popup; it is null until showMusicPanel first runs, and the click
     * and highlight code look up buttons inside it.
     */
    private HorizontalScrollView musicScroll = null;
    /**
     * View id of the currently highlighted note button; 0 means nothing is highlighted yet.
     */
    private int selectedMusicId = 0;
    /**
     * Panel width and button size in pixels, scaled by DisplayUtil.getDensity() when the panel is
     * constructed; the click handler uses them to decide when to scroll.
     */
    private final int musicPanelWidth = (int) (280 * DisplayUtil.getDensity());
    private final int musicButtonSize = (int) (40 * DisplayUtil.getDensity());

    /**
     * iconNum is the tens digit of the button's number. Button 42 gives icon 4, which selects
     * float_music_normal_half_selected. Numbers without an entry fall back to the normal selected
     * drawable.
     */
    private void highlightMusicButton(View btn, int iconNum) {
        Integer selectionId = selectedIconByNumber.get(iconNum);
        if (selectionId == null) {
            selectionId = R.drawable.float_music_normal_selected;
        }

        btn.setBackgroundResource(selectionId);

        // Restores the previous button to its normal icon, taking its tens digit again from
        // buttonNumbers. Tapping the same button twice skips this, so its highlight stays.
        if (selectedMusicId != 0 && selectedMusicId != btn.getId()) {
            View oldBtn = musicScroll.findViewById(selectedMusicId);

            if (oldBtn != null) {
                Integer oldNum = buttonNumbers.get(oldBtn.getId());
                if (oldNum != null) {
                    oldNum = oldNum / 10;
                    Integer imgId = normalIconByNumber.get(oldNum);
                    if (imgId == null) {
                        imgId = R.drawable.float_music_normal;
                    }
                    oldBtn.setBackgroundResource(imgId);
                }
            }
        }

        // Recorded after the restore step, so the comparison above always sees the button that was
        // highlighted before this tap.
        selectedMusicId = btn.getId();
    }

    /**
     * Shared by every note button in the music strip. It stores the button's sound value in
     * DtBuilding, highlights the button, plays the sound, and nudges the scroll so the
     * neighbouring buttons stay reachable.
     */
    View.OnClickListener musicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int btnId = view.getId();
            Integer btnNumber = buttonNumbers.get(btnId);
            Integer dataNumber = buttonMusicData.get(btnId);

            // Only views registered in both buttonNumbers and buttonMusicData react; any other view
            // is ignored.
            if (btnNumber == null || dataNumber == null) {
                return;
            }

            if (!musicTipShown) {
                ToastUtils.showToastWithDuration(context.getApplicationContext(),
                        R.string.mcfloat_building_music_box_tips, Toast.LENGTH_LONG);
                musicTipShown = true;
            }

            // Example: button 53 gives icon group 5 and sound value 22, so musicData becomes 22
            // and the up-note icon is highlighted.
            int iconNum = btnNumber / 10;
            DtBuilding.musicData = dataNumber;
            highlightMusicButton(view, iconNum);

            launcherRuntime.playMusicBoxSound(dataNumber);

            // Scrolls one button width when the tapped button is near an edge. With density 1,
            // size 40, width 280 and scrollX 100: a button at x 110 is below 120, so the strip
            // scrolls to 60. A button at x 320 or more, since 280 + 100 - 60 = 320, scrolls the
            // strip to 140.
            int scrollX = musicScroll.getScrollX();
            float btnX = view.getX();
            if (btnX < (musicButtonSize / 2 + scrollX)) {
                scrollX = scrollX - musicButtonSize;
                musicScroll.smoothScrollTo(scrollX, 0);
            } else if (btnX >= (musicPanelWidth + scrollX - musicButtonSize * 3 / 2)) {
                scrollX = scrollX + musicButtonSize;
                musicScroll.smoothScrollTo(scrollX, 0);
            }
        }
    };

    // 每行：{按钮 id, 编号（十位为图标序号）, 音盒数据}
    private int[][] normalNotes = {
            {R.id.btn_music_31, 31, 6},
            {R.id.btn_music_32, 32, 8},
            {R.id.btn_music_33, 33, 10},
            {R.id.btn_music_34, 34, 11},
            {R.id.btn_music_35, 35, 13},
            {R.id.btn_music_36, 36, 15},
            {R.id.btn_music_37, 37, 17},
    };
    /**
     * Button id to two-digit number for this group, filled from normalNotes by initMusicMaps; the
     * tens digit picks the icon.
     */
    private Map<Integer, Integer> normalNoteNumbers;

    private int[][] normalHalfNotes = {
            {R.id.btn_music_41, 41, 7},
            {R.id.btn_music_42, 42, 9},
            {R.id.btn_music_44, 44, 12},
            {R.id.btn_music_45, 45, 14},
            {R.id.btn_music_46, 46, 16},
    };
    /**
     * Filled from normalHalfNotes; the table has numbers 41, 42, 44, 45 and 46, so no id maps to
     * 43.
     */
    private Map<Integer, Integer> normalHalfNoteNumbers;

    private int[][] downNotes = {
            {R.id.btn_music_15, 15, 1},
            {R.id.btn_music_16, 16, 3},
            {R.id.btn_music_17, 17, 5},
    };
    private Map<Integer, Integer> downNoteNumbers;

    private int[][] downHalfNotes = {
            {R.id.btn_music_24, 24, 0},
            {R.id.btn_music_25, 25, 2},
            {R.id.btn_music_26, 26, 4},
    };
    private Map<Integer, Integer> downHalfNoteNumbers;

    private int[][] upNotes = {
            {R.id.btn_music_51, 51, 18},
            {R.id.btn_music_52, 52, 20},
            {R.id.btn_music_53, 53, 22},
            {R.id.btn_music_54, 54, 23},
    };
    private Map<Integer, Integer> upNoteNumbers;

    private int[][] upHalfNotes = {
            {R.id.btn_music_61, 61, 19},
            {R.id.btn_music_62, 62, 21},
            {R.id.btn_music_64, 64, 24},
    };
    private Map<Integer, Integer> upHalfNoteNumbers;

    /**
     * buttonNumbers is the union of the six group maps (id to two-digit number); buttonMusicData
     * maps the same ids to the value sent to playMusicBoxSound and DtBuilding.musicData.
     */
    private Map<Integer, Integer> buttonNumbers;
    private Map<Integer, Integer> buttonMusicData;

    /**
     * Icon group (the tens digit of a button number) to its unselected drawable;
     * highlightMusicButton uses it to restore the previous button.
     */
    private int[][] normalIcons = {
            {1, R.drawable.float_music_down},
            {2, R.drawable.float_music_down_half},
            {3, R.drawable.float_music_normal},
            {4, R.drawable.float_music_normal_half},
            {5, R.drawable.float_music_up},
            {6, R.drawable.float_music_up_half},
    };
    private Map<Integer, Integer> normalIconByNumber;

    /**
     * Icon group to its highlighted drawable, looked up with the same tens digit when a button is
     * tapped.
     */
    private int[][] selectedIcons = {
            {1, R.drawable.float_music_down_selected},
            {2, R.drawable.float_music_down_half_selected},
            {3, R.drawable.float_music_normal_selected},
            {4, R.drawable.float_music_normal_half_selected},
            {5, R.drawable.float_music_up_selected},
            {6, R.drawable.float_music_up_half_selected},
    };
    private Map<Integer, Integer> selectedIconByNumber;

    /**
     * Builds every lookup map from the tables once. A non-empty buttonNumbers means the work is
     * already done. It is called only when the music popup is first created, before any listener
     * reads the maps.
     */
    private void initMusicMaps() {
        if (buttonNumbers.size() > 0) {
            return;
        }

        for (int[] ids : normalNotes) {
            normalNoteNumbers.put(ids[0], ids[1]);
            buttonMusicData.put(ids[0], ids[2]);
        }

        for (int[] ids : normalHalfNotes) {
            normalHalfNoteNumbers.put(ids[0], ids[1]);
            buttonMusicData.put(ids[0], ids[2]);
        }

        for (int[] ids : downNotes) {
            downNoteNumbers.put(ids[0], ids[1]);
            buttonMusicData.put(ids[0], ids[2]);
        }

        for (int[] ids : downHalfNotes) {
            downHalfNoteNumbers.put(ids[0], ids[1]);
            buttonMusicData.put(ids[0], ids[2]);
        }

        for (int[] ids : upNotes) {
            upNoteNumbers.put(ids[0], ids[1]);
            buttonMusicData.put(ids[0], ids[2]);
        }

        for (int[] ids : upHalfNotes) {
            upHalfNoteNumbers.put(ids[0], ids[1]);
            buttonMusicData.put(ids[0], ids[2]);
        }

        // The groups are merged only after all six loops, so buttonNumbers ends up with the 25 ids
        // of the six tables. Ids are distinct resource ids, so no entry overwrites another.
        buttonNumbers.putAll(normalNoteNumbers);
        buttonNumbers.putAll(normalHalfNoteNumbers);
        buttonNumbers.putAll(downNoteNumbers);
        buttonNumbers.putAll(downHalfNoteNumbers);
        buttonNumbers.putAll(upNoteNumbers);
        buttonNumbers.putAll(upHalfNoteNumbers);

        for (int[] iconInfo : normalIcons) {
            normalIconByNumber.put(iconInfo[0], iconInfo[1]);
        }

        for (int[] iconInfo : selectedIcons) {
            selectedIconByNumber.put(iconInfo[0], iconInfo[1]);
        }
    }



    /**
     * 初始化建筑布局相关View
     */
    private void bindViews(final View view) {
        // Every shape toggle and the music toggle get the same listener, whose branches tell them
        // apart by comparing the button it receives.
        lineToggle = (ToggleButton) view
                .findViewById(R.id.tBtn_line);
        lineToggle.setOnCheckedChangeListener(toggleListener);

        cuboidToggle = (ToggleButton) view
                .findViewById(R.id.tBtn_cuboid);
        cuboidToggle.setOnCheckedChangeListener(toggleListener);

        ballToggle = (ToggleButton) view
                .findViewById(R.id.tBtn_ball);
        ballToggle.setOnCheckedChangeListener(toggleListener);

        lineLayout = view.findViewById(R.id.ly_building_line);
        cuboidLayout = view.findViewById(R.id.ly_building_cuboid);
        ballLayout = view.findViewById(R.id.ly_building_ball);

        musicLayout = view.findViewById(R.id.rl_music);
        musicToggle = view.findViewById(R.id.tBtn_music);
        musicToggle.setOnCheckedChangeListener(toggleListener);

        //球体布局监听
        bindBallControls(view);

        //长方体布局监听
        bindCuboidControls(view);

        //线的布局监听
        bindLineControls(view);

    }

    /**
     * Sets up the ball type selector and the radius stepper, writing ballType and ballRadius into
     * DtBuilding.
     */
    private void bindBallControls(final View contentView) {
        ballTypeSeek = (SeekBar) contentView
                .findViewById(R.id.seekBar_building_ball_type);
        ballTypeSeek.setOnSeekBarChangeListener(null);
        ballTypeSeek.setProgress(0);
        ballTypeText = (TextView) contentView
                .findViewById(R.id.tv_building_ball_type);

        ballTypeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Two stops only: 0..20 snaps to 0 (ballType 1, solid); anything higher snaps to 40
            // (ballType 2, hollow). Releasing at 30 gives 40 and hollow.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() <= 20) {
                    seekBar.setProgress(0);
                    DtBuilding.ballType = 1;
                    ballTypeText.setText(context.getResources().getString(R.string.mcfloat_building_sub_type_solid));
                } else {
                    seekBar.setProgress(40);
                    DtBuilding.ballType = 2;
                    ballTypeText.setText(context.getResources().getString(R.string.mcfloat_building_sub_type_hollow));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        Button plusBtn = contentView.findViewById(R.id.radius_plus_btn);
        Button minusBtn = contentView.findViewById(R.id.radius_minus_btn);
        final EditText radiusEdit = contentView.findViewById(R.id.tv_radius);
        // Radius buttons clamp to 0..999 like the line steppers, and the setText feeds the same
        // value back through the watcher.
        plusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.ballRadius++;
                DtBuilding.ballRadius = Math.min(999, DtBuilding.ballRadius);
                radiusEdit.setText(String.valueOf(DtBuilding.ballRadius));
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.ballRadius--;
                DtBuilding.ballRadius = Math.max(0, DtBuilding.ballRadius);
                radiusEdit.setText(String.valueOf(DtBuilding.ballRadius));
            }
        });

        // Empty text gives radius 0 and negatives are raised to 0. Unparseable text is ignored and
        // the previous radius is kept; there is no upper cap for typed values.
        radiusEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s == null || s.length() == 0){
                        DtBuilding.ballRadius = 0;
                    }else{
                        DtBuilding.ballRadius = Integer.parseInt(s.toString());
                        DtBuilding.ballRadius  = Math.max(0, DtBuilding.ballRadius );
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets up the cuboid type selector and the length, width and height steppers. The button
     * variables are reused, but each listener keeps its own EditText.
     */
    private void bindCuboidControls(final View contentView) {
        cuboidTypeSeek = (SeekBar) contentView
                .findViewById(R.id.seekBar_building_cuboid_type);
        cuboidTypeSeek.setOnSeekBarChangeListener(null);
        cuboidTypeSeek.setProgress(0);
        cuboidTypeText = (TextView) contentView
                .findViewById(R.id.tv_building_cuboid_type);
        cuboidTypeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Three stops: 0..20 gives 0 (cuboidType 1, solid), 21..60 gives 40 (cuboidType 2,
            // hollow), and higher gives 80 (cuboidType 3, frame).
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int p = seekBar.getProgress();
                if (p <= 20) {
                    seekBar.setProgress(0);
                    DtBuilding.cuboidType = 1;
                    cuboidTypeText.setText(context.getResources().getString(R.string.mcfloat_building_sub_type_solid));
                } else if (p <= 60) {
                    seekBar.setProgress(40);
                    DtBuilding.cuboidType = 2;
                    cuboidTypeText.setText(context.getResources().getString(R.string.mcfloat_building_sub_type_hollow));
                } else {
                    seekBar.setProgress(80);
                    DtBuilding.cuboidType = 3;
                    cuboidTypeText.setText(context.getResources().getString(R.string.mcfloat_building_sub_type_frame));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        Button plusBtn = contentView.findViewById(R.id.length_plus_btn2);
        Button minusBtn = contentView.findViewById(R.id.length_minus_btn2);
        final EditText lengthEdit = contentView.findViewById(R.id.tv_length2);
        // Cuboid length, with the same 0..999 button clamp and feedback through the watcher as the
        // other steppers.
        plusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.cuboidLength++;
                DtBuilding.cuboidLength = Math.min(999, DtBuilding.cuboidLength);
                lengthEdit.setText(String.valueOf(DtBuilding.cuboidLength));
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.cuboidLength--;
                DtBuilding.cuboidLength = Math.max( 0,DtBuilding.cuboidLength);
                lengthEdit.setText(String.valueOf(DtBuilding.cuboidLength));
            }
        });
        // Empty text gives 0, negatives become 0, and text that fails to parse keeps the previous
        // cuboidLength.
        lengthEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s == null || s.length() == 0){
                        DtBuilding.cuboidLength = 0;
                    }else {
                        DtBuilding.cuboidLength = Integer.parseInt(s.toString());
                        DtBuilding.cuboidLength = Math.max(0, DtBuilding.cuboidLength);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // plusBtn and minusBtn are reassigned to the width buttons; the listeners already attached
        // to the length buttons are unaffected.
        plusBtn = contentView.findViewById(R.id.width_plus_btn);
        minusBtn = contentView.findViewById(R.id.width_minus_btn);
        final EditText widthEdit = contentView.findViewById(R.id.tv_width);
        plusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.cuboidWidth++;
                DtBuilding.cuboidWidth = Math.min(999, DtBuilding.cuboidWidth);
                widthEdit.setText(String.valueOf(DtBuilding.cuboidWidth));

            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.cuboidWidth--;
                DtBuilding.cuboidWidth = Math.max(0,DtBuilding.cuboidWidth);
                widthEdit.setText(String.valueOf(DtBuilding.cuboidWidth));
            }
        });
        // Same parsing rules as the length watcher, applied to cuboidWidth.
        widthEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s == null || s.length() == 0){
                        DtBuilding.cuboidWidth = 0;
                    }else {
                        DtBuilding.cuboidWidth = Integer.parseInt(s.toString());
                        DtBuilding.cuboidWidth = Math.max(0, DtBuilding.cuboidWidth);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Reassigned again for the height buttons, wired to cuboidHeight and its own EditText.
        plusBtn = contentView.findViewById(R.id.height_plus_btn);
        minusBtn = contentView.findViewById(R.id.height_minus_btn);
        final EditText heightEdit = contentView.findViewById(R.id.tv_height);
        plusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.cuboidHeight++;
                DtBuilding.cuboidHeight = Math.min(999, DtBuilding.cuboidHeight);
                heightEdit.setText(String.valueOf(DtBuilding.cuboidHeight));
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DtBuilding.cuboidHeight--;
                DtBuilding.cuboidHeight = Math.max(0,DtBuilding.cuboidHeight);
                heightEdit.setText(String.valueOf(DtBuilding.cuboidHeight));
            }
        });
        // Same parsing rules as the other cuboid watchers, applied to cuboidHeight.
        heightEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s == null || s.length() == 0){
                        DtBuilding.cuboidHeight = 0;
                    }else {
                        DtBuilding.cuboidHeight = Integer.parseInt(s.toString());
                        DtBuilding.cuboidHeight = Math.max(0, DtBuilding.cuboidHeight);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化建筑面板的按键相关View
     */
    public void initViews() {

        // All view lookups and listener wiring happen through this call; until it runs, the toggle
        // fields are null and resetBuilding skips them.
        bindViews(rootView);
    }

    /**
     * Created on the first setRevokeVisible call and reused after that; it is only shown and
     * dismissed, never rebuilt.
     */
    private PopupWindow revokePopup = null;

    /**
     * With an empty DtBuilding history it only shows a tip toast; otherwise it asks the runtime to
     * revoke. Any exception is printed and does not propagate out of the click.
     */
    View.OnClickListener revokeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (DtBuilding.getHistorySize() == 0) {
                    ToastUtils.showToast(context.getApplicationContext(), R.string.mcfloat_building_revoke_tips);
                }else {
                    if(launcherRuntime != null) {
                        launcherRuntime.revokeBuilding();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The popup is a square icon whose size is 40 scaled by density; the same value sets its
     * distance from the top-left corner. Show and dismiss are posted with runOnUiThread, which
     * needs the context to be an Activity.
     */
    public void setRevokeVisible(boolean visible) {
        final int offset = (int)(40 * DisplayUtil.getDensity());
        if (revokePopup == null) {
            ImageView ivIcon = new ImageView(context);
            ivIcon.setBackgroundResource(R.drawable.mcfloat_build_revoke_icon);
            ivIcon.setOnClickListener(revokeClickListener);

            revokePopup = new PopupWindow(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(ivIcon);

            layout.setBackgroundColor(Color.TRANSPARENT);
            revokePopup.setContentView(layout);

            revokePopup.setHeight(offset);
            revokePopup.setWidth(offset);
            revokePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (revokePopup != null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        // Anchored to the Activity's decor view, so the icon's position is
                        // independent of the panel's own views.
                        revokePopup.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.TOP|Gravity.LEFT,offset, offset);
                    } else {
                        revokePopup.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The first call fills the note maps, inflates the strip and attaches the click listener to
     * every note button the layout contains. Later calls reuse the same popup. buildingToggled
     * controls whether the extra section of the layout is visible.
     */
    public void showMusicPanel(boolean visible, final boolean buildingToggled) {
        if (musicPopup == null) {
            initMusicMaps();
            final int height = (int) (80 * DisplayUtil.getDensity());

            musicPopup = new PopupWindow(context);
            musicScroll = (HorizontalScrollView) LayoutInflater.from(context).inflate(R.layout.float_right_building_music,null);

            // Ids from the tables that are missing from the inflated layout are skipped, so they
            // never get a listener.
            for (int id : buttonNumbers.keySet()) {
                View btn = musicScroll.findViewById(id);
                if (btn != null) {
                    btn.setOnClickListener(musicClickListener);
                }
            }

            musicPopup.setContentView(musicScroll);
            musicPopup.setHeight(height);
            musicPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            musicPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (musicPopup != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each show enables music in DtBuilding and clears its music-box list before
                    // the popup appears at the top-right, 70 pixels down.
                    if (visible) {
                        DtBuilding.allowMusic = true;
                        DtBuilding.clearMusicBoxList();
                        musicPopup.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.TOP|Gravity.RIGHT,0, 70);

                        View layout = musicScroll.findViewById(R.id.layout_music_extra);

                        if (layout != null) {
                            if (buildingToggled) {
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE keeps the hidden section's space, so
                                // the strip's width and the scroll offsets below stay the same
                                // either way.
                                layout.setVisibility(View.INVISIBLE);
                            }
                        }

                        // After 500 ms the strip scrolls to 120 scaled by density. The delay gives
                        // the popup time to lay out before the scroll is applied.
                        final int scrollBy = (int)(120 * DisplayUtil.getDensity());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                musicScroll.smoothScrollTo(scrollBy, 0);
                            }
                        }, 500);
                    } else {
                        // Hiding clears the music flag and list before dismissing, mirroring the
                        // show branch.
                        DtBuilding.allowMusic = false;
                        DtBuilding.clearMusicBoxList();
                        musicPopup.dismiss();
                    }}
            });
        }
    }

    /**
     * Unchecks the shape toggles first, and each one that was on re-enters toggleListener to hide
     * its layout. Then it hides the revoke icon, resets the switches, clears the history and turns
     * destroy off. Unchecking music last dismisses the music popup through the same listener. The
     * null checks let it run before initViews.
     */
    public void resetBuilding() {
        if (cuboidToggle != null) {
            cuboidToggle.setChecked(false);
        }
        if (ballToggle != null) {
            ballToggle.setChecked(false);
        }
        if (lineToggle != null) {
            lineToggle.setChecked(false);
        }
        setRevokeVisible(false);
        DtBuilding.resetSwithes();
        DtBuilding.clearHistory();

        if (destroyToggle != null) {
            destroyToggle.setChecked(false);
            setRevokeVisible(false);
        }

        if (musicToggle != null) {
            musicToggle.setChecked(false);
        }
    }

    /**
     * Created without a Looper argument, so it posts to the thread that constructed the panel;
     * only the delayed scroll in showMusicPanel uses it.
     */
    private Handler handler = new Handler();
    /**
     * Null until the first showMusicPanel call, which is also the only place initMusicMaps runs.
     */
    private PopupWindow musicPopup = null;
}
