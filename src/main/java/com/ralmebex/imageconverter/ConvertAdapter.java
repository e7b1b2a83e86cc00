/*
 * Converts one image file on a background thread into the format named by mConvertType. The result
 * goes to the Image Converter folder on external storage under folderName, with the source's base
 * name. doInBackground picks one path from the source extension and target type: a byte copy,
 * image to PDF via iText, first PDF page to a bitmap, TIFF decoding, encoding to TIFF, or plain
 * bitmap re-encoding. onPostExecute then reports the output path and position to the creating
 * Context, which must implement ConvertInterface. copyFileOrDirectory and copyFile are static
 * helpers for copying files or folder trees.
 */
package com.ralmebex.imageconverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.beyka.tiffbitmapfactory.CompressionScheme;
import org.beyka.tiffbitmapfactory.IProgressListener;
import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.beyka.tiffbitmapfactory.TiffConverter;

public class ConvertAdapter extends AsyncTask<String, Void, String> {
    String mConvertType, imagepath;
    /**
     * mQuality is the 0 to 100 quality given to Bitmap.compress, and transparentColor is the
     * background used when alpha must be flattened for JPEG. position and loopCount decide the
     * status string in onPostExecute.
     */
    int mQuality, transparentColor, position, converted_items = 0, loopCount;
    Context context;
    ConvertInterface convertInterface;
    String folderName;
    File imagefile;

    public ConvertAdapter(Context mContext, int transparent_color, String convertType, int quality, String foldername, String path, int postion, int loopCount) {
        this.imagepath = path;
        this.position = postion;
        this.context = mContext;
        // The cast throws ClassCastException at construction if the Context does not implement
        // ConvertInterface.
        convertInterface = (ConvertInterface) context;
        mConvertType = convertType;
        mQuality = quality;
        transparentColor = transparent_color;
        folderName = foldername;
        this.loopCount = loopCount;
        imagefile = new File(path);
    }

    @Override
    protected String doInBackground(String... params) {
        Bitmap bm;
        String path = null;
        String imageName = "", extension = "";
        try {
            // "/x/photo.png" gives imageName "photo" and extension "png". A name with no dot is
            // the whole imageName, with an empty extension.
            String fileName = imagefile.getName();
            imageName = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
            extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";

            // Example: folderName "Set1", source "/x/photo.png" and type "JPG" give <external
            // storage>/Image Converter/Set1/photo.jpg. path is set before any I/O, so it is
            // returned even when a later step throws an IOException.
            path = Environment.getExternalStorageDirectory() + "/Image Converter/" + folderName + "/" + imageName + "." + mConvertType.toLowerCase();
            File file = new File(Environment.getExternalStorageDirectory(), "/Image Converter/" + folderName + "/" + imageName + "." + mConvertType.toLowerCase());
            // Creates the target file up front
            new FileOutputStream(file).close();

            // This check comes first, so converting to the source's own format copies the bytes
            // unchanged instead of re-encoding, even for pdf or tiff (a .tif source included).
            if (mConvertType.equalsIgnoreCase(extension) || mConvertType.equalsIgnoreCase("tiff") && extension.equalsIgnoreCase("tif")) {

                File sourceFile = new File(imagepath);


                FileChannel in = null, out = null;
                try {
                    in = new FileInputStream(sourceFile).getChannel();
                    out = new FileOutputStream(file).getChannel();


                    // Copies the whole source into the target from offset 0. The finally block
                    // closes whichever channels were opened, even if the copy throws.
                    out.transferFrom(in, 0, in.size());
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }


            } else if (mConvertType.equalsIgnoreCase("pdf")) {
                Document document = new Document();

                try {
                    PdfWriter.getInstance(document, new FileOutputStream(file));
                    document.open();
                    Image image = Image.getInstance(imagepath);
                    // Scale percent that fits the image to the page width inside the margins. With
                    // a 595-point-wide page and 36-point margins, a 1046-pixel-wide image gets
                    // (595 - 72) / 1046 * 100 = 50 percent.
                    float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                            - document.rightMargin()) / image.getWidth()) * 100;
                    image.scalePercent(scaler);
                    image.setAlignment(Image.ALIGN_CENTER | Image.ALIGN_TOP);

                    document.add(image);
                    // Closing the document writes the PDF out. A DocumentException is only
                    // printed, and the path is still returned.
                    document.close();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            } else if (extension.equalsIgnoreCase("pdf")) {

                try {
                    // Only page index 0 of a PDF source is rendered.
                    PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(new File(imagepath), ParcelFileDescriptor.MODE_READ_ONLY));
                    Bitmap bitmap;

                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    PdfRenderer.Page page = pdfRenderer.openPage(0);
                    // densityDpi / 72 is integer division. At 420 dpi the factor is 5, so a 612 by
                    // 792 point page becomes 3060 by 3960, which is under the downsampling limit
                    // and passes through unchanged.
                    int newWidth = ((this.context.getResources().getDisplayMetrics().densityDpi / 72) * page.getWidth());
                    int newHeight = ((this.context.getResources().getDisplayMetrics().densityDpi / 72) * page.getHeight());
                    int[] downsampledDimens = getDownsampleImageDimens(newWidth, newHeight);


                    // Each side is halved, a quarter of the pixels: the 3060 by 3960 example
                    // renders at 1530 by 1980.
                    bitmap = Bitmap.createBitmap(downsampledDimens[0] / 2, downsampledDimens[1] / 2, Bitmap.Config.ARGB_8888);
                    Canvas mCanvas = new Canvas(bitmap);
                    // The white fill is what shows through wherever the rendered page leaves
                    // pixels transparent.
                    mCanvas.drawColor(Color.WHITE);
                    mCanvas.drawBitmap(bitmap, 0, 0, null);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    FileOutputStream outputStream = new FileOutputStream(file);


                    // PNG unless mConvertType names another bitmap format. PNG is lossless, so
                    // mQuality has no effect on it.
                    bitmap.compress(getCompressFormat(Bitmap.CompressFormat.PNG), mQuality, outputStream);


                    outputStream.close();
                    page.close();

                    // close the PdfRenderer
                    pdfRenderer.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("mexecute", "position pdf ......" + imagepath);

            } else if (extension.equalsIgnoreCase("tiff") || extension.equalsIgnoreCase("tif")) {

                TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
                options.inJustDecodeBounds = true;
                TiffBitmapFactory.decodeFile(imagefile, options);

                /** Set directory to future decoding */
                options.inDirectoryNumber = 0;
                TiffBitmapFactory.decodeFile(imagefile, options);
                options.inJustDecodeBounds = false;
                // Sample size 2 halves both sides, so a 4000 by 3000 TIFF decodes to 2000 by 1500.
                options.inSampleSize = 2;
                // When decoding gives null, nothing is written and the empty target file created
                // earlier remains.
                options.inAvailableMemory = 20_000_000L;
                Bitmap bm1 = TiffBitmapFactory.decodeFile(imagefile, options);
                if (bm1 != null) {
                    try (FileOutputStream out1 = new FileOutputStream(file)) {
                        // JPEG unless mConvertType names JPG, JPEG, PNG or WEBP.
                        bm1.compress(getCompressFormat(Bitmap.CompressFormat.JPEG), mQuality, out1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            } else if (mConvertType.equalsIgnoreCase("tiff") || mConvertType.equalsIgnoreCase("tif")) {
                TiffConverter.ConverterOptions converterOptions = new TiffConverter.ConverterOptions();
                converterOptions.throwExceptions = false;
                // Gives the converter 128 MiB, that is 134,217,728 bytes, with JPEG compression
                // for the stored pixels.
                converterOptions.availableMemory = (1024 * 1024 * 128);

                converterOptions.compressionScheme = CompressionScheme.JPEG;
                converterOptions.appendTiff = false;


                // Writes to path, which names the same file as file; the progress callback does
                // nothing.
                TiffConverter.convertToTiff(imagepath, path, converterOptions, new IProgressListener() {
                    @Override
                    public void reportProgress(long processedPixels, long totalPixels) {
                    }
                });

            } else {
                // Every other pair, for example PNG to WEBP, decodes the source with
                // BitmapFactory. A source it cannot decode gives null and leaves the empty target
                // file.
                BitmapFactory.Options options = new BitmapFactory.Options();
                bm = BitmapFactory.decodeFile(imagepath, options);
                if (bm != null) {
                    Bitmap.CompressFormat format = getCompressFormat(Bitmap.CompressFormat.JPEG);
                    // JPEG has no alpha channel, so a bitmap with alpha is first flattened onto
                    // transparentColor.
                    if (bm.hasAlpha() && format == Bitmap.CompressFormat.JPEG) {
                        bm = RemoveTransparentColor(bm);

                    }
                    try (FileOutputStream out1 = new FileOutputStream(file)) {
                        bm.compress(format, mQuality, out1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("mexecute", "position ......" + imagepath);
        }
        return path;
    }


    /**
     * The bitmap format that mConvertType names (JPG, JPEG, PNG or WEBP), else other.
     */
    private Bitmap.CompressFormat getCompressFormat(Bitmap.CompressFormat other) {
        if (mConvertType.equalsIgnoreCase("jpg") || mConvertType.equalsIgnoreCase("jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if (mConvertType.equalsIgnoreCase("png")) {
            return Bitmap.CompressFormat.PNG;
        } else if (mConvertType.equalsIgnoreCase("webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        // Example: a PDF source with target TIFF takes the PDF branch above, where this returns
        // the PNG default.
        return other;
    }

    private Bitmap pdfToBitmap(File pdfFile) {
        Bitmap bitmap = null;
        try {
            PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            PdfRenderer.Page page = pdfRenderer.openPage(0);
            int newWidth = ((this.context.getResources().getDisplayMetrics().densityDpi / 72) * page.getWidth());
            int newHeight = ((this.context.getResources().getDisplayMetrics().densityDpi / 72) * page.getHeight());
            // get a bitmap form pdf file
            bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pdfRenderer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        converted_items = converted_items + 1;
        converted_items = converted_items + 1;
        Log.e("mexecute", "position ......" + position + "....." + converted_items + "............" + loopCount);
        // "continue" is sent only when position equals loopCount and "Stop" for any other
        // position. With loopCount 4, position 4 reports continue and position 2 reports Stop.
        // loopCount fills the parameter the interface names percentage.
        if (position != loopCount) {
            convertInterface.onConvertComplete(this.context, position, converted_items, loopCount, path, "Stop");

        } else if (position == loopCount) {
            convertInterface.onConvertComplete(this.context, position, converted_items, loopCount, path, "continue");

        }

    }

    /**
     * A new RGB_565 bitmap of the same size is filled with transparentColor, then the original is
     * drawn over it. Transparent pixels take that color and opaque ones keep theirs, and since
     * RGB_565 stores no alpha, the result encodes to JPEG without transparency.
     */
    private Bitmap RemoveTransparentColor(Bitmap bmpOriginal) {

    /* Create a New Bitmap that has same width/height as original */

        Bitmap bmpNew = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.RGB_565);

    /* Create a Canvas so the bitmap object can be constructed */

        Canvas canvas = new Canvas(bmpNew);

    /* Draw background with transparent color first */

        canvas.drawColor(this.transparentColor);

    /* Draw original bitmap to new bitmap to overlay */
        canvas.drawBitmap(bmpOriginal, 0, 0, new Paint());
        return bmpNew;

    }

    private Bitmap pdfToPngFile(File pdfFile, File pdfPath){
        Bitmap bitmap = null;
        try {
            PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            if (!pdfPath.exists()) {
                pdfPath.mkdirs();
            }

            PdfRenderer.Page page = pdfRenderer.openPage(0);
            int newWidth = ((this.context.getResources().getDisplayMetrics().densityDpi / 72) * page.getWidth());
            int newHeight = ((this.context.getResources().getDisplayMetrics().densityDpi / 72) * page.getHeight());
            int[] downsampledDimens = getDownsampleImageDimens(newWidth, newHeight);


            bitmap = Bitmap.createBitmap(downsampledDimens[0] / 2, downsampledDimens[1] / 2, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(bitmap);
            mCanvas.drawColor(Color.WHITE);
            mCanvas.drawBitmap(bitmap, 0, 0, null);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            FileOutputStream outputStream = new FileOutputStream(pdfPath);


            bitmap.compress(Bitmap.CompressFormat.PNG, mQuality, outputStream);


            outputStream.close();
            page.close();

            // close the PdfRenderer
            pdfRenderer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    /**
     * Keeps the aspect ratio while shrinking the area to at most 12,582,912 pixels. For example,
     * 5000 by 4000 (20,000,000) has ratio 1.25, so width is (int) sqrt(15,728,640) = 3965 and
     * height is 3172; areas at or under the limit pass through unchanged.
     */
    private int[] getDownsampleImageDimens(int width, int height) {
        final int maxPixels = 12 * 1024 * 1024;  // about 12 megapixels
        int area = width * height;
        if (area > maxPixels) {
            float ratio = width / (float) height;
            width = (int)Math.sqrt(maxPixels * ratio);
            height = (int)(width / ratio);
        }
        return new int[] {width, height};
    }
    /**
     * Copies src into dstDir under src's own name, recursing into each child of a directory. For
     * example, "/a/pics" and "/b" copy /a/pics/x.jpg to /b/pics/x.jpg. An empty directory produces
     * nothing, since folders are only created by copyFile as parents of copied files, and any
     * exception is printed without being rethrown.
     */
    public static void copyFileOrDirectory(String srcDir, String dstDir) {

        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, src.getName());

            if (src.isDirectory()) {

                String[] files = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);

                }
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates missing parent folders and the file, then copies all bytes from offset 0; opening
     * the output stream truncates any existing contents. Both channels are closed in finally.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

}
