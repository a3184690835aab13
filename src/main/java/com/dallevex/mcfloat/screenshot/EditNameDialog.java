/*
 * Shows a modal dialog in which the user names a location next to its screenshot, validates the
 * name and hands it to a Callback. The static dialog field is shared by both entry points and by
 * every listener, so only one such dialog is tracked at a time. showNameDialogWithScreenshot works
 * in two calls: one with a file path builds the dialog and calls the launcher's takeScreenShot,
 * and a later one with a bitmap fills in the image. On confirm it compresses, caches and saves the
 * image on the EngineExecutor thread. showNameDialog instead loads an existing image file and
 * deletes it on cancel.
 */
package com.dallevex.mcfloat.screenshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.launcher.FloatLauncherManager;
import com.dallevex.mcfloat.ui.FloatMainView;
import com.dallevex.mcfloat.ui.ScreenshotLog;
import com.mcbox.pesdk.launcher.LauncherEventDispatcher;

import java.io.File;

public class EditNameDialog {
    static Dialog dialog = null;

    /**
     * A call with a non-null filePath builds and shows a new dialog; a call with a non-null bitmap
     * puts it into the current static dialog and hides the loading text. Both can happen in one
     * call. If no dialog exists when the bitmap arrives, the lookup throws and the catch clears
     * the field.
     */
    public static void showNameDialogWithScreenshot(final Activity activity, String name, Bitmap bitmap, final String filePath,
                                                    final FloatMainView mainView,
                                                    final Callback callback) {
        if (filePath != null) {
            try {
                dialog = new Dialog(activity, R.style.loading_dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // Both sizes come from the display width. On a 1920-pixel-wide display the width
                // is 1280 and the height 1097, which exceeds 900 and becomes 977.
                int width = windowManager.getDefaultDisplay().getWidth() * 2 / 3;
                int height = windowManager.getDefaultDisplay().getWidth() * 4 / 7;
                if (height > 900) {
                    height -= 120;
                }
                dialog.getWindow().setLayout(width, height);
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.editext_dialog, null);
                dialog.setContentView(view);
                final EditText text = view.findViewById(R.id.ed);
                text.setText(name);
                // Puts the cursor after the prefilled name so the user can append to it or erase
                // it at once.
                text.setSelection(text.getText().length());
                Button confirm = view.findViewById(R.id.confirm);
                Button cancel = view.findViewById(R.id.cancle);
                final ImageView imageView = view.findViewById(R.id.img);
                // The image view starts empty, and until a later call supplies a bitmap, confirm
                // refuses with the screenshot toast.
                FloatLauncherManager.getInstance().getLauncherRuntime().takeScreenShot(filePath, true);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Recycles the shown bitmap and detaches it so the view never draws a
                            // recycled bitmap. The static field is not cleared here, so it still
                            // refers to the dismissed dialog.
                            if (imageView.getDrawable() != null) {
                                BitmapUtils.recycleDrawable(imageView.getDrawable());
                                imageView.setImageBitmap(null);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String name = text.getText().toString();
                            // Checks run in this order, and the first failure shows a toast and
                            // keeps the dialog open: empty name, name already used in goPanel,
                            // special characters, no image yet.
                            if (StringUtils.isEmpty(name)) {
                                ToastUtils.showSingleToast(activity.getApplicationContext(), R.string.mcfloat_go_location_null);
                            } else if (mainView.goPanel.containsName(name)) {
                                ToastUtils.showSingleToast(activity.getApplicationContext(), R.string.mcfloat_go_location_name_exists);
                            } else if (StringUtils.containsSpecialChar(name)) {
                                // The message is followed by a literal list of the disallowed
                                // characters so the user can see them.
                                ToastUtils.showSingleText(activity.getApplicationContext(), activity.getResources().getString(R.string.mcfloat_special_characters) + "[$,'%&_*+\\-?=!:|\\/(){\\}]");
                            } else if (imageView.getDrawable() == null) {
                                ToastUtils.showSingleToast(activity.getApplicationContext(), R.string.mcfloat_go_location_screenshort);
                            } else {
                                // The callback receives the name before the image is compressed or
                                // saved, so the image may not be in the cache yet when it runs.
                                if (callback != null) {
                                    callback.onResult(name);
                                }
                                dialog.dismiss();
                                dialog = null;
                                // 在后台线程压缩截图，缓存并保存到图片目录
                                EngineExecutor.getInstance().getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The drawable is read on the worker thread before the
                                            // recycle posted in finally, and drawableToBitmap
                                            // draws into a separate bitmap, so recycling the
                                            // original later leaves this copy intact.
                                            // compressBitmap may return null, which is cached as
                                            // is and makes saveBitmap return at once.
                                            Bitmap bitmap = BitmapUtils.drawableToBitmap(imageView.getDrawable());
                                            bitmap = BitmapUtils.compressBitmap(bitmap, 20);
                                            // Cached under filePath, the same string that becomes
                                            // the saved file's base name.
                                            mainView.goPanel.bitmapCache.put(filePath, bitmap);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Posted before saving, so anything this triggers
                                                    // can find the bitmap only in the cache, not yet on
                                                    // disk.
                                                    LauncherEventDispatcher.getInstance().screenShotSucceed(null, "reflash");
                                                }
                                            });
                                            // recycle is false because this same bitmap object
                                            // lives on in the cache.
                                            BitmapUtils.saveBitmap(ToolUtils.getPictureDir(), filePath, bitmap, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Runs whether the work succeeded or failed, so the
                                            // dialog's original bitmap is released on the UI
                                            // thread either way.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (imageView.getDrawable() != null) {
                                                        BitmapUtils.recycleDrawable(imageView.getDrawable());
                                                        imageView.setImageBitmap(null);
                                                    }
                                                }
                                            });

                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                dialog = null;
                return;
            }
        }
        // Second phase: without a bitmap there is nothing to display, so the method ends here.
        if (bitmap == null) {
            return;
        }
        try {
            // Looks inside the static dialog, which may have been created by an earlier call.
            ImageView imageView = dialog.findViewById(R.id.img);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                dialog.findViewById(R.id.loading_txt).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }


    /**
     * One-step variant: the image comes from an existing file, the loading text is hidden at once,
     * and the height is not reduced on large displays.
     */
    public static void showNameDialog(final Activity activity, String name, final File file, final FloatMainView mainView, final Callback callback) {
        try {
            dialog = new Dialog(activity, R.style.loading_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            final int width = windowManager.getDefaultDisplay().getWidth() * 2 / 3;
            final int height = windowManager.getDefaultDisplay().getWidth() * 4 / 7;
            dialog.getWindow().setLayout(width, height);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.editext_dialog, null);
            dialog.setContentView(view);
            final EditText text = view.findViewById(R.id.ed);
            text.setText(name);
            text.setSelection(text.getText().length());
            Button confirm = view.findViewById(R.id.confirm);
            Button cancel = view.findViewById(R.id.cancle);
            view.findViewById(R.id.loading_txt).setVisibility(View.GONE);

            final ImageView imageView = view.findViewById(R.id.img);
            // If the file is missing the view stays empty and confirm refuses, and in this variant
            // no later call can supply an image.
            if (file.exists()) {
                imageView.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeFile(file.getAbsolutePath())));
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (imageView.getDrawable() != null) {
                            BitmapUtils.recycleDrawable(imageView.getDrawable());
                            imageView.setImageBitmap(null);
                        }
                        // Cancel deletes the image file, while confirm keeps it.
                        if (file.exists()) {
                            file.delete();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String name = text.getText().toString();
                        if (StringUtils.isEmpty(name)) {
                            ToastUtils.showSingleToast(activity.getApplicationContext(), R.string.mcfloat_go_location_null);
                        } else if (mainView.goPanel.containsName(name)) {
                            ToastUtils.showSingleToast(activity.getApplicationContext(), R.string.mcfloat_go_location_name_exists);
                        } else if (StringUtils.containsSpecialChar(name)) {
                            ToastUtils.showSingleText(activity.getApplicationContext(), activity.getResources().getString(R.string.mcfloat_special_characters) + "[$,'%&_*+\\-?=!:|\\/(){\\}]");
                        } else if (imageView.getDrawable() == null) {
                            ToastUtils.showSingleToast(activity.getApplicationContext(), R.string.mcfloat_go_location_screenshort);
                        } else {
                            if (callback != null) {
                                callback.onResult(name);
                            }
                            dialog.dismiss();
                            dialog = null;
                            // Unlike the screenshot variant, confirm here only recycles the
                            // displayed bitmap and leaves the file on disk for the caller.
                            if (imageView.getDrawable() != null) {
                                BitmapUtils.recycleDrawable(imageView.getDrawable());
                                imageView.setImageBitmap(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reports every dismissal to ScreenshotLog, whether it comes from cancel, confirm or
            // any other dismissal.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ScreenshotLog.onNameDialogDismissed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }
}
