/*
 * Callback through which a finished conversion reports its position, path and status.
 */
package com.ralmebex.imageconverter;

import android.content.Context;

public interface ConvertInterface {
    void onConvertComplete(Context context, int pos, int converteditem, int percentage, String path, String process);
}
