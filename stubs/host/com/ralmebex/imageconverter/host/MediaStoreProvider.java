/*
 * Host stand-in for the device's media database, which Robolectric lacks: a ContentProvider for
 * the authority "media" that answers MediaStore.Images.Media queries over the image files under
 * external storage. Each query scans the storage into an in-memory SQLite table, which then
 * applies the projection, the selection with its arguments and the sort order.
 */
package com.ralmebex.imageconverter.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {
    private static final String IMAGE_NAME = ".*\\.(?i)(jpe?g|png|gif|bmp|webp|tiff?)";
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("create table images (_id integer primary key, bucket_id integer, bucket_display_name text,"
                + " _data text, datetaken integer, orientation integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        database.delete("images", null, null);
        scan(Environment.getExternalStorageDirectory());
        String id = uri.getLastPathSegment();
        if (id != null && id.matches("\\d+")) {
            // content://media/external/images/media/<id>: one image
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
        }
        return database.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().matches(IMAGE_NAME)) {
                ContentValues values = new ContentValues();
                values.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
                values.put("bucket_display_name", folder.getName());
                values.put("_data", file.getAbsolutePath());
                values.put("datetaken", file.lastModified());
                values.put("orientation", degrees(file));
                database.insert("images", null, values);
            }
        }
    }

    /** The rotation that the file's EXIF orientation asks for, as the media database stores it. */
    private static int degrees(File file) {
        try {
            switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The media stand-in only lists the files on storage");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media stand-in only lists the files on storage");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media stand-in only lists the files on storage");
    }
}
