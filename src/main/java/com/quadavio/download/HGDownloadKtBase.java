/*
 * Contract for controlling one download task. startDownload begins it with its paths, file list,
 * task id and network, compression, patch, folder and check options. The control methods then act
 * on that task, and the queries report decompress progress, sizes and speed. resume reports its
 * outcome as a boolean.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;

import java.util.List;

public interface HGDownloadKtBase {

    boolean resume();
    void pause();
    void cancel(String remotePath, HGDownloadTaskListener taskInfoReceiver);
    void cancelAndClear(String remotePath, HGDownloadTaskListener taskInfoReceiver);
    void interrupt(String remotePath, HGDownloadTaskListener taskInfoReceiver);
    void unBindService();
    void finishTask();

    void enableMobileData();
    void disableMobileData();
    int getDecompressProgress();
    long getTotalDownloadSize();
    long getDownloadSize();
    long getDownloadSpeed();

    /**
     * In HGDownloadActivityKt, both listeners and the other arguments are handed to a fresh
     * HGDownloadActivity on each call.
     */
    void startDownload(Context context,
                              String versionId,
                              String downloadPath,
                              String unzipPath,
                              String rootPath,
                              boolean usePatch,
                              List<HGDownloadBase> downloadFiles,
                              long taskId,
                              boolean isUseMobileData,
                              boolean needCompress,
                              boolean isFolder,
                              boolean fullDownload,
                              int checkType,
                              HGDownloadUpdateListener updateListener,
                              HGDownloadTaskListener taskListener);

}
