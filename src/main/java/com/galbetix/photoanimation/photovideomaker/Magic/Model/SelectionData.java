package com.galbetix.photoanimation.photovideomaker.Magic.Model;

/** A picture put in one slot of the magic gallery: where it was found and its file. */
public class SelectionData {
    private final int folderIndex;
    private final int fileIndex;
    private final String filepath;

    public SelectionData(int folderIndex, int fileIndex, String filepath) {
        this.folderIndex = folderIndex;
        this.fileIndex = fileIndex;
        this.filepath = filepath;
    }

    public String getFilepath() {
        return filepath;
    }
}
