/*
 * Stand-in for the TIFF library's decoder, which no registry serves: it reads TIFF files with the
 * JDK's own javax.imageio TIFF plugin.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class TiffBitmapFactory {

    public static class Options {
        /** A bounds-only decode returns no bitmap. */
        public boolean inJustDecodeBounds;
        /** The directory (page) of the file to decode, from 0. */
        public int inDirectoryNumber;
        /** Keeps every n-th pixel of each row and column: 2 halves each side. */
        public int inSampleSize = 1;
        public long inAvailableMemory;
    }

    public static Bitmap decodePath(String path, Options options) {
        return decodeFile(new File(path), options);
    }

    /** Returns null for a bounds-only decode and for a file that is not a readable TIFF. */
    public static Bitmap decodeFile(File file, Options options) {
        if (options.inJustDecodeBounds) {
            return null;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
            ImageReader reader = readers.next();
            reader.setInput(in);
            ImageReadParam param = reader.getDefaultReadParam();
            int sample = Math.max(1, options.inSampleSize);
            param.setSourceSubsampling(sample, sample, 0, 0);
            BufferedImage image = reader.read(options.inDirectoryNumber, param);
            reader.dispose();
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }
}
