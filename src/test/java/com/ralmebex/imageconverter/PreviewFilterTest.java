/*
 * Opens the filter editor directly and checks what it returns to its caller. Tests cover a file
 * that cannot be decoded, Done before and after the storage permission is granted, the brightness
 * bar, saving a TIFF, and the Discard choice of the cancel dialog.
 */
package com.ralmebex.imageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.beyka.tiffbitmapfactory.TiffSaver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The filter editor opened as the launcher opens it, with a path and a position. */
@RunWith(RobolectricTestRunner.class)
public class PreviewFilterTest {

    private PreviewFilter start(File picture) {
        // Position 3 is a value the editor must hand back unchanged in its result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewFilter.class)
                .putExtra("path", picture.getPath()).putExtra("position", 3);
        return Robolectric.buildActivity(PreviewFilter.class, intent).setup().get();
    }

    private PreviewFilter open(File picture) {
        PreviewFilter editor = start(picture);
        // The controls pressed in these tests act on mPhotoEditor, so each test waits until it is
        // set.
        Device.waitFor(() -> editor.mPhotoEditor != null);
        return editor;
    }

    @Test
    public void anUnreadablePictureClosesTheEditor() throws Exception {
        File broken = Device.storage("in/broken.jpg");
        broken.getParentFile().mkdirs();
        // The file has an image name but holds plain text, so decoding fails and the editor must
        // finish with RESULT_CANCELED.
        Files.write(broken.toPath(), "not a picture".getBytes("US-ASCII"));
        PreviewFilter editor = start(broken);
        Device.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void doneWaitsForTheStoragePermission() throws Exception {
        // While write permission is denied, Done must not finish the screen; the permission
        // callback after the grant completes the save and sets RESULT_OK with a non-empty file.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreviewFilter editor = open(Device.picture("in/a.png", 20, 10, Color.RED));
        editor.imgDone.performClick();
        assertFalse(editor.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(888, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(new File(shadowOf(editor).getResultIntent().getStringExtra("path")).length() > 0);
    }

    @Test
    public void brightnessBarBrightensThePicture() throws Exception {
        PreviewFilter editor = open(Device.picture("in/a.png", 20, 10, Color.RED));
        editor.imgBrightness.performClick();
        editor.brightnessBar.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so the test calls it as the end of a drag
        // would, and the picture shown must change on that call.
        shadowOf(editor.brightnessBar).getOnSeekBarChangeListener().onStopTrackingTouch(editor.brightnessBar);
        Bitmap shown = ((BitmapDrawable) editor.mPhotoEditorView.getSource().getDrawable()).getBitmap();
        // Red is already 255 and stays clamped, while green and blue rise from 0 to 127.
        assertEquals(Color.rgb(255, 127, 127), shown.getPixel(5, 5));
    }

    @Test
    public void aTiffIsSavedAsATiffWithItsPosition() {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File tiff = Device.storage("in/a.tiff");
        tiff.getParentFile().mkdirs();
        TiffSaver.saveBitmap(tiff, bitmap, new TiffSaver.SaveOptions());
        PreviewFilter editor = open(tiff);
        editor.imgDone.performClick();

        // A .tiff source must come back as a .tiff under RECENT that holds the same 30-wide blue
        // picture.
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The position passed in at start is returned unchanged.
        assertEquals(3, result.getIntExtra("position", 0));
        File saved = new File(result.getStringExtra("path"));
        assertTrue(saved.getPath().startsWith(Device.storage("RECENT").getPath()) && saved.getName().endsWith(".tiff"));
        Bitmap read = TiffBitmapFactory.decodeFile(saved, new TiffBitmapFactory.Options());
        assertEquals(30, read.getWidth());
        assertEquals(Color.BLUE, read.getPixel(10, 10));
    }

    @Test
    public void cancelAsksSaveCancelOrDiscard() throws Exception {
        PreviewFilter editor = open(Device.picture("in/a.jpg", 20, 10, Color.RED));
        editor.imgCancel.performClick();
        // Cancel opens a dialog with Save, Cancel and Discard; Discard must finish the screen as
        // cancelled and leave RECENT uncreated, so nothing was saved.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button discard = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Discard", discard.getText().toString());
        discard.performClick();
        Device.idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertFalse(Device.storage("RECENT").exists());
    }
}
