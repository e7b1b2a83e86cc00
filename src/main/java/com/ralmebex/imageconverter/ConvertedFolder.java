/*
 * Lists the non-empty subfolders of the app's directory on external storage as rows showing name,
 * modification time, entry count and a thumbnail from one contained file, and lets the user open,
 * rename or delete them. The background ScanFolders task fills allFolders, newest first, and
 * recreates the parallel isCLick array; the rename and delete paths call initData afterwards to
 * rescan. A long press starts selection mode, where isCLick by position and each FolderModel's
 * check flag are toggled together, and delete, select-all and back read or reset both. Bulk
 * deletion runs in deleteFIles off the main thread, then notifies the media scanner. Ads load only
 * when the launching intent asks and no purchase flag is stored.
 */
package com.ralmebex.imageconverter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ralmebex.imageconverter.model.DatabaseHelper;
import com.ralmebex.imageconverter.model.FolderModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ConvertedFolder extends AppCompatActivity implements View.OnClickListener{

    LinearLayout topLinear;
    ProgressDialog progressDialog;
    TextView header,noData,path;
    ImageAdapter imageAdapter;
    ImageView backBtn,delete,selectAll;
    ListView listView;
    /**
     * Copy of the "isPurchashed" preference, read in onCreate and refreshed in onResume; while
     * true, onCreate requests no ads.
     */
    boolean ispurchased;
    /**
     * One entry per listed folder. getName holds the absolute path, not the short name, so display
     * and rename code take the text after the last slash. Row positions index both this list and
     * isCLick.
     */
    ArrayList<FolderModel> allFolders = new ArrayList<FolderModel>();
    /**
     * Selection flags by row position, parallel to allFolders. Null until the first scan that
     * finds at least one folder, and recreated only by such a scan, so a scan that finds nothing
     * keeps the previous array.
     */
    boolean[] isCLick;
    Constant constant = Constant.getInstance();
    ProgressDialog pdialog;
    boolean isClickMultiple = false;
    /**
     * Paths removed by the last deleteFIles run, handed to the media scanner in its onPostExecute.
     */
    String[] scanFile;
    DatabaseHelper databaseHelper;
    /**
     * Position of the row last opened, used by onActivityResult to drop that folder from the list.
     */
    int openedIndex;
    SharedPreferences pref;
    Dialog renameDialog;
    /**
     * True while in selection mode: row taps toggle checks instead of opening a folder, and the
     * per-row rename and delete icons do nothing.
     */
    boolean isLongCLickActive = false;
    InterstitialAd interstitialAd;
    /**
     * Toggled by the select-all button so alternate presses check and clear every row; back resets
     * it to false.
     */
    boolean isSelectAll = false;
    /**
     * Taken from the launching intent's "showAds" extra, false when the extra is absent.
     */
    boolean showAds = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later both system bars are made transparent and the gradient is set as
        // the window background so it shows behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable background = getResources().getDrawable(R.drawable.gradient_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.converted_folder);

        databaseHelper = new DatabaseHelper(this);

        progressDialog = new ProgressDialog(this);
        // Must run after setContentView, because it looks up views inside that layout. No scan
        // starts here: onResume follows onCreate and triggers the first initData.
        defineIds();
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        ispurchased = pref.getBoolean("isPurchashed",false);
        // Ads need both the extra set and no stored purchase; a missing preference counts as not
        // purchased.
        showAds = getIntent().getBooleanExtra("showAds",false);
        if(showAds && !ispurchased) {
            showADS();
        }
    }

    /**
     * Initialises the ads SDK with the app id resource, requests an interstitial, and loads the
     * banner found at R.id.googleAdd. The listener shows the interstitial as soon as it finishes
     * loading, so it appears without any user action; its other callbacks are empty.
     */
    private void showADS() {
        MobileAds.initialize(this, getResources().getString(R.string.add_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.undefined_id));
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest2);
        AdView adView = findViewById(R.id.googleAdd);
        adView.loadAd(adRequest2);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
    }

    /**
     * mpath is the folder's absolute path. The dialog opens pre-filled with its last segment and
     * the cursor at the end, so the user edits the current name.
     */
    private void renameDialog(final String mpath) {
        renameDialog = new Dialog(this, R.style.Theme_Dialog);
        renameDialog.setContentView(R.layout.rename_dialog);
        renameDialog.setCancelable(true);
        renameDialog.setCanceledOnTouchOutside(true);
        final EditText create_directory = renameDialog.findViewById(R.id.create_directory);
        TextView cancel_btn = renameDialog.findViewById(R.id.cancel_btn);
        TextView save_btn = renameDialog.findViewById(R.id.save_btn);
        // The short name is everything after the last slash, for example "/x/y/Album" gives
        // "Album"; it is also the old name passed to the database on success.
        String name=mpath.substring(mpath.lastIndexOf("/")+1);
        create_directory.requestFocus();
        create_directory.setText(name);
        create_directory.setSelection(name.length());

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDialog.dismiss();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a whitespace-only entry count as empty, which shows a toast and
                // leaves the dialog open.
                String directory = create_directory.getText().toString().trim();
                if (!directory.equalsIgnoreCase("") && !TextUtils.isEmpty(directory)) {
                    // isExist only checks folders present in allFolders, comparing short names
                    // exactly and case-sensitively.
                    if (isExist(directory)) {
                        Toast.makeText(ConvertedFolder.this, "File name already exists", Toast.LENGTH_SHORT).show();
                    } else {
                        File from = new File(mpath);
                        // The target keeps the same parent directory, so only the last path
                        // segment changes.
                        File to = new File(from.getParent(), directory);
                        if (from.renameTo(to)) {
                            // The database is told the old and new short names only after the
                            // rename on disk has succeeded; a failed rename changes neither and
                            // asks the user to retry.
                            databaseHelper.updateFolderName(name, directory);
                            File[] files = to.listFiles();
                            if (files.length > 0) {
                                for (int i = 0; i < files.length; i++) {
                                    // Every entry of the renamed folder has a new path, so each
                                    // one is broadcast to the media scanner individually.
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    File f = new File(files[i].getAbsolutePath());
                                    Uri contentUri = Uri.fromFile(f);
                                    mediaScanIntent.setData(contentUri);
                                    sendBroadcast(mediaScanIntent);
                                }
                            }
                            renameDialog.dismiss();
                            // The rescan rebuilds allFolders and isCLick from disk so the row
                            // shows the new name and sort position.
                            initData();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(ConvertedFolder.this, "Please enter Folder Name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (renameDialog != null && !renameDialog.isShowing()) {
            renameDialog.show();
        }
    }

    /**
     * Counts rows whose FolderModel is checked and stops once the count passes one, so it returns
     * only 0, 1 or 2. For example, with checks on rows 0, 3 and 5 it returns 2 when it reaches row
     * 3. It reads the model flags, unlike getTotalSelected, which counts isCLick.
     */
    private int isClickMultiple() {
        int index = 0;
        for(int i =0; i<allFolders.size();i++){
            if(allFolders.get(i).isCheck()){
                index++;
                if(index>1){
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * Back, delete and select-all all use this activity as their listener; onClick tells them
     * apart by comparing view references.
     */
    private void defineIds() {
        topLinear = findViewById(R.id.top_linear);
        backBtn = findViewById(R.id.back_btn);
        header = findViewById(R.id.header);
        path = findViewById(R.id.path);
        listView = findViewById(R.id.gridView1);
        noData = findViewById(R.id.no_images);
        delete = findViewById(R.id.delete);
        selectAll = findViewById(R.id.select_all);

        backBtn.setOnClickListener(this);
        delete.setOnClickListener(this);
        selectAll.setOnClickListener(this);

    }

    /**
     * Each call starts a fresh ScanFolders; its results are applied in onPostExecute on the main
     * thread.
     */
    public void initData() {
        new ScanFolders().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When preferences are already loaded and no purchase is recorded, the flag is simply
        // re-read; otherwise the preference object is fetched again first. Either way the flag
        // reflects the stored value on every return to the screen.
        if(pref!=null && !ispurchased){
            ispurchased = pref.getBoolean("isPurchashed",false);
        }else{
            pref = PreferenceManager.getDefaultSharedPreferences(this);
            ispurchased = pref.getBoolean("isPurchashed",false);
        }
        // Rescanning on every resume picks up folders changed by other screens, including the one
        // opened from this list.
        initData();
    }

    /**
     * True if any isCLick flag is set; a row tap uses it to leave selection mode once the last
     * check is cleared.
     */
    public boolean check(){
        for(int i = 0; i<isCLick.length;i++){
            if(isCLick[i]){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the request code used when a folder row is opened. On RESULT_OK the opened
        // folder, remembered in openedIndex, is removed from the list without a rescan.
        if(requestCode == 105){
            if(resultCode == RESULT_OK) {
                // onResume runs after this callback and rescans, so this removal only covers the
                // time until that scan finishes.
                allFolders.remove(openedIndex);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }


    private class sorted implements Comparator<FolderModel> {
        public int compare(FolderModel f1, FolderModel f2) {
            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
    }

    /**
     * Scans the app directory on a worker thread and hands the result to the main thread.
     */
    private class ScanFolders extends AsyncTask<Void, Void, Void> {
        // The scan's result, put into allFolders on the main thread while the adapter is idle.
        ArrayList<FolderModel> folders = new ArrayList<FolderModel>();
        /**
         * The root is constant.DIRECTORY_NAME under the external storage root, resolved once when
         * the task object is created.
         */
        File   root = new File(Environment.getExternalStorageDirectory(),constant.DIRECTORY_NAME);

        @Override
        protected Void doInBackground(Void... voids) {
            // Only direct subfolders holding at least one entry become rows; files lying in the
            // root and empty subfolders are skipped. A missing or non-directory root leaves the
            // result empty.
            if (root.isDirectory()) {
                File[] list = root.listFiles();
                if (list.length > 0) {
                    for (int i = 0; i < list.length; i++) {
                        if(list[i].isDirectory()){
                            File[] list1 = list[i].listFiles();
                            if(list1.length>0) {
                                FolderModel item = new FolderModel();
                                item.setName(list[i].getAbsolutePath());
                                // The count is the number of entries directly inside, files and
                                // subfolders alike, shown later as "N items".
                                item.setItems(list1.length);
                                folders.add(item);
                            }
                        }
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            path.setText(root.getAbsolutePath());
            // Swapping the list contents here on the main thread keeps the adapter from ever
            // seeing a half-filled list.
            allFolders.clear();
            allFolders.addAll(folders);
            if (allFolders.size() > 0) {
                // Collections.sort is stable, so after the reverse, folders with equal timestamps
                // stay in reversed scan order.
                Collections.reverse(allFolders);
                // The fresh array starts all false and selection mode ends, because positions may
                // no longer refer to the same folders.
                isCLick = new boolean[allFolders.size()];
                for (int i = 0; i < isCLick.length; i++) {
                    isCLick[i] = false;
                }
                isLongCLickActive = false;
                Collections.sort(allFolders, new dateDescending());
                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                // The adapter is created once and later only notified, so the ListView keeps the
                // same adapter instance.
                if (imageAdapter == null) {
                    imageAdapter = new ImageAdapter();
                    listView.setAdapter(imageAdapter);
                } else {
                    imageAdapter.notifyDataSetChanged();
                }
            } else {
                // With no folders the list is hidden and the empty message shown; isCLick keeps
                // its previous array.
                isLongCLickActive = false;
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes depth first: every child is removed before its parent, and the first failure returns
     * false, leaving the remaining entries in place. For a plain file the loop is skipped and only
     * the file is deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            // list() gives names only, so each is joined to dir to form the child's path.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }

        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Builds rows from allFolders; getItem returns the position itself rather than the model.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ImageHolder holder;

            // Rows are inflated once and their child views cached in the tag, so recycled views
            // skip the lookups.
            if (convertView == null) {
                view = getLayoutInflater()
                        .inflate(R.layout.folder_list_item, parent, false);

                holder = new ImageHolder();
                holder.mainLinear = view.findViewById(R.id.main_linear);
                holder.image = view.findViewById(R.id.image);
                holder.imageName = view.findViewById(R.id.imageName);
                holder.imageCHeck = view.findViewById(R.id.image_check);
                holder.imageDateItem = view.findViewById(R.id.imageDate);
                holder.imageRename = view.findViewById(R.id.imageRename);
                holder.imageDelete = view.findViewById(R.id.imageDelete);

                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.imageCHeck.setVisibility(View.GONE);

                view.setTag(holder);
            } else {
                holder = (ImageHolder) view.getTag();
            }

            // The visible name is the last path segment of the stored absolute path.
            String name = allFolders.get(position).getName().substring(allFolders.get(position).getName().lastIndexOf("/")+1);
            holder.imageName.setText(name);

            File mFile = new File(allFolders.get(position).getName());
            try {
                // Date.toString produces the "EEE MMM dd HH:mm:ss z yyyy" form, which is parsed
                // back and rewritten as year, abbreviated month and day followed by hours and
                // minutes. If this fails, the row keeps whatever date text it last showed.
                SimpleDateFormat dateformat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);

                Date date1 = dateformat.parse(new Date(mFile.lastModified()).toString());
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MMM-dd   HH:mm", Locale.US);
                String modifiedDate = formater.format(date1);
                // For example, 3 entries give "3 items", appended after five spaces.
                String item = allFolders.get(position).getItems()+" items";
                holder.imageDateItem.setText(modifiedDate +"     "+ item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            File image = null;
            String albumName = "";
            // The thumbnail source is the first element of listFiles, and File.listFiles
            // guarantees no particular order.
            if (mFile.isDirectory()) {
                File[] list = mFile.listFiles();
                image = list[0];
                albumName = image.getAbsolutePath();
            }

            // The first file of the folder is used as its thumbnail
            String extension = albumName.substring(albumName.lastIndexOf(".")+1);
            // The extension is the text after the last dot: "pdf" shows a fixed icon, "tiff" or
            // "tif" load through Glide with the error image as placeholder, and anything else
            // loads through Picasso, fitted and center-cropped. A path without a dot compares
            // whole and falls to the Picasso branch.
            if (extension.equalsIgnoreCase("pdf")) {
                Picasso.with(getApplicationContext()).load(R.drawable.pdf_icon_n).fit().centerInside().into(holder.image);
            } else if (extension.equalsIgnoreCase("tiff") || extension.equalsIgnoreCase("tif")) {
                holder.image.setImageDrawable(getResources().getDrawable(R.drawable.image_error));
                Glide.with(ConvertedFolder.this).load(new File(albumName)).placeholder(R.drawable.image_error).centerCrop().into(holder.image);
            } else {
                Picasso.with(getApplicationContext()).load(new File(albumName)).placeholder(R.drawable.image_error).fit().centerCrop().into(holder.image);
            }

            // Check overlays and the header are reset on every bind, so a recycled row never shows
            // a stale check.
            if (!isLongCLickActive) {
                holder.imageCHeck.setVisibility(View.GONE);
                header.setText(getResources().getString(R.string.mConvertedFolders));
            } else {
                if (allFolders.get(position).isCheck()) {
                    holder.imageCHeck.setVisibility(View.VISIBLE);
                } else {
                    holder.imageCHeck.setVisibility(View.GONE);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap flips both flags for this row and leaves the mode
                    // once none remain set; otherwise it remembers the position and opens
                    // ConvertedSubFolder with the path under "Name" and request code 105, which
                    // onActivityResult matches.
                    if (isLongCLickActive) {
                        isCLick[position] = !isCLick[position];
                        FolderModel model = allFolders.get(position);
                        model.setCheck(!model.isCheck());
                        allFolders.set(position, model);
                        imageAdapter.notifyDataSetChanged();
                        if (!check()) {
                            isLongCLickActive = false;
                        }
                    } else {
                        openedIndex = position;
                        Intent intent = new Intent(getApplicationContext(),ConvertedSubFolder.class);
                        intent.putExtra("Name",allFolders.get(position).getName());
                        startActivityForResult(intent,105);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press enters selection mode and shows the delete and select-all
                    // buttons. It toggles rather than sets, so long-pressing a checked row
                    // unchecks it while the mode stays on.
                    isLongCLickActive = true;
                    delete.setVisibility(View.VISIBLE);
                    selectAll.setVisibility(View.VISIBLE);
                    isCLick[position] = !isCLick[position];
                    header.setText(getResources().getString(R.string.mselectFolders));
                    FolderModel model = allFolders.get(position);
                    model.setCheck(!model.isCheck());
                    allFolders.set(position, model);
                    imageAdapter.notifyDataSetChanged();
                    // Consumed, so the tap that ends the press does not toggle the row back.
                    return true;
                }
            });

            holder.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Per-row delete and rename are ignored during selection mode so they cannot
                    // act on a row while checks are being edited.
                    if(!isLongCLickActive) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                ConvertedFolder.this);

                        alertDialogBuilder.setTitle("Delete Folder");
                        alertDialogBuilder
                                .setMessage("Are you sure want to delete " + allFolders.get(position).getName().substring(allFolders.get(position).getName().lastIndexOf("/") + 1) + " ?")

                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        dialog.dismiss();
                                        // This delete runs synchronously on the main thread for
                                        // the position captured when the row was bound, then
                                        // rescans to rebuild the list.
                                        deleteDir(new File(allFolders.get(position).getName()));
                                        initData();

                                    }

                                });
                        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.create().show();
                    }
                }
            });

            holder.imageRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isLongCLickActive) {
                        renameDialog(allFolders.get(position).getName());
                    }
                }
            });
            return view;
        }

        /**
         * Cached child views of one row, stored in the row's tag.
         */
        class ImageHolder {
            FrameLayout mainLinear;
            ImageView image;
            TextView imageName;
            RelativeLayout imageCHeck;
            TextView imageDateItem;
            ImageView imageRename,imageDelete;
        }


    }

    // Orders folders by last modification time, newest first
    private class dateDescending implements Comparator<FolderModel> {
        /**
         * Date.toString drops milliseconds, so round-tripping truncates to whole seconds and
         * folders changed within one second compare equal. For stamps of 2000 and 5000 ms,
         * compare(older, newer) is Long.compare(5000, 2000) = 1, placing the newer first. On a
         * parse error it falls back to reverse alphabetical order of the lower-cased paths.
         */
        public int compare(FolderModel s1, FolderModel s2) {
            Date date1 = new Date(new File(s1.getName()).lastModified());
            Date date2 = new Date(new File(s2.getName()).lastModified());
            try {
                SimpleDateFormat dateCompare = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                long millis2 = dateCompare.parse(date2.toString()).getTime();
                long millis1 = dateCompare.parse(date1.toString()).getTime();
                return Long.compare(millis2, millis1);
            } catch (Exception e) {
                e.printStackTrace();
                return s2.getName().toLowerCase()
                        .compareTo(s1.getName().toLowerCase());
            }
        }
    }

    /**
     * Returns the first set flag's index, or 0 when none is set, so a caller without a selection
     * gets row 0.
     */
    private int getSelectedIndex() {
        for(int i =0;i<isCLick.length;i++){
            if(isCLick[i]){
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        if(view == backBtn){
            finish();
        }else if(view == delete){
            openDeleteDialog();
        }else if(view == selectAll){
            // The first press checks every row and enters selection mode; the next clears every
            // row and leaves it. Both loops index isCLick by the list size, relying on the two
            // lengths matching.
            isSelectAll = !isSelectAll;
            if(isSelectAll){
                isLongCLickActive = true;
                header.setText(getResources().getString(R.string.mselectFolders));
                for(int i =0;i<allFolders.size();i++){
                    isCLick[i] = true;
                    FolderModel model = allFolders.get(i);
                    model.setCheck(true);
                    allFolders.set(i,model);
                }
            }else{
                isLongCLickActive = false;
                header.setText(getResources().getString(R.string.mConvertedFolders));
                for(int i =0;i<allFolders.size();i++){
                    isCLick[i] = false;
                    FolderModel model = allFolders.get(i);
                    model.setCheck(false);
                    allFolders.set(i,model);
                }
                isLongCLickActive = false;
            }
            // The adapter is null until a scan has found at least one folder.
            if(imageAdapter!=null) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    }


    private class deleteFIles extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(ConvertedFolder.this);
            try {
                pdialog.show();
            }catch (WindowManager.BadTokenException e){

            }
            pdialog.setCancelable(false);
            pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pdialog.setContentView(R.layout.progressdialog);
        }

        @Override
        public String doInBackground(String... sUrl) {
            try {
                // Picks the folders to delete with the same three-way test as openDeleteDialog:
                // all rows when every flag is set or no model is checked, each checked model when
                // two or more are, otherwise the single row from getSelectedIndex. For flags
                // [F,T,F,F], isAllSelected is false and isClickMultiple is 1, so only row 1 goes.
                if(isAllSelected() || isClickMultiple()==0){
                    scanFile = new String[allFolders.size()];
                    for(int i =0;i<allFolders.size();i++) {
                        scanFile[i] = allFolders.get(i).getName();
                        deleteDir(new File(allFolders.get(i).getName()));

                    }
                }else{
                    if(isClickMultiple()>1) {
                        // Sized by the isCLick count and filled in list order from the model
                        // flags; both are toggled together, so the counts agree.
                        scanFile = new String[getTotalSelected()];
                        int scanned = 0;
                        for (int a = 0; a < allFolders.size(); a++) {
                            if(allFolders.get(a).isCheck()){
                                scanFile[scanned++] = allFolders.get(a).getName();
                                deleteDir(new File(allFolders.get(a).getName()));
                            }
                        }
                    }else{
                        scanFile = new String[1];
                        scanFile[0] = allFolders.get(getSelectedIndex()).getName();
                        deleteDir(new File(allFolders.get(getSelectedIndex()).getName()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if(pdialog!=null && pdialog.isShowing()){
                pdialog.dismiss();
            }
            try {
                // On KitKat and later a scan-file broadcast without data is sent; earlier versions
                // get a media-mounted broadcast for the storage root. The removed paths are then
                // passed to MediaScannerConnection so the media store can drop them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Do stuff for 4.4 and later
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    sendBroadcast(intent);
                } else {
                    // Do stuff for less than 4.4
                    File file = Environment.getExternalStorageDirectory();
                    String path = String.valueOf(file);
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + path)));
                }
                MediaScannerConnection.scanFile(ConvertedFolder.this, scanFile, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                //scanning finished
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();

            }
            // The rescan recreates isCLick when any folder remains, which also clears the
            // selection.
            initData();
        }
    }

    /**
     * Counts every set flag without stopping early; deleteFIles uses it to size scanFile.
     */
    public int getTotalSelected(){
        int index = 0;
        for(int i=0;i<isCLick.length;i++){
            if(isCLick[i]){
                index++;
            }
        }
        return index;
    }

    /**
     * Returns false at the first unset flag; an empty array gives true.
     */
    public boolean isAllSelected(){
        for(int i=0;i<isCLick.length;i++){
            if(!isCLick[i]){
                return false;
            }
        }
        return true;
    }

    /**
     * Compares each folder's trimmed short name exactly and case-sensitively, so "album" is not
     * treated as a duplicate of "Album".
     */
    public boolean isExist(String directory) {
        for(int i =0;i<allFolders.size();i++){
            if(allFolders.get(i).getName().substring(allFolders.get(i).getName().lastIndexOf("/")+1).trim().equals(directory)){
                return true;
            }
        }
        return false;
    }

    /**
     * The message follows the same three-way test deleteFIles applies, so the dialog names what
     * will be removed. The dialog cannot be cancelled, so the user must pick YES, which starts the
     * task, or NO, which only dismisses.
     */
    public void openDeleteDialog() {
        String message = "Are you sure you want to delete "+"?";
        if(isAllSelected() || isClickMultiple()==0){
            message = "Are you sure you want to delete all folders?";
        }else{
            if(isClickMultiple()>1) {
                message = "Are you sure you want to delete selected folders?";
            }else{
                message = "Are you sure you want to delete "+allFolders.get(getSelectedIndex()).getName().substring(allFolders.get(getSelectedIndex()).getName().lastIndexOf("/")+1)+"?";
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                ConvertedFolder.this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setMessage(message)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ConvertedFolder.deleteFIles().execute();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // While selecting, back clears the selection, flags and rows' checks both, instead of
        // closing the screen.
        if(isLongCLickActive){
            for(int i =0;i<isCLick.length;i++){
                isCLick[i] = false;
            }
            for (FolderModel model : allFolders) {
                model.setCheck(false);
            }
            isLongCLickActive = false;
            isSelectAll = false;
            imageAdapter.notifyDataSetChanged();
        }else{
            super.onBackPressed();
        }
    }
}
