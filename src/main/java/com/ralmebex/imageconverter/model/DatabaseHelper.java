/*
 * Keeps a version 1 SQLite table recording, for each image path, a size text, pixel dimensions and
 * a conversion type, which getFileDetail reads back as display text. insertValue writes a row, and
 * the two rename methods rewrite stored paths so later lookups by the new path still match; each
 * scans every row through a cursor and updates by path. getCorrectlyOrientedImage decodes a file
 * downscaled by a power of two, and the static getOrientation reads the orientation column from a
 * media content URI.
 */
package com.ralmebex.imageconverter.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralmebex.imageconverter.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "imageconverter.db";
    public static final String TABLE_NAME = "olddata";
    public static final String ID = "id";
    public static final String PATH = "path";
    public static final String OLD_SIZE = "old_size";
    public static final String OLD_RES = "old_res";
    public static final String COMP_TYPE = "comp_type";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The column order id, path, old_size, old_res, comp_type fixes the indexes 1 to 4 that
        // cursors read by position in the methods below.
        sqLiteDatabase.execSQL("create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + PATH + " text, " + OLD_SIZE + " text, " + OLD_RES + " text, " + COMP_TYPE + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * The row is keyed by oldPath, but its size and dimensions come from the file at newPath;
     * decoding with inJustDecodeBounds fills only outWidth and outHeight without allocating
     * pixels, giving text such as "800 x 600".
     */
    public void insertValue(String newPath, String oldPath, String compType) {
        String size = MainActivity.getSize(new File(newPath).length());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(newPath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        String dimensions = imageWidth + " x " + imageHeight;

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PATH, oldPath);
        contentValues.put(OLD_SIZE, size);
        contentValues.put(OLD_RES, dimensions);
        contentValues.put(COMP_TYPE, compType);
        sqLiteDatabase.insert(TABLE_NAME, null, contentValues);
    }

    // The two parts of the result are joined by the alphabet string, which callers split on.
    public String getFileDetail(String oldpath) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // If several rows share the path only the first is used; no match gives the same layout
        // with "Not Found" in each field.
        Cursor cursor = sqLiteDatabase.rawQuery("Select * from olddata where path =?", new String[]{oldpath});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String convertType;
                // Indexes 2 to 4 are old_size, old_res and comp_type, so the first part holds two
                // lines and the second one line.
                String imageSize = "Old Size: " + cursor.getString(2) +
                        "\nOld Dimensions: " + cursor.getString(3);
                convertType = "Converter Type: " + cursor.getString(4);

                String theValue = imageSize + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + convertType;
                cursor.close();
                return theValue;
            } else {
                cursor.close();
                String theValue = "Old Size: " + "Not Found" + "\nOld Dimensions: " + "Not Found";
                String convertType = "Converter Type: " + "Not Found";
                theValue = theValue + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + convertType;
                return theValue;
            }
        } else {
            cursor.close();
            String theValue = "Old Size: " + "Not Found" + "\nOld Dimensions: " + "Not Found";
            String convertType = "Converter Type: " + "Not Found";
            theValue = theValue + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + convertType;
            return theValue;
        }
    }

    /**
     * A row qualifies only if "/oldName/" appears as a whole folder segment, and only that
     * segment is renamed.
     */
    public void updateFolderName(String oldName, String newName) {

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("Select * from olddata", null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {

                    String oldpath = cursor.getString(1);

                    // String.replace swaps every occurrence of "/oldName/", so a path naming that
                    // folder twice has both changed, and the update matches by path, so every row
                    // with that exact path changes together; a name at the very end with no
                    // trailing slash is not matched.
                    if (oldpath.contains("/" + oldName + "/")) {
                        String s = oldpath.replace("/" + oldName + "/", "/" + newName + "/");

                        ContentValues values = new ContentValues();
                        values.put("path", s);

                        sqLiteDatabase.update("olddata", values, "path=?", new String[]{oldpath});
                    }

                } while (cursor.moveToNext());
                cursor.close();

            } else {
                cursor.close();

            }
        } else {
            cursor.close();

        }
    }

    /**
     * Moves the row stored under the whole path oldName to newName.
     */
    public void updateImageName(String oldName,String newName) {

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("Select * from olddata", null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {

                    String oldpath = cursor.getString(1);

                    // Since the stored path equals oldName, the replace always yields newName;
                    // rows holding oldName only inside a longer path are left alone.
                    if (oldpath.equals(oldName)){
                        String s = oldpath.replace(oldName, newName);

                        ContentValues values = new ContentValues();
                        values.put("path", s);

                        sqLiteDatabase.update("olddata",values,"path=?",new String[]{oldpath});
                    }

                } while (cursor.moveToNext());


                cursor.close();

            } else {
                cursor.close();

            }
        } else {
            cursor.close();

        }
    }
    /**
     * Cap on the longer side of the bitmap decoded by getCorrectlyOrientedImage.
     */
    private static int MAX_IMAGE_DIMENSION = 1290;


    public Bitmap getCorrectlyOrientedImage(Context context, String photoUri) throws IOException {

        // The file is opened twice because the bounds-only decode consumes the first stream; the
        // second stream feeds the real decode.
        FileInputStream is = new FileInputStream(photoUri);

        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth = dbo.outWidth;
        int rotatedHeight = dbo.outHeight;

        Bitmap srcBitmap;
        is = new FileInputStream(photoUri);
        int sampleSize = 1;
        if (rotatedWidth > MAX_IMAGE_DIMENSION || rotatedHeight > MAX_IMAGE_DIMENSION) {
            // Smallest power of two that brings the larger side down to MAX_IMAGE_DIMENSION
            double maxDimension = Math.max(rotatedWidth, rotatedHeight);
            // log(MAX/max)/log(0.5) equals log2(max/MAX), and ceil rounds up to a whole power: a
            // 4000-pixel side gives 4000/1290 ≈ 3.10, log2 ≈ 1.63, ceil 2, sample size 4, decoding
            // to 1000 pixels; images within 1290 on both sides keep size 1.
            sampleSize = (int) Math.pow(2d, (int) Math.ceil(Math.log(MAX_IMAGE_DIMENSION / maxDimension) / Math.log(0.5d)));
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        srcBitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();

        return srcBitmap;
    }

    /**
     * Returns the orientation of the single row the content resolver finds for photoUri, or -1
     * when the query matches zero or several rows.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver()
                .query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }
}
