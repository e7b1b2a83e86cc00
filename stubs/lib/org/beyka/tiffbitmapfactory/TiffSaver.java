/*
 * Stand-in for the TIFF library's encoder, which no registry serves: it writes real TIFF files
 * with the JDK's own javax.imageio TIFF plugin, in the compression asked for.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

public class TiffSaver {

    public static class SaveOptions {
        public CompressionScheme compressionScheme = CompressionScheme.LZW;
        public Orientation orientation = Orientation.TOP_LEFT;
        public String author;
        public String copyright;
    }

    public static boolean saveBitmap(File destination, Bitmap bitmap, SaveOptions options) {
        try {
            write(bitmap, destination, options.compressionScheme, options.orientation, options.author, options.copyright);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the bitmap as a one-page TIFF; JPEG compression keeps no alpha channel. */
    static void write(Bitmap bitmap, File destination, CompressionScheme scheme, Orientation orientation,
                      String author, String copyright) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height,
                scheme == CompressionScheme.JPEG ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);

        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType(scheme.name());
        TIFFDirectory directory = TIFFDirectory.createFromMetadata(
                writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param));
        BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
        directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_ORIENTATION), orientation.tagValue));
        if (author != null) {
            directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_ARTIST), TIFFTag.TIFF_ASCII, 1, new String[]{author}));
        }
        if (copyright != null) {
            directory.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_COPYRIGHT), TIFFTag.TIFF_ASCII, 1, new String[]{copyright}));
        }
        // the image output stream does not truncate: start from an empty file
        destination.delete();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(destination)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, directory.getAsMetadata()), param);
        } finally {
            writer.dispose();
        }
    }
}
