/*
 * Exercises the screen that lists one converted folder, Trip, opened by tapping the first row of
 * the folders screen: row details, opening a picture or PDF, renaming, sharing and deleting. The
 * list follows whatever order the file system gives, so tests look rows up by name through
 * Device.names instead of assuming positions. Opened and shared files are expected as content URIs
 * from the app's provider, built by content(). shared() reads them back from the inner intent of
 * the chooser.
 */
package com.ralmebex.imageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;

import com.ralmebex.imageconverter.model.DatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConvertedSubFolderTest {
    private static final String TRIP = "Image Converter/Trip/";
    private ConvertedFolder folders;

    @Before
    public void setUp() throws Exception {
        Constant.instance = null;
        Device.forgetSharedRoots();
    }

    /** Opens the Trip folder from the folders list. */
    private ConvertedSubFolder open() {
        folders = Device.folders();
        // Trip must be the first folder row; deletingAllRemovesTheFolderAndCloses gives Home an
        // older time so this holds.
        Device.row(folders.listView, 0).performClick();
        return Device.next(folders, ConvertedSubFolder.class);
    }

    /** Index of the first picture listed after a PDF, or -1. */
    private static int pictureAfterPdf(List<String> names) {
        // Scans once, remembering whether a PDF has been passed; e.g. [a.png, 0.pdf, 0.png] gives
        // 2 and [0.png, 0.pdf] gives -1.
        boolean pdf = false;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).endsWith(".pdf")) {
                pdf = true;
            } else if (pdf) {
                return i;
            }
        }
        return -1;
    }

    private static List<Uri> shared(Activity screen) {
        // The share goes through a chooser whose EXTRA_INTENT holds the real send: either an
        // ACTION_SEND with one stream, or otherwise a list of streams.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return Intent.ACTION_SEND.equals(send.getAction())
                ? Arrays.asList((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))
                : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private static Uri content(String name) {
        // Slashes stay unencoded so the path segments match; other characters, such as the space
        // in the directory name, are percent-encoded.
        return Uri.parse("content://com.ralmebex.imageconverter.provider/external/" + Uri.encode(TRIP + name, "/"));
    }

    @Test
    public void listsFilesAndOpensPictureOrPdf() throws Exception {
        // PDFs and pictures until a picture is listed after a PDF, whatever order the file system lists in
        File folder = Device.storage(TRIP);
        int n = 0;
        // Adds pairs until the raw listing has a picture after a PDF; n is incremented on the PNG
        // line, so both files of a pair share one number.
        do {
            Device.picture(TRIP + n + ".pdf", 8, 8, Color.RED);
            Device.picture(TRIP + n++ + ".png", 8, 8, Color.BLUE);
        } while (pictureAfterPdf(Arrays.asList(folder.list())) < 0);
        ConvertedSubFolder screen = open();
        List<String> names = Device.names(screen);
        // The search is repeated on the screen's own order, which need not match the disk listing.
        int picture = pictureAfterPdf(names);
        View row = Device.row(screen.listView, picture);
        File file = new File(folder, names.get(picture));
        // The size text comes from the screen's own static formatter, so this only checks that the
        // row uses it.
        assertEquals(ConvertedSubFolder.getSize(file.length()), Device.text(row, R.id.imageSize));
        assertEquals("PNG", Device.text(row, R.id.imageType));
        String date = new SimpleDateFormat("dd MMMM, yyyy   HH:mm", Locale.US).format(new Date(file.lastModified()));
        assertEquals(date, Device.text(row, R.id.imageDateTime));

        row.performClick();
        PreviewImage preview = Device.next(screen, PreviewImage.class);
        Device.waitFor(() -> names.get(picture).equals(preview.txtImageName.getText().toString()));

        StrictMode.enableDeathOnFileUriExposure(); // as Android 7 and later do for this app's target
        try {
            // The row just before the found picture is always a PDF, because pictureAfterPdf
            // returns the first non-PDF after one.
            Device.row(screen.listView, picture - 1).performClick();
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(content(names.get(picture - 1)), view.getData());
        // The viewer is granted read access to that URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void renamesFileKeepingExtensionAndFolder() throws Exception {
        File a = Device.picture(TRIP + "a.png", 8, 8, Color.BLUE);
        Device.picture(TRIP + "b.jpg", 8, 8, Color.BLUE);
        // A picture saved with no extension covers names without a dot.
        Device.picture(TRIP + "notes", 8, 8, Color.BLUE);
        DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication());
        store.insertValue(a.getPath(), a.getPath(), "PNG");
        ConvertedSubFolder screen = open();
        Device.row(screen.listView, Device.names(screen).indexOf("a.png")).findViewById(R.id.imageRename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.create_directory);
        View save = dialog.findViewById(R.id.save_btn);
        // The dialog starts with the name minus its extension.
        assertEquals("a", name.getText().toString());

        name.setText(" ");
        save.performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        // Only b.jpg exists, yet the test expects a clash for the bare name b.
        name.setText("b");
        save.performClick();
        assertEquals("Image name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());

        name.setText("c");
        save.performClick();
        File c = Device.storage(TRIP + "c.png");
        assertTrue(c.exists() && !a.exists());
        assertTrue(Device.names(screen).contains("c.png"));
        // The stored record follows the rename and keeps its type.
        assertTrue(store.getFileDetail(c.getPath()).contains("Converter Type: PNG"));

        // a name with no extension is all name, and stays without one
        Device.row(screen.listView, Device.names(screen).indexOf("notes")).findViewById(R.id.imageRename).performClick();
        name = ShadowDialog.getLatestDialog().findViewById(R.id.create_directory);
        assertEquals("notes", name.getText().toString());
        name.setText("memo");
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        assertTrue(Device.storage(TRIP + "memo").exists());
    }

    @Test
    public void sharesRowSelectedOrAllFiles() throws Exception {
        Device.picture(TRIP + "a.png", 8, 8, Color.BLUE);
        Device.picture(TRIP + "b.png", 8, 8, Color.BLUE);
        Device.picture(TRIP + "c.png", 8, 8, Color.BLUE);
        ConvertedSubFolder screen = open();
        List<String> names = Device.names(screen);
        // The row's own share button sends just that file.
        Device.row(screen.listView, 2).findViewById(R.id.imageShare).performClick();
        assertEquals(Arrays.asList(content(names.get(2))), shared(screen));

        // With nothing selected, share sends every file in listed order.
        screen.findViewById(R.id.share).performClick();
        assertEquals(Arrays.asList(content(names.get(0)), content(names.get(1)), content(names.get(2))), shared(screen));

        Device.waitFor(() -> screen.listView.getChildCount() == 3);
        // The long press selects row 0, and the tap adds row 2.
        screen.listView.getChildAt(0).performLongClick();
        Device.row(screen.listView, 2).performClick();
        screen.findViewById(R.id.share).performClick();
        assertEquals(Arrays.asList(content(names.get(0)), content(names.get(2))), shared(screen));
    }

    @Test
    public void deletesRowThenSelectedFiles() throws Exception {
        Device.picture(TRIP + "a.png", 8, 8, Color.BLUE);
        Device.picture(TRIP + "b.png", 8, 8, Color.BLUE);
        Device.picture(TRIP + "c.png", 8, 8, Color.BLUE);
        Device.picture(TRIP + "d.png", 8, 8, Color.BLUE);
        Device.picture(TRIP + "e.png", 8, 8, Color.BLUE);
        ConvertedSubFolder screen = open();
        List<String> names = Device.names(screen);
        Device.row(screen.listView, 0).findViewById(R.id.imageDelete).performClick();
        Device.confirm("Are you sure you want to delete " + names.get(0) + "?");
        assertFalse(Device.storage(TRIP + names.get(0)).exists());
        // The remaining rows keep their order once the first is deleted by its own button.
        assertEquals(names.subList(1, 5), Device.names(screen));

        // all but the first row, as the delete dialog counts them
        screen.findViewById(R.id.select_all).performClick();
        for (int i = 1; i < 4; i++) {
            Device.row(screen.listView, i).performClick();
        }
        screen.findViewById(R.id.delete).performClick();
        // Only names[1] stays selected, so the prompt names it.
        Device.confirm("Are you sure you want to delete " + names.get(1) + "?");
        Device.waitFor(() -> screen.listView.getAdapter().getCount() == 3);

        Device.waitFor(() -> screen.listView.getChildCount() == 3);
        // Of names[2..4], the long press on row 0 and the tap on row 1 select names[2] and
        // names[3], leaving names[4].
        screen.listView.getChildAt(0).performLongClick();
        Device.row(screen.listView, 1).performClick();
        screen.findViewById(R.id.delete).performClick();
        Device.confirm("Are you sure you want to delete selected images?");
        Device.waitFor(() -> screen.listView.getAdapter().getCount() == 1);
        assertEquals(names.subList(4, 5), Device.names(screen));
        assertFalse(Device.storage(TRIP + names.get(2)).exists() || Device.storage(TRIP + names.get(3)).exists());
    }

    @Test
    public void emptyFolderKeepsItsButtons() throws Exception {
        File a = Device.picture(TRIP + "a.png", 8, 8, Color.BLUE);
        folders = Device.folders();
        Device.waitFor(() -> folders.listView.getChildCount() == 1);
        // The file is deleted after the folders list counted it, so the folder opens empty.
        assertTrue(a.delete());
        folders.listView.getChildAt(0).performClick();
        ConvertedSubFolder screen = Device.next(folders, ConvertedSubFolder.class);
        assertEquals(View.VISIBLE, screen.noData.getVisibility());
        screen.findViewById(R.id.share).performClick();
        // Share on an empty folder still starts a chooser, carrying an empty list.
        assertTrue(shared(screen).isEmpty());
        screen.findViewById(R.id.select_all).performClick();
        // Back cancels select-all without leaving, since delete is then pressed on the same
        // screen.
        screen.onBackPressed();
        screen.findViewById(R.id.delete).performClick();
        Device.confirm("Are you sure you want to delete all images?");
        Device.waitFor(screen::isFinishing);
        assertFalse(Device.storage(TRIP).exists());
    }

    @Test
    public void deletingAllRemovesTheFolderAndCloses() throws Exception {
        Device.picture("Image Converter/Home/a.png", 8, 8, Color.BLUE);
        // An older modification time keeps Trip first, so open() lands on it.
        Device.storage("Image Converter/Home").setLastModified(1_600_000_000_000L);
        Device.picture(TRIP + "a.png", 8, 8, Color.BLUE);
        Device.picture(TRIP + "b.png", 8, 8, Color.BLUE);
        ConvertedSubFolder screen = open();
        screen.findViewById(R.id.delete).performClick();
        Device.confirm("Are you sure you want to delete all images?");
        Device.waitFor(screen::isFinishing);
        assertFalse(Device.storage(TRIP).exists());
        // RESULT_OK makes the folders screen reload once delivered, leaving only Home listed.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Device.deliverResult(folders, screen);
        assertEquals(1, folders.listView.getAdapter().getCount());
        assertEquals("Home", Device.text(Device.row(folders.listView, 0), R.id.imageName));
    }
}
