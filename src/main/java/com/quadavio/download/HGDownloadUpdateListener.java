package com.quadavio.download;

/**
 * Told of each file of a task that has reached its place (unzipped, patched or moved).
 */
public interface HGDownloadUpdateListener {
    void onFileFinish(long taskId, String url, String filePath);
}
