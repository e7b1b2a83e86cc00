/* Stand-in for the TIFF library's progress callback. */
package org.beyka.tiffbitmapfactory;

public interface IProgressListener {
    void reportProgress(long processedPixels, long totalPixels);
}
