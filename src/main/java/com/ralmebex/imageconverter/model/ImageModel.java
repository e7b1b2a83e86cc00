/*
 * Carries one image's state through plain getters and setters with no logic: a selection flag, a
 * crop flag with its cropped bitmap, the full bitmap, a rotate flag with a rotation value, the
 * file path, an info text and a long value. Path and info start as empty strings, flags as false,
 * the numbers as zero and the bitmaps as null, and each bitmap stays in memory for as long as the
 * model references it.
 */
package com.ralmebex.imageconverter.model;

import android.graphics.Bitmap;

public class ImageModel {
    boolean isCheck=false;
    private boolean isCrop = false;
    private Bitmap cropBitmap,image;
    private boolean ISrotate;
    private int rotation;
    String imagePath="";
    String imageInfo="";

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(String imageInfo) {
        this.imageInfo = imageInfo;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isISrotate() {
        return ISrotate;
    }

    public void setISrotate(boolean ISrotate) {
        this.ISrotate = ISrotate;
    }

    public Bitmap getCropImage() {
        return cropBitmap;
    }

    public void setCropImage(Bitmap cropBitmap) {
        this.cropBitmap = cropBitmap;
    }

    public boolean isCrop() {
        return isCrop;
    }

    public void setCrop(boolean crop) {
        isCrop = crop;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public long getImagedata() {
        return imagedata;
    }

    public void setImagedata(long imagedata) {
        this.imagedata = imagedata;
    }

    private long imagedata;


}
