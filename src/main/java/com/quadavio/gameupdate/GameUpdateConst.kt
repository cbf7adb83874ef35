/*
 * Central constant definitions for the game update module, grouped into nested objects by concern.
 * The groups cover the update-info request path, package name strings, SDK initialisation states,
 * callback results, update actions and types, download task statuses, API return codes, lookup
 * keys and patch result codes. The groups hold only compile-time constants and no mutable state.
 * Most groups are internal to the module, while CallbackResult and ApiCode are public.
 */
package com.quadavio.gameupdate

object GameUpdateConst {
    internal object RequestPath{
        /**
         * Only a path with a leading slash, with no scheme or host.
         */
        const val GET_LATEST_GAME_INFO = "/api/game/get_latest_game_info"
    }

    internal object PackageName {
        const val EXASTRIS = "com.quadavio.exastris"
        const val ARKNIGHTS = "com.quadavio.arknights"
        const val SKLAND = "com.quadavio.skland"
        internal const val BROWSER = "com.android.browser"
        internal const val GOOGLE_STORE = "com.android.vending"
    }

    /**
     * The three states are numbered 0, 1 and 2.
     */
    internal object SDKState {
        const val SDK_NEED_INIT = 0
        const val SDK_INITING = 1
        const val SDK_INIT_SUCCESS = 2
    }

    /**
     * Results are zero or positive, in the 1100 band. They are distinct from ApiCode's negative
     * values except SUCCESS, which is 0 in both.
     */
    object CallbackResult {
        const val SUCCESS = 0
        const val SDK_NOT_INIT = 1100
        const val SDK_INIT_ERROR = 1101
        /**
         * This is not the negation of ApiCode.INVALID_DOWNLOAD_PATH: 1102 here against -1103
         * there. Map the two sets explicitly rather than by flipping the sign.
         */
        const val INVALID_DOWNLOAD_PATH = 1102
        const val NETWORK_ERROR = 1103
        const val SERVER_ERROR = 1104
    }

    internal object UpdateAction {
        const val IS_LATEST_VERSION = 0
        const val FORCE_UPDATE = 1
        const val NOT_FORCE_UPDATE = 2
        const val GAME_UPDATE_ACTION = 3
        const val COMPLETE_INSTALL = 4
    }

    /**
     * Values are not contiguous: 2 and 5 are absent. A plain range check such as 0..6 would
     * therefore also accept undefined types.
     */
    internal object UpdateType {
        const val FULL_PACKAGE_UPDATE = 0
        const val PATCH_PACKAGE_UPDATE = 1
        const val JUMP_BILIBILI_UPDATE = 3
        const val JUMP_TAPTAP_UPDATE = 4
        const val JUMP_GOOGLE_PLAY_UPDATE = 6
    }

    /**
     * 21xx values are running or finished states, and 22xx values are failures. The explicit
     * public modifiers on INSTALL_COMPLETE and TASK_JUMP_SUCCESS cannot widen access past this
     * internal object.
     */
    internal object TaskStatus {

        /**
         * 正在下载中(WIFi或者移动网络)
         */
        internal const val DOWNLOADING_WITH_MOBILE = 2100

        /**
         * 已暂停(允许移动网络下)
         */
        internal const val DOWNLOAD_PAUSE_WITH_MOBILE = 2101

        /**
         * 正在下载中(WIFi)
         */
        internal const val DOWNLOADING_NO_MOBILE = 2102

        /**
         * 已暂停(不允许移动网络下)
         */
        internal const val DOWNLOAD_PAUSE_NO_MOBILE = 2103

        /**
         * 合并中
         */
        internal const val MERGING = 2104

        /**
         * 下载完成
         */
        internal const val DOWNLOAD_COMPLETE = 2105

        /**
         * 安装中
         */
        internal const val INSTALLING = 2106

        /**
         * 安装完成
         */
        const val INSTALL_COMPLETE = 2107

        /**
         * 已完成
         */
        internal const val TASK_FINISH = 2108

        /**
         * 任务创建中
         */
        internal const val TASK_CREATING = 2109

        /**
         * 下载暂停中
         */
        internal const val TASK_PAUSING = 2110

        /**
         * 任务恢复中
         */
        internal const val TASK_RESUMING = 2111

        /**
         * 任务取消中
         */
        internal const val TASK_CANCELING = 2112

        /**
         * 任务跳转中
         */
        internal const val TASK_JUMPING = 2115

        /**
         * 任务跳转完毕
         */
        const val TASK_JUMP_SUCCESS = 2116

        /**
         * 创建任务失败
         */
        internal const val CREATE_ERROR = 2201

        /**
         * 文件写入错误
         */
        internal const val FILE_WRITE_ERROR = 2202

        /**
         * 空间不足
         */
        internal const val DOWNLOAD_STORAGE_LESS = 2203

        /**
         * 下载地址无效
         */
        internal const val DOWNLOAD_URL_INVALID = 2204

        /**
         * 网络错误
         */
        internal const val DOWNLOAD_NET_ERROR = 2205

        /**
         * 下载超时
         */
        internal const val DOWNLOAD_NET_TIMEOUT = 2206

        /**
         * 合并错误
         */
        internal const val MERGE_ERROR = 2207

        /**
         * 合并时空间不足
         */
        internal const val MERGE_STORAGE_LESS = 2208

        /**
         * 包完整性校验失败
         */
        internal const val INTEGRITY_VERIFICATION_FAILED = 2209

        /**
         * 内部错误
         */
        internal const val INTERNAL_ERROR = 2200

        /**
         * Extends the 22xx failure band right after 2209. INTERNAL_ERROR (2200) sits at the start
         * of that band even though it is declared last.
         */
        internal const val JUMP_THIRD_ERROR = 2210
    }

    /**
     * Every non-success code is negative. -1105, -1106 and -1117 are not defined.
     */
    object ApiCode {
        const val SUCCESS = 0
        const val SDK_NO_INIT = -1100
        const val TASK_NOT_EXIST = -1101
        const val HAS_TASK_RUNNING = -1102
        const val INVALID_DOWNLOAD_PATH = -1103
        const val INVALID_UPDATE_TYPE = -1104
        const val DATA_PROCESS_ERROR = -1107
        const val NO_UPDATE_INFO_EXIST = -1108
        const val SET_ENABLE_MOBILE_DATA_STATUS_INVALID = -1109
        const val RESUME_INVALID_WITH_MOBILE_DATA = -1110
        const val PAUSE_STATUS_INVALID = -1111
        const val RESUME_STATUS_INVALID = -1112
        const val INSTALL_STATUS_INVALID = -1113
        const val READ_FILE_ERROR = -1114
        const val QUERY_DOWNLOAD_SPEED_STATUS_INVALID = -1115
        const val QUERY_DOWNLOAD_SIZE_STATUS_INVALID = -1116
        const val NET_REQUEST_INTERNAL_ERROR = -1118
    }

    internal object MetaDataKey {
        /**
         * The keys are plain string lookups and must match exactly, including case.
         */
        const val APP_CODE = "hgUpdateAppCode"
        const val CHANNEL = "hgUpdateChannel"
        const val SUB_CHANNEL = "hgUpdateSubChannel"
        const val UPDATE_VERSION = "hgUpdateVersion"
    }

    /**
     * Only 0 and 24 are named here. Any other nonzero value has no constant in this group.
     */
    internal object HPatchErrorCode{
        const val HPATCH_SUCCESS = 0
        const val HPATCH_FILEWRITE_NO_SPACE_ERROR = 24
    }
}
