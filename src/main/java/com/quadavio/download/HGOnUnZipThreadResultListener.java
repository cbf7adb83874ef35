package com.quadavio.download;

/**
 * What one HGUnzipFile reports of its file.
 */
public interface HGOnUnZipThreadResultListener {
    void onProgressChange(String url, long progress);

    void onFinish(String url, long size, String filePath);

    void onFailed(String url, int errorCode, int fileId);

    void onFinishButFailed(String url, long size, String filePath);
}
