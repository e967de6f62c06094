package com.galbetix.photoanimation.photovideomaker.Magic.Retrofit;

import java.util.List;

/**
 * The answer of GetMegicVideo, parsed with Gson: the field names are the JSON keys.
 */
public class GetEffectsListResponse {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /** One template of the list. */
    public static class Data {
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
}
