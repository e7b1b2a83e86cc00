/* Stand-in for the photo editor library's save callback. */
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

public interface OnSaveBitmap {
    void onBitmapReady(Bitmap saveBitmap);

    void onFailure(Exception e);
}
