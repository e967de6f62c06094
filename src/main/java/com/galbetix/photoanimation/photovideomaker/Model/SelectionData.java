package com.galbetix.photoanimation.photovideomaker.Model;

/** One pick of the gallery strip: the folder and file it came from and its path. */
public class SelectionData {
    /**
     * All fields are final, so a pick is replaced, never edited. The indexes are kept as given and
     * hold only while the folder list keeps its order.
     */
    private final int folderIndex;
    private final int fileIndex;
    private final String filepath;

    public SelectionData(int folderIndex, int fileIndex, String filepath) {
        this.folderIndex = folderIndex;
        this.fileIndex = fileIndex;
        this.filepath = filepath;
    }

    public int getFolderIndex() {
        return folderIndex;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getFilepath() {
        return filepath;
    }
}
