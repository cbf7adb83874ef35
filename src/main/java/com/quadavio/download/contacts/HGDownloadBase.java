package com.quadavio.download.contacts;

/**
 * What a download task is made of: files (HGDownloadFile) or folder patches (HGDownloadFolders).
 */
public abstract class HGDownloadBase {
}
