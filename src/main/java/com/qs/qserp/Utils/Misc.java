package com.qs.qserp.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.qs.qserp.AppApplication;
import com.qs.qserp.model.UploadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UI helpers shared by the screens: toast, the one progress dialog, image loading (Glide) and
 * small file jobs.
 */
public class Misc {
    private static ProgressDialog sProgressDialog;

    public static void toast(String msg) {
        Toast.makeText(AppApplication.sAppContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a modal progress dialog with the message; a dialog still open is closed first, so at
     * most one is showing. closePDialog closes it.
     */
    public static void ProgressDialog(Context context, String msg) {
        closePDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage(msg);
        sProgressDialog.setCanceledOnTouchOutside(false);
        sProgressDialog.show();
    }

    public static void closePDialog() {
        if (sProgressDialog != null) {
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
            sProgressDialog = null;
        }
    }

    public static int dipToPix(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Copies src to dst, creating dst's folder. False if anything fails.
     */
    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null) return false;
        File srcFile = new File(src);
        if (!srcFile.isFile()) return false;
        File parent = new File(dst).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.e("copyFile " + src + " -> " + dst + ": " + e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Logger.e("copyFile close: " + e);
            }
        }
    }

    /**
     * An upload of a copy of the local file placed in AppApplication.uploadPath (named so that a
     * left-over copy can be queued again after a restart) to the remote folder destDirPath. The
     * copy is deleted once uploaded; the original stays.
     */
    public static UploadInfo getUploadInfo(String localFilePath, String destDirPath) {
        String copy = UploadInfo.initFile(localFilePath, destDirPath);
        return new UploadInfo(copy, destDirPath);
    }

    /**
     * Loads a URL or a local file path into the view.
     */
    public static void loadImageToView(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Like loadImageToView, decoded at width x height pixels.
     */
    public static void loadImageToView(Context context, ImageView imageView, String path, int width, int height) {
        Glide.with(context).load(path).override(width, height).into(imageView);
    }

    /**
     * Shows a Base64-encoded picture (e.g. a video's first frame) at width x height pixels.
     */
    public static void loadBase64ImageToView(Context context, ImageView imageView, String base64, int width, int height) {
        if (base64 == null || base64.length() == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Glide.with(context).load(bytes).override(width, height).into(imageView);
    }
}
