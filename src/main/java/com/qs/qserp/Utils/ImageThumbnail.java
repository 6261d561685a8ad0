package com.qs.qserp.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks pictures to fit a width x height box, keeping the aspect ratio. Pictures already inside
 * the box keep their size.
 */
public class ImageThumbnail {

    public static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float scale = Math.min((float) width / w, (float) height / h);
        if (scale >= 1f) return bitmap;
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }

    /**
     * Writes src, shrunk to the box, as a JPEG to dst (folder created). False if src cannot be read
     * or dst written.
     */
    public static boolean scaleTo(String src, String dst, int width, int height) {
        Bitmap bitmap = decode(src, width, height);
        if (bitmap == null) {
            Logger.e("scaleTo: cannot read " + src);
            return false;
        }
        return save(scaleTo(bitmap, width, height), dst);
    }

    /**
     * Shrinks a taken work photo in place to the box.
     */
    public static boolean createWorkPhoto(String path, int width, int height) {
        return scaleTo(path, path, width, height);
    }

    /**
     * Decodes with a power-of-two sample size that keeps the picture at least as large as the box.
     */
    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static boolean save(Bitmap bitmap, String dst) {
        File file = new File(dst);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
        } catch (IOException e) {
            Logger.e("scaleTo: cannot write " + dst + ": " + e);
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.e("scaleTo close: " + e);
                }
            }
        }
    }
}
