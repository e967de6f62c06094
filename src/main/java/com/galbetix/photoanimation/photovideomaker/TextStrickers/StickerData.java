package com.galbetix.photoanimation.photovideomaker.TextStrickers;

/**
 * A sticker on an editor's layer and its index in Utils.clgstickerviewsList.
 */
public class StickerData {
    public ClgSingleFingerView singlefview;
    public int pos;

    public StickerData(ClgSingleFingerView singlefview, int pos) {
        this.singlefview = singlefview;
        this.pos = pos;
    }
}
