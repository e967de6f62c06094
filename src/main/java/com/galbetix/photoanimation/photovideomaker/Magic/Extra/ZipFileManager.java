package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileManager {

    /**
     * Extracts the zip into destDir (created), keeping the entries' paths relative to it. Entries
     * that would land outside destDir are skipped. Errors are logged; returns false then.
     */
    public static boolean unZipDirectory(String zipPath, String destDir) {
        File dest = new File(destDir);
        dest.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            String base = dest.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream stream = new FileOutputStream(out)) {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        stream.write(buffer, 0, read);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("ZipFileManager", "unzip " + zipPath, e);
            return false;
        }
    }
}
