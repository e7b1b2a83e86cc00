/*
 * Callback that receives the PhotoFilter a user picks from a list.
 */
package com.ralmebex.imageconverter;

import ja.burhanrashid52.photoeditor.PhotoFilter;

public interface FilterListener {
    void onFilterSelected(PhotoFilter photoFilter);
}
