package com.galbetix.photoanimation.photovideomaker.Utill;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    public static File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "PhotoVideoMaker");
    public static File TEMP_DIRECTORY = new File(APP_DIRECTORY, ".temp");
    public static File TEMP_DIRECTORY_AUDIO = new File(APP_DIRECTORY, ".temp_audio");

    /** The folder of the frames made for a theme. */
    public static File getImageDirectory(String theme) {
        File dir = new File(TEMP_DIRECTORY, theme);
        dir.mkdirs();
        return dir;
    }

    /** The folder of the frames made for one image of a theme, zero-padded so that names sort in order. */
    public static File getImageDirectory(String theme, int position) {
        File dir = new File(getImageDirectory(theme), String.format(Locale.US, "IMG_%03d", position));
        dir.mkdirs();
        return dir;
    }

    public static void deleteThemeDir(String theme) {
        deleteFile(new File(TEMP_DIRECTORY, theme));
    }

    public static void deleteTempDir() {
        File[] files = TEMP_DIRECTORY.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
