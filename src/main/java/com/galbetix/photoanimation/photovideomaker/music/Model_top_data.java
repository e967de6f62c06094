package com.galbetix.photoanimation.photovideomaker.music;

/** One folder of the file browser's path bar: its name and its path. */
public class Model_top_data {
    private String name;
    private String pathFile;

    public Model_top_data(String name, String pathFile) {
        this.name = name;
        this.pathFile = pathFile;
    }

    public String getName() {
        return name;
    }

    public String getPathFile() {
        return pathFile;
    }

    @Override
    public String toString() {
        // Example: name "Music" and path "/storage/Music" give "Music=/storage/Music".
        return name + "=" + pathFile;
    }
}
