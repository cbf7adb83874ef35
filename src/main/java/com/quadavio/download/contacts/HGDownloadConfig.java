package com.quadavio.download.contacts;

/**
 * The SDK's settings: the folder all tasks save under.
 */
public class HGDownloadConfig {
    private final String downloadPath;

    public HGDownloadConfig(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
