/*
 * Shows a swipeable pager over image file paths and a start index taken from the launching intent,
 * and below it the current file's name, folder, size, extension and modification time. The page
 * listener refreshes those texts and records currentposition, which the share action reads, while
 * the delete action reads the pager's current item. Deleting removes the path from the shared
 * imagePaths list, rebuilds the adapter over that same list and finishes the screen once the list
 * is empty. The static getSize formats byte counts for the size text.
 */
package com.ralmebex.imageconverter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PreviewImage extends AppCompatActivity implements View.OnClickListener {

    ViewPager mViewPager;
    GalleryAdapter adapter;
    ArrayList<String> imagePaths;
    int mPosition;
    Constant constant;
    ImageView btnBack;
    ImageView imgDelete,imgShare;
    TextView txtImageName, txtImageDate, txtImageSize, txtImagePath, txtImageType;
    /**
     * Index of the image that share sends; it starts at the launch index so sharing works before
     * any swipe.
     */
    int currentposition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.gradient_theme);
            // The bar colours set below only take effect with this flag, and transparent bars let
            // the gradient window background show behind them.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.activity_preview_image);
        imagePaths = getIntent().getStringArrayListExtra("galleryImage");
        mPosition = getIntent().getIntExtra("item", 0);
        currentposition = mPosition;
        mViewPager = findViewById(R.id.mViewPager);

        txtImagePath = findViewById(R.id.txtImagePath);
        txtImageName = findViewById(R.id.txtImageName);
        txtImageSize = findViewById(R.id.txtImageSize);
        txtImageType = findViewById(R.id.txtImageType);
        txtImageDate = findViewById(R.id.txtImageDate);
        btnBack=findViewById(R.id.btnBack);
        imgDelete=findViewById(R.id.imgDelete);
        imgShare=findViewById(R.id.imgShare);
        imgDelete.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        adapter = new GalleryAdapter(this, imagePaths);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly while dragging, and position is the leftmost page on screen,
                // so mid-swipe the texts and currentposition follow that page rather than the one
                // that finally settles.
                currentposition = position;
                // For "/x/Pics/a.jpg" this gives name "a.jpg", type "jpg" and folder "/x/Pics"; a
                // path without '.' yields the whole path as type, and every path must contain '/'
                // or substring(0, -1) below throws.
                String filename = imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf("/") + 1);
                String filetype = imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf(".") + 1);
                String filepath = imagePaths.get(position).substring(0, imagePaths.get(position).lastIndexOf("/"));
                txtImageName.setText(filename);
                txtImagePath.setText(filepath);
                File file = new File(imagePaths.get(position));
                long filesize = file.length();
                txtImageSize.setText(getSize(filesize));
                txtImageType.setText(filetype);

                try {
                    // Prints the modification time with Date.toString and parses that text back
                    // with the matching pattern; if parsing throws, the exception is only logged
                    // and the date text keeps the previous page's value.
                    Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US).parse(new Date(file.lastModified()).toString());
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy     HH:mm", Locale.US);
                    String outputDateStr = outputFormat.format(date);
                    txtImageDate.setText(outputDateStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Divides by powers of 1024 as a float and keeps two decimals in the default locale's format:
     * 512 gives "0.50 KB", 1536 gives "1.50 KB", 5242880 gives "5.00 MB". Anything under 1 MB,
     * zero included, is shown in KB, and 1 TB or more returns an empty string.
     */
    public static String getSize(long value) {
        final DecimalFormat dec = new DecimalFormat("0.00");
        final float kb = 1024;
        final float mb = (kb * 1024);
        final float gb = (mb * 1024);
        final float tb = (gb * 1024);
        if (value < mb)
            return dec.format(value / kb ) + " " + "KB";
        else if (value < gb)
            return dec.format(value / mb) + " " + "MB";
        else if (value < tb)
            return dec.format(value / gb ) + " " + "GB";
        else
            return "";
    }

    @Override
    public void onClick(View view) {
        if (view==btnBack){
            super.onBackPressed();
        }else if (view==imgDelete){
            // Uses the pager's own current item, which can differ from currentposition while a
            // swipe is in progress.
            openDeleteDialog(mViewPager.getCurrentItem());
        }else if (view==imgShare){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // The authority string must match the FileProvider the app declares or getUriForFile
            // throws; the content URI lets the receiving app read the file.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    this,
                    "com.ralmebex.imageconverter.provider",(new File(imagePaths.get(currentposition)))));

            startActivity(Intent.createChooser(shareIntent, "Share Image by..."));


        }
    }
    private void openDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Image");
        builder.setMessage("Are you sure want to delete Image ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                File file=new File(imagePaths.get(position));
                if (file.exists()){
                    // The path leaves the list whether or not the file existed or was deleted,
                    // which keeps the pager in step with the list.
                    file.delete();
                }
                imagePaths.remove(position);
                // Removing the last entry steps back one: with three images, deleting index 2
                // shows index 1, deleting index 0 shows the former index 1 at index 0, and
                // deleting the only image gives -1 but then the empty list finishes the screen.
                if (position==imagePaths.size()){
                    mPosition=position-1;
                }else {
                    mPosition=position;
                }
                if (imagePaths!=null&& imagePaths.size()>=1){

                    // A fresh adapter over the same, now shorter, list makes the pager rebuild its
                    // pages without the deleted one.
                    adapter = new GalleryAdapter(PreviewImage.this, imagePaths);
                    mViewPager.setAdapter(adapter);
                    mViewPager.setCurrentItem(mPosition);
                }else{
                    finish();
                }
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
