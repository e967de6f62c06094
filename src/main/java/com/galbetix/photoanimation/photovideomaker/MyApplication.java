/*
 * Holds state the screens share: static fields for settings and flags, plus instance fields
 * reached through getInstance(). onCreate stores the instance, reads the base URL and one other
 * string from resources, and starts AndroidNetworking. Until the application object has been
 * created, getInstance() returns null and those two strings are unset.
 */
package com.galbetix.photoanimation.photovideomaker;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.themes.THEMES;

import java.util.ArrayList;

import photovideoinfotech.photovideomaker.R;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static String MAIN_BASE_URL;
    public static String sgoogle_full;
    public static int sqare_V_width = 480;
    public static int sqare_V_hight = 480;
    /**
     * Volatile, so a change made on one thread is seen by code on another thread that checks the
     * flag.
     */
    public static volatile boolean isBreak = false;
    public static volatile boolean isBreak_servicess = false;
    public static ArrayList<String> sourceImages = new ArrayList<>();
    public static EffectClass selectedEffectClass;
    public static int watchMagic;
    public static boolean cropMagic;

    public volatile boolean isEditModeEnable = false;
    public boolean isFromSdCardAudio = false;
    /**
     * Starts at Integer.MAX_VALUE, so the first real position compared against it counts as
     * smaller.
     */
    public volatile int min_pos = Integer.MAX_VALUE;
    /**
     * The default is the first declared THEMES constant. currentTheme is taken from its toString()
     * at construction, and this class does not keep the two in step afterwards.
     */
    public THEMES selectedTheme = THEMES.values()[0];
    public ArrayList<String> videoImages = new ArrayList<>();

    /**
     * getSelectedImages returns this list itself, so callers change the shared selection directly.
     */
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    private String currentTheme = selectedTheme.toString();
    private float second = 2.0f;
    private MusicData musicData;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MAIN_BASE_URL = getString(R.string.main_base_url);
        sgoogle_full = getString(R.string.interstitial_full_screen);
        AndroidNetworking.initialize(this);
    }

    public ArrayList<ImageData> getSelectedImages() {
        return selectedImages;
    }

    public void addSelectedImage(ImageData imageData) {
        selectedImages.add(imageData);
    }

    /**
     * Removes by index and throws IndexOutOfBoundsException for an index out of range.
     */
    public void removeSelectedImage(int index) {
        selectedImages.remove(index);
    }

    /**
     * Empties both lists in place, so anyone holding either list sees it become empty.
     */
    public void clearAllSelection() {
        selectedImages.clear();
        videoImages.clear();
    }

    /**
     * Replaces videoImages with a new empty list rather than clearing it, so anyone holding the
     * old list keeps its contents.
     */
    public void initArray() {
        videoImages = new ArrayList<>();
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(String currentTheme) {
        this.currentTheme = currentTheme;
    }

    public float getSecond() {
        return second;
    }

    public void setSecond(float second) {
        this.second = second;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }
}
