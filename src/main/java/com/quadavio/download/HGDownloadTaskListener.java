package com.quadavio.download;

/**
 * What a downloader tells its task manager: the task's new state (a status or an error code), or
 * -100 once a cancelled task has stopped.
 */
public interface HGDownloadTaskListener {
    void onTaskState(long taskId, int state);
}
