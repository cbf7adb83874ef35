/*
 * Implements HGDownloadKtBase as a thin wrapper around one HGDownloadActivity. startDownload
 * records the request, builds a new HGDownloadActivity and starts it, and every other method
 * forwards to that object while it is set. pause and unBindService drop the reference. After that,
 * the control calls do nothing, resume returns false, and the size, speed and progress queries
 * return -1. Each startDownload replaces the previous HGDownloadActivity without calling any
 * method on the one it replaces.
 */
package com.quadavio.download;

import android.content.Context;
import android.content.Intent;

import com.quadavio.download.contacts.HGDownloadBase;

import java.util.List;

public class HGDownloadActivityKt implements HGDownloadKtBase{
    private long taskId;
    private String downloadPath;
    private String unzipPath;
    private String versionId = "";
    private boolean isBind=false;
    private boolean isResuming=false;
    private boolean isCanceled = false;
    private Context context;
    private HGDownloadService.DownloadBinder mBinder;
    private boolean isTimeOut =true;
    private Intent localIntent;
    private HGDownloadActivity hgDownloadActivity;
    private List<HGDownloadBase> downloadFiles;
    private HGDownloadTaskListener downloadTaskManagementListener;
    private boolean isUseMobileData = false;
    private boolean needCompress = true;
    private String rootPath;
    private boolean usePatch = false;
    private boolean isFolder = false;
    private int checkType = 0;

    private HGDownloadUpdateListener hgDownloadUpdateListener;

    public void startDownload(
            Context context,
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
            HGDownloadUpdateListener hgDownloadUpdateListener,
            HGDownloadTaskListener downloadTaskManagementListener
    ){
        // Resets the per-task flags so a new call starts from a clean state even if this object
        // served an earlier task.
        isTimeOut = true;
        localIntent = new Intent(context,HGDownloadService.class);
        this.context = context;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.unzipPath = unzipPath;
        this.downloadFiles = downloadFiles;
        this.taskId = taskId;
        this.downloadTaskManagementListener = downloadTaskManagementListener;
        isResuming = false;
        isCanceled = false;
        this.isUseMobileData = isUseMobileData;
        this.needCompress = needCompress;
        this.rootPath = rootPath;
        this.usePatch = usePatch;
        this.isFolder = isFolder;
        this.checkType = checkType;
        // A fresh HGDownloadActivity is made for every call and receives the same arguments, plus
        // false before the context.
        hgDownloadActivity = new HGDownloadActivity();
        hgDownloadActivity.startDownload(
                versionId,
                downloadPath,
                unzipPath,
                rootPath,
                usePatch,
                downloadFiles,
                taskId,
                hgDownloadUpdateListener,
                downloadTaskManagementListener,
                false,
                context,
                isUseMobileData,
                needCompress,
                isFolder,
                fullDownload,
                checkType);

    }

    /**
     * cancel, cancelAndClear and interrupt each forward only while a task is held and are silently
     * skipped otherwise.
     */
    public void cancel(String filePath, HGDownloadTaskListener downloadTaskManagementListener) {
        if (hgDownloadActivity!=null) {
            hgDownloadActivity.cancelDownload();
        }
    }
    public void cancelAndClear(String filePath, HGDownloadTaskListener downloadTaskManagementListener) {
        if (hgDownloadActivity!=null) {
            hgDownloadActivity.cancelAndClearDownload();
        }
    }

    public void interrupt(String filePath, HGDownloadTaskListener downloadTaskManagementListener) {
        if (hgDownloadActivity!=null) {
            hgDownloadActivity.interrupt();
        }
    }

    /**
     * Clears the reference after pausing. Until startDownload runs again, a later resume returns
     * false, cancel and interrupt do nothing, and the queries return -1.
     */
    public void pause() {
        if (hgDownloadActivity!=null) {
            hgDownloadActivity.pauseDownload();
        }
        hgDownloadActivity = null;
    }

    /**
     * Returns true whenever a task object is held; it does not report whether the download
     * actually resumed.
     */
    public boolean resume() {
        if (hgDownloadActivity!=null) {
            hgDownloadActivity.resumeDownload();
            return true;
        } else return false;
    }

    public void enableMobileData(){
        if (hgDownloadActivity!=null) {
            hgDownloadActivity.enableMobileData();
        }
    }

    public void disableMobileData(){
        if (hgDownloadActivity!=null) {
            hgDownloadActivity.disableMobileData();
        }
    }

    /**
     * -1 here means no task is held, e.g. after pause or unBindService, not a progress value.
     */
    public int getDecompressProgress(){
        if (hgDownloadActivity!=null) {
            return hgDownloadActivity.getDecompressProgress();
        } else return -1;
    }

    /**
     * Same -1L sentinel as the other queries when no task is held.
     */
    public long getTotalDownloadSize(){
        if (hgDownloadActivity!=null) {
            return hgDownloadActivity.getTotalDownloadSize();
        } else return -1L;
    }

    public long getDownloadSize(){
        if (hgDownloadActivity!=null) {
            return hgDownloadActivity.getDownloadSize();
        } else return -1L;
    }

    public long getDownloadSpeed(){
        if (hgDownloadActivity!=null) {
            return hgDownloadActivity.getDownloadSpeed();
        } else return -1L;
    }

    public void finishTask() {
        if (hgDownloadActivity!=null) {
            hgDownloadActivity.finishTask();
        }
    }

    /**
     * Drops the reference without calling into the task, so the task is not paused, cancelled or
     * finished here.
     */
    public void unBindService(){
        hgDownloadActivity = null;
    }
}
