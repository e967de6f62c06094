/*
 * One entry of the music file browser. All of its values are fixed at construction, and only the
 * name, the path and the two kind flags have getters.
 */
package com.galbetix.photoanimation.photovideomaker.Model;

import java.util.Date;

/** One entry (folder or audio file) of the music file browser. */
public class FileItem {
    private String name;
    private String pathFile;
    private String date;
    private boolean isFile;
    private boolean isDirectory;
    private boolean isSelected;
    private long size;
    private Date dateModified;
    private boolean isHidden;

    /**
     * isFile and isDirectory are two separate flags and nothing here keeps them consistent, so the
     * caller must set exactly the one that applies.
     */
    public FileItem(String name, String pathFile, String date, boolean isFile, boolean isDirectory, boolean isSelected, long size, Date dateModified, boolean isHidden) {
        this.name = name;
        this.pathFile = pathFile;
        this.date = date;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
        this.isSelected = isSelected;
        this.size = size;
        this.dateModified = dateModified;
        this.isHidden = isHidden;
    }

    public String getName() {
        return name;
    }

    public String getPathFile() {
        return pathFile;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}
