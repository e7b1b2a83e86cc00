/* Stand-in for the TIFF library's orientations, with their TIFF Orientation tag values. */
package org.beyka.tiffbitmapfactory;

public enum Orientation {
    TOP_LEFT(1), LEFT_TOP(5);

    final int tagValue;

    Orientation(int tagValue) {
        this.tagValue = tagValue;
    }
}
