/*
 * Holds app-wide state in one lazily created shared instance: the output folder name, lists of
 * image models and paths, progress counters, a banner flag and a reference screen size used to
 * scale pixel values. It also offers a network check.
 */
package com.ralmebex.imageconverter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralmebex.imageconverter.model.ImageModel;

import java.util.ArrayList;

public class Constant {
    public static Constant instance;
    public String DIRECTORY_NAME = "Image Converter";
    public ArrayList<ImageModel> allImages = new ArrayList<>();
    ArrayList<String> allonlyImages = new ArrayList<>();
    ArrayList<String> folderImage = new ArrayList<>();
    ArrayList<ImageModel> compressedImages = new ArrayList<>();
    public ArrayList<String> recentImages = new ArrayList<>();
    public int height = 1280;
    public int percentage = 0;
    public int loopcountt = 0;
    public boolean isBannerShow = false;
    public int width = 720;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static Constant getInstance() {
        if (instance == null) {
            instance = new Constant();
        }
        return instance;
    }

    /**
     * Scales a value laid out for a 720-wide reference. With width set to 1080, getWidth(100)
     * gives 150; multiplying before dividing keeps small inputs from truncating to zero.
     */
    public int getWidth(int i) {
        return (i * this.width) / 720;
    }

    public int getHeight(int i) {
        return (i * this.height) / 1280;
    }

    /**
     * True when either the mobile or the Wi-Fi network reports CONNECTED; a null context gives
     * false.
     */
    public boolean isNetworkAvaliable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                || (connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED);
    }

}
