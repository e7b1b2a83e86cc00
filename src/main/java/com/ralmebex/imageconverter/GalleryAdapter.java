/*
 * Pages through a list of image file paths in a ViewPager, one zoomable PhotoView per page. Each
 * page is inflated from image_layout, filled by path, added to the container and returned as its
 * own key, which isViewFromObject and destroyItem rely on. Paths ending in tif or tiff are decoded
 * directly with TiffBitmapFactory at reduced size; any other path is loaded by Picasso, scaled to
 * fit.
 */
package com.ralmebex.imageconverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

public class GalleryAdapter extends PagerAdapter {
    Context context;
    LayoutInflater mLayoutInflater;
    ArrayList<String> allonlyImages;

    public GalleryAdapter(PreviewImage previewImage, ArrayList<String> imageArray) {
        this.context = previewImage;
        this.allonlyImages = imageArray;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return allonlyImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity comparison is
        // enough; the cast expects image_layout's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.image_layout, container, false);
        ImageView preview = itemView.findViewById(R.id.preview);
        PhotoView photoView = itemView.findViewById(R.id.photo_view);
        String path =allonlyImages.get(position);
        // Compares the text after the last dot, ignoring case; for "scan.TIF" that is "TIF", which
        // matches "tif".
        if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("tiff")||path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("tif")) {
            TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
            // A bounds-only decode reads the image header without allocating pixels.
            options.inJustDecodeBounds = true;
            TiffBitmapFactory.decodePath(path, options);
            options.inDirectoryNumber = 0;
            TiffBitmapFactory.decodePath(path, options);

            // A sample size of 2 decodes at half width and half height, a quarter of the pixels.
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try {
                bitmap = TiffBitmapFactory.decodePath(path, options);
            } catch (OutOfMemoryError e) {
                // On running out of memory, retries at 4, one sixteenth of the full pixel count.
                options.inSampleSize = 4;
                bitmap = TiffBitmapFactory.decodePath(path, options);
            }
            photoView.setImageBitmap(bitmap);
        } else {
            Picasso.with(context).load(new File(allonlyImages.get(position))).fit().centerInside()
                    .into(photoView);
        }
        // The page must be attached to the container before it is returned as the key.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }
}
