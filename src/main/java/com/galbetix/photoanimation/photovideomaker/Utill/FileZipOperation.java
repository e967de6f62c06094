package com.galbetix.photoanimation.photovideomaker.Utill;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileZipOperation {

    /** Extracts the zip at zipPath into destDir (created); a failure is logged. */
    public static void unzip(String zipPath, String destDir) {
        try (InputStream in = new FileInputStream(zipPath)) {
            unzip(in, destDir);
        } catch (IOException e) {
            Log.e("FileZipOperation", "unzip " + zipPath, e);
        }
    }

    /** Extracts every entry of the zip stream into destDir (created), by the entry's own path. */
    public static void unzip(InputStream zip, String destDir) throws IOException {
        File dir = new File(destDir);
        dir.mkdirs();
        ZipInputStream in = new ZipInputStream(zip);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
            in.closeEntry();
        }
        in.close();
    }
}
