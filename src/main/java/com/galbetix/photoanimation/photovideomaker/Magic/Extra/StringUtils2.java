package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

/** Texts of the share intent of a template's sample video. */
public class StringUtils2 {
    /**
     * These are not final, so any code can change them at runtime.
     */
    public static String SHARE_TEXT = "Made with Photo Video Maker. Get the app:";
    public static String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=photovideoinfotech.photovideomaker";
}
