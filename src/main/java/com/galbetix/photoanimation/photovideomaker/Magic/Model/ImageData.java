package com.galbetix.photoanimation.photovideomaker.Magic.Model;

/** One picture of a folder in the magic gallery. */
public class ImageData {
    private String imagePath;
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
}
