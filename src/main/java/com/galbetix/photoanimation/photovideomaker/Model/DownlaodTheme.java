package com.galbetix.photoanimation.photovideomaker.Model;

public class DownlaodTheme {
    private String name;
    private String icon;
    private String zip;
    private int zipSize;

    public DownlaodTheme(String title, String thumbnail, String assets, int assets_size) {
        this.name = title;
        this.icon = thumbnail;
        this.zip = assets;
        this.zipSize = assets_size;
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

    public int getZipSize() {
        return zipSize;
    }
}
