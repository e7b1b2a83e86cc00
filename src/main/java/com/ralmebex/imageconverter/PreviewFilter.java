/*
 * Loads the image whose path arrives in the launching intent, shows it in a PhotoEditor view, and
 * lets the user apply either a preset filter chosen from a horizontal list or a brightness offset
 * set with a seek bar. Decoding is deferred one second behind a progress dialog and chooses the
 * TIFF decoder or the platform decoder by file extension. Saving asks for the editor's composited
 * bitmap, writes it under a RECENT folder with a timestamp name, and returns the new path and the
 * original position to the caller. A missing storage permission pauses the save until the
 * permission callback retries it.
 */
package com.ralmebex.imageconverter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.OnSaveBitmap;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.beyka.tiffbitmapfactory.CompressionScheme;
import org.beyka.tiffbitmapfactory.Orientation;
import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.beyka.tiffbitmapfactory.TiffSaver;

public class PreviewFilter extends AppCompatActivity implements OnPhotoEditorListener, View.OnClickListener, FilterListener {
    ImageView menu_btn;
    PhotoEditorView mPhotoEditorView;
    PhotoEditor mPhotoEditor;
    RecyclerView mRecyclerView;
    /**
     * mPath and extension come from the intent; filterNewPath is set by saveImage before the
     * asynchronous save and read again in its callback.
     */
    String mPath, extension, filterNewPath;
    int mPosition, mWidth, mHeight, bmpWidth, bmpHeight;
    /**
     * Snapshot that brightness changes are computed from; it is not replaced by the adjusted
     * result, so successive seek-bar releases do not compound.
     */
    Bitmap brightnessBitmap;
    ProgressDialog pdialog;
    private FilterViewAdapter mFilterViewAdapter;
    /**
     * filterenable and brightnessenable track which bottom tool is active; the activity starts in
     * filter mode.
     */
    boolean filterenable = true, brightnessenable = false, ispurchased;
    SeekBar brightnessBar;
    RelativeLayout filterLayout, brightnessLayout, relativeLayout;
    SharedPreferences pref;
    ImageView imgFilter, imgBrightness, imgDone, imgCancel;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status and navigation bar colour setters exist only from Lollipop on, so older devices
        // keep the default window decor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            Drawable d = getResources().getDrawable(R.drawable.gradient_theme);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            w.setBackgroundDrawable(d);
        }

        setContentView(R.layout.activity_preview_filter);
        mPath = getIntent().getStringExtra("path");
        mPosition = getIntent().getIntExtra("position", 0);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        ispurchased = pref.getBoolean("isPurchashed", false);

        pdialog = new ProgressDialog(PreviewFilter.this);
        // Text after the last dot, so "/x/photo.TIF" gives "TIF"; a path with no dot yields
        // lastIndexOf -1, +1 = 0, and therefore the whole path.
        extension = mPath.substring(mPath.lastIndexOf(".") + 1);

        // show() can throw BadTokenException when the window is not ready; it is swallowed so that
        // setup continues without the dialog.
        try {
            pdialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Not cancelable, so the dialog only goes away when the delayed load dismisses it.
        pdialog.setCancelable(false);
        pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pdialog.setContentView(R.layout.progressdialog);

        menu_btn = findViewById(R.id.menu_btn);
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        filterLayout = findViewById(R.id.filterLayout);
        imgFilter = findViewById(R.id.imgFilter);
        imgBrightness = findViewById(R.id.imgBrightness);
        imgDone = findViewById(R.id.imgDone);
        imgCancel = findViewById(R.id.imgCancel);
        brightnessBar = findViewById(R.id.brightnessBar);
        relativeLayout = findViewById(R.id.relLayout);
        mRecyclerView = findViewById(R.id.rvFilterView);


        brightnessBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white_color), PorterDuff.Mode.SRC_IN);
        brightnessBar.setThumb(getResources().getDrawable(R.drawable.wheel));


        // The Handler is created on the main thread, so decoding still runs there, one second
        // after onCreate, once the layout and dialog have had a chance to appear.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap mBitmap;

                final BitmapFactory.Options options = new BitmapFactory.Options();
                String format = mPath.substring(mPath.lastIndexOf(".") + 1);

                // TIFF path: bounds-only passes read the header, inDirectoryNumber 0 selects the
                // first page, and the final pass decodes full pixels at sample size 1.
                if (format.equalsIgnoreCase("tiff") || format.equalsIgnoreCase("tif")) {
                    final TiffBitmapFactory.Options options1 = new TiffBitmapFactory.Options();
                    options1.inJustDecodeBounds = true;
                    TiffBitmapFactory.decodePath(mPath, options1);
                    options1.inDirectoryNumber = 0;
                    TiffBitmapFactory.decodePath(mPath, options1);
                    options1.inSampleSize = 1;
                    options1.inJustDecodeBounds = false;

                    try {
                        mBitmap = TiffBitmapFactory.decodePath(mPath, options1);
                    } catch (OutOfMemoryError e) {
                        options1.inSampleSize = 2;
                        mBitmap = TiffBitmapFactory.decodePath(mPath, options1);
                    }
                } else {
                    try {
                        // The default options decode at full resolution; the OutOfMemoryError
                        // fallback below mirrors the TIFF one.
                        mBitmap = BitmapFactory.decodeFile(mPath, options);
                    } catch (OutOfMemoryError e) {
                        final BitmapFactory.Options options1 = new BitmapFactory.Options();
                        options1.inSampleSize = 2;
                        mBitmap = BitmapFactory.decodeFile(mPath, options1);
                    }
                }


                // Nothing decodable to edit: the editor closes as a failed save does.
                if (mBitmap == null) {
                    if (pdialog != null)
                        pdialog.dismiss();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }

                // Normal path: the decoded bitmap has a positive size.
                if (mBitmap.getHeight() > 0 && mBitmap.getWidth() > 0) {
                    bmpHeight = mBitmap.getHeight();
                    bmpWidth = mBitmap.getWidth();


                    // The source image is set before the PhotoEditor is built around the view, and
                    // the editor starts with no filter.
                    mPhotoEditorView.getSource().setImageBitmap(mBitmap);
                    mPhotoEditorView.setFilterTouchesWhenObscured(true);
                    mPhotoEditor = new PhotoEditor.Builder(PreviewFilter.this, mPhotoEditorView)
                            .setPinchTextScalable(true)
                            .build();
                    mPhotoEditor.setOnPhotoEditorListener(PreviewFilter.this);
                    mPhotoEditor.setFilterEffect(PhotoFilter.NONE);

                    if (pdialog != null)
                        pdialog.dismiss();
                    // Fixed 60x80 thumbnail, not aspect-preserving, passed to FilterViewAdapter
                    // together with this activity as the FilterListener that receives selections.
                    Bitmap thumbnail = Bitmap.createScaledBitmap(mBitmap, 60, 80, true);
                    mFilterViewAdapter = new FilterViewAdapter(PreviewFilter.this, mPath, PreviewFilter.this, thumbnail);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(PreviewFilter.this, LinearLayoutManager.HORIZONTAL, false);
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(mFilterViewAdapter);


                } else {
                    // decode again when the first attempt produced an empty bitmap
                    if (format.equalsIgnoreCase("tiff") || format.equalsIgnoreCase("tif")) {
                        final TiffBitmapFactory.Options options1 = new TiffBitmapFactory.Options();
                        options1.inJustDecodeBounds = true;
                        TiffBitmapFactory.decodePath(mPath, options1);
                        options1.inDirectoryNumber = 0;
                        TiffBitmapFactory.decodePath(mPath, options1);
                        options1.inSampleSize = 1;
                        options1.inJustDecodeBounds = false;

                        try {
                            mBitmap = TiffBitmapFactory.decodePath(mPath, options1);
                        } catch (OutOfMemoryError e) {
                            options1.inSampleSize = 2;
                            mBitmap = TiffBitmapFactory.decodePath(mPath, options1);
                        }
                    } else {
                        try {
                            mBitmap = BitmapFactory.decodeFile(mPath, options);
                        } catch (OutOfMemoryError e) {
                            final BitmapFactory.Options options1 = new BitmapFactory.Options();
                            options1.inSampleSize = 2;
                            mBitmap = BitmapFactory.decodeFile(mPath, options1);
                        }
                    }


                    // This branch repeats the display and adapter setup of the branch above using
                    // the re-decoded bitmap.
                    bmpHeight = mBitmap.getHeight();
                    bmpWidth = mBitmap.getWidth();


                    mPhotoEditorView.getSource().setImageBitmap(mBitmap);
                    mPhotoEditorView.setFilterTouchesWhenObscured(true);
                    mPhotoEditor = new PhotoEditor.Builder(PreviewFilter.this, mPhotoEditorView)
                            .setPinchTextScalable(true)
                            .build();
                    mPhotoEditor.setOnPhotoEditorListener(PreviewFilter.this);
                    mPhotoEditor.setFilterEffect(PhotoFilter.NONE);

                    if (pdialog != null)
                        pdialog.dismiss();
                    Bitmap thumbnail = Bitmap.createScaledBitmap(mBitmap, 60, 80, true);
                    mFilterViewAdapter = new FilterViewAdapter(PreviewFilter.this, mPath, PreviewFilter.this, thumbnail);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(PreviewFilter.this, LinearLayoutManager.HORIZONTAL, false);
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(mFilterViewAdapter);
                }

            }
        }, 1000);


        // The seek bar only records a value while dragging; the costly pixel pass runs once, when
        // the touch is released.
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int brightness;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse mapping from progress to offset: 100 gives 0, 50 gives 50*255/100 = 127,
                // 0 gives 255; for progress in 0..100 the offset is never negative.
                brightness = ((100 - progress) * 255) / 100;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With no usable snapshot, the current image is captured as the base and nothing
                // is applied on this release; otherwise the snapshot is brightened and shown. The
                // snapshot is normally already taken when brightness mode is entered.
                if (brightnessBitmap == null || (brightnessBitmap != null && brightnessBitmap.getHeight() <= 0))
                    brightnessBitmap = ((BitmapDrawable) mPhotoEditorView.getSource().getDrawable()).getBitmap();
                else {
                    PreviewFilter.this.mPhotoEditorView.getSource().setImageBitmap(doBrightness(brightnessBitmap, brightness));
                }
            }
        });

        // One onClick handles all five buttons by comparing identities.
        imgDone.setOnClickListener(this);
        imgFilter.setOnClickListener(this);
        imgBrightness.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        menu_btn.setOnClickListener(this);


    }




    /**
     * The editor listener callbacks are required by OnPhotoEditorListener and left empty here.
     */
    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {

    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onClick(View view) {


        // Both cancel and the menu button go through the save prompt rather than closing directly.
        if (view == imgCancel) {
            showSaveDialog();
        } else if (view == imgFilter) {
            // Icons and visibility change only when switching modes; the flags are set either way,
            // so repeated taps on the same tool are harmless.
            if (!filterenable) {
                imgFilter.setImageResource(R.drawable.filter_selected);
                imgBrightness.setImageResource(R.drawable.blacknwhite_not_selected);
                brightnessBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setAlpha(1.0f);
            }
            filterenable = true;
            brightnessenable = false;
        } else if (view == imgBrightness) {
            if (!brightnessenable) {
                // The displayed bitmap, including any filter already shown, becomes the brightness
                // base each time brightness mode is entered from filter mode. The cast relies on
                // the source holding a BitmapDrawable, which setImageBitmap provides.
                brightnessBitmap = ((BitmapDrawable) mPhotoEditorView.getSource().getDrawable()).getBitmap();
                imgBrightness.setImageResource(R.drawable.blacknwhite_selected);
                imgFilter.setImageResource(R.drawable.filter_not_selected);
                mRecyclerView.setVisibility(View.GONE);
                brightnessBar.setVisibility(View.VISIBLE);
            }
            filterenable = false;
            brightnessenable = true;
        } else if (view == imgDone) {
            saveImage();
        } else if (view == menu_btn) {
            showSaveDialog();
        }

    }

    /**
     * Three choices: Save runs saveImage, Cancel only closes the prompt, and Discard finishes
     * without setResult, so the caller sees the default RESULT_CANCELED.
     */
    private void showSaveDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(PreviewFilter.this);
        builder.setMessage("Are you want to exit without saving image ?");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveImage();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void saveImage() {

        // If the permission is missing, requestPermission fires the request and returns false, so
        // nothing below runs on this call.
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // A RECENT directory under the external storage root is created on first use.
            File file = new File(Environment.getExternalStorageDirectory(), "/RECENT");
            if (!file.exists()) {
                file.mkdirs();
            }
            // Name is the current millisecond time plus the lowercased original extension, e.g. an
            // input "a.TIF" saves as RECENT/<millis>.tif.
            filterNewPath = file + "/" + System.currentTimeMillis() + "." + extension.toLowerCase();


            final SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(true)
                    .setTransparencyEnabled(true)
                    .build();

            // Asynchronous: exactly one of onBitmapReady or onFailure ends the activity with a
            // result.
            mPhotoEditor.saveAsBitmap(saveSettings, new OnSaveBitmap() {
                @Override
                public void onBitmapReady(Bitmap saveBitmap) {
                    try {
                        // The copy has the same width and height; it is this copy that the PNG
                        // branch recycles after writing.
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(saveBitmap, saveBitmap.getWidth(), saveBitmap.getHeight(), true);
                        File file = new File(filterNewPath);
                        // The writer is chosen by the original extension, so TIFF input stays
                        // TIFF, while every other extension receives PNG-encoded data under its
                        // own name.
                        if (extension.equalsIgnoreCase("tiff") || extension.equalsIgnoreCase("tif")) {
                            TiffSaver.SaveOptions options = new TiffSaver.SaveOptions();
                            options.compressionScheme = CompressionScheme.LZW;
                            options.orientation = Orientation.LEFT_TOP;
                            options.author = "beyka";
                            options.copyright = "Some copyright";

                            TiffSaver.saveBitmap(file, resizedBitmap, options);
                        } else {
                            // try-with-resources closes the stream even when compress or flush
                            // throws; PNG is lossless, so the quality argument of 100 has no
                            // effect.
                            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                outputStream.flush();
                                resizedBitmap.recycle();
                            }
                        }


                        // The launching intent is reused as the result: "path" is overwritten with
                        // the new file and "position" echoes the value received, so the caller can
                        // update the matching item.
                        Intent intent = getIntent();
                        intent.putExtra("path", filterNewPath);
                        intent.putExtra("position", mPosition);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
        // Without the permission the editor stays open; a grant answered to the request saves.

    }


    /**
     * Returns the current grant state; when it is not granted, it also starts the asynchronous
     * system request with code 888 and returns false.
     */
    public boolean requestPermission(String permission) {
        boolean isGranted = ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    888);
        }
        return isGranted;
    }


    /**
     * The request code is not checked, so any grant whose first result is GRANTED retries
     * saveImage; a denial leaves the editor open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImage();
        }
    }

    /**
     * Called by FilterViewAdapter; the filter replaces any earlier filter on the editor rather
     * than stacking.
     */
    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {
        mPhotoEditor.setFilterEffect(photoFilter);
    }

    private List<Pair<String, PhotoFilter>> mPairList = new ArrayList<>();


    /**
     * Returns a new bitmap of the same size and config in which value is added to each of R, G and
     * B and the result is clamped to 0..255; alpha is kept. E.g. pixel (200,100,30) with value 127
     * becomes (255,227,157).
     */
    public static Bitmap doBrightness(Bitmap src, int value) {
        // image size
        int width = src.getWidth();
        int height = src.getHeight();
        // create output bitmap
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        // color information
        int A, R, G, B;
        int pixel;

        // scan through all rows.
        for (int x = 0; x < width; ++x) {
            // scan through all columns
            for (int y = 0; y < height; ++y) {

                // get pixel color
                pixel = src.getPixel(x, y);
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);

                // increase/decrease each channel
                R += value;
                // Clamping keeps Color.argb inside 0..255; with a non-negative value only the
                // upper bound is reached, while negative values would hit 0.
                if (R > 255) {
                    R = 255;
                } else if (R < 0) {
                    R = 0;
                }

                G += value;
                if (G > 255) {
                    G = 255;
                } else if (G < 0) {
                    G = 0;
                }

                B += value;
                if (B > 255) {
                    B = 255;
                } else if (B < 0) {
                    B = 0;
                }

                // apply new pixel color to output bitmap
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }

        // The source bitmap is left unchanged and only read.
        return bmOut;
    }


}
