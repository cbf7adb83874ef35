/*
 * Keeps the table of tasks, each wrapping one downloader, and turns the public start, pause,
 * resume, cancel and query calls into downloader calls and state changes. init must run first: it
 * sets the download path and, on a background thread, checks that the temporary folder can be
 * written, and start refuses every task until that check sets sdkState to 100. Downloaders report
 * back through onTaskState and onFileFinish, which update the task, log failures and stop the
 * notification service once no task is running. A cancelled task leaves the table when its
 * downloader stops. The update starts build their file lists with updateFiles, which also backs
 * the size estimates.
 */
package com.quadavio.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGGameFile;
import com.quadavio.download.contacts.HGPatchInfo;
import com.quadavio.download.contacts.HGTotalFiles;
import com.quadavio.download.contacts.HGUpdateFiles;
import com.quadavio.download.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's tasks. Each task runs through its own HGDownloadActivityKt; its state is a status
 * (101/112 downloading, 102/113 paused, with / without mobile data; 105 done; 107 creating;
 * 108 pausing; 109 resuming; 110 cancelling) or the error code its run ended with (2xx download,
 * 3xx unzip or patch). Files go to downloadPath/savePath; a task's temporary files to
 * downloadPath/.hgdownload/versionId, where a later task on the same path goes on from them.
 */
public class HGDownloadTaskManagement implements HGDownloadTaskListener, HGDownloadUpdateListener {
    /**
     * Folder name under downloadPath that holds one temporary folder per versionId.
     */
    static final String TEMP_FOLDER = ".hgdownload";
    /**
     * -100 is both the answer for an unknown task id and the state a downloader reports once a
     * cancelled run has stopped.
     */
    private static final int UNKNOWN_TASK = -100;

    /**
     * One task's start parameters and live state. state and cancel are volatile because downloader
     * callbacks set them from other threads while the public calls read them.
     */
    private static class Task {
        long taskId;
        String versionId;
        String unzipPath;
        boolean usePatch;
        List<HGDownloadBase> files;
        boolean needCompress;
        boolean isFolder;
        int checkType;
        boolean isUseMobileData;
        volatile int state;
        /**
         * 0 for no cancel, 1 for cancel, 2 for cancel and delete the temporary folder, as set by
         * cancel().
         */
        volatile int cancel;
        /**
         * Incremented under the task's lock in onFileFinish.
         */
        int finishedFiles;
        final HGDownloadKtBase downloader = new HGDownloadActivityKt();
    }

    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();
    private Context context;
    private String downloadPath;
    /**
     * 0 until init's check ends, then 100 when the temporary folder is usable and -1 when it is
     * not.
     */
    private volatile int sdkState = 0;
    /**
     * The last id handed out. Ids are the current time in ms, or one more than the last id when
     * the clock has not moved past it.
     */
    private long lastTaskId = 0;

    /**
     * Returns before the folder check ends, so a start made before the check finishes gets -300.
     */
    public void init(Context context, HGDownloadConfig hgDownloadConfig) {
        onCreate(context);
        downloadPath = hgDownloadConfig.getDownloadPath();
        new Thread(() -> {
            File temp = new File(downloadPath, TEMP_FOLDER);
            // 100 only if the folder exists or can be made and is writable. The result, and the
            // time since the SDK's init started, go to the event log.
            sdkState = (temp.isDirectory() || temp.mkdirs()) && temp.canWrite() ? 100 : -1;
            HashMap<String, Object> data = new HashMap<>();
            data.put("code", sdkState);
            data.put("time", System.currentTimeMillis() - HGDownloadConst.InitTimeSaver.getInitStartTime());
            EventLogManager.getInstance().track("init", data);
        }).start();
    }

    public void onCreate(Context context) {
        if (context != null) {
            // The Application context is kept when there is one, so the service calls don't hold
            // on to an Activity.
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
            EventLogManager.getInstance().init(context);
        }
    }

    /** The app goes away: running tasks pause, to go on from their files later. */
    public void onDestroy(Context context) {
        // Iterating the ConcurrentHashMap tolerates tasks that callbacks remove meanwhile.
        for (Task task : tasks.values()) {
            if (isRunning(task.state)) {
                pauseDownload(task.taskId);
            }
        }
    }

    public int getSdkState() {
        return sdkState;
    }

    private String tempPath() {
        return downloadPath + "/" + TEMP_FOLDER;
    }

    private static boolean isRunning(int state) {
        // Pausing (108) and cancelling (110) are not counted as running, so a second pause on the
        // same task gets -200.
        return state == 101 || state == 112 || state == 107 || state == 109;
    }

    private static boolean isPaused(int state) {
        return state == 102 || state == 113;
    }

    /** The new task's id, or -101 when a task on the same temporary folder is not over. */
    private synchronized long start(Context context, String versionId, String unzipPath, List<HGDownloadBase> files,
                                    boolean usePatch, boolean needCompress, boolean isFolder, int checkType) {
        // -300 until init's check has found the temporary folder usable.
        if (sdkState != 100) {
            return -300;
        }
        // A done task (105) still in the table does not block a new task on its versionId; any
        // other state does, until the task leaves the table.
        for (Task other : tasks.values()) {
            if (other.versionId.equals(versionId) && other.state != 105) {
                return -101;
            }
        }
        Task task = new Task();
        // For example, a last id of 1000 and a clock of 999 give 1001, while a clock of 2000 gives
        // 2000.
        task.taskId = lastTaskId = Math.max(lastTaskId + 1, System.currentTimeMillis());
        task.versionId = versionId;
        task.unzipPath = unzipPath;
        task.files = files;
        task.usePatch = usePatch;
        task.needCompress = needCompress;
        task.isFolder = isFolder;
        task.checkType = checkType;
        // 107 stays until the downloader's first report replaces it.
        task.state = 107;
        tasks.put(task.taskId, task);
        // The caller's context replaces the stored one used for the service calls in run.
        onCreate(context);
        run(task);
        return task.taskId;
    }

    private void run(Task task) {
        // Passes an empty root path and false for full download, and gives this object as both
        // listeners.
        task.downloader.startDownload(context, task.versionId, tempPath(), task.unzipPath, "", task.usePatch, task.files, task.taskId,
                task.isUseMobileData, task.needCompress, task.isFolder, false, task.checkType, this, this);
        // The service is started on every run, restarts from resumeDownload included;
        // stopServiceIfIdle stops it when nothing is running.
        context.startService(new Intent(context, HGDownloadService.class));
    }

    public long startDownload(Context context, String savePath, String token, String encryptSkipCode, boolean useIncrementalCheck,
                              List<HGDownloadBase> files, boolean is360Target, boolean useEncrypt) {
        // Every item must be an HGDownloadFile. A file without a path is saved under its id, so
        // fileId 12 becomes path 12.
        for (HGDownloadBase file : files) {
            HGDownloadFile downloadFile = (HGDownloadFile) file;
            if (TextUtils.isEmpty(downloadFile.path)) {
                downloadFile.path = String.valueOf(downloadFile.fileId);
            }
        }
        // The save path also serves as the versionId. No patches, needCompress set, isFolder equal
        // to useIncrementalCheck, and check type 2 only with incremental checking.
        return start(context, savePath, downloadPath + "/" + savePath, files, false, true, useIncrementalCheck, useIncrementalCheck ? 2 : 0);
    }

    public long startDownloadFolder(Context context, String savePath, String token, List<HGDownloadBase> folders, boolean is360Target) {
        // Folder patches: patches on, needCompress off, isFolder set, check type 0.
        return start(context, savePath, downloadPath + "/" + savePath, folders, true, false, true, 0);
    }

    public long startUpdate(Context context, String gameID, String version, String encryptSkipCode, HGUpdateFiles files, boolean is360Target) {
        String unzipPath = downloadPath + "/" + gameID;
        // The versionId is gameID_version, so g1 and 2.0 give g1_2.0. There is no channel list, no
        // patch info and no installed version.
        return start(context, gameID + "_" + version, unzipPath, updateFiles(unzipPath, encryptSkipCode, files, new JSONArray(), null, -1),
                true, false, true, 2);
    }

    public long startUpdateV2(Context context, String appId, JSONArray appendList, String encryptSkipCode, String savePath, String gameName,
                              HGTotalFiles totalFiles, HGPatchInfo info, boolean is360Target) {
        // V2 is V3 with an installed version of -1, so the version rule skips only files whose
        // version is -1 or less.
        return startUpdateV3(context, appId, appendList, encryptSkipCode, savePath, gameName, totalFiles, info, is360Target, -1);
    }

    public long startUpdateV3(Context context, String appId, JSONArray appendList, String encryptSkipCode, String savePath, String gameName,
                              HGTotalFiles totalFiles, HGPatchInfo info, boolean is360Target, int curAppVersion) {
        String unzipPath = downloadPath + "/" + savePath;
        // Here the versionId is gameName rather than the save path.
        return start(context, gameName, unzipPath, updateFiles(unzipPath, encryptSkipCode, totalFiles, appendList, info, curAppVersion),
                true, false, true, 2);
    }

    /**
     * The files an update downloads: those of the package that neither the channel's package
     * (appendList: {"fileId", "size", "md5"}), nor the installed app (version up to
     * curAppVersion), nor the save path (same md5) holds; a file with a patch whose base is there
     * comes as that patch, unless a patch of its id has failed.
     */
    private List<HGDownloadBase> updateFiles(String unzipPath, String encryptSkipCode, HGUpdateFiles files, JSONArray appendList,
                                             HGPatchInfo info, int curAppVersion) {
        List<HGDownloadBase> result = new ArrayList<>();
        for (HGDownloadFile file : files.files) {
            // Only a total file list carries per-path versions; other lists give null, and the
            // version rule is skipped.
            Integer version = files instanceof HGTotalFiles ? ((HGTotalFiles) files).versions.get(file.path) : null;
            // With curAppVersion 5, a file of version 5 is skipped but one of version 6 is not.
            // The md5 test compares with the file already unzipped; for a missing file
            // String.valueOf turns null into "null", which can't match.
            if (inAppendList(appendList, file) || version != null && version <= curAppVersion
                    || file.md5.equalsIgnoreCase(String.valueOf(md5(new File(unzipPath, file.path))))) {
                continue;
            }
            HGDownloadFile chosen = file;
            // When several patches match, the last one in the list wins.
            for (HGDownloadFile patch : info == null ? new ArrayList<HGDownloadFile>() : info.files) {
                if (patch.path.equals(file.path) && new File(unzipPath, patch.base).isFile()
                        && !HGDownloadConst.PatchFailedSaver.contains(patch.fileId)) {
                    chosen = patch;
                }
            }
            // Path and md5 come from the full file, while URL, size, id and base come from the
            // chosen patch, or from the file itself when no patch is chosen.
            HGDownloadFile download = new HGDownloadFile(resolve(encryptSkipCode, chosen.url), chosen.size, chosen.fileId, file.path);
            download.md5 = file.md5;
            download.base = chosen.base;
            result.add(download);
        }
        return result;
    }

    private static boolean inAppendList(JSONArray appendList, HGDownloadFile file) {
        for (int i = 0; i < appendList.length(); i++) {
            JSONObject entry = appendList.optJSONObject(i);
            // An entry matches only on the same id, size and md5, with the md5 compared ignoring
            // case. A missing fileId reads as -1.
            if (entry != null && entry.optInt("fileId", -1) == file.fileId && entry.optLong("size") == file.size
                    && file.md5.equalsIgnoreCase(entry.optString("md5"))) {
                return true;
            }
        }
        return false;
    }

    private static String resolve(String base, String url) {
        try {
            // A relative url is resolved against base. If base is not a valid URL or resolving
            // fails, url is returned unchanged.
            return new URL(new URL(base), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Lower-case hex of the file's MD5, or null for a missing file or any read error.
     */
    static String md5(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onTaskState(long taskId, int state) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return;
        }
        // -100, or any non-running state of a cancelled task, removes the task. A running-state
        // report that arrives after a cancel is just recorded.
        if (state == UNKNOWN_TASK || task.cancel != 0 && !isRunning(state)) {
            removeTask(task);
            return;
        }
        task.state = state;
        // Error codes (200 and up) go to the event log with the first saved exception. The
        // exception is then cleared, so the next error is recorded fresh.
        if (state >= 200) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("code", state);
            data.put("msg", HGDownloadConst.ExceptionSaver.getExceptionTrack());
            data.put("host", HGDownloadConst.ExceptionSaver.getHost());
            EventLogManager.getInstance().track("task_fail", data);
            HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        }
        // The service stops once no task is running.
        if (!isRunning(state)) {
            stopServiceIfIdle();
        }
    }

    @Override
    public void onFileFinish(long taskId, String url, String filePath) {
        Task task = tasks.get(taskId);
        if (task != null) {
            synchronized (task) {
                task.finishedFiles++;
            }
        }
    }

    private void removeTask(Task task) {
        // Only cancel-and-clear deletes the temporary folder here.
        if (task.cancel == 2) {
            HGDownloadActivity.deleteAll(new File(tempPath(), task.versionId));
        }
        tasks.remove(task.taskId);
        stopServiceIfIdle();
    }

    private void stopServiceIfIdle() {
        for (Task task : tasks.values()) {
            if (isRunning(task.state)) {
                return;
            }
        }
        // context is null until onCreate has been given one.
        if (context != null) {
            context.stopService(new Intent(context, HGDownloadService.class));
        }
    }

    /** 0, -100 for an unknown task, -200 when the task is not downloading. */
    public int pauseDownload(long taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return UNKNOWN_TASK;
        }
        if (!isRunning(task.state)) {
            return -200;
        }
        // 108 stays until the downloader reports 102 or 113.
        task.state = 108;
        task.downloader.pause();
        return 0;
    }

    /** 0, -100 for an unknown task, -201 when the task is neither paused nor stopped by an error. */
    public int resumeDownload(long taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return UNKNOWN_TASK;
        }
        int previous = task.state;
        // An error state (200 and up) resumes the same way as a pause, for example 206 after a
        // network drop.
        if (isPaused(previous) || previous >= 200) {
            task.state = 109;
            // a task paused by pause() has no downloader left: it starts again from its files
            if (!task.downloader.resume()) {
                run(task);
            }
            return 0;
        }
        return -201;
    }

    public int cancelDownload(long taskId) {
        return cancel(taskId, 1);
    }

    public int cancelAndClearDownload(long taskId) {
        return cancel(taskId, 2);
    }

    private int cancel(long taskId, int cancel) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return UNKNOWN_TASK;
        }
        // Recorded before any state change, so the downloader's next non-running report removes
        // the task.
        task.cancel = cancel;
        if (isRunning(task.state)) {
            task.state = 110;
            if (cancel == 2) {
                task.downloader.cancelAndClear(task.versionId, this);
            } else {
                task.downloader.cancel(task.versionId, this);
            }
        } else if (task.state != 108) {
            // A task that is pausing (108) is left for its pause report to remove; any other
            // stopped task is removed at once.
            removeTask(task);
        }
        return 0;
    }

    public int clearAllTasks() {
        // The keys are copied because cancelling may remove entries.
        for (Long taskId : new ArrayList<>(tasks.keySet())) {
            cancelAndClearDownload(taskId);
        }
        return 0;
    }

    /** Ends a task that is done or stopped: 0, -100 for an unknown task, -202 for a running one. */
    public int finishTask(long taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return UNKNOWN_TASK;
        }
        // Also -202 while the task is pausing or cancelling.
        if (isRunning(task.state) || task.state == 108 || task.state == 110) {
            return -202;
        }
        task.downloader.finishTask();
        task.downloader.unBindService();
        // Only a finished task's temporary folder is deleted. One stopped by an error or a pause
        // keeps its files for a later task on the same versionId.
        if (task.state == 105) {
            HGDownloadActivity.deleteAll(new File(tempPath(), task.versionId));
        }
        tasks.remove(taskId);
        return 0;
    }

    public int getTaskStatus(long taskId) {
        Task task = tasks.get(taskId);
        return task == null ? UNKNOWN_TASK : task.state;
    }

    public String getTaskInfo(long taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return "";
        }
        try {
            return new JSONObject()
                    .put("taskId", taskId)
                    .put("state", task.state)
                    .put("totalSize", getTotalDownloadSize(taskId))
                    .put("downloadSize", getDownloadSize(taskId))
                    .put("speed", getDownloadSpeed(taskId))
                    .put("decompressProgress", getDecompressProgress(taskId))
                    .put("files", task.files.size())
                    .put("finishedFiles", task.finishedFiles)
                    .toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public long getDownloadSpeed(long taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return UNKNOWN_TASK;
        }
        // A negative speed from the downloader reads as 0.
        return Math.max(0, task.downloader.getDownloadSpeed());
    }

    public long getTotalDownloadSize(long taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return UNKNOWN_TASK;
        }
        // Sum of the listed sizes; folder patches count their patch sizes.
        long total = 0;
        for (HGDownloadBase file : task.files) {
            total += HGDownloadActivity.size(file);
        }
        return total;
    }

    /** From the running downloader, else from the files on disk. */
    public long getDownloadSize(long taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return UNKNOWN_TASK;
        }
        long size = task.downloader.getDownloadSize();
        return size >= 0 ? size : getTotalDownloadSize(taskId) - remaining(task.versionId, task.files);
    }

    public int getDecompressProgress(long taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return UNKNOWN_TASK;
        }
        int progress = task.downloader.getDecompressProgress();
        // Without downloader progress, a done task shows 100 and any other task 0.
        return progress >= 0 ? progress : task.state == 105 ? 100 : 0;
    }

    /** What is left to download of the files: their sizes less what the temporary folder holds. */
    private long remaining(String versionId, List<? extends HGDownloadBase> files) {
        JSONObject done = HGDownloadActivity.decompressedFileList(new File(tempPath(), versionId));
        long remaining = 0;
        for (HGDownloadBase file : files) {
            if (!done.has(HGDownloadActivity.url(file))) {
                long size = HGDownloadActivity.size(file);
                // A partial temp file counts only up to its file's size. Size 100 with 30 on disk
                // leaves 70, and with 150 on disk leaves 0.
                remaining += size - Math.min(size, HGDownloadActivity.tempFile(tempPath(), versionId, file).length());
            }
        }
        return remaining;
    }

    public long getEstimatedDownloadSize(String downloadPath, List<HGDownloadFile> files) {
        // The first argument selects the temporary folder under .hgdownload, in the same way a
        // versionId does.
        return remaining(downloadPath, files);
    }

    public long getEstimatedDownloadFolderSize(String downloadPath, List<HGDownloadFolders> folders) {
        return remaining(downloadPath, folders);
    }

    public long getEstimatedUpdateSize(String gameID, String version, String encryptSkipCode, HGUpdateFiles files) {
        // Measures the same list and folder that startUpdate would use.
        return remaining(gameID + "_" + version, updateFiles(downloadPath + "/" + gameID, encryptSkipCode, files, new JSONArray(), null, -1));
    }

    public long getEstimatedUpdateSizeV2(String appId, JSONArray appendList, String encryptSkipCode, String savePath, String gameName,
                                         HGTotalFiles totalFiles, HGPatchInfo info) {
        // The folder is gameName, as in startUpdateV3, and curAppVersion is -1, as in
        // startUpdateV2.
        return remaining(gameName, updateFiles(downloadPath + "/" + savePath, encryptSkipCode, totalFiles, appendList, info, -1));
    }

    public int enableMobileData(long taskId) {
        return setMobileData(taskId, true);
    }

    public int disableMobileData(long taskId) {
        return setMobileData(taskId, false);
    }

    private int setMobileData(long taskId, boolean isUseMobileData) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return UNKNOWN_TASK;
        }
        task.isUseMobileData = isUseMobileData;
        // A paused task's code switches between 102 and 113 at once; running tasks get their new
        // code from the downloader.
        if (isPaused(task.state)) {
            task.state = isUseMobileData ? 102 : 113;
        }
        if (isUseMobileData) {
            task.downloader.enableMobileData();
        } else {
            task.downloader.disableMobileData();
        }
        return 0;
    }

    /**
     * Deletes what the new package no longer has: in each listed folder, the files not listed; and
     * the temporary folders of no task.
     */
    public int clearUselessFiles(String savePath, List<HGGameFile> hgGameFileList) {
        for (HGGameFile gameFile : hgGameFileList) {
            File[] files = new File(savePath, gameFile.getPath()).listFiles();
            for (File file : files == null ? new File[0] : files) {
                // Only plain files not in the list are deleted; subfolders are kept.
                if (file.isFile() && !gameFile.getFiles().contains(file.getName())) {
                    LogHelper.Log(0, "clear " + file + ": " + file.delete());
                }
            }
        }
        // Before init, downloadPath is null and no temporary folder is touched.
        File[] temps = downloadPath == null ? null : new File(tempPath()).listFiles();
        for (File temp : temps == null ? new File[0] : temps) {
            boolean inUse = false;
            for (Task task : tasks.values()) {
                // Any task in the table, running or not, keeps its temporary folder.
                inUse |= temp.equals(new File(tempPath(), task.versionId));
            }
            if (!inUse) {
                HGDownloadActivity.deleteAll(temp);
            }
        }
        return 0;
    }
}
