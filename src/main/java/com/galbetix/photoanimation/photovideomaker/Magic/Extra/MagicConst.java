package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

/**
 * Holds mutable static state, which resets when the process restarts.
 */
public class MagicConst {
    /** Counts the taps on the templates, from 1 up to 6 and round again. */
    public static int watchMagic = 1;
}
