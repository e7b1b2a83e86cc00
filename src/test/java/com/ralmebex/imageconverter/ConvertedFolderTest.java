/*
 * Checks the converted-folders screen against real folders created under the app directory:
 * ordering, row text, opening, renaming, deleting, and the ad shown after a conversion. folder()
 * writes 8x8 blue pictures and then sets the folder's modification time, which drives the
 * newest-first order. Constant and billing state are reset before each test, and billing again
 * after it, so a purchase added by one test does not carry over.
 */
package com.ralmebex.imageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ralmebex.imageconverter.model.DatabaseHelper;
import com.ralmebex.imageconverter.model.ImageModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConvertedFolderTest {

    @Before
    public void setUp() {
        // Clears the shared image list, so convert() starts with only the picture it adds.
        Constant.instance = null;
        BillingClient.resetForTest();
    }

    @After
    public void tearDown() {
        // Needed because showsAdsAfterAConversionUnlessPurchased leaves a purchase in the billing
        // history.
        BillingClient.resetForTest();
    }

    /** A folder of converted pictures of one colour, modified at the given second. */
    private static File folder(String name, int pictures, long second) throws Exception {
        for (int i = 0; i < pictures; i++) {
            Device.picture("Image Converter/" + name + "/" + i + ".png", 8, 8, Color.BLUE);
        }
        File folder = Device.storage("Image Converter/" + name);
        // Set after the pictures are written, since adding files would otherwise move the folder's
        // time.
        folder.setLastModified(second * 1000);
        return folder;
    }

    private static int centre(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.image)).getDrawable();
        // Gives 0 while no bitmap is loaded, so waitFor keeps polling until the thumbnail arrives.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(4, 4) : 0;
    }

    @Test
    public void listsFoldersNewestFirstAndOpensOne() throws Exception {
        folder("Old", 1, 1_600_000_000L);
        // Five seconds newer than Old, so New is listed first.
        File newer = folder("New", 2, 1_600_000_005L);
        ConvertedFolder screen = Device.folders();
        View first = Device.row(screen.listView, 0);
        assertEquals("New", Device.text(first, R.id.imageName));
        // The expected text is built with the same pattern, followed by fixed spacing and the
        // count of its two pictures.
        String date = new SimpleDateFormat("yyyy-MMM-dd   HH:mm", Locale.US).format(new Date(1_600_000_005_000L));
        assertEquals(date + "     2 items", Device.text(first, R.id.imageDate));
        assertEquals("Old", Device.text(Device.row(screen.listView, 1), R.id.imageName));
        // Waits for both rows to be laid out and for the first thumbnail's centre pixel to be
        // blue.
        Device.waitFor(() -> screen.listView.getChildCount() == 2 && centre(screen.listView.getChildAt(0)) == Color.BLUE);

        first.performClick();
        // The folder opens by its absolute path in the Name extra.
        assertEquals(newer.getAbsolutePath(), shadowOf(screen).getNextStartedActivity().getStringExtra("Name"));
    }

    @Test
    public void showsNoImagesWithoutFiles() {
        // A folder holding no files shows the no_images view.
        Device.storage("Image Converter/Empty").mkdirs();
        ConvertedFolder screen = Device.folders();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void renamesFolderOnDiskInListAndStore() throws Exception {
        folder("Home", 1, 1_600_000_000L);
        File trip = folder("Trip", 1, 1_600_000_005L);
        DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication());
        store.insertValue(new File(trip, "0.png").getPath(), new File(trip, "0.png").getPath(), "JPG");
        ConvertedFolder screen = Device.folders();
        Device.row(screen.listView, 0).findViewById(R.id.imageRename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.create_directory);
        View save = dialog.findViewById(R.id.save_btn);

        // Blank, clashing and fresh names are tried in turn; the first two leave the folder where
        // it is.
        name.setText("  ");
        save.performClick();
        assertEquals("Please enter Folder Name", ShadowToast.getTextOfLatestToast());
        name.setText("Home");
        save.performClick();
        assertEquals("File name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(trip.exists());

        name.setText("Holiday");
        save.performClick();
        File moved = Device.storage("Image Converter/Holiday/0.png");
        assertTrue(moved.exists() && !trip.exists());
        Device.waitFor(() -> "Holiday".equals(Device.text(screen.listView.getChildAt(0), R.id.imageName)));
        // The record is found under the new path, so the rename also rewrote the stored entry.
        assertTrue(store.getFileDetail(moved.getPath()).contains("Converter Type: JPG"));
    }

    @Test
    public void deletesARowOrTheSelectedFolders() throws Exception {
        File a = folder("A", 1, 1_600_000_000L);
        File b = folder("B", 1, 1_600_000_001L);
        File c = folder("C", 1, 1_600_000_002L);
        File d = folder("D", 1, 1_600_000_003L);
        ConvertedFolder screen = Device.folders();
        // Row 0 is D, the newest, and its own delete button asks about it by name.
        Device.row(screen.listView, 0).findViewById(R.id.imageDelete).performClick();
        Device.confirm("Are you sure want to delete D ?");
        Device.waitFor(() -> screen.listView.getChildCount() == 3);
        assertFalse(d.exists());

        // The long press selects the new first row, C, and tapping row 2 adds A, leaving B
        // untouched.
        screen.listView.getChildAt(0).performLongClick();
        Device.row(screen.listView, 2).performClick();
        screen.findViewById(R.id.delete).performClick();
        Device.confirm("Are you sure you want to delete selected folders?");
        Device.waitFor(() -> screen.listView.getChildCount() == 1);
        assertTrue(!c.exists() && b.exists() && !a.exists());
        // The media scanner receives the path of each deleted folder, and only those two.
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), c.getPath())),
                ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void deletesOnlyWhatBackOrSelectAllLeftSelected() throws Exception {
        File a = folder("A", 1, 1_600_000_000L);
        File b = folder("B", 1, 1_600_000_001L);
        File c = folder("C", 1, 1_600_000_002L);
        File d = folder("D", 1, 1_600_000_003L);
        ConvertedFolder screen = Device.folders();
        Device.waitFor(() -> screen.listView.getChildCount() == 4);
        // D's selection is cancelled by back; the long press on row 1 then selects only C.
        screen.listView.getChildAt(0).performLongClick();
        screen.onBackPressed();
        screen.listView.getChildAt(1).performLongClick();
        screen.findViewById(R.id.delete).performClick();
        Device.confirm("Are you sure you want to delete C?");
        Device.waitFor(() -> screen.listView.getChildCount() == 3);
        assertTrue(d.exists() && !c.exists());

        // After select all, tapping rows 0 and 1 (D and B) deselects them, leaving only A.
        screen.findViewById(R.id.select_all).performClick();
        Device.row(screen.listView, 0).performClick();
        Device.row(screen.listView, 1).performClick();
        screen.findViewById(R.id.delete).performClick();
        Device.confirm("Are you sure you want to delete A?");
        Device.waitFor(() -> screen.listView.getChildCount() == 2);
        assertTrue(b.exists() && !a.exists());

        // With every row selected, the prompt speaks of all folders.
        screen.findViewById(R.id.select_all).performClick();
        screen.findViewById(R.id.delete).performClick();
        Device.confirm("Are you sure you want to delete all folders?");
        Device.waitFor(() -> screen.noData.getVisibility() == View.VISIBLE);
        assertTrue(!b.exists() && !d.exists());
    }

    /** Converts one picture from the launcher, which then opens the folders screen. */
    private static ConvertedFolder convert() throws Exception {
        ImageModel picture = new ImageModel();
        picture.setImagePath(Device.picture("DCIM/a.png", 8, 8, Color.RED).getPath());
        picture.setCheck(true);
        // Marked checked so that the picker result copies it into the launcher's images.
        Constant.getInstance().allImages.add(picture);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.add_images).performClick();
        // RESULT_OK with no data is enough, because the launcher reads the shared list.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        home.folderName.setText("Trip");
        home.convert.performClick();
        // Conversion runs as a task, so this waits until the launcher starts the next screen.
        Device.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Device.next(home, ConvertedFolder.class);
    }

    @Test
    public void showsAdsAfterAConversionUnlessPurchased() throws Exception {
        ConvertedFolder unpaid = convert();
        Device.waitFor(() -> unpaid.interstitialAd.wasShown());
        assertEquals("Ad", ((TextView) unpaid.findViewById(R.id.googleAdd)).getText().toString());

        // With the ad-free item in the billing history, the folders screen creates no interstitial
        // and leaves the ad label empty.
        BillingClient.addToHistoryForTest("imageconverter_adfree_ralmebex");
        ConvertedFolder paid = convert();
        Device.idle();
        assertNull(paid.interstitialAd);
        assertEquals("", ((TextView) paid.findViewById(R.id.googleAdd)).getText().toString());
    }
}
