package com.galbetix.photoanimation.photovideomaker.Model;

/**
 * An overlay theme folder: its name, its thumb.png and the folder's absolute path.
 */
public class Theme {
    /**
     * Set once in the constructor. For downloaded themes, icon and zip hold URLs rather than local
     * paths.
     */
    private String name;
    private String icon;
    private String zip;

    public Theme(String name, String icon, String zip) {
        this.name = name;
        this.icon = icon;
        this.zip = zip;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getZip() {
        return zip;
    }
}
