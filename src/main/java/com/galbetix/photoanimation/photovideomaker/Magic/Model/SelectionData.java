package com.galbetix.photoanimation.photovideomaker.Magic.Model;

/** A picture put in one slot of the magic gallery: where it was found and its file. */
public class SelectionData extends com.galbetix.photoanimation.photovideomaker.Model.SelectionData {

    /**
     * Adds nothing to the slideshow's SelectionData. It only gives the magic screens their own
     * type.
     */
    public SelectionData(int folderIndex, int fileIndex, String filepath) {
        super(folderIndex, fileIndex, filepath);
    }
}
