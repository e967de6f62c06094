package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.util.Log;

import com.galbetix.photoanimation.photovideomaker.Utill.FileZipOperation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZipFileManager {

    /** Extracts the zip into destDir (created), keeping the entries' paths; false when it fails. */
    public static boolean unZipDirectory(String zipPath, String destDir) {
        // A missing zip also gives false. Only IOException is caught, so any other exception from
        // unzip reaches the caller.
        try (InputStream in = new FileInputStream(zipPath)) {
            FileZipOperation.unzip(in, destDir);
            return true;
        } catch (IOException e) {
            Log.e("ZipFileManager", "unzip " + zipPath, e);
            return false;
        }
    }
}
