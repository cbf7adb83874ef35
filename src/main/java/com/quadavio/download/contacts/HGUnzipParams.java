package com.quadavio.download.contacts;

/**
 * What HGUnzipFile needs to know of one downloaded file.
 */
public class HGUnzipParams {
    public String downloadUrl;
    public int fileId;
    public String filePath;
    public long fileSize;
    public String subPath;
    public String md5;
    public String ipHost;
    public boolean isUpdate;
    public boolean isUsePatch;
    public boolean isFullPath;
    public String base;
    public int checkType;
}
