/*
 * A picture path with a selection flag and a counter. countadd and countremove move the counter by
 * one with no bounds, so keeping it from going below zero is up to the callers.
 */
package com.galbetix.photoanimation.photovideomaker.Model;

public class ImageData {
    public String imagePath;
    private boolean selected;
    private int count;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void countadd() {
        count++;
    }

    public void countremove() {
        count--;
    }
}
