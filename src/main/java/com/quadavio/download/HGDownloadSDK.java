/*
 * Exposes a single shared front end for a download library. init checks the config and the
 * download directory, then sets a one-way ready flag. After that, each task-starting call checks
 * its arguments in a fixed order and hands them to one HGDownloadTaskManagement instance. Every
 * task start (download, downloadFolder, update, updateV2, updateV3) records a begin_task event on
 * entry and exactly one leave_task event before each return; the code is 0 when the manager
 * returns a positive task ID and the returned value otherwise. Control and query calls pass a task
 * ID straight to the manager, while the estimate methods repeat the start checks without tracking
 * events.
 */
package com.quadavio.download;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGGameFile;
import com.quadavio.download.contacts.HGLanguageConfig;
import com.quadavio.download.contacts.HGPatchInfo;
import com.quadavio.download.contacts.HGTotalFiles;
import com.quadavio.download.contacts.HGUpdateFiles;
import com.quadavio.download.utils.HGDownloadKt;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All state lives in the single eagerly built instance, so the init flag and the task manager are
 * shared by every caller of getInstance.
 */
public class HGDownloadSDK {
    // 单实例
    private static final HGDownloadSDK s_Instance = new HGDownloadSDK();

    // SDK初始化标志
    private boolean s_init = false;

    // 下载任务管理器
    private final HGDownloadTaskManagement hgDownloadTaskManagement = new HGDownloadTaskManagement();

    // 单实例获取
    public static synchronized HGDownloadSDK getInstance() {
        // The instance is created when the class loads, so this never returns null and never
        // builds a second object.
        return s_Instance;
    }

    /**
     * 初始化SDK
     *
     * @param context           context
     * @param hgDownloadConfig  HGDownloadConfig
     * @return 0 表示成功，负数表示错误码
     */
    public int init(Context context, HGDownloadConfig hgDownloadConfig) {
        // Returns -301 for a null config or a repeat call, -106 for an empty or nonexistent
        // download path, else 0; only exists() is tested, so a path naming a regular file also
        // passes.
        int ret = 0;
        // 检查是否已经初始化或为空
        if (hgDownloadConfig == null || s_init)
            return -301;
        // 检查是否已经设置下载路径
        if (TextUtils.isEmpty(hgDownloadConfig.getDownloadPath()))
            return -106;
        File file = new File(hgDownloadConfig.getDownloadPath());
        // s_init is set before timing, language and manager init run, and nothing in this class
        // clears it, so from here on every init call returns -301 and the -300 guards in other
        // methods pass.
        if (!file.exists()) {
            return -106;
        } else {
            // 标志初始化完成
            s_init = true;
            // 收集SDK初始化时间数据
            HGDownloadConst.InitTimeSaver.setInitStartTime(System.currentTimeMillis());
            // 刷新语言配置
            HGLanguageConfig.getInstance().init(context);
            // 下载初始化
            hgDownloadTaskManagement.init(context, hgDownloadConfig);
        }
        return ret;
    }

    /**
     * 设置多语言类型
     *
     * @param languageType  多语言类型
     * @return 0 表示成功，负数表示错误码
     */
    public int setLanguageType(int languageType) {
        // Before init this returns -300 without touching the language config; afterwards the
        // language config's own result is passed through unchanged.
        return !s_init ? -300 : HGLanguageConfig.getInstance().setLanguageType(languageType);
    }

    /**
     * 设置通知栏标题
     *
     * @param title title
     * @return 0 表示成功，负数表示错误码
     */
    public int setNotificationTitle(String title) {
        // Same guard as setLanguageType: -300 before init, otherwise the language config's result
        // for the title.
        return !s_init ? -300 : HGLanguageConfig.getInstance().setNotificationTitle(title);
    }

    /**
     * 文件下载
     *
     * @param context               context
     * @param savePath              文件保存路径
     * @param files                 HGDownloadFile文件列表
     * @param encryptSkipCode       encrypt跳转接口url
     * @param token                 下载token
     * @param is360Target           是否兼容360加固
     * @param useEncrypt            是否使用加密
     * @param useIncrementalCheck   是否开启增量包文件有效性检查
     * @return 正数为任务ID，负数表示错误码
     */
    public long download(Context context, String savePath, List<HGDownloadBase> files,
                         String encryptSkipCode, String token, boolean is360Target, boolean useEncrypt, boolean useIncrementalCheck) {
        //begin_task埋点
        HashMap<String, Object> logMapBegin = new HashMap<>();
        // begin_task is recorded before any check, so even a call rejected for missing init
        // produces a begin_task and leave_task pair.
        logMapBegin.put("code", 0);
        logMapBegin.put("msg", "");
        EventLogManager.getInstance().track("begin_task", logMapBegin);
        //leave_task埋点
        HashMap<String, Object> logMapLeave = new HashMap<>();
        // One map is reused for leave_task; each exit writes code and msg into it just before
        // tracking, so exactly one leave_task is sent per return.
        long ret = 0;
        if (!s_init){
            ret = -300L;
            logMapLeave.put("code", -300);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // null, "" and any string for which hasNonASCII returns true give -105. A string of spaces
        // is not caught here. Checks run in this order, so with several bad arguments the earliest
        // failing check decides the code.
        if (savePath == null || savePath.equals("") || HGDownloadKt.hasNonASCII(savePath)) {
            ret = -105L;
            logMapLeave.put("code", -105);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //文件列表无效情况统一处理
        if (files == null || files.size() == 0) {
            ret = -103L;
            logMapLeave.put("code", -103);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // Token rules match savePath: null, empty or a true hasNonASCII gives -107; this is
        // reached only once savePath and the list have passed.
        if (token == null || token.equals("") || HGDownloadKt.hasNonASCII(token)) {
            ret = -107L;
            logMapLeave.put("code", -107);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // encryptSkipCode is required only when useIncrementalCheck is set; with the check off, a
        // null or empty value still reaches startDownload.
        if (useIncrementalCheck) {
            if (TextUtils.isEmpty(encryptSkipCode)) {
                ret = -112L;
                logMapLeave.put("code", -112);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
        }

        //HashSet校验列表
        HashSet<String> urlSet = new HashSet<>();
        // Each element is checked in the order null, url, size, fileId, duplicate url, path, and
        // the first failure returns; e.g. [{url u1,size 10,id 0},{url u1,size 0,id 1}] returns
        // -104 for the zero size before the repeated url is seen.
        for (HGDownloadBase downloadBase : files) {
            if (downloadBase == null) {
                ret = -104L;
                logMapLeave.put("code", -104);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            // The cast needs every element to be an HGDownloadFile; any other HGDownloadBase
            // subtype throws ClassCastException here instead of yielding an error code.
            HGDownloadFile downloadFile = (HGDownloadFile) downloadBase;
            if (TextUtils.isEmpty(downloadFile.url)) {
                ret = -104L;
                logMapLeave.put("code", -104);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            // Zero is rejected as well as negative sizes.
            if (downloadFile.size <= 0) {
                ret = -104L;
                logMapLeave.put("code", -104);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            // fileId 0 is accepted; only negative IDs fail.
            if (downloadFile.fileId < 0) {
                ret = -104L;
                logMapLeave.put("code", -104);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            // HashSet.add returns false for a url already seen, so two entries with the same url
            // give -102 even when their paths differ; the comparison is exact string equality.
            if (!urlSet.add(downloadFile.url)) {
                ret = -102L;
                logMapLeave.put("code", -102);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            // With useEncrypt true an empty path is allowed; the path is required only for
            // unencrypted downloads, and a repeated url is reported as -102 before this test runs.
            if (!useEncrypt && TextUtils.isEmpty(downloadFile.path)) {
                ret = -111L;
                logMapLeave.put("code", -111);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
        }
        // 开始下载
        ret = hgDownloadTaskManagement.startDownload(context, savePath, token, encryptSkipCode, useIncrementalCheck, files, is360Target, useEncrypt);
        // A positive ret is a task ID and is logged as code 0; zero or a negative manager code is
        // logged as it stands, and ret is returned to the caller unchanged.
        if (ret > 0) {
            logMapLeave.put("code", 0);
        }else {
            logMapLeave.put("code", ret);
        }
        logMapLeave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", logMapLeave);
        return ret;
    }

    /**
     * 文件夹下载
     *
     * @param context       context
     * @param savePath      文件保存路径
     * @param token         下载token
     * @param folders       HGDownloadFolder列表
     * @param is360Target   是否兼容360加固
     * @return 正数为任务ID，负数表示错误码
     */
    public long downloadFolder(Context context, String savePath, String token, List<HGDownloadBase> folders, boolean is360Target) {
        //begin_task埋点
        HashMap<String, Object> logMapBegin = new HashMap<>();
        // Same begin_task and leave_task pattern as download, but with folder-specific error
        // codes.
        logMapBegin.put("code", 0);
        logMapBegin.put("msg", "");
        EventLogManager.getInstance().track("begin_task", logMapBegin);
        //leave_task埋点
        HashMap<String, Object> logMapLeave = new HashMap<>();
        long ret = 0;
        if (!s_init){
            ret = -300L;
            logMapLeave.put("code", -300);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }

        // Same -105 rule for savePath as download.
        if ((savePath == null || savePath.equals("")) || HGDownloadKt.hasNonASCII(savePath)) {
            ret = -105L;
            logMapLeave.put("code", -105);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }

        //文件列表无效情况统一处理
        if (folders == null || folders.size() == 0) {
            // An empty folder list gives -114, where download uses -103 for an empty file list.
            ret = -114L;
            logMapLeave.put("code", -114);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // An empty token returns -112 here, while download returns -107 for it. No hasNonASCII test
        // is applied to the token in this method.
        if (TextUtils.isEmpty(token)) {
            ret = -112L;
            logMapLeave.put("code", -112);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }

        HashSet<String> urlSet = new HashSet<>();
        // Element checks run null, patchUrl, patchSize, folderId, path, duplicate patchUrl; the
        // duplicate test comes last here, so an entry that repeats a url and has an empty path
        // returns -115, not -113.
        for (HGDownloadBase downloadBase: folders) {
            if (downloadBase == null) {
                ret = -115L;
                logMapLeave.put("code", -115);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            // The cast needs every element to be an HGDownloadFolders; another subtype throws
            // ClassCastException rather than returning a code.
            HGDownloadFolders downloadFolder = (HGDownloadFolders) downloadBase;
            // An empty patchUrl returns -104, the only element failure in this loop not reported
            // as -115.
            if (TextUtils.isEmpty(downloadFolder.patchUrl)) {
                ret = -104L;
                logMapLeave.put("code", -104);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            if (downloadFolder.patchSize <= 0) {
                ret = -115L;
                logMapLeave.put("code", -115);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            if (downloadFolder.folderId < 0) {
                ret = -115L;
                logMapLeave.put("code", -115);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            if (TextUtils.isEmpty(downloadFolder.path)) {
                ret = -115L;
                logMapLeave.put("code", -115);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
            // Duplicates are detected by patchUrl alone; e.g. two folders with the same patchUrl
            // but different folderId give -113 on the second one.
            if (!urlSet.add(downloadFolder.patchUrl)) {
                ret = -113L;
                logMapLeave.put("code", -113);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
        }
        // 开始下载
        ret = hgDownloadTaskManagement.startDownloadFolder(context, savePath, token, folders, is360Target);
        if (ret > 0) {
            logMapLeave.put("code", 0);
        }else {
            logMapLeave.put("code", ret);
        }
        logMapLeave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", logMapLeave);
        return ret;
    }

    /**
     * 转发onCreate给下载任务管理器
     *
     * @param context context
     */
    public void onCreate(Context context) {
        hgDownloadTaskManagement.onCreate(context);
    }

    /**
     * 转发onDestroy给下载任务管理器
     *
     * @param context context
     */
    public void onDestroy(Context context) {
        hgDownloadTaskManagement.onDestroy(context);
    }


    /**
     * 下载增量更新
     *
     * @param context               context
     * @param gameID                gameID
     * @param version               version
     * @param encryptSkipCode       encrypt跳转接口url
     * @param gameFiles             游戏所有文件列表
     * @param is360Target           是否需要360加固
     * @return 正数为任务ID，负数表示错误码
     */
    public long update(Context context, String gameID, String version, String encryptSkipCode, String gameFiles, boolean is360Target) {
        //begin_task埋点
        HashMap<String, Object> logMapBegin = new HashMap<>();
        // Same begin_task and leave_task pattern as download.
        logMapBegin.put("code", 0);
        logMapBegin.put("msg", "");
        EventLogManager.getInstance().track("begin_task", logMapBegin);
        //leave_task埋点
        HashMap<String, Object> logMapLeave = new HashMap<>();
        long ret = 0;
        if (!s_init){
            ret = -300L;
            logMapLeave.put("code", -300);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // update checks gameID, version, encryptSkipCode and gameFiles in that order, returning
        // -105, -112, -117 and -118; an empty encryptSkipCode is -117 here, while updateV2 and
        // updateV3 use -112 for it.
        if (TextUtils.isEmpty(gameID) || HGDownloadKt.hasNonASCII(gameID)) {
            ret = -105L;
            logMapLeave.put("code", -105);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        if (TextUtils.isEmpty(version)) {
            ret = -112L;
            logMapLeave.put("code", -112);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        if (TextUtils.isEmpty(encryptSkipCode)) {
            ret = -117L;
            logMapLeave.put("code", -117);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        if (TextUtils.isEmpty(gameFiles)) {
            ret = -118L;
            logMapLeave.put("code", -118);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //解析增量包的gameFiles
        HGUpdateFiles files = HGUpdateFiles.byJson(gameFiles);
        // A null parse result shares -118 with an empty string, so a caller cannot tell missing
        // gameFiles from unparseable gameFiles.
        if (files == null) {
            ret = -118L;
            logMapLeave.put("code", -118);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }

        // 开始下载
        ret = hgDownloadTaskManagement.startUpdate(context, gameID, version, encryptSkipCode, files, is360Target);
        // Only the parsed HGUpdateFiles reaches the manager, not the original string; the result
        // is logged and returned as in download.
        if (ret > 0) {
            logMapLeave.put("code", 0);
        }else {
            logMapLeave.put("code", ret);
        }
        logMapLeave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", logMapLeave);
        return ret;
    }

    /**
     *  新版增量更新
     *
     * @param context                   上下文
     * @param appId                     三方渠道的appId
     * @param appendFileLists           三方渠道包体内文件列表（ID，大小，MD5）以json数组形式传入
     * @param encryptSkipCode           服务器（下载）侧跳转接口url，用于文件下载url加密补丁
     * @param savePath                  保存文件路径
     * @param gameName                  文件名前缀或者游戏名英文缩写
     * @param totalFilesJson            增量包文件列表Json字符串
     * @param patchInfo                 增量包相关信息json生成的字符串
     * @param is360Target               是否兼容360加固
     * @return 任务ID
     */
    public long updateV2(Context context, String appId, String appendFileLists, String encryptSkipCode, String savePath,
                         String gameName, String totalFilesJson, String patchInfo, boolean is360Target){
        //begin_task埋点
        HashMap<String, Object> logMapBegin = new HashMap<>();
        // Same begin_task and leave_task pattern as download.
        logMapBegin.put("code", 0);
        logMapBegin.put("msg", "");
        EventLogManager.getInstance().track("begin_task", logMapBegin);
        //leave_task埋点
        HashMap<String, Object> logMapLeave = new HashMap<>();
        long ret = 0;
        if (!s_init){
            ret = -300L;
            logMapLeave.put("code", -300);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // appId must be non-empty with hasNonASCII false, else -105.
        if (TextUtils.isEmpty(appId) || HGDownloadKt.hasNonASCII(appId)) {
            ret = -105L;
            logMapLeave.put("code", -105);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //增量更新文件列表异常或增量服务地址异常
        JSONArray appendList;
        // appendFileLists has three cases: null returns -119, an empty string becomes an empty
        // JSONArray and is accepted, and any other text must parse as a JSON array. For example,
        // "" and "[]" both yield an empty list, while "{}" fails the parse and returns -119.
        if(appendFileLists == null){
            ret = -119L;
            logMapLeave.put("code", -119);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }else if(appendFileLists.isEmpty()){
            appendList = new JSONArray();
        }else {
            try{
                appendList = new JSONArray(appendFileLists);
            }catch (JSONException e){
                e.printStackTrace();
                // Setting null in the catch lets the single check below turn the parse failure
                // into -119 after the stack trace is printed.
                appendList = null;
            }

            if(appendList == null){
                ret = -119L;
                logMapLeave.put("code", -119);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
        }

        // Unlike update, an empty encryptSkipCode here returns -112.
        if(TextUtils.isEmpty(encryptSkipCode)){
            ret = -112L;
            logMapLeave.put("code", -112);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }

        //保存路径异常
        if (TextUtils.isEmpty(savePath)){
            // savePath is only tested for empty here, with no hasNonASCII check and no existence
            // check, unlike download.
            ret = -120L;
            logMapLeave.put("code", -120);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //文件名前缀异常或游戏名缩写异常
        if(TextUtils.isEmpty(gameName)){
            ret = -121L;
            logMapLeave.put("code", -121);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //增量包文件列表异常
        if(totalFilesJson == null){
            ret = -122L;
            logMapLeave.put("code", -122);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //解析增量包文件列表
        HGTotalFiles totalFiles = HGTotalFiles.byJson(totalFilesJson);
        // For totalFilesJson, null and a null parse result both give -122; an empty string is not
        // rejected up front and is left to byJson to accept or reject.
        if(totalFiles == null){
            ret = -122L;
            logMapLeave.put("code", -122);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // hasRepeatName is read from the parsed result, and a repeat returns -102, the code
        // download uses for duplicate urls.
        if(totalFiles.hasRepeatName){
            ret = -102L;
            logMapLeave.put("code", -102);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //增量包信息异常
        if(patchInfo == null){
            ret = -123L;
            logMapLeave.put("code", -123);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //解析增量包信息
        HGPatchInfo info = HGPatchInfo.byJson(patchInfo);
        // patchInfo follows the same pattern: null or unparseable gives -123, and a repeat-name
        // flag gives -102. The file list is fully checked first, so a bad file list is reported
        // even when patchInfo is also bad.
        if(info == null){
            ret = -123L;
            logMapLeave.put("code", -123);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        if(info.hasRepeatName){
            ret = -102L;
            logMapLeave.put("code", -102);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // 开始下载
        ret = hgDownloadTaskManagement.startUpdateV2(context, appId, appendList, encryptSkipCode, savePath, gameName, totalFiles, info, is360Target);
        // The parsed JSONArray, HGTotalFiles and HGPatchInfo objects are what reach startUpdateV2;
        // the result is logged and returned as in download.
        if (ret > 0) {
            logMapLeave.put("code", 0);
        }else {
            logMapLeave.put("code", ret);
        }
        logMapLeave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", logMapLeave);
        return ret;
    }

    /**
     * 新版增量更新，增加历史版本判定
     * @param context               上下文
     * @param appId                 三方渠道的appId
     * @param appendFileLists       三方渠道包体内文件列表（ID，大小，MD5）以json数组形式传入
     * @param encryptSkipCode       服务器（下载）侧跳转接口url，用于文件下载url加密补丁
     * @param savePath              保存文件路径
     * @param gameName              文件名前缀或者游戏名英文缩写
     * @param totalFilesJson        增量包文件列表Json字符串
     * @param patchInfo             增量包相关信息json生成的字符串
     * @param is360Target           是否兼容360加固
     * @param curAppVersion         当前app版本号
     * @return 任务ID
     */
    public long updateV3(Context context, String appId, String appendFileLists, String encryptSkipCode,
                         String savePath, String gameName, String totalFilesJson, String patchInfo,
                         boolean is360Target, int curAppVersion){
        //begin_task埋点
        HashMap<String, Object> logMapBegin = new HashMap<>();
        // Same begin_task and leave_task pattern as download.
        logMapBegin.put("code", 0);
        logMapBegin.put("msg", "");
        EventLogManager.getInstance().track("begin_task", logMapBegin);
        //leave_task埋点
        HashMap<String, Object> logMapLeave = new HashMap<>();
        long ret = 0;
        if (!s_init){
            ret = -300L;
            logMapLeave.put("code", -300);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // updateV3 repeats updateV2's checks and codes in the same order; it differs only in
        // parsing totalFilesJson with byJsonV2 and in passing curAppVersion to the manager without
        // any check, so any int, including zero or a negative value, reaches startUpdateV3.
        if (TextUtils.isEmpty(appId) || HGDownloadKt.hasNonASCII(appId)) {
            ret = -105L;
            logMapLeave.put("code", -105);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //增量更新文件列表异常或增量服务地址异常
        JSONArray appendList;
        if(appendFileLists == null){
            ret = -119L;
            logMapLeave.put("code", -119);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }else if(appendFileLists.isEmpty()){
            appendList = new JSONArray();
        }else {
            try{
                appendList = new JSONArray(appendFileLists);
            }catch (JSONException e){
                e.printStackTrace();
                appendList = null;
            }
            if(appendList == null){
                ret = -119L;
                logMapLeave.put("code", -119);
                logMapLeave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", logMapLeave);
                return ret;
            }
        }

        if(TextUtils.isEmpty(encryptSkipCode)){
            ret = -112L;
            logMapLeave.put("code", -112);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }

        //保存路径异常
        if (TextUtils.isEmpty(savePath)){
            ret = -120L;
            logMapLeave.put("code", -120);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //文件名前缀异常或游戏名缩写异常
        if(TextUtils.isEmpty(gameName)){
            ret = -121L;
            logMapLeave.put("code", -121);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //增量包文件列表异常
        if(totalFilesJson == null){
            ret = -122L;
            logMapLeave.put("code", -122);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //解析增量包文件列表
        HGTotalFiles totalFiles = HGTotalFiles.byJsonV2(totalFilesJson);
        // byJsonV2 decides which file-list format is accepted here; a null result still maps to
        // -122 and a repeat-name flag to -102.
        if(totalFiles == null){
            ret = -122L;
            logMapLeave.put("code", -122);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        if(totalFiles.hasRepeatName){
            ret = -102L;
            logMapLeave.put("code", -102);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //增量包信息异常
        if(patchInfo == null){
            ret = -123L;
            logMapLeave.put("code", -123);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        //解析增量包信息
        HGPatchInfo info = HGPatchInfo.byJson(patchInfo);
        if(info == null){
            ret = -123L;
            logMapLeave.put("code", -123);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        if(info.hasRepeatName){
            ret = -102L;
            logMapLeave.put("code", -102);
            logMapLeave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", logMapLeave);
            return ret;
        }
        // 开始下载
        ret = hgDownloadTaskManagement.startUpdateV3(context, appId, appendList, encryptSkipCode, savePath, gameName,
                totalFiles, info, is360Target, curAppVersion);
        // Result logging and return match the other task starts.
        if (ret > 0) {
            logMapLeave.put("code", 0);
        }else {
            logMapLeave.put("code", ret);
        }
        logMapLeave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", logMapLeave);
        return ret;
    }

    /**
     * 下载暂停
     *
     * @param taskId 任务ID
     * @return 0为正常，负数表示错误码
     */
    public int pause(long taskId) {
        // Passed to the manager without the s_init guard; whatever the manager returns for an
        // unknown task ID is returned as is.
        return hgDownloadTaskManagement.pauseDownload(taskId);
    }

    /**
     * 下载恢复
     *
     * @param taskId 任务ID
     * @return 0为正常，负数表示错误码
     */
    public int resume(long taskId) {
        // Same direct pass-through as pause, with no init guard.
        return hgDownloadTaskManagement.resumeDownload(taskId);
    }

    /**
     *  取消任务
     *
     * @param taskId 任务ID
     * @return 0为正常，负数表示错误码
     */
    public int cancel(long taskId) {
        // cancel and cancelAndClear use separate manager entries; what each one removes is decided
        // there, not in this class.
        return hgDownloadTaskManagement.cancelDownload(taskId);
    }

    /**
     * 取消任务并清理
     *
     * @param taskId 任务ID
     * @return 0为正常，负数表示错误码
     */
    public int cancelAndClear(long taskId) {
        return hgDownloadTaskManagement.cancelAndClearDownload(taskId);
    }

    /**
     * 清除所有任务
     *
     * @return 0为正常，负数表示错误码
     */
    public int clearAllTasks() {
        // Among the control and query calls, this is the only one that checks s_init and returns
        // -300 before init.
        return !s_init ? -300 : hgDownloadTaskManagement.clearAllTasks();
    }

    /**
     * 完成当前任务
     *
     * @param taskId 任务ID
     * @return 0为正常，负数表示错误码
     */
    public int finish(long taskId) {
        // Direct pass-through of the task ID with no checks.
        return hgDownloadTaskManagement.finishTask(taskId);
    }

    /**
     * 获取任务状态
     *
     * @param taskId 任务ID
     * @return 任务状态
     */
    public int getTaskState(long taskId) {
        // Status values come from the manager unchanged.
        return hgDownloadTaskManagement.getTaskStatus(taskId);
    }

    /**
     * 获取任务信息
     *
     * @param taskId 任务ID
     * @return 任务信息
     */
    public String getTaskInfo(long taskId) {
        // The manager's string is returned unchanged; nothing is parsed or checked here.
        return hgDownloadTaskManagement.getTaskInfo(taskId);
    }

    /**
     * 获取下载速度
     *
     * @param taskId 任务ID
     * @return 下载速度
     */
    public long getDownloadSpeed(long taskId) {
        // This and the size and progress getters below add no checks or conversions; units and the
        // values for unknown IDs come from the manager.
        return hgDownloadTaskManagement.getDownloadSpeed(taskId);
    }

    /**
     * 获取下载总大小
     *
     * @param taskId 任务ID
     * @return 下载总大小
     */
    public long getTotalDownloadSize(long taskId) {
        return hgDownloadTaskManagement.getTotalDownloadSize(taskId);
    }

    /**
     * 获取已下载大小
     *
     * @param taskId 任务ID
     * @return 已下载大小
     */
    public long getDownloadedSize(long taskId) {
        return hgDownloadTaskManagement.getDownloadSize(taskId);
    }

    /**
     * 获取解压进度
     *
     * @param taskId 任务ID
     * @return 解压进度
     */
    public int getDecompressedProgress(long taskId) {
        return hgDownloadTaskManagement.getDecompressProgress(taskId);
    }

    /**
     * 获取增量包文件的大小
     *
     * @param encryptSkipCode           根据配置生成的encryptSkipCode
     * @param files                     增量包文件Json字符串
     * @return 获取增量包文件的大小
     */
    public long getEstimatedUpdateSize(String gameID, String version, String encryptSkipCode, String files) {
        // Runs the same checks and codes as update but sends no begin_task or leave_task events,
        // and returns -300 before init.
        long ret = 0;

        if (!s_init)
            return -300L;
        // CP层输入内容校验
        if (TextUtils.isEmpty(gameID) || HGDownloadKt.hasNonASCII(gameID)) {
            ret = -105L;
            return ret;
        }

        if (TextUtils.isEmpty(version)) {
            ret = -112L;
            return ret;
        }

        if (TextUtils.isEmpty(encryptSkipCode)) {
            ret = -117L;
            return ret;
        }

        if (TextUtils.isEmpty(files)) {
            ret = -118L;
            return ret;
        }
        // 解析增量包的gameFiles
        HGUpdateFiles hgUpdateFiles = HGUpdateFiles.byJson(files);
        // The string is parsed once here and the HGUpdateFiles object is what the manager
        // receives.
        if (hgUpdateFiles == null) {
            ret = -118L;
            return ret;
        }

        return hgDownloadTaskManagement.getEstimatedUpdateSize(gameID, version, encryptSkipCode, hgUpdateFiles);
    }

    /**
     * 获取增量包文件的大小(新版)
     *
     * @param appId                     三方渠道的appId
     * @param appendFileLists           三方渠道包体内文件列表（ID，大小，MD5）以json数组形式传入
     * @param encryptSkipCode           服务器（下载）侧跳转接口url，用于文件下载url加密补丁
     * @param savePath                  保存文件路径
     * @param gameName                  文件名前缀或者游戏名英文缩写
     * @param totalFiles                增量包文件列表Json字符串
     * @param patchInfo                 增量包相关信息json生成的字符串
     * @return 获取增量包文件的大小
     */
    public long getEstimatedUpdateSizeV2(String appId, String appendFileLists, String encryptSkipCode,
                                         String savePath, String gameName, String totalFiles, String patchInfo) {
        // Mirrors updateV2's checks in order and codes, except that hasRepeatName is not read from
        // either parsed object, so repeated names do not produce -102 here; no events are tracked.
        long ret = 0;

        if (!s_init){
            ret = -300L;
            return ret;
        }

        // CP层输入内容校验
        if (TextUtils.isEmpty(appId) || HGDownloadKt.hasNonASCII(appId)) {
            ret = -105L;
            return ret;
        }
        //增量更新文件列表异常或增量服务地址异常
        JSONArray appendList;
        // Same three cases as updateV2: null gives -119, an empty string gives an empty array, and
        // other text must parse as a JSON array.
        if(appendFileLists == null){
            ret = -119L;
            return ret;
        }else if(appendFileLists.isEmpty()){
            appendList = new JSONArray();
        }else {
            try{
                appendList = new JSONArray(appendFileLists);
            }catch (JSONException e){
                e.printStackTrace();
                appendList = null;
            }

            if(appendList == null){
                ret = -119L;
                return ret;
            }
        }

        if(TextUtils.isEmpty(encryptSkipCode)){
            ret = -112L;
            return ret;
        }
        //保存路径异常
        if (TextUtils.isEmpty(savePath)){
            ret = -120L;
            return ret;
        }
        //文件名前缀异常或游戏名缩写异常
        if(TextUtils.isEmpty(gameName)){
            ret = -121L;
            return ret;
        }
        //增量包文件列表异常
        if(totalFiles == null){
            ret = -122L;
            return ret;
        }
        //解析增量包文件列表
        HGTotalFiles totalFilesTrans = HGTotalFiles.byJson(totalFiles);
        // Parsed with byJson, as in updateV2, not the byJsonV2 parser that updateV3 uses.
        if(totalFilesTrans == null){
            ret = -122L;
            return ret;
        }
        //增量包信息异常
        if(patchInfo == null){
            ret = -123L;
            return ret;
        }
        //解析增量包信息
        HGPatchInfo info = HGPatchInfo.byJson(patchInfo);
        if(info == null){
            ret = -123L;
            return ret;
        }

        return hgDownloadTaskManagement.getEstimatedUpdateSizeV2(appId, appendList, encryptSkipCode, savePath,
                gameName, totalFilesTrans, info);
    }

    /**
     * 获取下载文件的大小
     *
     * @param downloadPath  保存路径
     * @param files         文件列表
     * @return 下载文件的大小
     */
    public long getEstimatedDownloadSize(String downloadPath, List<HGDownloadFile> files) {
        // Checks the same per-file rules as download (null, url, size, fileId) but not duplicate
        // urls or paths, and tracks no events.
        long ret = 0;

        if (!s_init)
            return -300L;

        if ((downloadPath == null || downloadPath.equals("")) || HGDownloadKt.hasNonASCII(downloadPath)) {
            ret = -105L;
            return ret;
        }

        // CP层输入内容校验
        if (files == null || files.size() == 0) {
            ret = -103L;
            return ret;
        }

        // CP层输入内容校验1
        for (HGDownloadFile downloadFile: files) {
            if (downloadFile == null) {
                ret = -104L;
                return ret;
            }
            // Written with null and equals("") checks instead of TextUtils.isEmpty; both reject
            // null and empty urls alike.
            if (downloadFile.url == null || downloadFile.url.equals("")) {
                ret = -104L;
                return ret;
            }
            if (downloadFile.size <= 0) {
                ret = -104L;
                return ret;
            }
            if (downloadFile.fileId < 0) {
                ret = -104L;
                return ret;
            }
        }

        return hgDownloadTaskManagement.getEstimatedDownloadSize(downloadPath, files);
    }

    /**
     * 获取文件夹下载文件的大小
     *
     * @param downloadPath  保存路径
     * @param folders       文件夹列表
     * @return 下载文件的大小
     */
    public long getEstimatedDownloadFolderSize(String downloadPath, List<HGDownloadFolders> folders) {
        // Uses -103 for an empty list and -104 for every bad element, where downloadFolder uses
        // -114 and mostly -115; path and duplicate patchUrl are not checked here.
        long ret = 0;

        if (!s_init)
            return -300L;

        if ((downloadPath == null || downloadPath.equals("")) || HGDownloadKt.hasNonASCII(downloadPath)) {
            ret = -105L;
            return ret;
        }

        if (folders == null || folders.size() == 0) {
            ret = -103L;
            return ret;
        }

        for (HGDownloadFolders downloadFolders: folders) {
            if (downloadFolders == null) {
                ret = -104L;
                return ret;
            }
            if (TextUtils.isEmpty(downloadFolders.patchUrl)) {
                ret = -104L;
                return ret;
            }
            if (downloadFolders.patchSize <= 0) {
                ret = -104L;
                return ret;
            }
            if (downloadFolders.folderId < 0) {
                ret = -104L;
                return ret;
            }
        }

        return hgDownloadTaskManagement.getEstimatedDownloadFolderSize(downloadPath, folders);
    }

    /**
     * 获取SDK任务状态
     *
     * @return 返回SDK状态
     */
    public int getSDKState(){
        // Returns the manager's SDK state directly, with no init guard.
        return hgDownloadTaskManagement.getSdkState();
    }

    /**
     * 允许任务使用移动数据
     *
     * @param taskID 任务ID
     * @return 返回错误值
     */
    public int enableMobileData(long taskID) {
        // Not guarded by s_init; the task ID goes to the manager unchanged.
        return hgDownloadTaskManagement.enableMobileData(taskID);
    }


    /**
     * 禁止任务使用移动数据
     *
     * @param taskID 任务ID
     * @return 返回错误值
     */
    public int disableMobileData(long taskID) {
        // Mirror of enableMobileData, also without an init guard.
        return hgDownloadTaskManagement.disableMobileData(taskID);
    }

    /**
     * 清理老包文件和残留文件
     *
     * @param savePath       文件下载目录
     * @param hgGameFileList 新包文件列表
     * @return 错误码
     */
    public int clearUselessFiles(String savePath, List<HGGameFile> hgGameFileList) {

        // Needs no init: every check here uses only the arguments and the file system. An empty
        // savePath returns -112, and every other failure, in the list or on disk, returns -116.
        int ret = 0;

        if (TextUtils.isEmpty(savePath)) {
            ret = -112;
            return ret;
        }

        if (hgGameFileList == null || hgGameFileList.size() == 0) {
            ret = -116;
            return ret;
        }

        //HashSet校验列表
        HashSet<String> filePathSet = new HashSet<>();
        //文件路径异常、路径重复或包文件列表异常情况处理
        for (HGGameFile gameFile : hgGameFileList) {
            // Each entry must be non-null and have a non-null files list; only empty strings are
            // turned into -116, so a null entry or a null list would throw instead.
            if (TextUtils.isEmpty(gameFile.getPath())) {
                ret = -116;
                return ret;
            }
            // Paths must be unique across entries; e.g. two entries that both have the path "res"
            // return -116 on the second. File names inside one entry are not deduplicated.
            if (!filePathSet.add(gameFile.getPath())) {
                ret = -116;
                return ret;
            }
            List<String> files = gameFile.getFiles();
            for (String file : files) {
                if (TextUtils.isEmpty(file)) {
                    ret = -116;
                    return ret;
                }
            }
        }

        // The directory is checked only after the list passes, so an invalid list is reported
        // without touching the disk; savePath must exist and be a directory.
        File file = new File(savePath);
        if (!file.exists() || !file.isDirectory()) {
            ret = -116;
            return ret;
        }

        // The list is passed on as given, with no copy or reordering here.
        return hgDownloadTaskManagement.clearUselessFiles(savePath, hgGameFileList);
    }
}
