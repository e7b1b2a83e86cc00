/*
 * Shows a horizontal-style list of filter previews, each tile drawing the same source bitmap with
 * one PhotoFilter applied. setupFilters fills a fixed list of label/filter pairs at construction,
 * and that list sets both the item count and what each position means. Each ViewHolder gets its
 * own PhotoEditor over its own PhotoEditorView, and binding a position applies that pair's filter
 * to the tile's editor. A tap looks the pair up again by layout position and hands its filter to
 * the FilterListener.
 */
package com.ralmebex.imageconverter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilterViewAdapter extends RecyclerView.Adapter<FilterViewAdapter.ViewHolder> {
    /**
     * Order of insertion fixes adapter positions, so position 0 is always the "None" entry.
     */
    private List<Pair<String, PhotoFilter>> mPairList = new ArrayList<>();
    private FilterListener mFilterListener;
    String mPath;
    Context context;
    Bitmap bitmap;

    public FilterViewAdapter(FilterListener filterListener, String path, Context context, Bitmap bitmap) {
        mFilterListener = filterListener;
        mPath = path;
        this.context = context;
        this.bitmap = bitmap;
        // The pair list must be filled here, before the RecyclerView first asks getItemCount, or
        // the list would show no tiles.
        setupFilters();
    }

    @NonNull
    @Override
    public FilterViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_effects, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewAdapter.ViewHolder holder, int position) {
        Pair<String, PhotoFilter> filterPair = mPairList.get(position);
        // The filter goes through the bound tile's own editor.
        holder.mPhotoEditor.setFilterEffect(filterPair.second);
        holder.mTxtFilterName.setText(filterPair.first);
    }

    @Override
    public int getItemCount() {
        return mPairList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        PhotoEditorView mImageFilterView;
        TextView mTxtFilterName;
        PhotoEditor mPhotoEditor;

        ViewHolder(View itemView) {
            super(itemView);
            mImageFilterView = itemView.findViewById(R.id.image);
            mTxtFilterName = itemView.findViewById(R.id.filtername);
            // Every tile starts from the bitmap given to the constructor; the filter is layered on
            // later in onBindViewHolder.
            mImageFilterView.getSource().setImageBitmap(bitmap);
            
            // One editor per holder, so a filter set on one tile does not touch the others.
            mPhotoEditor = new PhotoEditor.Builder(context, mImageFilterView)
                    .setPinchTextScalable(true)
                    .build();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the tapped tile back to its pair by current layout position; for
                    // example, tapping the third tile reports PhotoFilter.SATURATE, the "Pop"
                    // entry.
                    mFilterListener.onFilterSelected(mPairList.get(getLayoutPosition()).second);
                }
            });
        }
    }

    /**
     * Returns null when the asset cannot be opened, after printing the IOException, so callers
     * must handle a null bitmap.
     */
    private Bitmap getBitmapFromAsset(Context context, String path) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Six entries, each a label shown under the tile paired with the PhotoFilter it applies.
     */
    private void setupFilters() {

        mPairList.add(new Pair<>("None", PhotoFilter.NONE));
        mPairList.add(new Pair<>("B & W", PhotoFilter.GRAY_SCALE));
        mPairList.add(new Pair<>("Pop", PhotoFilter.SATURATE));
        mPairList.add(new Pair<>("Cool", PhotoFilter.TINT));
        mPairList.add(new Pair<>("Chrome", PhotoFilter.CONTRAST));
        mPairList.add(new Pair<>("Film", PhotoFilter.TEMPERATURE));
    }
}
