/*
 * Shows the entries of one folder, whose path arrives as the "Name" intent extra, as rows with a
 * thumbnail, name, type, size and date, and lets the user open, share, rename and delete them.
 * initData fills the shared list Constant.allonlyImages from the folder and remakes isCLick, one
 * mark per list position, so the two must keep the same length and order. Long-pressing a row or
 * tapping select-all enters selection mode, and the share and delete header buttons then act on
 * the marked files, or on the whole folder when none are marked. Deletion runs in the deleteFIles
 * task, which either closes the activity with RESULT_OK after removing the folder or prunes the
 * list and calls initData. The static handler redraws the list on message 1 and rereads the folder
 * on message 2.
 */
package com.ralmebex.imageconverter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ralmebex.imageconverter.model.DatabaseHelper;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

/**
 * Acts as the click listener for the four header views, and onClick tells them apart by comparing
 * view identity.
 */
public class ConvertedSubFolder extends AppCompatActivity implements View.OnClickListener {
    LinearLayout topLinear;
    ImageView backBtn;
    TextView header, path, noData;
    ListView listView;
    ImageAdapter adapter;
    ProgressDialog progressDialog;
    String directoryName;
    Dialog renameDialog;
    /**
     * Progress dialog shown only while a deleteFIles task runs, kept apart from progressDialog.
     */
    ProgressDialog pdialog;
    /**
     * Paths removed by the latest partial delete, handed to the media scanner in onPostExecute; it
     * stays null until a partial delete has run.
     */
    String[] scanFile;
    /**
     * Singleton whose allonlyImages list holds the absolute paths on screen; the adapter reads it
     * directly, so every change must be followed by notifyDataSetChanged on the main thread.
     */
    Constant constant = Constant.getInstance();
    DatabaseHelper databaseHelper;
    /**
     * One mark per entry of allonlyImages at the same index; the adapter indexes it by row
     * position, so whenever the list is rebuilt this array must be remade to the new length.
     */
    boolean[] isCLick;
    /**
     * Selection mode: while true, row taps toggle marks, marks are drawn, and the per-row share,
     * delete and rename buttons do nothing.
     */
    boolean isLongCLickActive = false;
    ImageView share_header, delete, selectAll;
    SharedPreferences pref;
    /**
     * Toggled by the select-all button so that alternate taps mark and clear every row; back press
     * resets it.
     */
    boolean isSelectAll = false;
    boolean ispurchased;
    /**
     * Reassigned in every onCreate, so it always points at the most recently created instance of
     * this activity.
     */
    public static Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the bars are made transparent and the gradient set as the window
        // background shows behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.gradient_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(
                    getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }

        setContentView(R.layout.converted_sub_folder);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog = new ProgressDialog(this);
        databaseHelper = new DatabaseHelper(this);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        ispurchased = pref.getBoolean("isPurchashed", false);
        // The launching intent must carry extras with a "Name" string holding the folder path;
        // initData reads that folder.
        directoryName = getIntent().getExtras().getString("Name");
        // Views must be bound before initData, which writes to the path label, the list and the
        // header buttons.
        defineIds();
        initData();

        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Message 1 redraws from the list as it stands, without rereading the folder,
                // creating the adapter first if none exists yet.
                if (msg.what == 1) {
                    if (constant.allonlyImages.size() > 0) {
                        if ((adapter == null)) {
                            adapter = new ImageAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        listView.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);

                    }
                } else if (msg.what == 2) {
                    // Message 2 rereads the folder from disk and resets all marks.
                    initData();
                }
                // Returning false lets Handler fall through to its own handleMessage, which does
                // nothing in the base class.
                return false;
            }
        });

    }

    /**
     * Marks every row and switches the title, but leaves isLongCLickActive as it is, so the marks
     * are drawn only if selection mode is already on.
     */
    private void selectAllItems() {
        isSelectAll = true;
        header.setText(getResources().getString(R.string.mselectImages));
        for (int i = 0; i < isCLick.length; i++) {
            isCLick[i] = true;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a dialog prefilled with the file's base name; saving checks the new name is non-empty
     * and unused, renames the file keeping its extension, updates the database and rescans.
     */
    private void renameDialog(String mpath) {
        renameDialog =
                new Dialog(this, R.style.Theme_Dialog);
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renameDialog.setContentView(R.layout.rename_dialog);
        renameDialog.setCancelable(true);
        renameDialog.setCanceledOnTouchOutside(true);

        final EditText create_directory = renameDialog.findViewById(R.id.create_directory);
        TextView cancelBtn = renameDialog.findViewById(R.id.cancel_btn);
        TextView saveBtn = renameDialog.findViewById(R.id.save_btn);
        // For "/dir/scan.jpg" the name is "scan" and the extension is ".jpg". With no '.' after the
        // last '/', the name is all of it and the extension is empty.
        int dot = extensionStart(mpath);
        String fileName = mpath.substring(mpath.lastIndexOf("/") + 1, dot);
        String extension = mpath.substring(dot);
        // Focuses the field and puts the cursor after the prefilled name so typing extends it.
        create_directory.requestFocus();
        create_directory.setText(fileName);
        create_directory.setSelection(fileName.length());
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDialog.dismiss();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dir = create_directory.getText().toString().trim();
                // The text is already trimmed, so a name of only spaces counts as empty.
                if (dir.equalsIgnoreCase("") || TextUtils.isEmpty(dir)) {
                    Toast.makeText(ConvertedSubFolder.this, "Please enter name", Toast.LENGTH_SHORT).show();
                } else {
                    // isExist also checks the file being renamed, so saving the name unchanged
                    // shows the "already exists" message.
                    if (isExist(dir)) {
                        Toast.makeText(ConvertedSubFolder.this, "Image name already exists", Toast.LENGTH_SHORT).show();
                    } else {
                        File filePath = new File(mpath);
                        // Stays in the same folder and keeps the old extension; for example
                        // "/dir/scan.jpg" saved as "photo" becomes "/dir/photo.jpg".
                        File file = new File(filePath.getParent(), dir + extension);
                        // check file is rename or not
                        if (filePath.renameTo(file)) {
                            // The database row is moved from the old path to the new one only
                            // after the file itself has moved.
                            databaseHelper.updateImageName(mpath, file.getPath());
                            // A scan broadcast for the new file lets the media store pick up the
                            // renamed image.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            ConvertedSubFolder.this.sendBroadcast(mediaScanIntent);
                            renameDialog.dismiss();
                            // Rereading the folder shows the new name and clears any marks.
                            initData();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        if (renameDialog != null) {
            if (!renameDialog.isShowing()) {
                renameDialog.show();
            }
        }
    }

    /**
     * Binds the layout views and routes the back, share, delete and select-all views to this
     * activity's onClick.
     */
    private void defineIds() {
        topLinear = findViewById(R.id.top_linear);
        backBtn = findViewById(R.id.back_btn);
        header = findViewById(R.id.header);
        path = findViewById(R.id.path);
        listView = findViewById(R.id.gridviewGallary);
        noData = findViewById(R.id.no_images);
        share_header = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        selectAll = findViewById(R.id.select_all);

        backBtn.setOnClickListener(this);
        share_header.setOnClickListener(this);
        delete.setOnClickListener(this);
        selectAll.setOnClickListener(this);

        share_header.setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        selectAll.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds the list from the folder in the order listFiles returns, adding every entry whether
     * file or subfolder, then remakes the marks and shows either the list or the empty message.
     */
    public void initData() {
        // Clearing first means a path that is missing or not a directory leaves the list empty.
        constant.allonlyImages.clear();
        File localFile = new File(directoryName);
        path.setText(localFile.getAbsolutePath());
        path.setVisibility(View.VISIBLE);

        if (localFile.isDirectory()) {
            File[] imageFiles = localFile.listFiles();
            if (imageFiles.length > 0) {
                for (File imageFile : imageFiles) {
                    constant.allonlyImages.add(imageFile.getAbsolutePath());
                }
            }
        }
        if (constant.allonlyImages.size() > 0) {
            // A fresh all-false array of the new length drops every earlier mark, and selection
            // mode is switched off with it.
            isCLick = new boolean[constant.allonlyImages.size()];
            for (int i = 0; i < isCLick.length; i++) {
                isCLick[i] = false;
            }
            share_header.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.VISIBLE);
            isLongCLickActive = false;
            listView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            // The adapter is created once and reused; later reloads only notify it.
            if ((adapter == null)) {
                adapter = new ImageAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty folder has no marks, and the header buttons still have an adapter to
            // notify.
            isCLick = new boolean[0];
            if (adapter == null) {
                adapter = new ImageAdapter();
                listView.setAdapter(adapter);
            }
            listView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True once any mark is set; a row tap uses it to leave selection mode when its last mark is
     * cleared.
     */
    public boolean check() {
        for (boolean aIsCLick : isCLick) {
            if (aIsCLick) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            finish();
        } else if (view == share_header) {
            // Shares the marked files, or every listed file when none are marked, as content URIs
            // from the app's FileProvider authority, all under the "image/jpeg" type.
            Intent share_Intent = new Intent();
            share_Intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            share_Intent.putExtra(Intent.EXTRA_SUBJECT, "Image Converter");
            share_Intent.setType("image/jpeg");
            ArrayList<Uri> imageUris = new ArrayList<>();
            // For example, with five files and marks at 1 and 3, two URIs are sent; with no marks,
            // all five are sent.
            if (getTotalSelected() == 0) {
                for (int i = 0; i < constant.allonlyImages.size(); i++) {
                    imageUris.add(FileProvider.getUriForFile(this, "com.ralmebex.imageconverter.provider", new File(constant.allonlyImages.get(i))));
                }
                share_Intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                startActivity(Intent.createChooser(share_Intent, "Share Image by..."));
            } else {
                for (int i = 0; i < isCLick.length; i++) {
                    if (isCLick[i]) {
                        imageUris.add(FileProvider.getUriForFile(this, "com.ralmebex.imageconverter.provider", new File(constant.allonlyImages.get(i))));
                    }
                }
                share_Intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                startActivity(Intent.createChooser(share_Intent, "Share Image by..."));
            }
        }
        else if (view == delete) {
            openDeleteDialog();
        }
        else if (view == selectAll) {
            // The first tap marks every row and enters selection mode; the next clears every mark
            // and leaves it.
            isSelectAll = !isSelectAll;
            isLongCLickActive = true;
            if (isSelectAll) {
                header.setText(getResources().getString(R.string.mselectImages));
                for (int i = 0; i < isCLick.length; i++) {
                    isCLick[i] = true;
                }
                adapter.notifyDataSetChanged();
            } else {
                isLongCLickActive = false;
                header.setText(getResources().getString(R.string.mConvertedImage));
                for (int i = 0; i < isCLick.length; i++) {
                    isCLick[i] = false;
                }
                isLongCLickActive = false;
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void openDeleteDialog() {
        String msg = "Are you sure you want to delete " + "?";
        // Matches the condition in deleteFIles: every row marked or none marked means the whole
        // folder goes, and an empty folder counts as all marked.
        if (isAllSelected() || getTotalSelected() == 0) {
            msg = "Are you sure you want to delete all images?";
        } else {
            if (getTotalSelected() > 1) {
                msg = "Are you sure you want to delete selected images?";
            } else {
                // Exactly one mark here; for marks only at index 2 of "/d/a.png", "/d/b.png",
                // "/d/c.png" the message names "c.png".
                String s = constant.allonlyImages.get(getSelectedIndex()).substring(constant.allonlyImages.get(getSelectedIndex()).lastIndexOf("/") + 1);
                msg = "Are you sure you want to delete " + s + "?";
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The task reads the marks again itself, so they decide what is deleted at the
                // moment YES is pressed.
                new deleteFIles().execute();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Counts set marks; zero for an empty array.
     */
    public int getTotalSelected() {
        int selected = 0;
        for (int i = 0; i < isCLick.length; i++) {
            if (isCLick[i]) {
                selected++;
            }
        }
        return selected;
    }

    /**
     * Index of the first set mark, or 0 when none is set; callers use it only when exactly one
     * mark is set.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < isCLick.length; i++) {
            if (isCLick[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Vacuously true for an empty array, so an empty folder counts as fully selected.
     */
    public boolean isAllSelected() {
        // if all are checked
        for (int i = 0; i < isCLick.length; i++) {
            if (!isCLick[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a progress dialog on the main thread, deletes the folder or the marked files in the
     * background, then updates media, list and activity in onPostExecute.
     */
    private class deleteFIles extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(ConvertedSubFolder.this);
            try {
                // If the window is no longer valid, showing throws BadTokenException, which is
                // swallowed so the task still runs.
                pdialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
            pdialog.setCancelable(false);
            pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Applied after show so the custom progress layout replaces the default content on a
            // transparent background.
            pdialog.setContentView(R.layout.progressdialog);
        }

        @Override
        public String doInBackground(String... param) {
            try {
                File fileToDelete;
                int j = -1;
                if (isAllSelected() || getTotalSelected() == 0) {
                    // The whole folder is removed through ConvertedFolder.deleteDir, and the media
                    // rescan runs only if that reports success.
                    if (ConvertedFolder.deleteDir(new File(directoryName))) {
                        try {
                            // From KitKat on a scan intent is sent for the folder path; before
                            // that, a media-mounted broadcast for external storage asks for a full
                            // rescan.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(new File(directoryName));
                                mediaScanIntent.setData(contentUri);
                                ConvertedSubFolder.this.sendBroadcast(mediaScanIntent);
                            } else {
                                String parent = String.valueOf(Environment.getExternalStorageDirectory());
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + parent)));
                            }

                            // Also asks the scanner directly about the folder path; the completion
                            // callback does nothing.
                            MediaScannerConnection.scanFile(ConvertedSubFolder.this, new String[]{directoryName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Sized to the mark count, with j as the last filled slot, starting at -1;
                    // marks at 0 and 4 fill scanFile[0] and scanFile[1].
                    scanFile = new String[getTotalSelected()];
                    for (int i = 0; i < isCLick.length; i++) {
                        if (isCLick[i]) {
                            j = j + 1;
                            scanFile[j] = constant.allonlyImages.get(i);
                            fileToDelete = new File(constant.allonlyImages.get(i));
                            if (fileToDelete.exists()) {
                                // The result of delete is not checked, so a file that fails to
                                // delete is still listed in scanFile.
                                fileToDelete.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is not used; onPostExecute works from the fields.
            return null;
        }


        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog may never have been shown if show threw, hence the check.
            if ((pdialog != null) && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            // When every item or none was selected, the folder has been removed. The activity
            // reports RESULT_OK to its caller and closes instead of listing an empty folder.
            if (isAllSelected() || getTotalSelected() == 0) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(directoryName));
                        mediaScanIntent.setData(contentUri);
                        ConvertedSubFolder.this.sendBroadcast(mediaScanIntent);
                    } else {
                        String parent = String.valueOf(Environment.getExternalStorageDirectory());
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + parent)));
                    }

                    MediaScannerConnection.scanFile(ConvertedSubFolder.this, new String[]{directoryName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                setResult(RESULT_OK);
                finish();
            } else {
                // Scans each removed path, and for each URI the scanner reports, removes that row
                // from the content resolver so the deleted image leaves the media store.
                if (scanFile != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(new File(directoryName));
                            mediaScanIntent.setData(contentUri);
                            ConvertedSubFolder.this.sendBroadcast(mediaScanIntent);
                        } else {
                            String parent = String.valueOf(Environment.getExternalStorageDirectory());
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + parent)));
                        }
                        MediaScannerConnection.scanFile(ConvertedSubFolder.this, scanFile, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                try {
                                    getContentResolver().delete(uri, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Removes from the end backwards so that removing an entry does not shift the
                // entries still to be checked. isCLick keeps its original positions and stays in
                // step with the indices being visited. The adapter's list changes only here, on
                // the main thread.
                for (int i = constant.allonlyImages.size() - 1; i >= 0; i--) {
                    if (isCLick[i]) {
                        constant.allonlyImages.remove(i);
                    }
                }
                // Rereading the folder then replaces the pruned list with what is actually on
                // disk, resets the marks and leaves selection mode.
                initData();
            }
        }
    }

    /**
     * Rereads the folder each time the activity comes to the front, so changes made while away
     * show up; on first start this runs straight after the read in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onBackPressed() {
        // In selection mode the first back press only clears the marks and leaves the mode; only
        // outside it does back close the activity.
        if (isLongCLickActive) {
            for (int i = 0; i < isCLick.length; i++) {
                isCLick[i] = false;
            }
            isLongCLickActive = false;
            isSelectAll = false;
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Draws one row per entry of allonlyImages and uses the position itself as item and id, so
     * rows stay tied to list indices.
     */
    private class ImageAdapter extends BaseAdapter {

        public int getCount() {
            return constant.allonlyImages.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through the holder in its tag, then rebinds text, thumbnail, mark
         * and every listener for position i.
         */
        public View getView(final int i, View view, ViewGroup parent) {
            View child;
            ImageHolder holder;
            if (view == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                child = layoutInflater.inflate(R.layout.gallery_list_item, parent, false);
                holder = new ImageHolder();
                holder.mainLinear = child.findViewById(R.id.main_linear);
                holder.image = child.findViewById(R.id.image);
                holder.imageType = child.findViewById(R.id.imageType);
                holder.imageCHeck = child.findViewById(R.id.image_check);
                holder.imageRename = child.findViewById(R.id.imageRename);
                holder.imageDelete = child.findViewById(R.id.imageDelete);
                holder.imageShare = child.findViewById(R.id.imageShare);
                holder.imageDateTime = child.findViewById(R.id.imageDateTime);
                holder.imageName = child.findViewById(R.id.imageName);
                holder.imageSize = child.findViewById(R.id.imageSize);

                holder.image.setScaleType(PhotoView.ScaleType.CENTER_CROP);

                // The mark overlay starts visible at inflation; the selection-mode check below
                // sets its real visibility on every bind.
                holder.imageCHeck.setVisibility(View.VISIBLE);

                child.setTag(holder);
            } else {
                child = view;
                holder = (ImageHolder) view.getTag();
            }

            // Name is the text after the last '/', type the text after the last '.';
            // "/d/scan.tiff" gives "scan.tiff" and "TIFF", and a path with no '.' gives the whole
            // path as type.
            String fileName = constant.allonlyImages.get(i).substring(constant.allonlyImages.get(i).lastIndexOf("/") + 1);
            String type = constant.allonlyImages.get(i).substring(constant.allonlyImages.get(i).lastIndexOf(".") + 1);
            holder.imageName.setText(fileName);
            File file = new File(constant.allonlyImages.get(i));
            long length = file.length();
            // The size label comes from getSize, so it reads in KB, MB or GB.
            holder.imageSize.setText(getSize(length));
            holder.imageType.setText(type.toUpperCase());


            try {
                // Date.toString output is parsed back with the matching US pattern and reformatted
                // as day, full month name, year and time; on any failure the row keeps its
                // previous date text.
                String lastModDate = new Date(file.lastModified()).toString();
                SimpleDateFormat parser = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                Date date = parser.parse(lastModDate);
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM, yyyy   HH:mm", Locale.US);
                String formattedDate = formatter.format(date);
                holder.imageDateTime.setText(formattedDate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // PDFs show a fixed icon, TIFFs are decoded here, and everything else is loaded from
            // the file by Picasso with an error placeholder.
            if (type.equalsIgnoreCase("pdf")) {
                Picasso.with(getApplicationContext()).load(R.drawable.pdf_icon_n).fit().centerInside().into(holder.image);
            } else if (type.equalsIgnoreCase("tiff") || type.equalsIgnoreCase("tif")) {
                // The bounds-only passes read just the header, directory 0 selects the first
                // image, then a full decode at half size is retried at one third on
                // OutOfMemoryError and scaled to a 100 by 100 thumbnail, all during getView on the
                // main thread.
                TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
                options.inJustDecodeBounds = true;
                TiffBitmapFactory.decodePath(constant.allonlyImages.get(i), options);
                options.inDirectoryNumber = 0;
                TiffBitmapFactory.decodePath(constant.allonlyImages.get(i), options);
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                Bitmap bitmap;
                try {
                    bitmap = TiffBitmapFactory.decodePath(constant.allonlyImages.get(i), options);
                } catch (OutOfMemoryError e) {
                    options.inSampleSize = 3;
                    bitmap = TiffBitmapFactory.decodePath(constant.allonlyImages.get(i), options);
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                holder.image.setImageBitmap(bitmap);
            } else {
                Picasso.with(getApplicationContext()).load(new File(constant.allonlyImages.get(i))).placeholder(R.drawable.image_error).fit().centerInside().into(holder.image);
            }
            // Outside selection mode the mark is hidden and the title restored, which every bound
            // row does again.
            if (isLongCLickActive == false) {
                holder.imageCHeck.setVisibility(View.GONE);
                header.setText(getResources().getString(R.string.mConvertedImage));
            } else {
                // In selection mode each row shows its mark exactly when isCLick is set at its
                // position.
                if (isCLick[i]) {
                    holder.imageCHeck.setVisibility(View.VISIBLE);
                } else {
                    holder.imageCHeck.setVisibility(View.GONE);
                }
            }


            // The listener captures position i; recycled rows get a new listener on each bind, so
            // the index always matches the row's current content.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles this row's mark and leaves selection mode when no mark remains.
                    if (isLongCLickActive) {
                        isCLick[i] = !isCLick[i];
                        adapter.notifyDataSetChanged();
                        if (check() == false) {
                            isLongCLickActive = false;
                        }
                    } else {
                        String imagePath = constant.allonlyImages.get(i);
                        String type = constant.allonlyImages.get(i).substring(constant.allonlyImages.get(i).lastIndexOf(".") + 1);
                        // PDFs go to an external viewer with read permission on the content URI;
                        // if no app can handle it, the tap does nothing.
                        if (type.equalsIgnoreCase("pdf")) {
                            Uri uri = FileProvider.getUriForFile(ConvertedSubFolder.this, "com.ralmebex.imageconverter.provider", new File(imagePath));
                            Intent intent;
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "application/pdf");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        } else {
                            // Other files open in PreviewImage with the non-empty, non-PDF paths;
                            // for [a.png, b.pdf, c.png], tapping c.png sends [a.png, c.png] and
                            // item 1, and a zero-length tapped file is left out, giving item -1.
                            ArrayList<String> img = new ArrayList<>();
                            for (int j = 0; j < constant.allonlyImages.size(); j++) {
                                String imgPath = constant.allonlyImages.get(j);
                                File f = new File(imgPath);
                                if (f.length() > 0) {
                                    if (!imgPath.substring(imgPath.lastIndexOf(".") + 1).equalsIgnoreCase("pdf")) {
                                        img.add(imgPath);
                                    }
                                }
                            }
                            Intent previewIntent = new Intent(ConvertedSubFolder.this, PreviewImage.class);
                            previewIntent.putExtra("item", img.indexOf(imagePath));
                            previewIntent.putExtra("galleryImage", img);
                            startActivity(previewIntent);
                        }
                    }
                }
            });

            // A long press enters selection mode, shows the header buttons and toggles this row's
            // mark.
            child.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isLongCLickActive = true;
                    header.setText(getResources().getString(R.string.mselectImages));
                    share_header.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    selectAll.setVisibility(View.VISIBLE);
                    isCLick[i] = !isCLick[i];
                    adapter.notifyDataSetChanged();
                    // Consumed, so the tap that ends the press does not toggle the mark back.
                    return true;
                }
            });

            // Sends just this row's file through a chooser, and only outside selection mode.
            holder.imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLongCLickActive == false) {
                        Intent share_Intent = new Intent();
                        share_Intent.setAction(Intent.ACTION_SEND);
                        share_Intent.setType("image/text");
                        File shareFile = new File(constant.allonlyImages.get(i));
                        Uri uriPath = FileProvider.getUriForFile(ConvertedSubFolder.this, "com.ralmebex.imageconverter.provider", shareFile);
                        share_Intent.putExtra(Intent.EXTRA_STREAM, uriPath);
                        startActivity(Intent.createChooser(share_Intent, "Share Image by..."));
                    }
                }
            });

            holder.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks before deleting this row's file, and only outside selection mode.
                    if (isLongCLickActive == false) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ConvertedSubFolder.this);
                        builder.setTitle("Delete Image");
                        String s = constant.allonlyImages.get(i).substring(constant.allonlyImages.get(i).lastIndexOf("/") + 1);
                        builder.setMessage("Are you sure you want to delete " + s + "?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Deletes the file and drops it from the list directly, without
                                // reading the folder again. The marks, all clear outside
                                // selection mode, are remade to the list's new length.
                                File delete = new File(constant.allonlyImages.get(i));
                                if (delete.exists()) {
                                    delete.delete();
                                }
                                constant.allonlyImages.remove(i);
                                isCLick = new boolean[constant.allonlyImages.size()];
                                adapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            });

            holder.imageRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLongCLickActive == false) {
                        // Renaming is offered only outside selection mode and gets this row's full
                        // path.
                        renameDialog(constant.allonlyImages.get(i));
                    }

                }
            });


            return child;
        }

        /**
         * Caches the row's child views so a recycled row needs no new lookups; it is stored as the
         * row's tag.
         */
        class ImageHolder {
            PhotoView image;
            TextView imageName;
            TextView imageType;
            ImageView imageRename;
            ImageView imageDelete;
            ImageView imageShare;
            RelativeLayout imageCHeck;
            TextView imageSize;
            TextView imageDateTime;
            FrameLayout mainLinear;
        }
    }


    /**
     * Formats a byte count in 1024-based units with two decimals: 1536 gives "1.50 KB", 3145728
     * gives "3.00 MB" and 0 gives "0.00 KB", and at 1024 to the fourth bytes or more it returns an
     * empty string; the decimal separator follows the default locale.
     */
    public static String getSize(long size) {
        String hrSize = "";
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;
        if (size < sizeMb) {
            hrSize = df.format(size / sizeKb) + " KB";

        } else if (size < sizeGb) {
            hrSize = df.format(size / sizeMb) + " MB";

        } else if (size < sizeTerra) {
            hrSize = df.format(size / sizeGb) + " GB";
        }

        return hrSize;
    }

    /**
     * Where a path's extension starts: its last '.' after the last '/', or the end when there is
     * none.
     */
    private static int extensionStart(String path) {
        return path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
    }

    /**
     * True if any listed file has the same base name, meaning the text between the last '/' and
     * the last '.' after it, or the end. The comparison is case-sensitive. For example,
     * "scan.png" makes "scan" exist but not "Scan".
     */
    public boolean isExist(String renameName) {
        boolean exist = false;
        for (int i = 0; i < constant.allonlyImages.size(); i++) {
            String absPath = constant.allonlyImages.get(i);
            int dot = extensionStart(absPath);
            String mPathName = absPath.substring(absPath.lastIndexOf("/") + 1, dot);
            // Only the listed name is trimmed here; the save handler passes a name it has already
            // trimmed.
            if (mPathName.trim().equals(renameName)) {
                exist = true;
                break;
            }
        }
        return exist;
    }


}
