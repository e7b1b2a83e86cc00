package com.ralmebex.imageconverter.Utilities;

/**
 * Settings of the image picker: how many images may be picked.
 */
public class MediaChooser {
    public static int selectionLimit;

    public static void setSelectionLimit(int limit) {
        selectionLimit = limit;
    }
}
