/*
 * Walks from the converted-folders screen into one folder and opens its TIFF in the pager, then
 * checks the shown details, the share intent and deletion. showsTiff detects the TIFF by its green
 * pixel, and delete answers the confirmation dialog. Deleting the last picture must close the
 * screen.
 */
package com.ralmebex.imageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewImageTest {

    private static boolean showsTiff(PreviewImage preview) {
        for (int i = 0; i < preview.mViewPager.getChildCount(); i++) {
            Drawable d = ((ImageView) preview.mViewPager.getChildAt(i).findViewById(R.id.photo_view)).getDrawable();
            // Only the TIFF was painted green, so a green first pixel on any pager page proves
            // that the TIFF was decoded and shown.
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == Color.GREEN) {
                return true;
            }
        }
        return false;
    }

    private static void delete(PreviewImage preview) {
        preview.findViewById(R.id.imgDelete).performClick();
        Device.confirm("Are you sure want to delete Image ?");
    }

    @Test
    public void showsSharesAndDeletesTheCurrentImage() throws Exception {
        // The singleton and FileProvider's cached roots are both cleared, since either would
        // otherwise keep values from earlier tests.
        Constant.instance = null;
        Device.forgetSharedRoots();
        File png = Device.picture("Image Converter/Trip/a.png", 8, 8, Color.BLUE);
        File tiff = Device.picture("Image Converter/Trip/b.tif", 8, 8, Color.GREEN);
        ConvertedFolder folders = Device.folders();
        Device.row(folders.listView, 0).performClick();
        ConvertedSubFolder files = Device.next(folders, ConvertedSubFolder.class);
        // The row is chosen by the TIFF's index in Constant's image list, which the list rows
        // follow.
        Device.row(files.listView, Constant.getInstance().allonlyImages.indexOf(tiff.getPath())).performClick();
        PreviewImage preview = Device.next(files, PreviewImage.class);

        Device.waitFor(() -> "b.tif".equals(preview.txtImageName.getText().toString()));
        assertEquals(tiff.getParent(), preview.txtImagePath.getText().toString());
        assertEquals(PreviewImage.getSize(tiff.length()), preview.txtImageSize.getText().toString());
        assertEquals("tif", preview.txtImageType.getText().toString());
        // The date is the file's last-modified time, shown with five spaces between the day and
        // the time.
        String date = new SimpleDateFormat("dd-MM-yyyy     HH:mm", Locale.US).format(new Date(tiff.lastModified()));
        assertEquals(date, preview.txtImageDate.getText().toString());
        for (View line : new View[]{preview.txtImagePath, preview.txtImageSize, preview.txtImageType, preview.txtImageDate}) {
            // Each detail line must be visible and laid out with a non-zero width.
            assertTrue(line.isShown() && line.getWidth() > 0);
        }
        assertTrue(showsTiff(preview));

        preview.findViewById(R.id.imgShare).performClick();
        // The share goes through a chooser, so the send intent is the chooser's EXTRA_INTENT; its
        // stream must be a provider URI with the space in the folder name percent-encoded.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.ralmebex.imageconverter.provider/external/Image%20Converter/Trip/b.tif"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        delete(preview);
        assertFalse(tiff.exists());
        // Once the TIFF is deleted the pager holds one page and moves to a.png; deleting that one
        // too must finish the screen.
        assertEquals(1, preview.mViewPager.getAdapter().getCount());
        Device.waitFor(() -> "a.png".equals(preview.txtImageName.getText().toString()));
        delete(preview);
        assertFalse(png.exists());
        assertTrue(preview.isFinishing());
    }
}
