/*
 * Stand-in for the photo editor library's editor: a filter is a colour matrix on the source view,
 * and the saved bitmap is the picture as shown, filter applied.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class PhotoEditor {
    private final PhotoEditorView editorView;

    private PhotoEditor(Builder builder) {
        editorView = builder.editorView;
    }

    /** The stand-in adds no text or sticker views, so the listener is never called. */
    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
    }

    public void setFilterEffect(PhotoFilter filter) {
        editorView.getSource().setColorFilter(filter.colorFilter());
    }

    public void saveAsBitmap(SaveSettings saveSettings, OnSaveBitmap onSaveBitmap) {
        ImageView source = editorView.getSource();
        Drawable drawable = source.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            onSaveBitmap.onFailure(new IllegalStateException("No picture to save"));
            return;
        }
        Bitmap picture = ((BitmapDrawable) drawable).getBitmap();
        Bitmap saved = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(saved);
        if (!saveSettings.transparencyEnabled) {
            canvas.drawColor(Color.WHITE);
        }
        Paint paint = new Paint();
        paint.setColorFilter(source.getColorFilter());
        canvas.drawBitmap(picture, 0, 0, paint);
        onSaveBitmap.onBitmapReady(saved);
    }

    public static class Builder {
        private final PhotoEditorView editorView;

        public Builder(Context context, PhotoEditorView editorView) {
            this.editorView = editorView;
        }

        /** The stand-in shows no text to pinch. */
        public Builder setPinchTextScalable(boolean scalable) {
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
