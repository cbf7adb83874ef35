package com.quadavio.download.contacts;

/**
 * One file of a task: where it comes from, its size, its id and its path under the task's folder.
 * A path ending in ".zip" is unzipped into the folder of that name less ".zip". md5, when set, is
 * checked after the download of a task with incremental check; base names the file a patch
 * applies to.
 */
public class HGDownloadFile extends HGDownloadBase {
    public String url;
    public long size;
    public int fileId;
    public String path;
    public String md5;
    public String base;

    public HGDownloadFile(String url, long size, int fileId, String path) {
        this.url = url;
        this.size = size;
        this.fileId = fileId;
        this.path = path;
    }
}
