package com.quadavio.download.contacts;

/**
 * One folder of a task: the patch that brings the folder at path to its new content.
 */
public class HGDownloadFolders extends HGDownloadBase {
    public String patchUrl;
    public long patchSize;
    public int folderId;
    public String path;

    public HGDownloadFolders(String patchUrl, long patchSize, int folderId, String path) {
        this.patchUrl = patchUrl;
        this.patchSize = patchSize;
        this.folderId = folderId;
        this.path = path;
    }
}
