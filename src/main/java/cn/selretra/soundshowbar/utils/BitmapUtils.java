/*
 * Decodes, rotates and downsizes Android bitmaps, and writes JPEG thumbnails. Most entry points
 * pass their result through compress, which shrinks any image whose sides both exceed 640 pixels
 * so that its shorter side becomes 640. They then recycle the intermediate bitmap whenever
 * compress returned a new one. Decoding retries on OutOfMemoryError with a larger sample size or a
 * smaller scale, and gives up after ten failures. createThumb chains the width-limited decode, an
 * EXIF-driven rotation through createBitmap, and a JPEG write. getBitmapFromLocalPath rotates but
 * never calls compress.
 */
package cn.selretra.soundshowbar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import cn.selretra.soundshowbar.constants.Configs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Turns on the 640-pixel limit in compress; when false, compress calls createScaledBitmap with
     * the bitmap's unchanged size instead of returning it untouched.
     */
    private static final boolean IS_640_OPEN = true;

    /**
     * Returns null when the file is missing, when decoding fails, or when ten decodes in a row run
     * out of memory. Each failure doubles inSampleSize, so the attempts use 1, 2, 4 and so on up
     * to 512.
     */
    public static Bitmap getBitmapFromLocal(String path) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        File file = new File(path);
        if (file.exists()) {
            int scale = 1;

            int tryNum = 0;
            while (true) {
                options.inSampleSize = scale;
                try {
                    bm = BitmapFactory.decodeFile(path, options);
                    break;
                } catch (OutOfMemoryError e) {
                    tryNum++;
                    if (tryNum >= 10) {
                        return null;
                    }
                    scale *= 2;
                }
            }
        }

        // compress may hand back the same object, so the original is recycled only when a new
        // bitmap replaced it; the returned bitmap is never recycled here.
        Bitmap t_bm = compress(bm);
        if (bm != t_bm && bm != null && !bm.isRecycled()) {
            bm.recycle();
        }

        return t_bm;
    }

    /**
     * Works like the one-argument overload, with the same ten-failure limit and compress step, but
     * picks a sample size from maxWidth before decoding.
     */
    public static Bitmap getBitmapFromLocal(String path, int maxWidth) {
        Bitmap bm = null;

        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options); // 此时返回bm为空
            // 计算缩放比
            options.inJustDecodeBounds = false;
            // inSampleSize is outWidth divided by maxWidth, truncated, so a width of 1000 with
            // maxWidth 150 gives 6. Widths at or below maxWidth leave inSampleSize at its default
            // of 0.
            if (options.outWidth > maxWidth) {
                int t = (int) ((float) options.outWidth / (float) maxWidth);
                options.inSampleSize = t;
            }

            int tryNum = 0;
            while (true) {
                try {
                    bm = BitmapFactory.decodeFile(path, options);
                    break;
                } catch (OutOfMemoryError e) {
                    tryNum++;
                    if (tryNum >= 10) {
                        return null;
                    }
                    // When no ratio was set inSampleSize is still 0, and doubling 0 stays 0. It is
                    // raised to 1 first, so the retry decodes at 2.
                    if (options.inSampleSize <= 0) {
                        options.inSampleSize = 1;
                    }
                    options.inSampleSize = options.inSampleSize * 2;
                }
            }
        }

        // 再次压缩
        Bitmap t_bm = compress(bm);
        if (bm != t_bm && bm != null && !bm.isRecycled()) {
            bm.recycle();
        }

        return t_bm;
    }

    /**
     * Decodes the stream once, with no retry. An OutOfMemoryError during decoding or compress
     * yields null. The stream is not closed here.
     */
    public static Bitmap getBitmapFromStream(InputStream inputStream) {
        Bitmap bm = null;
        try {
            Bitmap t_bm = BitmapFactory.decodeStream(inputStream);

            bm = compress(t_bm);
            if (t_bm != bm && t_bm != null && !t_bm.isRecycled()) {
                t_bm.recycle();
            }
        } catch (OutOfMemoryError e) {
            bm = null;
        }

        return bm;
    }

    /**
     * Bitmap 旋转
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width,
                                      int height, Matrix m, boolean filter) {
        // A null matrix becomes the identity, so the copy is unrotated. A caller's matrix is
        // changed in place by the retry scaling below.
        if (m == null) {
            m = new Matrix();
        }

        float scale = 1;
        int tryNum = 0;
        while (true) {
            try {
                Bitmap t_bm = Bitmap.createBitmap(source, x, y, width, height,
                        m, filter);
                Bitmap bm = compress(t_bm);
                if (t_bm != bm && t_bm != null && !t_bm.isRecycled()) {
                    t_bm.recycle();
                }
                return bm;
            } catch (OutOfMemoryError e) {
                tryNum++;
                if (tryNum >= 10) {
                    return null;
                }

                // scale halves on each failure and is post-multiplied onto the matrix, so the
                // total scaling compounds: 0.5 after the first failure, then 0.5 × 0.25 = 0.125,
                // then 0.125 × 0.125. After ten failures the method returns null.
                scale = scale * 0.5f;
                m.postScale(scale, scale);
            }
        }
    }

    /**
     * Keeps the aspect ratio, sets the shorter side to 640 and truncates the longer one. For
     * example, 1920×1080 gives a ratio of 1.777…, a height of 640 and a width of (int)(640 ×
     * 1.777…) = 1137. A null bitmap, or one with either side at most 640, comes back as is.
     */
    private static Bitmap compress(Bitmap bm) {
        if (bm != null) {
            int w = bm.getWidth();
            int h = bm.getHeight();

            if (IS_640_OPEN) {
                if (w > 640 && h > 640) {

                    if (w > h) {
                        float sh = (float) w / (float) h;
                        h = 640;

                        float dw = (float) h * sh;
                        w = (int) dw;
                    } else {
                        float sw = (float) h / (float) w;
                        w = 640;

                        float dh = (float) w * sw;
                        h = (int) dh;
                    }
                } else {
                    return bm;
                }
            }

            // If scaling runs out of memory, the error is swallowed and the unscaled input is
            // returned.
            try {
                bm = Bitmap.createScaledBitmap(bm, w, h, true);
            } catch (OutOfMemoryError e) {

            }
        }
        return bm;
    }

    /**
     * Uses a target width of 150 pixels.
     */
    public static String createThumb(Context context, String path) {
        return createThumb(context, path, 150);
    }

    /**
     * Returns the path of a JPEG thumbnail at quality 80, or null when path is null or missing or
     * the thumbnail file cannot be opened for writing. If
     * decoding fails, the returned file exists but is left empty. The thumbnail bitmap is always
     * recycled before returning.
     */
    public static String createThumb(Context context, String path, int width) {
        String filePath = null;
        if (path != null && (new File(path)).exists()) {

            Bitmap bm = BitmapUtils.getBitmapFromLocal(path, width);
            ExifInterface exif = null;

            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Rotation is applied only when the EXIF data could be read and decoding succeeded.
            // Any orientation other than 90, 180 or 270, including a missing tag read as -1, gives
            // angle 0.
            if (exif != null) {
                if (bm != null) {
                    int angle = 0;
                    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            angle = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            angle = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            angle = 270;
                            break;
                        default:
                            break;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle);
                    // createBitmap runs even at angle 0, so the thumbnail always passes through
                    // compress a second time. On success the decoded bitmap is recycled and
                    // replaced by the new one.
                    Bitmap newbm = BitmapUtils.createBitmap(bm, 0, 0, bm.getWidth(),
                            bm.getHeight(), matrix, true);

                    if (newbm != null && newbm != bm && !bm.isRecycled()) {
                        bm.recycle();
                        bm = newbm;
                    }
                }
            }

            File cacheLocation = new File(Configs.Dir.THUMB_MSG_DIR);
            if (!cacheLocation.exists()) {
                cacheLocation.mkdirs();
            }
            String name = new File(path).getName();
            // A random number from 0 to 999 is appended to the source name, so photo.jpg may
            // become photo.jpg417_thumb. If a file with that name already exists, it is deleted
            // first.
            filePath = cacheLocation.getPath() + "/" + name + (int) (Math.random() * 1000) + "_thumb";
            File tmp = new File(filePath);
            if (tmp.exists()) {
                tmp.delete();
            }
            // A creation failure is only logged. The FileOutputStream below then either opens the
            // file or throws FileNotFoundException, which sets the returned path to null.
            try {
                tmp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);
                if (bm != null) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                }
            } catch (FileNotFoundException e1) {
                filePath = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {

                    }
                }

                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
        return filePath;
    }

    /**
     * Bitmap 缩放，尺寸不固定，读不出的情况下，多次尝试
     */
    public static Bitmap getBitmapFromLocalPath(String path) {
        // Decodes at full resolution first, then rotates by the EXIF orientation without calling
        // compress. Each OutOfMemoryError, whether in decoding or rotating, doubles inSampleSize
        // to 2, 4 and so on; any other exception stops the loop. After ten attempts the loop ends
        // and bm is returned as last assigned, or null if no decode succeeded.
        Bitmap bm = null;
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            int tryNum = 0;
            while (true) {
                tryNum++;
                if (tryNum > 10) {
                    break;
                }
                try {
                    bm = BitmapFactory.decodeFile(path, options);
                    int degree = 0;
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        int ori = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, 0);
                        switch (ori) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                            default:
                                degree = 0;
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (degree != 0) {
                        Matrix mMatrix = new Matrix();
                        mMatrix.postRotate(degree);
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                                bm.getHeight(), mMatrix, true);
                    }
                    break;
                } catch (OutOfMemoryError e) {
                    if (options.inSampleSize <= 0) {
                        options.inSampleSize = 1;
                    }
                    options.inSampleSize *= 2;
                } catch (Exception e) {
                    break;
                }
            }
        }
        return bm;

    }
}
