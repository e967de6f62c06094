package com.galbetix.photoanimation.photovideomaker.Model;

/** A sticker pack the server offers, described as a theme is: name, thumbnail, zip and its size. */
public class DownlaodSticker extends DownlaodTheme {

    /**
     * Adds no fields. assets is stored as Theme's zip and assets_size as zipSize.
     */
    public DownlaodSticker(String title, String thumbnail, String assets, int assets_size) {
        super(title, thumbnail, assets, assets_size);
    }
}
