package com.galbetix.photoanimation.photovideomaker.Model;

/** A theme the server offers: its name, the thumbnail's URL, the zip's URL and the zip's size. */
public class DownlaodTheme extends Theme {
    private int zipSize;

    public DownlaodTheme(String title, String thumbnail, String assets, int assets_size) {
        // The thumbnail is stored as Theme's icon and the assets URL as its zip.
        super(title, thumbnail, assets);
        this.zipSize = assets_size;
    }

    public int getZipSize() {
        return zipSize;
    }
}
