/*
 * Static helpers for screenshot bitmaps: shrinking a bitmap by JPEG re-encoding, decoding a file,
 * recycling a drawable's bitmap, writing a JPEG file and rasterizing a drawable. EditNameDialog
 * chains them in this order on a background thread: drawableToBitmap, then compressBitmap, then
 * saveBitmap with recycle false so the compressed bitmap can stay in its cache. Most methods catch
 * failures and report them by returning null or returning early instead of throwing.
 */
package com.dallevex.mcfloat.screenshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {
    static Map<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

    /**
     * Re-encodes as JPEG from quality 85 down in steps of 10 while the output exceeds 100 KB.
     * Lower qualities are tried only above minQuality: with 20, qualities 85 to 25 are tried and
     * 15 stops the loop. Returns null on null input or any failure.
     */
    public static Bitmap compressBitmap(Bitmap image, int minQuality) {
        if (image != null) {
            ByteArrayOutputStream baos = null;
            ByteArrayInputStream isBm = null;
            try {
                baos = new ByteArrayOutputStream();

                // 以85的质量压缩，把压缩后的数据存放到baos中
                int options = 85;
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                // 循环判断如果压缩后图片是否大于100KB,大于继续压缩
                while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100KB,大于继续压缩

                    options -= 10;// 每次都减少10
                    // On break, baos still holds the encoding from the previous quality, so the
                    // result can stay above 100 KB once minQuality is reached.
                    if (options <= minQuality) {
                        break;
                    }
                    // 重置
                    baos.reset();
                    // 压缩options，把压缩后的数据存放到baos中
                    image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                }

                // 把压缩后的数据baos存放到ByteArrayInputStream中
                isBm = new ByteArrayInputStream(baos.toByteArray());
                // 把ByteArrayInputStream数据生成图片
                return BitmapFactory.decodeStream(isBm, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing byte-array streams has no effect, so these blocks cannot lose any data
                // already written.
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (isBm != null) {
                    try {
                        isBm.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static Bitmap decodeFile(File file) {
        Bitmap bm = null;
        if (file != null && file.exists()) {
            // BitmapFactory returns null when the file cannot be decoded, so null covers a
            // missing, a null and an unreadable file alike.
            bm = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bm;
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable if it is still live and ignores other drawable
     * types. The drawable must not be drawn afterwards, which is why callers then clear their
     * ImageView.
     */
    public static void recycleDrawable(Drawable drawable) {
        try {
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void saveBitmap(File dir, String file, Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        if (dir == null) {
            return;
        }
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name gets a .jpg suffix, and any existing file with that name is deleted first
            // so the stream writes a fresh file.
            File f = new File(dir, file + ".jpg");
            while (f.exists()) {
                f.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                // Quality is fixed at 50, independent of any earlier compressBitmap pass, so a
                // bitmap that was already compressed is re-encoded once more.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ignore) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including failures inside the try, so with recycle true the
            // bitmap is unusable afterwards even if nothing was written.
            if (recycle) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            // Opaque drawables use RGB_565 at two bytes per pixel; anything with transparency
            // keeps alpha in ARGB_8888 at four. A drawable without an intrinsic size reports -1,
            // createBitmap throws, and the catch returns null; a null drawable ends the same way.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // A drawable's default bounds are empty, so it is sized to the whole bitmap before
            // drawing or nothing would appear.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
}
