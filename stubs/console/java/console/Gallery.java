/*
 * Registers each added file as a picture numbered from 1 and answers queries, types and reads for
 * that number.
 */
package console;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the device's media store (authority "media"), part of the device console: when the
 * console hands a picture back for a gallery pick, the picture gets a
 * content://media/external/images/media/N Uri here, and queries on that Uri answer its file path
 * (_data), name, size and type, as the device's media provider does.
 */
public class Gallery extends ContentProvider {

    private static final List<File> files = new ArrayList<>();
    private static boolean registered;

    /** Registers the file as a picture of the device and returns its content Uri. */
    static Uri add(File file) {
        if (!registered) {
            Gallery g = new Gallery();
            g.onCreate();
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, g);
            registered = true;
        }
        files.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    private static File fileOf(Uri uri) {
        try {
            long id = ContentUris.parseId(uri);
            return id >= 1 && id <= files.size() ? files.get((int) id - 1) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection and sort order are ignored here, unlike the device's media provider, which
        // filters and sorts by them.
        File f = fileOf(uri);
        String[] cols = projection != null ? projection : new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
        MatrixCursor c = new MatrixCursor(cols);
        if (f == null) {
            return c;
        }
        Object[] row = new Object[cols.length];
        for (int i = 0; i < cols.length; i++) {
            switch (cols[i]) {
                case MediaStore.Images.Media._ID: row[i] = ContentUris.parseId(uri); break;
                case MediaStore.Images.Media.DATA: row[i] = f.getAbsolutePath(); break;
                case MediaStore.Images.Media.DISPLAY_NAME: row[i] = f.getName(); break;
                case MediaStore.Images.Media.SIZE: row[i] = f.length(); break;
                case MediaStore.Images.Media.MIME_TYPE: row[i] = getType(uri); break;
                default: row[i] = null;
            }
        }
        c.addRow(row);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        File f = fileOf(uri);
        String n = f == null ? "" : f.getName().toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = fileOf(uri);
        if (f == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // Opens read-only whatever the mode, unlike the device's provider, which also opens for
        // writing.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update change nothing here, unlike on a device.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
