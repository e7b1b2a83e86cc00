/*
 * Stand-in for the photo editor library's view (its served versions have other interfaces and
 * need a GL renderer): a layout view that holds the picture in its source ImageView.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PhotoEditorView extends FrameLayout {
    private final ImageView source;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }
}
