/*
 * Checks small static helpers shared by the screens, each against fixed inputs and expected
 * outputs. It covers the size text of three screens, per-channel brightness, recursive folder copy
 * and delete, scaling to a 1080 x 1920 screen, the network check, and the identity of gallery
 * buckets.
 */
package com.ralmebex.imageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralmebex.imageconverter.Utilities.BucketEntry;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void sizesInKbMbGbAndNoneFrom1024Gb() {
        // 1536 is 1.5 x 1024, so 1.50 KB; 1048575 is one byte under 1 MB and rounds to 1024.00 KB;
        // 1048576 is exactly 1.00 MB; 3 << 30 is 3.00 GB; 1 << 40 is 1024 GB, for which the text
        // is empty.
        long[] sizes = {1536, 1048575, 1048576, 3L << 30, 1L << 40};
        String[] texts = {"1.50 KB", "1024.00 KB", "1.00 MB", "3.00 GB", ""};
        // All three screens must format each size the same way.
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(texts[i], MainActivity.getSize(sizes[i]));
            assertEquals(texts[i], PreviewImage.getSize(sizes[i]));
            assertEquals(texts[i], ConvertedSubFolder.getSize(sizes[i]));
        }
    }

    @Test
    public void brightnessClampsEachChannel() {
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 10, 100));
        // Adding 100 to (200, 10, 100) gives (300, 110, 200), so red clamps to 255; subtracting 30
        // gives (170, -20, 70), so green clamps to 0.
        assertEquals(Color.rgb(255, 110, 200), PreviewFilter.doBrightness(source, 100).getPixel(0, 0));
        assertEquals(Color.rgb(170, 0, 70), PreviewFilter.doBrightness(source, -30).getPixel(0, 0));
    }

    @Test
    public void copiesAndDeletesFolders() throws Exception {
        File folder = Device.picture("DCIM/a/x.png", 8, 8, Color.RED).getParentFile();
        File inner = Device.picture("DCIM/a/sub/y.png", 8, 8, Color.BLUE);
        // The copy places the folder itself inside Backup, so a/x.png lands at Backup/a/x.png, and
        // it descends into a/sub with the file length intact.
        ConvertAdapter.copyFileOrDirectory(folder.getPath(), Device.storage("Backup").getPath());
        assertEquals(inner.length(), Device.storage("Backup/a/sub/y.png").length());
        assertTrue(Device.storage("Backup/a/x.png").exists());

        // deleteDir must report success and remove a folder that still holds a subfolder with a
        // file.
        assertTrue(ConvertedFolder.deleteDir(folder));
        assertFalse(folder.exists());
    }

    @Test
    public void scalesToTheScreen() {
        Constant constant = new Constant();
        constant.width = 1080;
        constant.height = 1920;
        // On this 1080 x 1920 screen both getters return 1.5 times their input: 100 becomes 150
        // and 64 becomes 96.
        assertEquals(150, constant.getWidth(100));
        assertEquals(96, constant.getHeight(64));
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile and no wifi network info the check is false; a connected wifi network
        // alone makes it true.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(Constant.getInstance().isNetworkAvaliable(context));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Constant.getInstance().isNetworkAvaliable(context));
    }

    @Test
    public void bucketsAreEqualByIdOnly() {
        BucketEntry bucket = new BucketEntry(7, "Camera", "a.jpg");
        // Equality and hashCode depend on the id only: names and paths, even null ones, are
        // ignored, and a different id is unequal.
        assertEquals(bucket, new BucketEntry(7, null, null));
        assertEquals(bucket.hashCode(), new BucketEntry(7, "Other", "b.jpg").hashCode());
        assertNotEquals(bucket, new BucketEntry(8, "Camera", "a.jpg"));
    }
}
