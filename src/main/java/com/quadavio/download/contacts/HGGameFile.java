package com.quadavio.download.contacts;

import java.util.List;

/**
 * A folder of the new game package (relative to the save path) and the names of the files it keeps.
 */
public class HGGameFile {
    private final String path;
    private final List<String> files;

    public HGGameFile(String path, List<String> files) {
        this.path = path;
        this.files = files;
    }

    public String getPath() {
        return path;
    }

    public List<String> getFiles() {
        return files;
    }
}
