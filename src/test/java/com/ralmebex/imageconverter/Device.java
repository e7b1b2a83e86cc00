package com.ralmebex.imageconverter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.beyka.tiffbitmapfactory.TiffSaver;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: pictures on the emulated storage, the main looper, and screens joined as the app joins them. */
final class Device {

    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** A picture of one colour, PNG, TIFF or JPEG by its name, under external storage. */
    static File picture(String path, int width, int height, int color) throws IOException {
        File file = storage(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        if (path.endsWith(".tif")) {
            TiffSaver.saveBitmap(file, bitmap, new TiffSaver.SaveOptions());
            return file;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Runs the main looper, giving background work (AsyncTask, Picasso) time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The screen that this one started last, created and resumed from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it for result. */
    static void deliverResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** The converted-folders screen as the launcher's "my files" opens it, its rows shown. */
    static ConvertedFolder folders() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.my_files).performClick();
        ConvertedFolder screen = next(home, ConvertedFolder.class);
        waitFor(() -> screen.listView.getChildCount() > 0 || screen.noData.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** A list's row as its adapter builds it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The file names that the converted-files screen lists, in its order. */
    static List<String> names(ConvertedSubFolder screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen.listView.getAdapter().getCount(); i++) {
            names.add(text(row(screen.listView, i), R.id.imageName));
        }
        return names;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** FileProvider keeps the storage root of the first test that shared, while each test has its own. */
    static void forgetSharedRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Reads the latest confirmation and answers YES. */
    static void confirm(String message) {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
