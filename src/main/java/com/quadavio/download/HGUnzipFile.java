/*
 * Takes one downloaded item and puts it in place on a worker thread, in one of several ways:
 * extracting a ZIP archive into the target directory, applying an HPatch diff to a single file or
 * a whole folder, checking an MD5 and moving the file, or simply moving it. run removes the query
 * from subPath, calls unZipFile on the downloaded filePath, and then reports the result through
 * the listener. On failure it passes the errorCode that unZipFile set before returning. It then
 * counts down the shared latch so that a coordinating thread can wait for every item. moveFile and
 * moveFileCompat are the relocation helpers shared by all of the non-archive paths.
 */
package com.quadavio.download;

import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.github.sisong.HPatch;
import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

import org.json.JSONObject;

public class HGUnzipFile implements Runnable {

    /**
     * These are the result codes that run dispatches on. Every return statement in unZipFile
     * yields TYPE_SUCCESS or TYPE_FAILED.
     */
    private static final int TYPE_SUCCESS = 0;
    private static final int TYPE_FAILED = 1;
    private static final int TYPE_NOT_EXIST = 2;
    private final String decompressPath;
    private final String downloadPath;
    private String url;
    private String filePath;
    //返回压缩包的状态码 0为成功 1为失败  2解压结束但文件不存在
    private int state = TYPE_SUCCESS;
    //错误码
    private int errorCode = 0;
    /**
     * This is the expected byte count from hgUnzipParams.fileSize. It is sent as the final
     * progress value and passed to onFinish.
     */
    private long size = 0;
    private CountDownLatch countDownLatch;
    private HGOnUnZipThreadResultListener listener;
    private boolean needCompress;
    private JSONObject decompressedFileList;
    private boolean isFolder;
    private String subPath;
    private int fileId;
    private String versionId;
    private HGUnzipParams hgUnzipParams;
    /**
     * This is the base file for single-file patching. When hgUnzipParams.isFullPath is set it is
     * used as given; otherwise it is resolved under decompressPath.
     */
    private String base;


    /**
     * path becomes decompressPath, the destination root for both extraction and moves.
     * downloadPath roots the temporary patch output under versionId. decompressedFileList holds
     * URLs that are already handled, and unZipFile checks it before doing any work.
     */
    public HGUnzipFile(String versionId, String downloadPath, CountDownLatch latch, HGUnzipParams hgUnzipParams, HGOnUnZipThreadResultListener listener, String path, JSONObject decompressedFileList, boolean needCompress, boolean isFolder) {
        this.listener = listener;
        countDownLatch = latch;
        decompressPath = path;
        this.decompressedFileList = decompressedFileList;
        this.needCompress = needCompress;
        url = hgUnzipParams.downloadUrl;
        fileId = hgUnzipParams.fileId;
        filePath = hgUnzipParams.filePath;
        size = hgUnzipParams.fileSize;
        this.versionId = versionId;
        subPath = hgUnzipParams.subPath;
        this.isFolder = isFolder;
        this.downloadPath = downloadPath;
        this.hgUnzipParams = hgUnzipParams;
        this.base = hgUnzipParams.base;
    }

    /**
     * 校验压缩包条目解压后的路径位于目标目录之内
     */
    private static void checkEntryInsideDir(String descDir, String entryName) throws IOException {
        // Canonical paths resolve ".." segments and symlinks, so the comparison works on real
        // locations rather than on the spelling of the entry name.
        String basePath = new File(descDir).getCanonicalPath();
        String targetPath = new File(descDir + "/" + entryName).getCanonicalPath();
        // The separator is appended so that a sibling prefix does not pass. For example, with base
        // "/d/x" the entry "../xy/f" resolves to "/d/xy/f". That string starts with "/d/x" but not
        // with "/d/x/", so the method throws.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * Returns true only when baseMd5 is non-empty, the file at decompressPath/subPath exists, and
     * that file's MD5 equals baseMd5 lowercased. Callers use it after a failed move to accept a
     * file that is already correctly in place.
     */
    private boolean checkMd5IfFileExist(String decompressPath, String subPath, String baseMd5) {
        boolean result = false;
        LogHelper.Log(1, "---------------------------");
        LogHelper.Log(1, "decompressPath:" + decompressPath);
        LogHelper.Log(1, "subPath:" + subPath);
        LogHelper.Log(1, "baseMd5:" + baseMd5);
        LogHelper.Log(1, "---------------------------");
        if (!TextUtils.isEmpty(baseMd5)) {

            // Trimming the trailing slash here and the leading slash below makes the join produce
            // exactly one separator.
            if (decompressPath.endsWith("/")) {
                decompressPath = decompressPath.substring(0, decompressPath.length() - 1);
            }

            if (subPath.startsWith("/")) {
                subPath = subPath.substring(1);
            }
            File targetFile = new File(decompressPath + "/" + subPath);
            LogHelper.Log(1, "TargetFile:" + targetFile.getAbsolutePath());
            if (!targetFile.exists()) {
                LogHelper.Log(1, "checkFileNotExist:" + decompressPath + "/" + subPath);
                result = false;
            } else {
                LogHelper.Log(1, "---------------------------");
                LogHelper.Log(1, "baseMd5 is " + baseMd5);
                String fileMd5 = getFileMD5(decompressPath + "/" + subPath);
                LogHelper.Log(1, "fileMd5 is " + fileMd5);
                LogHelper.Log(1, "---------------------------");
                // getFileMD5 yields lowercase hex, or null if reading fails. A null result never
                // equals the expected string, so an unreadable file counts as a mismatch.
                result = baseMd5.toLowerCase().equals(fileMd5);
            }
        }
        return result;

    }

    /**
     * Streams the file through MD5 in 1 KB chunks and renders the 16-byte digest as 32 lowercase
     * hex characters. Any exception is printed and the method returns null.
     */
    private String getFileMD5(String filePath) {
        String md5 = null;
        try (InputStream is = new FileInputStream(filePath)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                int i = b & 0xff;
                String hexString = Integer.toHexString(i);
                // Integer.toHexString drops leading zeros, so a byte of 0x0a becomes "a" and is
                // padded to "0a" to keep two characters per byte.
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }
            md5 = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * The marker is read at this fixed distance from the end of the file. An archive therefore
     * matches only when nothing follows its end-of-directory record at that exact position.
     */
    private static final int RawEndOffset = 22;

    private static final byte[] endOfDir = new byte[]{(byte) 0x50, (byte) 0x4b, (byte) 0x05, (byte) 0x06};

    private static final int endOfDirLength = 4;

    /**
     * 判断是否为zip文件的目录结束标记
     */
    private boolean isEndOfDir(byte[] arg) {
        boolean matches = false;
        if (arg.length == endOfDirLength) {
            for (int i = 0; i < arg.length; i++) {
                if (arg[i] != endOfDir[i]) {
                    return matches;
                }
            }
            matches = true;
        }
        return matches;
    }

    /***
     * 判断是否为zip文件
     */
    private boolean isZipFile(File zipFile) throws IOException {
        // A file must be longer than 26 bytes (22 + 4) to be checked at all. Anything shorter, a
        // missing path, or a directory returns false.
        if (zipFile.exists() && zipFile.isFile() && zipFile.length() > (RawEndOffset + endOfDirLength)) {
            long len = zipFile.length();
            RandomAccessFile rf = new RandomAccessFile(zipFile, "rw");

            // For example, a 1000-byte file is sought to offset 978, and bytes 978 through 981 are
            // compared with endOfDir.
            rf.seek(len - RawEndOffset);
            byte[] endOfDirBuf = new byte[endOfDirLength];
            rf.read(endOfDirBuf);
            rf.close();
            return isEndOfDir(endOfDirBuf);
        } else {
            return false;
        }
    }


    /***
     * 将文件移动到新的位置
     * @param sourceFile 要移动的文件
     * @param targetFileDir 要移动文件的目标文件夹
     * @param subPath 文件在目标文件夹下的相对路径
     * @return 是否移动成功
     */
    public static synchronized boolean moveFile(File sourceFile, String targetFileDir, String subPath) {

        // subPath is split into a folder part and a file name. For example, "/a/b/c.txt" becomes
        // "a/b/c.txt", which gives newFileName "c.txt" and subFolderName "/a/b". The file then
        // goes to targetFileDir/a/b/c.txt.
        if (targetFileDir.endsWith("/")) {
            targetFileDir = targetFileDir.substring(0, targetFileDir.length() - 1);
        }

        if (subPath.startsWith("/")) {
            subPath = subPath.substring(1);
        }
        String[] splitDir = subPath.split("/");
        // 子文件夹名称
        String subFolderName = "";
        // 新的文件名称
        String newFileName = "";
        if (splitDir.length > 1) {
            StringBuilder sb = new StringBuilder();
            newFileName = splitDir[splitDir.length - 1];
            for (int i = 0; i < splitDir.length - 1; i++) {
                sb.append("/").append(splitDir[i]);
            }
            subFolderName = sb.toString();
        } else {
            // A single-segment subPath such as "c.txt" has no folder part, so the file lands
            // directly in targetFileDir.
            newFileName = subPath;
            subFolderName = "";
        }
        // 先在原目录下重命名为新的文件名称
        boolean result = sourceFile.renameTo(new File(sourceFile.getParent() + "/" + newFileName));
        if (!result) {
            return false;
        }
        sourceFile = new File(sourceFile.getParent() + "/" + newFileName);
        // 整理子文件夹处理
        File folder = new File(targetFileDir + "/" + subFolderName);
        if (!folder.exists()) {
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs) {
                return false;
            }
        }
        String movedPath = moveFileCompat(sourceFile, new File(targetFileDir + "/" + subFolderName + "/" + newFileName));
        return movedPath != null;
    }

    /**
     * Moves fromFile to toFile and returns a non-null string on success or null on failure.
     * Callers only test for null. On API 26 and above the string is the full target path; on older
     * releases it is the file name.
     */
    private static String moveFileCompat(File fromFile, File toFile) {
        String filePath = null;
        // Any existing target is removed first. Files.move without options throws when the
        // destination exists, so this delete is what lets a re-download overwrite an old file.
        if (toFile.exists()) {
            toFile.delete();
        }
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                Files.move(fromFile.toPath(), toFile.toPath());
                filePath = toFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (toFile.exists()) {
                if (!toFile.delete()) {
                    return null;
                }
            }
            // When a plain rename fails, for example across filesystems, the method falls back to
            // a byte copy. The source is deleted only after the copy completes, and that delete
            // must succeed for the move to count.
            if (fromFile.renameTo(toFile)) {
                filePath = toFile.getName();
            } else {
                boolean isSuccess = true;
                try (FileInputStream fis = new FileInputStream(fromFile);
                     FileOutputStream fos = new FileOutputStream(toFile)) {
                    byte[] buf = new byte[1024];
                    int len = -1;
                    while ((len = fis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    isSuccess = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
                if (isSuccess && fromFile.delete()) {
                    filePath = toFile.getName();
                }
            }
        }
        return filePath;
    }


    /**
     * 解压缩功能.
     * 将zipFile文件解压到descDir目录下, 不需要解压时打补丁或移动文件.
     *
     * @throws IOException 读写文件失败时抛出
     */
    private int unZipFile(String zipFile, String descDir, long fileSize) throws IOException {


        // If this URL, ignoring its query string, is already listed as decompressed, the method
        // reports full progress and succeeds without touching any file.
        Iterator iterator = decompressedFileList.keys();

        while (iterator.hasNext()) {
            if (HGDownloadKt.urlWithOutQuery(iterator.next().toString()).equals(HGDownloadKt.urlWithOutQuery(url))) {
                listener.onProgressChange(url, size);
                return TYPE_SUCCESS;
            }
        }

        // needCompress means the download is a ZIP to extract. Otherwise it is a patch or a plain
        // file to move.
        if (needCompress) {
            try {
                // A file that lacks the end-of-directory marker is deleted so that it is not
                // reused, and the method fails with 300.
                if (!isZipFile(new File(zipFile))) {
                    new File(zipFile).delete();
                    //解压失败error码
                    errorCode = 300;
                    return TYPE_FAILED;
                }
                int readSize;
                byte[] buf = new byte[1024 * 1024];
                //打开zip输入流
                try (FileInputStream fileInputStream = new FileInputStream(zipFile);
                     ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
                    //循环解压
                    LocalFileHeader zipEntry;
                    String newPath;
                    long percentProgress = 0;
                    // Entries are read sequentially from the stream, so no central-directory
                    // lookup is needed.
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        newPath = descDir;
                        // Every entry is checked before any directory or file is created for it.
                        // An escaping name throws IOException, which the catch below turns into
                        // error 302.
                        checkEntryInsideDir(descDir, zipEntry.getFileName());
                        // A directory entry ("dir/") only creates its directory.
                        if (zipEntry.isDirectory()) {
                            new File(descDir + "/" + zipEntry.getFileName()).mkdirs();
                            continue;
                        }
                        // Parent directories are created one level at a time. For example, the
                        // entry "a/b/c.txt" creates descDir/a and then descDir/a/b before the file
                        // is written.
                        String[] dirNames = zipEntry.getFileName().split("/");
                        for (int i = 0; i < dirNames.length - 1; i++) {
                            newPath = newPath + "/" + dirNames[i];
                            File newDir = new File(newPath);
                            if (!newDir.exists()) {
                                newDir.mkdir();
                            }
                        }
                        // Progress adds up compressed sizes, so the reported value tracks bytes of
                        // the archive rather than bytes of extracted output.
                        percentProgress += zipEntry.getCompressedSize();
                        try (FileOutputStream fileOutputStream = new FileOutputStream(descDir + "/" + zipEntry.getFileName())) {
                            readSize = zipInputStream.read(buf);

                            while (readSize != -1) {
                                fileOutputStream.write(buf, 0, readSize);
                                readSize = zipInputStream.read(buf);
                                // Interruption is checked after each 1 MB chunk. Returning here
                                // stops extraction with a partly written file and leaves the
                                // archive in place.
                                if (Thread.interrupted()) {
                                    return TYPE_FAILED;
                                }
                            }
                        }
                        listener.onProgressChange(url, percentProgress);
                    }
                }

            } catch (IOException e) {
                LogHelper.Log(1, "File" + zipFile);
                e.printStackTrace();
                // Only the first exception is recorded. A track that is already set is not
                // overwritten.
                if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {
                    HGDownloadConst.ExceptionSaver.setExceptionTrack(e.toString(), "");
                }

                File file = new File(zipFile);
                errorCode = 302;

                // When the cause is an ErrnoException (API 21 and above), the archive is kept.
                // ENOSPC additionally changes the code to 303. Other failures delete the archive
                // so that it is downloaded again.
                if (Build.VERSION.SDK_INT >= 21 && e.getCause() instanceof ErrnoException) {
                    if (((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC) {
                        errorCode = 303;
                    }
                } else {
                    file.delete();
                }
                return TYPE_FAILED;
            }

            // After all entries are extracted, full progress is reported and the archive is
            // deleted, because its contents now live under descDir.
            listener.onProgressChange(url, fileSize);

            File file = new File(zipFile);
            if (file.exists()) {
                file.delete();
            }
            return TYPE_SUCCESS;
        } else {
            // There are three folder cases. An update with a patch applies a single-file diff. An
            // update without a patch optionally checks the MD5 and then moves the file. A
            // non-update applies a directory diff. Non-folder items fall through to the plain move
            // at the end.
            if (isFolder) {
                if (hgUnzipParams.isUpdate) {
                    if (hgUnzipParams.isUsePatch) {
                        File file = new File(downloadPath + "/" + versionId + "/patch");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File oldFile = new File(zipFile);
                        String oldFileName = oldFile.getName();

                        // For example, with isFullPath false and base "x/old.bin", the old file is
                        // read from decompressPath/x/old.bin.
                        String baseFile = hgUnzipParams.isFullPath ? base : decompressPath + "/" + base;
                        // The diff in zipFile is applied to baseFile, and the result is written
                        // under downloadPath/versionId/patch with the download's own file name. A
                        // return value of 0 is treated as success.
                        int code = HPatch.patch(baseFile, zipFile, downloadPath + "/" + versionId + "/patch/" + oldFileName);
                        if (code == 0) {
                            // The downloaded diff is deleted only after the patched result has
                            // moved into decompressPath/subPath.
                            if (moveFile(new File(downloadPath + "/" + versionId + "/patch/" + oldFileName), decompressPath, subPath)) {
                                oldFile.delete();
                                listener.onProgressChange(url, fileSize);
                                return TYPE_SUCCESS;
                            } else {
                                LogHelper.Log(1, "-------------Move Failed--------------");
                                LogHelper.Log(1, "Move Failed sourceFile:" + downloadPath + "/" + versionId + "/patch/" + oldFileName);
                                LogHelper.Log(1, "Move Failed targetFile:" + decompressPath + "/" + subPath);
                                LogHelper.Log(1, "-------------Move Failed--------------");
                                //检查文件已经存在并且Md5对的上,说明下载已经成功了
                                boolean isFileExist = checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5);
                                if (isFileExist) {
                                    LogHelper.Log(1, "Check md5 success");
                                    oldFile.delete();
                                    listener.onProgressChange(url, fileSize);
                                    return TYPE_SUCCESS;
                                } else {
                                    LogHelper.Log(1, "Check md5 Failed");
                                    errorCode = 305;
                                    return TYPE_FAILED;
                                }
                            }
                        } else {
                            // A failed patch is logged as a "patch_fail" event with the return
                            // code, and fileId is added to PatchFailedSaver. The method then fails
                            // with 308.
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("msg", "");
                            data.put("code", code);
                            data.put("file_id", fileId);
                            EventLogManager.getInstance().track("patch_fail", data);
                            HGDownloadConst.PatchFailedSaver.addId(fileId);

                            errorCode = 308;
                            return TYPE_FAILED;
                        }

                    } else {

                        // With checkType 2, the MD5 is computed inline so that interruption can be
                        // checked per 1 KB chunk and per digest byte. This hashes filePath, the
                        // same file that run passes in as zipFile.
                        if (hgUnzipParams.checkType == 2) {
                            String md5 = "";
                            long startTime = System.currentTimeMillis();
                            LogHelper.Log(1, "开始计算MD5时间:" + startTime);
                            try (InputStream is = new FileInputStream(filePath)) {
                                MessageDigest md = MessageDigest.getInstance("MD5");
                                byte[] buffer = new byte[1024];
                                //从文件中读取数据 每次读1024个字节
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    if (Thread.interrupted()) {
                                        return TYPE_FAILED;
                                    }
                                    md.update(buffer, 0, len);
                                }
                                byte[] digest = md.digest();
                                StringBuilder sb = new StringBuilder();
                                for (byte b : digest) {
                                    if (Thread.interrupted()) {
                                        return TYPE_FAILED;
                                    }
                                    int i = b & 0xff;
                                    String hexString = Integer.toHexString(i);
                                    if (hexString.length() == 1) {
                                        sb.append('0');
                                    }
                                    sb.append(hexString);
                                }
                                md5 = sb.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                                md5 = null;
                            }
                            long endTime = System.currentTimeMillis();
                            LogHelper.Log(1, "结束计算MD5时间:" + endTime);
                            LogHelper.Log(1, "总耗时:" + (endTime - startTime));
                            // A hash that cannot be computed counts the same as a mismatch. The
                            // file is deleted, the host is recorded as the exception track if none
                            // is set yet, and the method fails with 208.
                            if (TextUtils.isEmpty(md5) || !md5.equals(hgUnzipParams.md5.toLowerCase())) {
                                if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {
                                    HGDownloadConst.ExceptionSaver.setExceptionTrack("-1", hgUnzipParams.ipHost);
                                }
                                File file = new File(zipFile);
                                file.delete();
                                errorCode = 208;
                                return TYPE_FAILED;
                            }
                        }
                        // If the move fails, the MD5 check against a file already at the target
                        // decides between success and error 305.
                        if (moveFile(new File(zipFile), decompressPath, subPath)) {
                            listener.onProgressChange(url, fileSize);
                            return TYPE_SUCCESS;
                        } else {
                            LogHelper.Log(1, "-------------Move Failed--------------");
                            LogHelper.Log(1, "Move Failed sourceFile:" + zipFile);
                            LogHelper.Log(1, "Move Failed targetFile:" + decompressPath + subPath);
                            LogHelper.Log(1, "-------------Move Failed--------------");
                            //检查文件已经存在并且Md5对的上,说明下载已经成功了
                            boolean isFileExist = checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5);
                            if (isFileExist) {
                                LogHelper.Log(1, "Check md5 success");
                                listener.onProgressChange(url, fileSize);
                                return TYPE_SUCCESS;
                            } else {
                                LogHelper.Log(1, "Check md5 Failed");
                                errorCode = 305;
                                return TYPE_FAILED;
                            }
                        }
                    }
                } else {
                    // The non-update folder case writes its output to a directory named after
                    // fileId, so each folder's results stay separate under the patch directory.
                    File file = new File(downloadPath + "/" + versionId + "/patch/" + fileId);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The directory diff is applied against the existing folder at
                    // decompressPath/subPath.
                    int code = HPatch.patchDir(decompressPath + "/" + subPath, zipFile, downloadPath + "/" + versionId + "/patch/" + fileId);
                    if (code == 0) {
                        // Only regular files at the top level of the output directory are moved,
                        // each to subPath/name. The loop stops at the first failed move and
                        // reports 305.
                        File[] files = file.listFiles();
                        if (files != null) {
                            boolean isMoveSuccess = true;
                            for (File f : files) {
                                if (f.isFile()) {
                                    String name = f.getName();
                                    isMoveSuccess = moveFile(f, decompressPath, subPath + "/" + name);
                                }
                                if (!isMoveSuccess) {
                                    break;
                                }
                            }
                            if (isMoveSuccess) {
                                File originFile = new File(zipFile);
                                originFile.delete();
                                listener.onProgressChange(url, fileSize);
                                return TYPE_SUCCESS;
                            } else {
                                errorCode = 305;
                                return TYPE_FAILED;
                            }
                        }
                        // When the output directory cannot be listed, the method reports full
                        // progress and success without moving anything.
                        listener.onProgressChange(url, fileSize);
                        return TYPE_SUCCESS;
                    } else {
                        // On a directory-patch failure the code logs a "folder_patch_fail" event
                        // and adds fileId to PatchFailedSaver, but still reports full progress and
                        // TYPE_SUCCESS.
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("msg", "");
                        data.put("code", code);
                        data.put("folder_id", fileId);
                        EventLogManager.getInstance().track("folder_patch_fail", data);
                        HGDownloadConst.PatchFailedSaver.addId(fileId);
                        listener.onProgressChange(url, fileSize);
                        return TYPE_SUCCESS;
                    }
                }
            }
            // A non-folder download is moved straight to decompressPath/subPath. If the move
            // fails, it counts as success only when the file already there matches the expected
            // MD5.
            if (moveFile(new File(zipFile), decompressPath, subPath)) {
                listener.onProgressChange(url, fileSize);
                return TYPE_SUCCESS;
            } else {
                LogHelper.Log(1, "-------------Move Failed--------------");
                LogHelper.Log(1, "Move Failed sourceFile:" + zipFile);
                LogHelper.Log(1, "Move Failed targetFile:" + decompressPath + subPath);
                LogHelper.Log(1, "-------------Move Failed--------------");
                //检查文件已经存在并且Md5对的上,说明下载已经成功了
                boolean isFileExist = checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5);
                if (isFileExist) {
                    LogHelper.Log(1, "Check md5 success");
                    listener.onProgressChange(url, fileSize);
                    return TYPE_SUCCESS;
                } else {
                    LogHelper.Log(1, "Check md5 Failed");
                    errorCode = 305;
                    return TYPE_FAILED;
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            // The query is stripped here, before unZipFile runs, so every path built from subPath
            // is free of URL parameters.
            subPath = HGDownloadKt.urlWithOutQuery(subPath);
            int loadResult = unZipFile(filePath, decompressPath, size);
            switch (loadResult) {
                case TYPE_SUCCESS:
                    listener.onFinish(url, size, filePath);
                    break;
                case TYPE_FAILED:
                    listener.onFailed(url, errorCode, fileId);
                    break;
                case TYPE_NOT_EXIST:
                    listener.onFinishButFailed(url, size, filePath);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // An IOException that escapes unZipFile, such as one thrown by isZipFile, is reported
            // as error 302.
            errorCode = 302;
            listener.onFailed(url, errorCode, fileId);
        }
        // The latch is counted down after whichever listener callback ran, so a thread waiting on
        // it resumes only once this item has been reported.
        countDownLatch.countDown();
    }
}
