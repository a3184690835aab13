/*
 * Shows a draggable 50 dp logo as a window added through the activity's WindowManager. Touches
 * move the window by raw-coordinate deltas, a release within a density-scaled slop of the press
 * point counts as a click passed to the caller's listener, and each release stores the position
 * clamped to the screen in DtLocalStore. The constructor places the window at the stored position
 * or, with none stored, at the right edge 70 px from the top; show adds the window and, on first
 * run, animates it from screen centre to that spot with Handler-posted steps.
 * DisplayUtil.setContext must have run before construction, because the sizes and the slop use its
 * density.
 */
package com.dallevex.mcfloat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dallevex.mcfloat.R;
import com.mcbox.pesdk.mcfloat.func.DtLocalStore;

public class FloatLogo {
    private Activity activity = null;

    /**
     * Built during field initialization, before the constructor body, so DisplayUtil must already
     * hold a context here.
     */
    @SuppressLint("ClickableViewAccessibility") private View.OnTouchListener touchListener =
            new View.OnTouchListener() {
                float downRawX;
                float downRawY;
                float lastRawX;
                float lastRawY;
                // 9 dp in pixels: at density 2 a release up to 18 px from the press point still
                // counts as a tap.
                int clickSlop = (int) (9 * DisplayUtil.getDensity());

                public boolean onTouch(View v, MotionEvent event) {
                    // Touches are ignored once the activity is gone or finishing.
                    if (FloatLogo.this.activity == null || FloatLogo.this.activity.isFinishing()) {
                        return false;
                    }
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downRawX = rawX;
                            downRawY = rawY;
                            lastRawX = rawX;
                            lastRawY = rawY;

                            logoView.setBackgroundResource(R.drawable.icon_entry_down);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moves by the delta since the last event; last coordinates advance
                            // only after a successful update, so a failed update is made up on the
                            // next move.
                            layoutParams.x += (rawX - lastRawX);
                            layoutParams.y += (rawY - lastRawY);
                            try {
                                windowManager.updateViewLayout(logoView, layoutParams);
                                lastRawX = rawX;
                                lastRawY = rawY;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            logoView.setBackgroundResource(R.drawable.icon_entry_normal);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Both axes must stay within clickSlop of the press point, so small
                            // drags still click.
                            if (Math.abs(rawX - downRawX) <= clickSlop
                                    && Math.abs(rawY - downRawY) <= clickSlop) {
                                clickListener.onClick(logoView);
                            }
                            logoView.setBackgroundResource(R.drawable.icon_entry_normal);
                            // Clamping applies only to the stored copy; layoutParams itself may
                            // stay partly off screen until the next load.
                            savePosition(new Point(layoutParams.x, layoutParams.y));
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            };

    // For immersive mode.
    private void applyImmersive(View view) {
        // Hides status and navigation bars around the logo with sticky immersive flags, only on
        // API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (view != null) {
                view.setSystemUiVisibility(
                        // hide nav bar
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                // hide status bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Guards addView and removeView so each runs once per show/hide cycle.
     */
    private boolean added = false;
    private View.OnClickListener clickListener = null;
    private WindowManager.LayoutParams layoutParams = null;
    private ImageView logoView = null;
    private WindowManager windowManager = null;

    public FloatLogo(Activity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        windowManager =
                (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);

        // screenSize is declared further down but, as a field initializer, already exists here; it
        // is filled only once, in this call.
        fetchScreenSize(screenSize);

        logoView = new ImageView(this.activity);
        logoView.setTag(125);
        logoView.setOnTouchListener(touchListener);
        logoView.setBackgroundResource(R.drawable.icon_entry_normal);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // 50 dp square, so density 3 gives 150 by 150 px.
        layoutParams.width = (int) (50 * DisplayUtil.getDensity());
        layoutParams.height = (int) (50 * DisplayUtil.getDensity());
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.windowAnimations = android.R.style.Animation_Dialog;
        // Not focusable and not touch-modal: keys stay with the activity and touches outside the
        // logo reach the windows behind it.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // layoutParams.width must be set before this call, since the fallback x depends on it.
        Point savedPosition = loadSavedPosition();
        layoutParams.x = savedPosition.x;
        layoutParams.y = savedPosition.y;
    }

    Point screenSize = new Point(0, 0);

    /**
     * Clamps each axis to 0..screen size minus logo size before storing; on a 1080 px wide screen
     * with a 150 px logo, x 1000 is stored as 930.
     */
    private void savePosition(Point p) {
        if (p.x < 0) {
            p.x = 0;
        } else if (p.x >= screenSize.x - layoutParams.width) {
            p.x = screenSize.x - layoutParams.width;
        }

        if (p.y < 0) {
            p.y = 0;
        } else if (p.y >= screenSize.y - layoutParams.height) {
            p.y = screenSize.y - layoutParams.height;
        }

        DtLocalStore.setKeyIntVar("floatlogo_x", p.x);
        DtLocalStore.setKeyIntVar("floatlogo_y", p.y);
    }

    /**
     * Fills the given point in place and returns it; before API 13 the older width and height
     * getters are used.
     */
    private Point fetchScreenSize(Point screenSize) {
        final Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(screenSize);
        } else {
            screenSize.set(display.getWidth(), display.getHeight());
        }
        return screenSize;
    }

    /**
     * Integer division, so a 1080 px width and a 150 px logo give x 465.
     */
    private Point centerPosition() {
        return new Point((screenSize.x - layoutParams.width) / 2,
                (screenSize.y - layoutParams.height) / 2);
    }

    private Point loadSavedPosition() {
        // -1 marks a missing key; each missing axis falls back on its own, x to the right edge and
        // y to 70 px.
        int x = DtLocalStore.getKeyIntVar("floatlogo_x", -1);
        int y = DtLocalStore.getKeyIntVar("floatlogo_y", -1);
        if (x < 0 || y < 0) {
            // Fallback to default saved position.
            Point p = new Point();
            fetchScreenSize(p);
            if (x < 0) {
                x = p.x - layoutParams.width;
            }
            if (y < 0) {
                y = 70;// 默认放在右上角
            }
        }
        return new Point(x, y);
    }

    /**
     * Bound to the looper of the thread that constructs FloatLogo, so animation steps run on that
     * thread.
     */
    Handler handler = new Handler();
    Point targetPosition = new Point(0, 0);

    /**
     * True until an x position has been stored, which first happens on a touch release.
     */
    private Boolean isFirstRun() {
        int x = DtLocalStore.getKeyIntVar("floatlogo_x", -1);
        return (x < 0);
    }

    /**
     * The slide lasts about animDuration ms in animInterval ms steps, about 30 steps.
     */
    int animDuration = 300;
    int animInterval = 10;
    int stepX = 0, stepY = 0;

    public void show() {
        if (!added) {
            ScreenshotLog.recordFirstRun();
            applyImmersive(logoView);
            windowManager.addView(logoView, layoutParams);

            // Checked after addView, so on first run the window appears and then slides from
            // centre to the default spot.
            if (isFirstRun()) {
                startMove(logoView, layoutParams);
            }
            added = true;
        }
    }

    /**
     * Moves params to the screen centre first; the window only picks up the new position with the
     * first stepMove update.
     */
    public void startMove(final View view, final WindowManager.LayoutParams params) {
        Point p = centerPosition();
        targetPosition = loadSavedPosition();
        params.x = p.x;
        params.y = p.y;

        // Per-step distance is the total distance times interval over duration, so 600 px gives 20
        // px per step; integer division truncates and stepMove snaps the final step.
        stepX = animInterval * (targetPosition.x - params.x) / animDuration;
        stepY = animInterval * (targetPosition.y - params.y) / animDuration;
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                stepMove(view, params);
            }
        }, animInterval);
    }

    public void hide() {
        if (added) {
            windowManager.removeView(logoView);
            added = false;
        }
    }

    /**
     * Each axis moves by its step until it is within one step of the target, then snaps onto it;
     * the method reposts itself until both axes match.
     */
    public void stepMove(final View view, final WindowManager.LayoutParams params) {
        if (params.x != targetPosition.x || params.y != targetPosition.y) {
            if (Math.abs(targetPosition.x - params.x) > Math.abs(stepX)) {
                params.x += stepX;
            } else {
                params.x = targetPosition.x;
            }

            if (Math.abs(targetPosition.y - params.y) > Math.abs(stepY)) {
                params.y += stepY;
            } else {
                params.y = targetPosition.y;
            }

            try {
                windowManager.updateViewLayout(view, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    stepMove(view, params);
                }
            }, animInterval);
        }
    }

    /**
     * Same removal as hide, guarded by the same flag, so calling both removes the view only once.
     */
    public void removeLogo() {
        if (added) {
            this.windowManager.removeView(logoView);
            added = false;
        }
    }

    public void release() {

    }
}
