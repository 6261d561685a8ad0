package com.qs.qserp.Utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static helpers: JSON through one shared Jackson mapper (properties the class does not know are
 * skipped), number parsing with a fallback, files, bitmaps, screen size and the camera and album
 * intents.
 */
public class Utils {
    private static final ObjectMapper sMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Returns null when the text is null or does not map to the class.
     */
    public static <T> T jsonToObj(String json, Class<T> cls) {
        if (json == null) return null;
        try {
            return sMapper.readValue(json, cls);
        } catch (Exception e) {
            Logger.e("jsonToObj " + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the node is null or does not map to the class.
     */
    public static <T> T jsonToObj(JsonNode json, Class<T> cls) {
        if (json == null) return null;
        try {
            return sMapper.treeToValue(json, cls);
        } catch (Exception e) {
            Logger.e("jsonToObj " + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the object cannot be written.
     */
    public static String objToJson(Object o) {
        try {
            return sMapper.writeValueAsString(o);
        } catch (Exception e) {
            Logger.e("objToJson: " + e.getMessage());
            return null;
        }
    }

    /**
     * One column per JSON property, named as Jackson names it: @JsonProperty("_id") gives the _id
     * column (the provider drops an _id below 1 on insert) and @JsonIgnore leaves a property out.
     * Properties holding objects or lists have no column and are left out too.
     */
    public static ContentValues objToContentValues(Object o) {
        ContentValues values = new ContentValues();
        Map<String, Object> map = sMapper.convertValue(o, new TypeReference<LinkedHashMap<String, Object>>() {
        });
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof String) {
                values.put(key, (String) value);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                values.put(key, ((Number) value).intValue());
            } else if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(key, value.toString());
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            }
        }
        return values;
    }

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int parseInt(String s, int defaultValue) {
        if (s == null) return defaultValue;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 0 for null or text that is not a number.
     */
    public static float parseFloat(String s) {
        if (s == null) return 0f;
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean validIsNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String getExceptionInfo(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * The entries of a folder, or null when it does not exist.
     */
    public static File[] listFiles(String dir) {
        return new File(dir).listFiles();
    }

    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * JPEG (quality 80) as Base64 without line breaks; null for a null bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes the signature as dir/name.png (creating the folder) and returns that path.
     */
    public static String createSignImageFile(Bitmap bitmap, String name, String dir) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name + ".png");
        OutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Starts the system camera writing its picture to filePath (the folder is created). From
     * Android 7 the file is handed over through the app's FileProvider (authority
     * "<package>.provider"), whose paths must cover filePath.
     */
    public static void openPhotoCamera(Activity activity, String filePath, int requestCode) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Lets the user pick one picture from the gallery; the result's data is its content Uri.
     */
    public static void openSystemAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
