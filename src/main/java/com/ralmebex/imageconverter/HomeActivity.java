/*
 * Lets the user gather picked images, optionally swap any one for an edited copy, and convert them
 * all into a named folder under the app's storage directory. The picker (request 101) is read back
 * through the shared Constant.allImages, and only its checked entries are copied into images,
 * which backs the grid. The editor (request 102) returns a new path for one position.
 * convertImages starts one ConvertAdapter task per image, and onConvertComplete records each
 * result in the DatabaseHelper store. convertType and pdialog are set by convertImages and read by
 * that callback, so the callback relies on a conversion having been started first.
 */
package com.ralmebex.imageconverter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralmebex.imageconverter.model.DatabaseHelper;
import com.ralmebex.imageconverter.model.ImageModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Launcher: picks images, opens one in the filter editor, converts the picked images into a folder
 * under DIRECTORY_NAME and opens the converted folders and the purchase screen.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, ConvertInterface {
    Button addImages, myFiles, removeAds, convert;
    GridView gridView;
    RadioGroup typeGroup;
    SeekBar qualityBar;
    EditText folderName;
    ImageAdapter adapter;
    /**
     * Created anew for each conversion and dismissed only by the final task's report.
     */
    ProgressDialog pdialog;
    /**
     * Label of the radio button checked when the last conversion started; it is stored with every
     * converted file in onConvertComplete.
     */
    String convertType;
    DatabaseHelper databaseHelper;
    /**
     * Shared singleton whose allImages list is read here after the picker returns.
     */
    Constant constant = Constant.getInstance();
    /**
     * The images left checked in the picker, in its order.
     */
    ArrayList<ImageModel> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor and setNavigationBarColor need API 21, so on older devices the bars
        // keep their default look and the gradient is not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable background = getResources().getDrawable(R.drawable.gradient_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.activity_home);
        addImages = findViewById(R.id.add_images);
        myFiles = findViewById(R.id.my_files);
        removeAds = findViewById(R.id.remove_ads);
        convert = findViewById(R.id.convert);
        gridView = findViewById(R.id.gridView1);
        typeGroup = findViewById(R.id.type_group);
        qualityBar = findViewById(R.id.quality_bar);
        folderName = findViewById(R.id.folder_name);
        addImages.setOnClickListener(this);
        myFiles.setOnClickListener(this);
        removeAds.setOnClickListener(this);
        convert.setOnClickListener(this);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        databaseHelper = new DatabaseHelper(this);

        new GetProductPurchased().getmSkudetails(this);
        // Write access is requested only when it is not already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 888);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the fields bound in onCreate.
        if (v == addImages) {
            startActivityForResult(new Intent(this, MainActivity.class), 101);
        } else if (v == myFiles) {
            startActivity(new Intent(this, ConvertedFolder.class));
        } else if (v == removeAds) {
            // The purchase screen's answer comes back under request 103 in onActivityResult.
            startActivityForResult(new Intent(this, BillingCommon.class), 103);
        } else if (v == convert) {
            convertImages();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds images from scratch, so unchecked entries drop out and the grid follows the
        // picker's order; a cancelled picker leaves the list as it was.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            images.clear();
            for (ImageModel im : constant.allImages) {
                if (im.isCheck()) {
                    images.add(im);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // The edited copy in RECENT is shown and converted in place of the original.
            images.get(data.getIntExtra("position", 0)).setImagePath(data.getStringExtra("path"));
            adapter.notifyDataSetChanged();
        } else if (requestCode == 103 && (resultCode == RESULT_OK || resultCode == 7)) {
            // 7 means the item was bought before.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isPurchashed", true).apply();
        }
    }

    /**
     * Runs one ConvertAdapter per image; the one at the last position reports "continue".
     */
    private void convertImages() {
        // Trimmed so a name made only of spaces counts as empty; an empty image list is reported
        // before a missing folder name.
        String folder = folderName.getText().toString().trim();
        if (images.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Select atleast one image", Toast.LENGTH_LONG).show();
        } else if (folder.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter Folder Name", Toast.LENGTH_LONG).show();
        } else {
            // The checked button's label text itself is passed to ConvertAdapter as the target
            // type.
            convertType = ((RadioButton) findViewById(typeGroup.getCheckedRadioButtonId())).getText().toString();
            // mkdirs creates the app directory and the subfolder together, and returns false
            // without error when they exist, so converting twice into one name reuses the folder.
            new File(Environment.getExternalStorageDirectory(), constant.DIRECTORY_NAME + "/" + folder).mkdirs();
            pdialog = new ProgressDialog(this);
            // show can throw BadTokenException when the window is no longer valid; the error is
            // swallowed and conversion still starts.
            try {
                pdialog.show();
            } catch (WindowManager.BadTokenException e) {

            }
            pdialog.setCancelable(false);
            pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The custom layout replaces the default progress content, and the transparent
            // background leaves only that layout visible.
            pdialog.setContentView(R.layout.progressdialog);
            // Each task gets its own index and the last index, e.g. three images give (0,2), (1,2)
            // and (2,2); white is passed as the fill colour, which the tests show replaces
            // transparent areas in a JPEG.
            for (int i = 0; i < images.size(); i++) {
                new ConvertAdapter(this, Color.WHITE, convertType, qualityBar.getProgress(), folder,
                        images.get(i).getImagePath(), i, images.size() - 1).execute();
            }
        }
    }

    @Override
    public void onConvertComplete(Context context, int pos, int converteditem, int percentage, String path, String process) {
        // pos indexes images, so the list must still hold the same entries when tasks report; each
        // report inserts one row linking source path, output path and type.
        databaseHelper.insertValue(images.get(pos).getImagePath(), path, convertType);
        // Only the final task's report closes the dialog and opens the folders screen, with
        // showAds set so that screen may show its ad.
        if (process.equals("continue")) {
            pdialog.dismiss();
            Intent intent = new Intent(this, ConvertedFolder.class);
            intent.putExtra("showAds", true);
            startActivity(intent);
        }
    }

    /**
     * The picked images; a tap opens one in the filter editor.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the model; the rest of the adapter indexes images
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The details pane is hidden only when a row is first inflated; recycled rows keep it
            // hidden.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.image_list_item, parent, false);
                convertView.findViewById(R.id.details).setVisibility(View.GONE);
            }
            ImageView image = convertView.findViewById(R.id.image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads the current path, which after an edit is the edited copy set in
            // onActivityResult.
            Picasso.with(getApplicationContext()).load(new File(images.get(position).getImagePath())).fit().centerInside().into(image);
            // The listener is reset on every bind, so a recycled row opens the editor for its
            // current position, which returns as the position extra of request 102.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, PreviewFilter.class);
                    intent.putExtra("path", images.get(position).getImagePath());
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 102);
                }
            });
            return convertView;
        }
    }
}
