/* Stand-in for the photo editor library's filters: each is a colour matrix (NONE is none). */
package ja.burhanrashid52.photoeditor;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public enum PhotoFilter {
    NONE(null),
    GRAY_SCALE(saturation(0f)),
    SATURATE(saturation(2f)),
    /** cooler: less red, more blue */
    TINT(new float[]{0.8f, 0, 0, 0, 0, 0, 0.95f, 0, 0, 0, 0, 0, 1.2f, 0, 20, 0, 0, 0, 1, 0}),
    CONTRAST(new float[]{1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0}),
    /** warmer: more red, less blue */
    TEMPERATURE(new float[]{1.2f, 0, 0, 0, 10, 0, 1, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0});

    private final float[] matrix;

    PhotoFilter(float[] matrix) {
        this.matrix = matrix;
    }

    ColorFilter colorFilter() {
        return matrix == null ? null : new ColorMatrixColorFilter(matrix);
    }

    /** The colour matrix of a saturation change, with the Rec. 709 luminance weights. */
    private static float[] saturation(float s) {
        float r = 0.213f * (1 - s), g = 0.715f * (1 - s), b = 0.072f * (1 - s);
        return new float[]{r + s, g, b, 0, 0, r, g + s, b, 0, 0, r, g, b + s, 0, 0, 0, 0, 0, 1, 0};
    }
}
