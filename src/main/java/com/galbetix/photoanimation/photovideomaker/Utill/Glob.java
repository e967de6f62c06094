package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;

import java.io.File;

public class Glob {
    /** The ffmpeg image-sequence pattern of the overlay theme chosen last ("<themeDir>/d%d.png"). */
    public static String zipPath;
    public static boolean isOverlay;

    /** The folder of the overlay themes, one sub-folder each. */
    public static String getZipPath(Context context) {
        return folder(new File(context.getFilesDir(), "Theme"));
    }

    /** The folder of the sticker categories, one sub-folder each. */
    public static String getStickerPath(Context context) {
        return folder(new File(context.getFilesDir(), "Sticker"));
    }

    public static String getDownloadDirectoryPath(Context context) {
        return folder(new File(context.getFilesDir(), "download"));
    }

    public static String getOnlineMusicPath(Context context) {
        return folder(new File(FileUtils.APP_DIRECTORY, "Music"));
    }

    /** A new file name for a finished video, in the folder that My creations lists. */
    public static String getExternalOutputFileName(Context context) {
        File dir = new File(FileUtils.APP_DIRECTORY, "Photo Video Maker");
        dir.mkdirs();
        return new File(dir, "Video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    private static String folder(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
