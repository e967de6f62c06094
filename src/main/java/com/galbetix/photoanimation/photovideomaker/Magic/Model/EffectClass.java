/*
 * An immutable description of one template. Every value is set through the constructor and read
 * back through a getter, with no setters or checks.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Model;

public class EffectClass {
    /**
     * Gson fills these fields by name from the list response, so renaming a field stops its JSON
     * key from being read.
     */
    private int id;
    private String title;
    private int width;
    private int height;
    private int duration;
    private int assets_size;
    private int crop_height;
    private int crop_width;
    private String new_video;
    private String new_assets;
    private String newthumbnail;
    private int no_of_image;

    /**
     * The constructor takes crop_height before crop_width, the reverse of the width and height
     * pair, so callers must pass the arguments in this order.
     */
    public EffectClass(int id, String title, int width, int height, int duration, int assets_size, int crop_height, int crop_width, String new_video, String new_assets, String newthumbnail, int no_of_image) {
        this.id = id;
        this.title = title;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.assets_size = assets_size;
        this.crop_height = crop_height;
        this.crop_width = crop_width;
        this.new_video = new_video;
        this.new_assets = new_assets;
        this.newthumbnail = newthumbnail;
        this.no_of_image = no_of_image;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public int getAssets_size() {
        return assets_size;
    }

    public int getCrop_height() {
        return crop_height;
    }

    public int getCrop_width() {
        return crop_width;
    }

    public String getNew_video() {
        return new_video;
    }

    public String getNew_assets() {
        return new_assets;
    }

    public String getNewthumbnail() {
        return newthumbnail;
    }

    public int getNo_of_image() {
        return no_of_image;
    }
}
