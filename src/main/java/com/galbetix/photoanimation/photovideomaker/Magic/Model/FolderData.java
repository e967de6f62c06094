package com.galbetix.photoanimation.photovideomaker.Magic.Model;

import java.util.ArrayList;

/** A folder of the device's pictures and its images, for the magic gallery. */
public class FolderData {
    private String folderName;
    /**
     * Unlike the slideshow's FolderData, this list starts as null until setImageData() is called.
     */
    private ArrayList<ImageData> imageData;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<ImageData> getImageData() {
        return imageData;
    }

    public void setImageData(ArrayList<ImageData> imageData) {
        this.imageData = imageData;
    }
}
