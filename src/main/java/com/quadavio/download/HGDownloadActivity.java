/*
 * Downloads a task's files on a worker thread, hands each one to a pool of two unzip threads, and
 * reports state codes to an HGDownloadTaskListener. startDownload stores the task and calls begin,
 * which counts the bytes already on disk and queues the files not yet in decompressed.json. The
 * worker fetches the queued files in turn and, only if every fetch succeeds, unzips them and waits
 * on a latch. Callers steer the run through volatile flags that the worker polls between reads,
 * and through resumeDownload and enableMobileData, which wait for the old worker to end before
 * calling begin again. Unzip threads report back through the listener callbacks, which update the
 * shared progress map, the done list and the first failure code.
 */
package com.quadavio.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One run of a task: downloads each file over HTTP into downloadPath/versionId, going on from the
 * bytes already there (Range), then runs one HGUnzipFile per file with a shared latch. The files
 * done are kept in downloadPath/versionId/decompressed.json, so a later run skips them. A paused
 * or cancelled run stops and is not started again: a new one takes over.
 */
public class HGDownloadActivity implements HGOnUnZipThreadResultListener {
    /**
     * Name of the per-task record of finished files: a JSON object keyed by download URL, whose
     * values are the unzipped paths. HGDownloadTaskManagement reads the same file through
     * decompressedFileList.
     */
    static final String DECOMPRESSED_LIST = "decompressed.json";
    /**
     * fetch returns this when the run must stop for a pause, a cancel or a mobile network. It is
     * negative, so it cannot clash with 0 or the 2xx error codes.
     */
    private static final int STOPPED = -1;
    /**
     * 15 seconds, used for the HTTP connect and read timeouts and also as the longest time
     * resumeDownload, enableMobileData and cancelDownload wait for the worker.
     */
    private static final int TIMEOUT = 15000;

    private String versionId;
    private String downloadPath;
    private String unzipPath;
    private String rootPath;
    private boolean usePatch;
    private List<HGDownloadBase> downloadFiles;
    private long taskId;
    private HGDownloadUpdateListener updateListener;
    private HGDownloadTaskListener taskListener;
    private Context context;
    private boolean needCompress;
    private boolean isFolder;
    private boolean fullDownload;
    private int checkType;

    /**
     * Volatile because enableMobileData and disableMobileData set it on the caller's thread while
     * the worker reads it in mayDownload and when choosing state codes.
     */
    private volatile boolean isUseMobileData;
    /** The run stops (or has stopped) only for want of mobile data; both under mobileDataLock. */
    private boolean waitsForMobileData;
    private final Object mobileDataLock = new Object();
    /**
     * Caller threads write these flags and the worker polls them between buffer reads, hence
     * volatile. isClear matters only once isCanceled is set.
     */
    private volatile boolean isPaused = false;
    private volatile boolean isCanceled = false;
    private volatile boolean isClear = false;
    private volatile boolean isUnzipping = false;
    /**
     * The first unzip failure code, or 0 while there is none. Unzip threads set it in onFailed,
     * and it is reported in place of 105 at the end of the run.
     */
    private volatile int failedCode = 0;
    /**
     * Bytes per second, refreshed at most every 500 ms while reading and set to 0 whenever the
     * download phase ends.
     */
    private volatile long downloadSpeed = 0;
    private long totalSize = 0;
    /**
     * Bytes counted as downloaded. begin adds the partial temp files and the done files, and each
     * read adds to it. An AtomicLong because callers read it while the worker adds.
     */
    private final AtomicLong downloadSize = new AtomicLong();
    /**
     * Bytes unzipped so far per URL, written by the unzip threads. getDecompressProgress adds
     * these to decompressedSize.
     */
    private final Map<String, Long> decompressProgress = new ConcurrentHashMap<>();
    /**
     * The files not in the done list at begin. Both the download loop and the unzip loop walk it,
     * so only these files are fetched and unzipped.
     */
    private final List<HGDownloadBase> pending = new ArrayList<>();
    /**
     * Bytes of files already done at begin, so progress counts them as complete without unzipping
     * them again.
     */
    private long decompressedSize = 0;
    /**
     * Handed to every HGUnzipFile of the run. Here it is changed in onFinish and written out by
     * saveDecompressedFileList, both under this object's lock.
     */
    private JSONObject decompressedFileList = new JSONObject();
    /**
     * begin replaces both the worker and the pool; the old pool is shut down when its run ends.
     */
    private Thread worker;
    private ExecutorService unzipPool;

    /**
     * Stores every parameter in the fields and starts the first run; isResume changes only the log
     * line. fullDownload makes begin delete partial temp files, so each pending file downloads
     * from byte 0.
     */
    public void startDownload(String versionId, String downloadPath, String unzipPath, String rootPath, boolean usePatch,
                              List<HGDownloadBase> downloadFiles, long taskId, HGDownloadUpdateListener updateListener,
                              HGDownloadTaskListener taskListener, boolean isResume, Context context, boolean isUseMobileData,
                              boolean needCompress, boolean isFolder, boolean fullDownload, int checkType) {
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.unzipPath = unzipPath;
        this.rootPath = rootPath;
        this.usePatch = usePatch;
        this.downloadFiles = downloadFiles;
        this.taskId = taskId;
        this.updateListener = updateListener;
        this.taskListener = taskListener;
        this.context = context;
        this.isUseMobileData = isUseMobileData;
        this.needCompress = needCompress;
        this.isFolder = isFolder;
        this.fullDownload = fullDownload;
        this.checkType = checkType;
        LogHelper.Log(0, "task " + taskId + (isResume ? " resumes" : " starts") + " in " + taskFolder());
        begin();
    }

    /** Counts what is there already and starts the run. */
    private void begin() {
        // The counters, lists and run flags are reset, so a run started again by resumeDownload or
        // enableMobileData counts from the files on disk rather than from the previous run.
        isPaused = false;
        waitsForMobileData = false;
        isUnzipping = false;
        failedCode = 0;
        totalSize = 0;
        decompressedSize = 0;
        downloadSize.set(0);
        pending.clear();
        decompressProgress.clear();
        // Read again from disk on every begin, so files an earlier run finished are skipped.
        decompressedFileList = decompressedFileList(taskFolder());
        for (HGDownloadBase item : downloadFiles) {
            totalSize += size(item);
            File temp = tempFile(downloadPath, versionId, item);
            // A file in the done list counts as fully downloaded and unzipped and is not queued.
            // For example, with sizes 100 and 50 and the first file done, totalSize is 150,
            // decompressedSize is 100, and downloadSize is 100 plus the part of the second file
            // already on disk.
            if (decompressedFileList.has(url(item))) {
                decompressedSize += size(item);
            } else {
                if (fullDownload) {
                    temp.delete();
                }
                // A temp file counts at most up to its file's expected size here.
                downloadSize.addAndGet(Math.min(temp.length(), size(item)));
                pending.add(item);
            }
        }
        downloadSize.addAndGet(decompressedSize);
        // A fresh two-thread pool is made, since the previous run's pool is shut down when that
        // run ends.
        unzipPool = Executors.newFixedThreadPool(2);
        worker = new Thread(this::run, "HGDownload-" + taskId);
        worker.start();
    }

    private File taskFolder() {
        return new File(downloadPath, versionId);
    }

    /** The temporary file one file or folder patch downloads into. */
    static File tempFile(String downloadPath, String versionId, HGDownloadBase item) {
        // The name joins the item id and the last path segment of the URL returned by
        // urlWithOutQuery. For example, id 7 and a URL ending in /a/b.zip give
        // downloadPath/versionId/7_b.zip. The id keeps files with the same name apart, and the
        // method is static so the task manager can measure the same files.
        String url = HGDownloadKt.urlWithOutQuery(url(item));
        return new File(new File(downloadPath, versionId), id(item) + "_" + url.substring(url.lastIndexOf('/') + 1));
    }

    static String url(HGDownloadBase item) {
        // url, size, id and path each read the matching field of either kind of item. Any item
        // that is not an HGDownloadFile is cast to HGDownloadFolders, and its patch URL and patch
        // size are used.
        return item instanceof HGDownloadFile ? ((HGDownloadFile) item).url : ((HGDownloadFolders) item).patchUrl;
    }

    static long size(HGDownloadBase item) {
        return item instanceof HGDownloadFile ? ((HGDownloadFile) item).size : ((HGDownloadFolders) item).patchSize;
    }

    private static int id(HGDownloadBase item) {
        return item instanceof HGDownloadFile ? ((HGDownloadFile) item).fileId : ((HGDownloadFolders) item).folderId;
    }

    private static String path(HGDownloadBase item) {
        return item instanceof HGDownloadFile ? ((HGDownloadFile) item).path : ((HGDownloadFolders) item).path;
    }

    /** The files a folder already holds as done, by URL. */
    static JSONObject decompressedFileList(File folder) {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(folder, DECOMPRESSED_LIST).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A missing or unparsable list gives an empty object, so every file counts as not
            // done.
            return new JSONObject();
        }
    }

    private void run() {
        try {
            download();
        } finally {
            // The pool is shut down however download ends, so the unzip threads of a finished or
            // failed run do not linger. Work already queued still runs after shutdown.
            unzipPool.shutdown();
        }
    }

    /**
     * Downloads the pending files in order and stops at the first that fails or is stopped.
     * Unzipping starts only after every file is complete, so a single error leaves nothing
     * unzipped in this run.
     */
    private void download() {
        File folder = taskFolder();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            // 301 means the temporary folder can't be made.
            report(301);
            return;
        }
        // Reports 101 or 112, which tells the manager whether this run may use mobile data.
        report(downloadingState());
        for (HGDownloadBase item : pending) {
            int code = fetch(item);
            // stopped() reports a pause or a cancel. Any other nonzero code is an error: it
            // becomes the task's state and ends the run, leaving the remaining files untouched.
            if (code == STOPPED) {
                stopped();
                return;
            }
            if (code != 0) {
                downloadSpeed = 0;
                report(code);
                return;
            }
        }
        downloadSpeed = 0;
        isUnzipping = true;
        // One count per pending file. Each HGUnzipFile is given the latch, and await returns once
        // the count reaches zero.
        CountDownLatch latch = new CountDownLatch(pending.size());
        for (HGDownloadBase item : pending) {
            // The target folder is made first. For a zip unpacked into its own folder this is
            // unzipPath plus the path without .zip; otherwise it is unzipPath itself.
            new File(decompressPathOf(item)).mkdirs();
            unzipPool.execute(new HGUnzipFile(versionId, downloadPath, latch, unzipParams(item), this,
                    decompressPathOf(item), decompressedFileList, needCompress && isZip(item), isFolder));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt comes from cancelDownload or interrupt(). stopped() then ends the
            // unzip threads with shutdownNow and reports a pause or a cancel.
            stopped();
            return;
        }
        isUnzipping = false;
        // Saved once more after all unzips, in addition to the save after each onFinish.
        saveDecompressedFileList();
        // A pause or cancel that arrived during unzipping takes precedence over both success and
        // failure.
        if (isCanceled || isPaused) {
            stopped();
        } else {
            // 105 when every file unzipped; otherwise the first failure code recorded by onFailed.
            report(failedCode != 0 ? failedCode : 105);
        }
    }

    private static boolean isZip(HGDownloadBase item) {
        // True only for single files whose path ends in .zip; a folder patch never counts as a zip
        // here.
        return item instanceof HGDownloadFile && path(item).endsWith(".zip");
    }

    private String decompressPathOf(HGDownloadBase item) {
        // For example, unzipPath /data/g and path res/a.zip give /data/g/res/a when needCompress
        // is set; the four characters removed are .zip.
        return isZip(item) && needCompress ? unzipPath + "/" + path(item).substring(0, path(item).length() - 4) : unzipPath;
    }

    private HGUnzipParams unzipParams(HGDownloadBase item) {
        HGUnzipParams params = new HGUnzipParams();
        params.downloadUrl = url(item);
        params.fileId = id(item);
        params.filePath = tempFile(downloadPath, versionId, item).getPath();
        params.fileSize = size(item);
        params.subPath = path(item);
        // A file with no md5 gets check type 0, whatever checkType the task has.
        params.checkType = item instanceof HGDownloadFile && !TextUtils.isEmpty(((HGDownloadFile) item).md5) ? checkType : 0;
        params.isUpdate = item instanceof HGDownloadFile;
        if (item instanceof HGDownloadFile) {
            HGDownloadFile file = (HGDownloadFile) item;
            params.md5 = file.md5;
            // A patch is used only when the task allows patches and the file names a base to
            // patch.
            params.isUsePatch = usePatch && !TextUtils.isEmpty(file.base);
            params.isFullPath = !TextUtils.isEmpty(rootPath);
            // With a root path the base is joined to it, so root /r and base x.bin give /r/x.bin.
            // Without one, the base is passed as given.
            params.base = params.isFullPath ? rootPath + "/" + file.base : file.base;
        }
        try {
            // A malformed URL falls back to an empty host.
            params.ipHost = new URL(url(item)).getHost();
        } catch (IOException e) {
            params.ipHost = "";
        }
        return params;
    }

    /** Downloads what is missing of one file: 0, STOPPED or an error code. */
    private int fetch(HGDownloadBase item) {
        File temp = tempFile(downloadPath, versionId, item);
        long size = size(item);
        long have = temp.length();
        // A temp file longer than the expected size can't be resumed, so it is deleted and the
        // file downloads again from byte 0.
        if (have > size) {
            downloadSize.addAndGet(-have);
            temp.delete();
            have = 0;
        }
        // The file is already complete, for example from a run that stopped before unzipping, so
        // nothing is requested.
        if (have == size) {
            return 0;
        }
        HttpURLConnection connection = null;
        try {
            // Checked before connecting, so no request goes out on a mobile network the task may
            // not use. Setting isPaused makes stopped() report a pause.
            if (!mayDownload()) {
                isPaused = true;
                return STOPPED;
            }
            connection = (HttpURLConnection) new URL(url(item)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Asks only for the rest of the file: 4096 bytes on disk give bytes=4096-. A 206
            // answer is appended; a 200 answer means the server ignored the range.
            connection.setRequestProperty("Range", "bytes=" + have + "-");
            int responseCode = connection.getResponseCode();
            if (responseCode == 200 && have > 0) {
                // the server sends the whole file: start over
                downloadSize.addAndGet(-have);
                have = 0;
            } else if (responseCode != 206 && responseCode != 200) {
                // 205 for any answer other than 200 or 206.
                return 205;
            }
            // 204 when the folder's free space is smaller than what is still to come. For example,
            // a 100 MB file with 40 MB on disk needs 60 MB free.
            if (temp.getParentFile().getUsableSpace() < size - have) {
                return 204;
            }
            // The output appends only when resuming. After a 200 answer have is 0, so the file is
            // truncated and written anew.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, have > 0)) {
                byte[] buffer = new byte[64 * 1024];
                long lastTime = System.currentTimeMillis();
                long lastSize = downloadSize.get();
                int read;
                while (true) {
                    // Checked before each 64 KB read, so a pause or cancel takes effect within one
                    // read. A cancel leaves isPaused unchanged, so stopped() reports the cancel.
                    if (isPaused || isCanceled || !mayDownload()) {
                        isPaused |= !isCanceled;
                        return STOPPED;
                    }
                    read = in.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    try {
                        out.write(buffer, 0, read);
                    } catch (IOException e) {
                        // Write errors get their own codes: 204 for a full disk, 202 for anything
                        // else.
                        return writeError(e);
                    }
                    long now = System.currentTimeMillis();
                    long done = downloadSize.addAndGet(read);
                    // Speed is the bytes read since the last sample divided by its time. For
                    // example, 1 MB in 500 ms gives 2097152 bytes per second.
                    if (now - lastTime >= 500) {
                        downloadSpeed = (done - lastSize) * 1000 / (now - lastTime);
                        lastTime = now;
                        lastSize = done;
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // 207 for a timeout and 206 for other I/O errors. The first error is kept for the
            // manager's failure event.
            saveException(e, item);
            return 207;
        } catch (IOException e) {
            saveException(e, item);
            return 206;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The stream ended short of or past the expected size, so the temp file is dropped and 208
        // is reported; a later resume starts that file from byte 0.
        if (temp.length() != size) {
            downloadSize.addAndGet(-temp.length());
            temp.delete();
            return 208;
        }
        return 0;
    }

    private static int writeError(IOException e) {
        // A full disk is recognised by an ENOSPC errno cause or, failing that, by the message
        // text. String.valueOf turns a null message into "null", so contains does not throw.
        boolean noSpace = e.getCause() instanceof ErrnoException && ((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC
                || String.valueOf(e.getMessage()).contains("No space left");
        return noSpace ? 204 : 202;
    }

    private static void saveException(IOException e, HGDownloadBase item) {
        // Only the first exception is kept; it stays until the manager clears the track after
        // reporting a failure.
        if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {
            HGDownloadConst.ExceptionSaver.setExceptionTrack(e.toString(), url(item));
        }
    }

    /**
     * False on a mobile network when the task may not use mobile data. Locked with
     * enableMobileData, so an allowance comes either before this check or after the mark.
     */
    private boolean mayDownload() {
        synchronized (mobileDataLock) {
            if (isUseMobileData) {
                return true;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
            // With no active network the check passes. Only an active mobile network blocks, and
            // it sets waitsForMobileData so enableMobileData knows to start a new run.
            waitsForMobileData = network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
            return !waitsForMobileData;
        }
    }

    private int downloadingState() {
        // The downloading code depends only on the mobile-data allowance, not on the network
        // actually in use.
        return isUseMobileData ? 101 : 112;
    }

    private void stopped() {
        downloadSpeed = 0;
        // shutdownNow interrupts unzip threads that are still running and drops queued ones.
        unzipPool.shutdownNow();
        if (isCanceled) {
            if (isClear) {
                // Cancel-and-clear deletes the whole task folder, including temp files and the
                // done list, before -100 is reported.
                deleteAll(taskFolder());
            }
            report(-100);
        } else {
            // 102 or 113 means paused, chosen by the same mobile-data rule as the downloading
            // codes.
            report(isUseMobileData ? 102 : 113);
        }
    }

    private void report(int state) {
        taskListener.onTaskState(taskId, state);
    }

    /**
     * Synchronized with the put in onFinish, so the list is not written while an unzip thread
     * changes it. A write failure is only logged, and a later run then treats the unsaved files as
     * not done.
     */
    private synchronized void saveDecompressedFileList() {
        try {
            Files.write(new File(taskFolder(), DECOMPRESSED_LIST).toPath(), decompressedFileList.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogHelper.Log(2, "can't keep the list of done files: " + e);
        }
    }

    /**
     * Deletes depth first, children before their folder, since a folder that is not empty can't be
     * deleted. On a plain file listFiles gives null, and only the file itself is deleted.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    @Override
    public void onProgressChange(String url, long progress) {
        decompressProgress.put(url, progress);
    }

    @Override
    public void onFinish(String url, long size, String filePath) {
        // The file's progress is set to its full size, so getDecompressProgress counts it as done.
        decompressProgress.put(url, size);
        try {
            synchronized (this) {
                decompressedFileList.put(url, filePath);
            }
        } catch (JSONException e) {
            LogHelper.Log(2, e.toString());
        }
        // Saved after each file, so a run that stops later keeps what it finished.
        saveDecompressedFileList();
        if (updateListener != null) {
            updateListener.onFileFinish(taskId, url, filePath);
        }
    }

    @Override
    public void onFailed(String url, int errorCode, int fileId) {
        LogHelper.Log(2, "file " + fileId + " failed: " + errorCode);
        // Only the first failure is kept. A 0 code becomes 302, so it still counts as a failure.
        if (failedCode == 0) {
            failedCode = errorCode == 0 ? 302 : errorCode;
        }
    }

    @Override
    public void onFinishButFailed(String url, long size, String filePath) {
        // Counted as failure 305, with file id 0.
        onFailed(url, 305, 0);
    }

    public void pauseDownload() {
        // Only sets the flag. fetch notices it before its next read; during unzipping the worker
        // notices it once the latch opens, and then reports the pause.
        isPaused = true;
    }

    /** Starts the run again once the one that has stopped (by itself, or on an error) has ended. */
    public synchronized void resumeDownload() {
        if (isCanceled) {
            return;
        }
        // isPaused is set first so a run that is still downloading stops. begin then runs only if
        // the old worker ended within the 15 second wait.
        isPaused = true;
        awaitWorker();
        if (!worker.isAlive()) {
            begin();
        }
    }

    private void awaitWorker() {
        try {
            // Waits at most TIMEOUT; callers check isAlive afterwards.
            worker.join(TIMEOUT);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * While unzipping, the worker stops waiting for the files (stopped() ends their threads).
     * Returns once the run has ended, so the task is gone and its files are no longer written.
     */
    public void cancelDownload() {
        isCanceled = true;
        if (isUnzipping) {
            // Only the unzip wait is interrupted. While downloading, fetch sees isCanceled before
            // its next read.
            worker.interrupt();
        }
        // A call made on the worker thread, for example from inside a report to the listener,
        // skips the wait, since a thread joining itself would just sleep out the timeout.
        if (worker != Thread.currentThread()) {
            awaitWorker();
        }
    }

    public void cancelAndClearDownload() {
        isClear = true;
        cancelDownload();
        // With no run alive, stopped() will not run to delete the folder, so it is deleted here.
        if (worker == null || !worker.isAlive()) {
            deleteAll(taskFolder());
        }
    }

    public void interrupt() {
        isPaused = true;
        // isPaused makes stopped() report a pause rather than a cancel once the interrupt ends the
        // unzip wait.
        worker.interrupt();
    }

    /** A run that stopped only for want of mobile data goes on; a paused one stays paused. */
    public synchronized void enableMobileData() {
        boolean waits;
        synchronized (mobileDataLock) {
            isUseMobileData = true;
            waits = waitsForMobileData;
        }
        // If the old run stopped, or is stopping, for want of mobile data, a new run starts after
        // it ends. Otherwise a run that is still going only reports its new state code.
        if (waits) {
            awaitWorker();
            if (!worker.isAlive() && !isCanceled) {
                report(downloadingState());
                begin();
            }
        } else if (worker.isAlive() && !isPaused && !isCanceled) {
            report(downloadingState());
        }
    }

    public void disableMobileData() {
        isUseMobileData = false;
        // A run already going is not stopped here; fetch sees the change at its next mayDownload
        // check, before the next read.
        if (worker.isAlive() && !isPaused && !isCanceled) {
            report(downloadingState());
        }
    }

    public int getDecompressProgress() {
        long done = decompressedSize;
        for (long progress : decompressProgress.values()) {
            done += progress;
        }
        // Percent of all bytes, capped at 100. For example, a total of 150 with 100 done before
        // and 25 unzipped now gives 83. The result is 0 when there is nothing to download.
        return totalSize == 0 ? 0 : (int) Math.min(100, done * 100 / totalSize);
    }

    public long getTotalDownloadSize() {
        return totalSize;
    }

    public long getDownloadSize() {
        return downloadSize.get();
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    /** The task is over: its unzip threads go (the task manager drops the temporary files). */
    public void finishTask() {
        // shutdownNow interrupts any unzip thread that is still running.
        unzipPool.shutdownNow();
    }
}
