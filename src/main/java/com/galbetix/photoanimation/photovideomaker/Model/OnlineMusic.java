package com.galbetix.photoanimation.photovideomaker.Model;

/** One track of the server's music list. */
public class OnlineMusic {
    /**
     * Public fields with no checks. A new instance has null texts and zero numbers.
     */
    public int id;
    public String title;
    /** The URL of the mp3. */
    public String assets;
    /** The mp3's size in bytes. */
    public int assets_size;
    /** The length as display text. */
    public String duration;
}
