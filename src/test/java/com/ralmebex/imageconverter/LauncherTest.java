/*
 * Drives the app through its screens as a user would, starting from the manifest's launcher intent
 * and joining screens with the helpers in Device. Tests pick pictures from gallery buckets, edit
 * one in black and white, convert the picked set to JPG, PDF and TIFF, and browse the output
 * folders. Purchases run against a billing client whose test hooks decide whether the next
 * purchase completes and what the purchase history holds. The stored purchase flag is checked
 * after each result reaches the launcher. Before every test the Constant singleton and the billing
 * state are reset, so state from one test does not reach the next.
 */
package com.ralmebex.imageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.ralmebex.imageconverter.model.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Product id expected back as the mSku extra and matched against the purchase history.
     */
    private static final String ITEM = "imageconverter_adfree_ralmebex";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Where the launcher stores the purchase flag, under the key spelled "isPurchashed".
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Constant keeps app-wide state such as image lists, so it is dropped before each test.
        Constant.instance = null;
        BillingClient.resetForTest();
    }

    /** The launcher of the manifest, started as the phone starts it. */
    private HomeActivity launch() {
        // Using the manifest's launcher intent makes the test fail if HomeActivity is not the
        // declared entry screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Lets work posted to the main looper during startup finish before the test acts.
        Device.idle();
        return home;
    }

    /** Add images → the folder at the given tile → select all → Done. */
    private HomeActivity launchWithPicked(int folder) {
        HomeActivity home = launch();
        home.addImages.performClick();
        MainActivity picker = Device.next(home, MainActivity.class);
        // Tapping a bucket tile opens that folder inside the same grid; select-all and then Done
        // return its pictures to the launcher.
        picker.gridView.getAdapter().getView(folder, null, picker.gridView).performClick();
        picker.selectAll.performClick();
        picker.done.performClick();
        Device.deliverResult(home, picker);
        return home;
    }

    @Test
    public void startShowsTheLauncherWithItsControls() {
        HomeActivity home = launch();
        for (int id : new int[]{R.id.add_images, R.id.my_files, R.id.remove_ads, R.id.type_jpg, R.id.type_pdf,
                R.id.type_tiff, R.id.quality_bar, R.id.folder_name, R.id.convert, R.id.gridView1}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // A folder name is given so that images are the only missing input; the convert must stop
        // with a toast and create no output folder.
        home.folderName.setText("out");
        home.convert.performClick();
        assertEquals("Select atleast one image", ShadowToast.getTextOfLatestToast());
        assertFalse(Device.storage("Image Converter").exists());
    }

    @Test
    public void pickImagesFromAFolder() throws Exception {
        // Two pictures in DCIM/Camera and one in Pictures make two buckets, so the grid starts
        // with two tiles.
        File a = Device.picture("DCIM/Camera/a.jpg", 40, 30, Color.RED);
        File b = Device.picture("DCIM/Camera/b.png", 40, 30, Color.BLUE);
        Device.picture("Pictures/c.jpg", 40, 30, Color.GREEN);
        HomeActivity home = launch();
        home.addImages.performClick();
        MainActivity picker = Device.next(home, MainActivity.class);
        GridView grid = picker.gridView;
        assertEquals(2, grid.getCount());
        // Bucket order is not fixed, so the Camera tile is found by its label.
        int camera = ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.details)).getText().equals("Camera") ? 0 : 1;

        grid.getAdapter().getView(camera, null, grid).performClick();
        // Inside Camera the grid shows its two pictures, so the count stays 2 even though the
        // tiles are now images.
        assertEquals(2, grid.getCount());
        picker.done.performClick();
        assertEquals("Select atleast one image", ShadowToast.getTextOfLatestToast());
        // The menu button goes back to the buckets, where select-all is hidden.
        picker.menuBtn.performClick();
        assertEquals(2, grid.getCount());
        assertEquals(View.GONE, picker.selectAll.getVisibility());

        // Reopens Camera and taps each picture once to select both.
        grid.getAdapter().getView(camera, null, grid).performClick();
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        picker.done.performClick();
        Device.deliverResult(home, picker);
        assertEquals(2, home.gridView.getCount());
        // Pick order is not fixed, so the paths are compared as sets; the picture in Pictures must
        // not be among them.
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())), new HashSet<>(Arrays.asList(
                home.images.get(0).getImagePath(), home.images.get(1).getImagePath())));
    }

    @Test
    public void editAnImageInBlackAndWhite() throws Exception {
        Device.picture("DCIM/Camera/a.png", 60, 40, Color.RED);
        HomeActivity home = launchWithPicked(0);
        home.gridView.getAdapter().getView(0, null, home.gridView).performClick();
        PreviewFilter editor = Device.next(home, PreviewFilter.class);
        // The filter tiles are laid out after the screen starts, so the test waits for tile 1,
        // which is the black and white filter.
        Device.waitFor(() -> editor.mRecyclerView.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder tile = editor.mRecyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("B & W", ((TextView) tile.itemView.findViewById(R.id.filtername)).getText());
        tile.itemView.performClick();
        editor.imgDone.performClick();
        Device.deliverResult(home, editor);

        File saved = new File(home.images.get(0).getImagePath());
        // The edited picture replaces the picked one and is saved under RECENT.
        assertEquals(Device.storage("RECENT"), saved.getParentFile());
        Bitmap grey = BitmapFactory.decodeFile(saved.getPath());
        int pixel = grey.getPixel(30, 20);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        // Equal channels show that the red picture became grey, and a value between 20 and 200
        // shows it was neither left black nor turned white.
        assertTrue(Color.red(pixel) > 20 && Color.red(pixel) < 200);
    }

    @Test
    public void convertToJpgPdfAndTiff() throws Exception {
        Device.picture("DCIM/Camera/a.png", 40, 30, Color.RED);
        Device.picture("DCIM/Camera/b.jpg", 40, 30, Color.BLUE);
        Device.picture("DCIM/Camera/c.tif", 40, 30, Color.GREEN);
        HomeActivity home = launchWithPicked(0);
        assertEquals(3, home.images.size());
        DatabaseHelper details = new DatabaseHelper(home);
        // Each type pairs its name with the first two bytes, in hex, that its output must start
        // with; the TIFF entry accepts either of two patterns.
        String[][] types = {{"JPG", "ffd8"}, {"PDF", "2550"}, {"TIFF", "4949|4d4d"}};
        int[] radios = {R.id.type_jpg, R.id.type_pdf, R.id.type_tiff};
        for (int t = 0; t < 3; t++) {
            home.typeGroup.check(radios[t]);
            home.folderName.setText("out" + t);
            home.convert.performClick();
            // Conversion runs in the background, so the test waits until the folders screen is
            // started, with showAds set.
            Device.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent folders = shadowOf(home).getNextStartedActivity();
            assertEquals(ConvertedFolder.class.getName(), folders.getComponent().getClassName());
            assertTrue(folders.getBooleanExtra("showAds", false));
            for (String name : new String[]{"a", "b", "c"}) {
                // Each output keeps its source's base name, takes the type's lowercase extension,
                // and goes in a folder named after the folder field.
                File out = Device.storage("Image Converter/out" + t + "/" + name + "." + types[t][0].toLowerCase());
                byte[] bytes = Files.readAllBytes(out.toPath());
                assertTrue(String.format("%02x%02x", bytes[0], bytes[1]).matches(types[t][1]));
                assertTrue(details.getFileDetail(out.getPath()).endsWith("Converter Type: " + types[t][0]));
            }
        }
        // The JPEG and TIFF sources must keep their 40 x 30 size after conversion to TIFF.
        for (String name : new String[]{"b", "c"}) {
            Bitmap tiff = TiffBitmapFactory.decodePath(Device.storage("Image Converter/out2/" + name + ".tiff").getPath(),
                    new TiffBitmapFactory.Options());
            assertEquals(40, tiff.getWidth());
            assertEquals(30, tiff.getHeight());
        }
        ConvertedFolder folders = Device.folders();
        int out2 = 0;
        // Row order is not relied on, so the rows are scanned until out2 is found.
        while (!"out2".equals(Device.text(Device.row(folders.listView, out2), R.id.imageName))) {
            out2++;
        }
        Device.row(folders.listView, out2).performClick();
        ConvertedSubFolder files = Device.next(folders, ConvertedSubFolder.class);
        assertEquals(new HashSet<>(Arrays.asList("a.tiff", "b.tiff", "c.tiff")), new HashSet<>(Device.names(files)));

        // A name of one space is rejected, so no fourth folder is added beside out0 to out2.
        home.folderName.setText(" ");
        home.convert.performClick();
        assertEquals("Please enter Folder Name", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Device.storage("Image Converter").list().length);
    }

    @Test
    public void removeAdsPurchase() {
        HomeActivity home = launch();
        home.removeAds.performClick();
        BillingCommon unpaid = Device.next(home, BillingCommon.class);
        Device.idle();
        // With no purchase set up, the billing screen finishes with the user-cancelled code, and
        // the launcher leaves the flag unset.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, shadowOf(unpaid).getResultCode());
        Device.deliverResult(home, unpaid);
        assertFalse(pref.getBoolean("isPurchashed", false));

        // The next purchase is made to complete, and its result must carry the product id plus the
        // signature, JSON and order id extras.
        BillingClient.completeNextPurchaseForTest(false);
        home.removeAds.performClick();
        BillingCommon bought = Device.next(home, BillingCommon.class);
        Device.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(bought).getResultCode());
        Intent extras = shadowOf(bought).getResultIntent();
        assertEquals(ITEM, extras.getStringExtra("mSku"));
        assertTrue(extras.hasExtra("mSignature") && extras.hasExtra("mOriginalJson") && extras.hasExtra("mOrderId"));
        Device.deliverResult(home, bought);
        assertTrue(pref.getBoolean("isPurchashed", false));

        // After the stored flag is wiped, a new attempt returns result code 7, and the launcher
        // sets the flag again from that result.
        pref.edit().clear().commit();
        home.removeAds.performClick();
        BillingCommon before = Device.next(home, BillingCommon.class);
        Device.idle();
        assertEquals(7, shadowOf(before).getResultCode());
        Device.deliverResult(home, before);
        assertTrue(pref.getBoolean("isPurchashed", false));
    }

    @Test
    public void purchaseFlagAtStartFollowsTheHistory() {
        // A stored true flag is cleared at launch while the history lacks the product, and is set
        // again once the history holds it.
        pref.edit().putBoolean("isPurchashed", true).commit();
        launch();
        assertFalse(pref.getBoolean("isPurchashed", true));
        BillingClient.addToHistoryForTest(ITEM);
        launch();
        assertTrue(pref.getBoolean("isPurchashed", false));
    }
}
