/*
 * Lets the user pick images from the device's MediaStore in two steps on one grid. initData fills
 * buffer with folder entries and shows them through BucketAdapter; tapping a folder calls
 * showImageVIew, which rebuilds constant.allImages from that folder's files and swaps in
 * ImageAdapter. Taps on images and the select-all button flip the check flag on those shared
 * models, and the done button appears once any is checked. isBucketAdapter records which grid is
 * showing, so the menu button either closes the activity or returns to folders. Done finishes with
 * RESULT_OK only when a selection exists.
 */
package com.ralmebex.imageconverter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralmebex.imageconverter.Utilities.BucketEntry;
import com.ralmebex.imageconverter.Utilities.MediaChooser;
import com.ralmebex.imageconverter.model.ImageModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One onClick serves the menu, done and select-all buttons, told apart by comparing the view
 * reference.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout topLinear;
    ImageView menuBtn;

    TextView header;
    ImageView done;
    ImageView selectAll;

    GridView gridView;

    BucketAdapter bucketAdapter;
    ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor and setNavigationBarColor need API 21, so older devices keep default
        // bars; the gradient set as window background shows through the transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable background = getResources().getDrawable(R.drawable.gradient_theme);
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.activity_main);
        placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_background);


        // Views must be looked up before initData, which sets an adapter on gridView.
        defineIds();

        initData();
    }

    /**
     * Selections are kept in constant.allImages, not in this activity.
     */
    Constant constant = Constant.getInstance();

    private Cursor mCursor;
    /**
     * Folder entries for the first grid; whether rows from one folder collapse into a single entry
     * depends on BucketEntry's equality.
     */
    ArrayList<BucketEntry> buffer = new ArrayList<>();
    /**
     * Columns are read by index in initData: 0 is bucket id, 1 display name, 2 file path.
     */
    private final String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};
    Bitmap placeHolder;

    private void defineIds() {
        topLinear = findViewById(R.id.top_linear);
        menuBtn = findViewById(R.id.menu_btn);
        header = findViewById(R.id.header);
        done = findViewById(R.id.done);
        selectAll = findViewById(R.id.select_all);
        gridView = findViewById(R.id.gridView1);
        menuBtn.setOnClickListener(this);
        done.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        selectAll.setVisibility(View.GONE);
    }

    private void initData() {
        int maxSelections = 100;
        MediaChooser.setSelectionLimit(maxSelections);
        // Rows come newest first, so when contains() treats a later row as a duplicate, the
        // earlier, newer row's entry is the one kept.
        mCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        buffer.clear();
        buffer = new ArrayList<>();
        while (mCursor.moveToNext()) {
            try {
                BucketEntry entry = new BucketEntry(mCursor.getInt(0), mCursor.getString(1), mCursor.getString(2));
                File f = new File(mCursor.getString(2));
                // File.length() is 0 both for empty files and for paths that do not exist, so both
                // are skipped.
                if (f.length() > 0) {
                    if (!buffer.contains(entry)) {
                        buffer.add(entry);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A row error skips that row only.
            }
        }

        if (mCursor.getCount() > 0) {
            bucketAdapter = new BucketAdapter();
            gridView.setAdapter(bucketAdapter);
        } else {
            Toast.makeText(getApplicationContext(), "No Media file available", Toast.LENGTH_LONG)
                    .show();
        }
        mCursor.close();
    }

    /**
     * Finds the MediaStore row id whose DATA column equals the path, then asks for that id's mini
     * thumbnail; returns null when no row matches.
     */
    private Bitmap getThumbnail(String path) throws Exception {
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            return MediaStore.Images.Thumbnails.getThumbnail(
                    getContentResolver(), id,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Runs when a folder tile is tapped and switches the grid to that folder's images, newest
     * first.
     */
    public void showImageVIew(String bucketName) {

        try {
            String[] PROJECTION_IMAGE = new String[]{MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns._ID};

            mImageCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_IMAGE,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?", new String[]{bucketName},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            // With no matching rows, the previous list and adapter stay as they are.
            if (mImageCursor.getCount() > 0) {
                // Replaces the previous folder's list, which drops its selections, so the next
                // select-all checks.
                constant.allImages.clear();
                constant.allImages = new ArrayList<>();
                isSelectAll = false;
                for (int i = 0; i < mImageCursor.getCount(); i++) {
                    mImageCursor.moveToPosition(i);
                    String data = mImageCursor.getString(mImageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    File file = new File(data);
                    // Empty or missing files are skipped, so positions in constant.allImages need
                    // not match cursor positions.
                    if (file.length() > 0) {
                        ImageModel im = new ImageModel();
                        im.setImagePath(data);
                        im.setCheck(false);
                        // An empty info string means size and dimensions are not yet worked out;
                        // ImageAdapter fills it on first display.
                        im.setImageInfo("");
                        constant.allImages.add(im);
                    }
                }

                if (constant.allImages.size() > 0) {
                    // Marks the image grid as showing, so the next menu tap goes back to folders
                    // instead of closing.
                    isBucketAdapter = false;
                    adapter = new ImageAdapter();
                    gridView.setAdapter(adapter);
                    selectAll.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    gridView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "No Media file available", Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Media file available", Toast.LENGTH_LONG).show();
            }
            mImageCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the folder grid is shown.
     */
    private boolean isBucketAdapter = true;

    private Cursor mImageCursor;

    /**
     * Formats a byte count with two decimals in binary units: 1536 gives "1.50 KB" and 5242880
     * gives "5.00 MB". Sizes under 1 MiB, zero included, use KB; sizes of 1 TiB or more return "".
     */
    public static String getSize(long size) {
        String suffix = null;
        float kb;
        DecimalFormat df = new DecimalFormat("0.00");
        if ((float) size < 1024 * 1024) {
            kb = (float) size / 1024;
            suffix = df.format(kb) + " KB";
        } else {
            if ((float) size < 1024 * 1024 * 1024) {
                kb = (float) size / (1024 * 1024);
                suffix = df.format(kb) + " MB";
            } else {
                // The long literal keeps 1024 to the fourth power from overflowing int arithmetic.
                if ((float) size < 1024L * 1024 * 1024 * 1024) {
                    kb = (float) size / (1024 * 1024 * 1024);
                    suffix = df.format(kb) + " GB";
                }
            }
        }
        return suffix != null ? suffix : "";
    }

    @Override
    public void onClick(View v) {
        if (v == menuBtn) {
            // From the folder grid the activity closes; from the image grid the folder adapter
            // comes back and select-all hides.
            if (isBucketAdapter) {
                finish();
            } else {
                selectAll.setVisibility(View.GONE);
                gridView.setAdapter(bucketAdapter);
            }
            // Flipped after either branch, so it tracks the grid now showing.
            isBucketAdapter = !isBucketAdapter;
        } else if (v == done) {

            // The caller reads the picked images from constant.allImages after this result.
            if (isOneSelected()) {
                // No intent data is attached; the selections stay in constant.allImages.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Select atleast one image", Toast.LENGTH_LONG)
                        .show();

            }
        } else if (v == selectAll) {
            // Each tap alternates between checking and unchecking every image in the current
            // folder; showImageVIew resets it to false, so the first tap in a new folder checks
            // all.
            isSelectAll = !isSelectAll;
            if (isSelectAll) {
                for (int i = 0; i < constant.allImages.size(); i++) {
                    ImageModel im = constant.allImages.get(i);
                    im.setCheck(true);
                    constant.allImages.set(i, im);
                }
                done.setVisibility(View.VISIBLE);
            } else {

                for (int i = 0; i < constant.allImages.size(); i++) {
                    ImageModel im = constant.allImages.get(i);
                    im.setCheck(false);
                    constant.allImages.set(i, im);
                }
                done.setVisibility(View.GONE);
            }

            // adapter stays null until a folder has been opened.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Last select-all state, read by the next select-all tap.
     */
    boolean isSelectAll = false;

    /**
     * Media folder adapter
     */
    private class BucketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return buffer.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the entry; callers index buffer themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            // Inflates and looks up child views only for a new row view; recycled views reuse the
            // holder kept in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.image_list_item, parent, false);
                holder = new ImageHolder();
                holder.mainFrame = convertView.findViewById(R.id.main_frame);
                holder.image = convertView.findViewById(R.id.image);
                holder.imageCHeck = convertView.findViewById(R.id.image_check);
                holder.details = convertView.findViewById(R.id.details);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.details.setVisibility(View.VISIBLE);
                holder.details.setSingleLine(true);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            // The entry's path comes from one image row of that folder and serves as the folder
            // thumbnail.
            String fullPath = buffer.get(position).bucketUrl;
            Picasso.with(getApplicationContext()).load(new File(fullPath)).fit().centerInside()
                    .into(holder.image);
            holder.details.setText(buffer.get(position).bucketName);

            // The listener is reset on every bind so the captured position matches the row now
            // shown in this recycled view.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageVIew(buffer.get(position).bucketName);
                }
            });
            return convertView;
        }

        class ImageHolder {
            ImageView image;
            RelativeLayout imageCHeck;
            TextView details;
            FrameLayout mainFrame;
        }
    }

    /**
     * Media File Adapter
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the shared list directly, so changes made elsewhere show after
            // notifyDataSetChanged.
            return constant.allImages.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.image_list_item, parent, false);
                holder = new ImageHolder();
                holder.mainFrame = convertView.findViewById(R.id.main_frame);
                holder.image = convertView.findViewById(R.id.image);
                holder.imageCHeck = convertView.findViewById(R.id.image_check);
                holder.details = convertView.findViewById(R.id.details);

                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.mainFrame.setBackgroundColor(Color.parseColor("#ffffff"));

                holder.details.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            // The check overlay mirrors the model's flag on every bind, since recycled views keep
            // the last row's state.
            if (constant.allImages.get(position).isCheck()) {
                holder.imageCHeck.setVisibility(View.VISIBLE);
            } else {
                holder.imageCHeck.setVisibility(View.GONE);
            }
            Picasso.with(getApplicationContext()).load(new File(constant.allImages.get(position).getImagePath())).fit().centerInside().into(holder.image);
            // Size and dimensions are computed once per image and cached in its model; a
            // bounds-only decode reads width and height without loading pixels. A 2464153-byte
            // 4000 by 3000 photo yields "2.35 MB" and "4000 x 3000" on two lines.
            if (constant.allImages.get(position).getImageInfo().equals("")) {
                String path = constant.allImages.get(position).getImagePath();
                long size = new File(path).length();
                BitmapFactory.Options bmpFac = new BitmapFactory.Options();
                bmpFac.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(constant.allImages.get(position).getImagePath(), bmpFac);

                int mImageHeight = bmpFac.outHeight;
                int mImageWidth = bmpFac.outWidth;
                String widthHeight = mImageWidth + " x " + mImageHeight;
                String info = getSize(size) + "\n" + widthHeight;
                ImageModel imageM = constant.allImages.get(position);
                imageM.setImageInfo(info);
                constant.allImages.set(position, imageM);
            }
            // A tap flips this image's flag, then shows done only if at least one image is still
            // checked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageModel im = constant.allImages.get(position);
                    im.setCheck(!im.isCheck());
                    constant.allImages.set(position, im);
                    if (isOneSelected()) {
                        done.setVisibility(View.VISIBLE);
                    } else {
                        done.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ImageHolder {
            ImageView image;
            RelativeLayout imageCHeck;
            TextView details;
            FrameLayout mainFrame;
        }
    }

    /**
     * Stops at the first checked image; an empty list yields false.
     */
    private boolean isOneSelected() {
        boolean isClicked = false;
        for (int i = 0; i < constant.allImages.size(); i++) {
            ImageModel im = constant.allImages.get(i);
            if (im.isCheck()) {
                isClicked = true;
                break;
            }
        }
        return isClicked;
    }
}
