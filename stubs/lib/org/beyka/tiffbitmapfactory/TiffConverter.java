/*
 * Stand-in for the TIFF library's converter, which no registry serves: it decodes the picture
 * with BitmapFactory and writes it with TiffSaver.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

public class TiffConverter {

    public static class ConverterOptions {
        public boolean throwExceptions;
        public long availableMemory;
        public CompressionScheme compressionScheme = CompressionScheme.LZW;
        public boolean appendTiff;
    }

    /** Writes the picture at in as a TIFF at out; false (or an exception, if asked for) on failure. */
    public static boolean convertToTiff(String in, String out, ConverterOptions options, IProgressListener listener) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + in);
            }
            TiffSaver.write(bitmap, new File(out), options.compressionScheme, Orientation.TOP_LEFT, null, null);
            long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
            listener.reportProgress(pixels, pixels);
            return true;
        } catch (IOException e) {
            if (options.throwExceptions) {
                throw new IllegalStateException(e);
            }
            return false;
        }
    }
}
