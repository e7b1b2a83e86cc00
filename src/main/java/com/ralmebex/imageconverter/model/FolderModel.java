package com.ralmebex.imageconverter.model;

/**
 * One listed folder of converted files: its path, its entry count and its selection.
 */
public class FolderModel {
    boolean isCheck = false;
    String name = "";
    int items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getItems() {
        return items;
    }

    public void setItems(int items) {
        this.items = items;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
