/* Stand-in for the TIFF library's compression names: each is the javax.imageio TIFF compression type of that name. */
package org.beyka.tiffbitmapfactory;

public enum CompressionScheme {
    LZW, JPEG
}
