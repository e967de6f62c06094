/*
 * Pairs a folder name with its pictures. The list starts empty rather than null, so callers can
 * add to getImageData() at once, until setImageData swaps in the caller's own list.
 */
package com.galbetix.photoanimation.photovideomaker.Model;

import java.util.ArrayList;

/** A folder of the device's pictures with the images it holds. */
public class FolderData {
    private String folderName;
    private ArrayList<ImageData> imageData = new ArrayList<>();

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
