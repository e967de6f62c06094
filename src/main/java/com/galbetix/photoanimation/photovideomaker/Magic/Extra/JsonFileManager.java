package com.galbetix.photoanimation.photovideomaker.Magic.Extra;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JsonFileManager {

    /** The whole text of a file (a template's system_log recipe). */
    public static String readJsonFile(String path) throws IOException {
        // The whole file is read into memory and decoded as UTF-8. A missing file throws an
        // IOException.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
