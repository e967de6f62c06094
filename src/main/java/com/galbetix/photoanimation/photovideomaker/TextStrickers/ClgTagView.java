package com.galbetix.photoanimation.photovideomaker.TextStrickers;

/**
 * The tag of a sticker view: its index in Utils.clgstickerviewsList and its text.
 */
public class ClgTagView {
    private int pos;
    private String text;

    public ClgTagView(int pos, String text) {
        this.pos = pos;
        this.text = text;
    }

    public int getPos() {
        return pos;
    }

    public String getText() {
        return text;
    }
}
