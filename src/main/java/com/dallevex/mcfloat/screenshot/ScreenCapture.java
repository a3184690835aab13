/*
 * Takes one screenshot through the MediaProjection API. The caller first runs requestScreenCapture
 * to show the system consent screen, then passes the activity result code and intent to
 * startRecording. startRecording schedules three steps on the handler: it builds the projection
 * and a mirroring virtual display that renders into the ImageReader, saves the newest frame to a
 * file, and releases the display. The reader is created once in the constructor and shared by
 * every capture. The projection is kept for later captures, while the virtual display is torn down
 * after each one.
 */
package com.dallevex.mcfloat.screenshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * 利用MediaProjection接口获取截屏
 */

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapture {
    private final String tag = "ScreenPicture";
    /**
     * Built from the consent result on first use and reused afterwards; it is cleared when
     * creating the virtual display throws, so the next capture builds it again.
     */
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    /**
     * Uses the looper of the thread that constructs this object, and the timed capture steps run
     * there.
     */
    Handler handler = new Handler();

    private Activity activity;

    public ScreenCapture(Activity activity) {
        try {
            this.activity = activity;
            projectionManager = (MediaProjectionManager) this.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Holds at most two frames in RGBA_8888 at the display size measured now. If anything
            // here throws, the error is only printed and the remaining fields stay null.
            imageReader = ImageReader.newInstance(ScreenUtils.getDisplayWidth(activity), ScreenUtils.getDisplayHeight(activity), PixelFormat.RGBA_8888, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpMediaProjection(int code, Intent result) {
        Log.e(tag, "setUpMediaProjection");
        mediaProjection = projectionManager.getMediaProjection(code, result);
    }

    private void createVirtualDisplay() {
        try {
            // Auto-mirror copies the screen contents into the reader's surface; the density is cut
            // to an int, so 2.75 becomes 2.
            virtualDisplay = mediaProjection.createVirtualDisplay("MainActivity", ScreenUtils.getDisplayWidth(activity), ScreenUtils.getDisplayHeight(activity), (int) ScreenUtils.getDensity(activity),
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null,null);
            Log.e(tag, "virtualDisplay");
        } catch (Exception e) {
            Log.e(tag, "virtualDisplay" + e.getMessage());
            // Clearing the projection makes the next startRecording create a new one from the
            // result intent.
            mediaProjection = null;
            e.printStackTrace();
        }
    }

    /**
     * Returns null once the consent screen is launched, otherwise an error text; the user's answer
     * arrives later in the activity's onActivityResult under requestCode.
     */
    public String requestScreenCapture(int requestCode) {
        Log.d(tag, "sendScreenCaptureIntent");
        String error = null;
        if (projectionManager == null) {
            error = "mProjectionManager is null";
        } else {
            try {
                Intent intent = projectionManager.createScreenCaptureIntent();
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                if (e.getMessage() != null) error = e.getMessage();
                else error = "mProjectionManager.createScreenCaptureIntent() error";
            }
        }
        return error;
    }

    /**
     * Once the display is gone, further calls do nothing; the projection and reader stay for the
     * next capture.
     */
    public void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

    }

    /**
     * Saves the newest frame as JPEG at quality 80. With no frame available, callback.onResult() gets
     * no arguments. On success it gets the file. Other failures are only logged.
     */
    private void captureToFile(File file, Callback callback) {
        Log.e(tag, "startCapture");

        FileOutputStream fos = null;
        Bitmap bitmap = null;
        Image image= null;
        try {
            // Drops older queued frames and takes the newest; it is null when the display has not
            // produced a frame yet.
            image = imageReader.acquireLatestImage();
            if (image == null) {
                Log.e(tag, "image is null");
                callback.onResult();
                ToastUtils.showText(activity, "截图失败");
                return;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can carry padding. Example: width 1080 at 4 bytes per pixel with a row stride
            // of 4352 gives 4352 - 4320 = 32 bytes, i.e. 8 extra pixels per row.
            int rowPadding = rowStride - pixelStride * width;
            // create bitmap
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // The wider bitmap lets the padded rows copy in without shifting, and this crop keeps
            // only the real width.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            if (bitmap != null) {
                Log.e(tag, "bitmap  create success ");
                try {
                    if (!file.exists()) {
                        Log.e(tag, "file create success ");
                        file.createNewFile();
                    }

                    // Write the image in a file (in jpeg format)
                    fos = new FileOutputStream(file);
                    // Quality is 80 of 100; the stream is flushed and closed in the finally block,
                    // after the callback has received the file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    Log.e(tag, "file save success ");
                    if (callback != null) {
                        callback.onResult(file.getAbsoluteFile());
                    }
                } catch (IOException e) {
                    Log.e(tag, e.toString());
                    e.printStackTrace();
                }

            } else {
                Log.e(tag, "bitmap is null ");
            }

        } catch (Exception e) {
            Log.e(tag, "bitmap  create fail " + e.getMessage());
            e.printStackTrace();

        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (image != null) {
                // Closing returns the buffer to the reader, which has only two slots for acquired
                // images.
                image.close();
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Steps are timed from posting: display setup at 100 ms, capture at 800 ms so the display has
     * about 700 ms to render a frame, release at 1200 ms. The lock covers only the posting, not
     * the steps.
     */
    public void startRecording(final int resultCode, final Intent data, final File detailLocalFile, final Callback callback) {
        synchronized (this) {
            try {
                Log.e(tag, "startRecording");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The consent intent is used only when no projection exists, i.e. on the
                        // first capture or after a failure cleared it.
                        if (mediaProjection != null) {
                            createVirtualDisplay();  //创建接收屏幕图像的VITUAL
                        } else {
                            setUpMediaProjection(resultCode, data);//建立MediaProjection媒体投影对象
                            createVirtualDisplay();  //创建接收屏幕图像的VITUAL
                        }
                    }

                }, 100);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(tag, "start startCapture");
                        captureToFile(detailLocalFile, callback);  //屏幕截图保存到文件
                    }
                }, 800);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Frees the display after each shot; the projection is kept.
                        releaseVirtualDisplay();  //释放
                    }
                }, 1200);

            } catch (Exception e) {
                // If posting fails, the caller gets an empty result and a projection is built at
                // once for the next attempt.
                callback.onResult();
                ToastUtils.showText(activity, "截屏失败");
                setUpMediaProjection(resultCode, data);//建立MediaProjection媒体投影对象
                Log.e(tag, "start error");
            }
        }
    }
}
