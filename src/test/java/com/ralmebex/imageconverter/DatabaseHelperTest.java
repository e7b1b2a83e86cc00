/*
 * Exercises the app's details store and its picture loading on a Robolectric device with emulated
 * storage. The first test records one conversion under the converted file's path. It then checks
 * that lookups follow that key through a folder rename, a file rename and two more folder renames,
 * while any other path yields the not-found text. The other two tests decode an oversized picture
 * at reduced size and read a photo's rotation through its media database row.
 */
package com.ralmebex.imageconverter;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.ralmebex.imageconverter.model.DatabaseHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * Text that getFileDetail returns for a path with no stored row; the letter run between the
     * dimensions and the converter type is matched exactly as the store writes it.
     */
    private static final String NOT_FOUND = "Old Size: Not Found\nOld Dimensions: Not Found"
            + "ABCDEFGHIJKLMNOPQRSTUVWXYZConverter Type: Not Found";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesDetailsAndMovesThemWithRenames() throws Exception {
        DatabaseHelper store = new DatabaseHelper(context);
        File source = Device.picture("DCIM/a.png", 30, 20, Color.RED);
        String converted = Device.storage("Image Converter/Trip/Trip.jpg").getPath();
        // The row is keyed by the converted path, while the size and the 30 x 20 dimensions are
        // taken from the source file.
        store.insertValue(source.getPath(), converted, "JPG");
        String details = "Old Size: " + MainActivity.getSize(source.length()) + "\nOld Dimensions: 30 x 20"
                + "ABCDEFGHIJKLMNOPQRSTUVWXYZConverter Type: JPG";
        assertEquals(details, store.getFileDetail(converted));
        // A lookup by the source path finds nothing, which shows that only the converted path is
        // the key.
        assertEquals(NOT_FOUND, store.getFileDetail(source.getPath()));

        // Renaming the folder must rewrite the stored path: the old key stops matching and the
        // same details appear under the Holiday path.
        store.updateFolderName("Trip", "Holiday");
        String moved = Device.storage("Image Converter/Holiday/Trip.jpg").getPath();
        assertEquals(NOT_FOUND, store.getFileDetail(converted));
        assertEquals(details, store.getFileDetail(moved));
        String renamed = Device.storage("Image Converter/Holiday/b.jpg").getPath();
        store.updateImageName(moved, renamed);
        assertEquals(details, store.getFileDetail(renamed));
        // "e" stands elsewhere in the path too: only the folder segment changes
        store.updateFolderName("Holiday", "e");
        // "e" is now both the whole folder name and letters inside "Image Converter", so the
        // lookup under Sun succeeds only if that one segment was replaced.
        store.updateFolderName("e", "Sun");
        assertEquals(details, store.getFileDetail(Device.storage("Image Converter/Sun/b.jpg").getPath()));
    }

    @Test
    public void downsamplesLargePictures() throws Exception {
        // A 3000 x 2000 picture must load as 750 x 500: both sides are divided by 4, which keeps
        // the 3:2 shape.
        File big = Device.picture("DCIM/big.jpg", 3000, 2000, Color.RED);
        Bitmap bitmap = new DatabaseHelper(context).getCorrectlyOrientedImage(context, big.getPath());
        assertEquals(750, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
    }

    @Test
    public void readsOrientationFromTheMediaDatabase() throws Exception {
        File photo = Device.picture("DCIM/photo.jpg", 40, 20, Color.RED);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 is written into the file, and the helper must report 90 degrees when
        // it is asked through the content URI of the photo's media row.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        long id;
        // The media id is looked up by file path so that the helper receives a content URI rather
        // than a path.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{photo.getPath()}, null)) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        assertEquals(90, DatabaseHelper.getOrientation(context,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
    }
}
