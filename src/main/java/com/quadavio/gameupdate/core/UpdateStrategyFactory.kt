/*
 * Picks the strategy for a requested update type, or returns null, which `update` turns into
 * `INVALID_UPDATE_TYPE`. Patch and full updates need a non-empty URL from the info. They download
 * into `downloadPath/<targetVersion>` under the task id plus a suffix, and are checked against the
 * info's MD5. The TapTap, Bilibili and Google Play types are built only when the info's own
 * `updateType` equals the requested one. They take `customInfo` instead of a download.
 */
package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.strategy.FullPackageUpdateStrategy
import com.quadavio.gameupdate.strategy.IUpdateStrategy
import com.quadavio.gameupdate.strategy.PatchPackageUpdateStrategy
import com.quadavio.gameupdate.strategy.TapTapUpdateStrategy
import com.quadavio.gameupdate.strategy.UrlUpdateStrategy

object UpdateStrategyFactory {
    /**
     * The merged apk name is task id plus this suffix, and `clearOutdatedTaskAndFile` rebuilds
     * that same name to find leftover merged apks.
     */
    const val PATCHED_APK_SUFFIX = "_patch.apk"
    const val DOWNLOAD_APK_SUFFIX = "_download.apk"
    const val DOWNLOAD_PATCH_SUFFIX = "_patch"

    fun createUpdateStrategy(updateType: Int, taskId: String, updateInfo: GameUpdateInfo, useMobileData: Boolean): IUpdateStrategy? {
        return when (updateType) {
            UpdateType.PATCH_PACKAGE_UPDATE -> {
                // An empty patch URL gives null, so a patch update is refused when the info has no
                // patch.
                if (updateInfo.downloadPatchUrl.isNotEmpty()) {
                    // This string is built from local version, target version and type. For
                    // example, 1.0 to 1.1 gives `update_1.0_1.1_` followed by the type value.
                    val versionStr = "update_${updateInfo.localVersion}_${updateInfo.targetVersion}_$updateType"
                    PatchPackageUpdateStrategy(
                        taskId,
                        DownloadFileInfo(
                            updateInfo.downloadPatchFileId,
                            versionStr,
                            updateInfo.downloadPatchUrl,
                            updateInfo.downloadPatchLength,
                            "${GameUpdateGlobalContext.downloadPath}/${updateInfo.targetVersion}",
                            "$taskId$DOWNLOAD_PATCH_SUFFIX",
                            updateInfo.downloadPatchMd5,
                            useMobileData,
                            ""
                        )
                    )
                } else {
                    null
                }
            }
            UpdateType.FULL_PACKAGE_UPDATE -> {
                // An empty full-package URL gives null, just as an empty patch URL does above.
                if (updateInfo.downloadUrl.isNotEmpty()) {
                    val versionStr = "update_${updateInfo.localVersion}_${updateInfo.targetVersion}_$updateType"
                    FullPackageUpdateStrategy(
                        taskId,
                        DownloadFileInfo(
                            updateInfo.downloadFileId,
                            versionStr,
                            updateInfo.downloadUrl,
                            updateInfo.downloadFileLength,
                            "${GameUpdateGlobalContext.downloadPath}/${updateInfo.targetVersion}",
                            "$taskId$DOWNLOAD_APK_SUFFIX",
                            updateInfo.downloadFileMd5,
                            useMobileData,
                            ""
                        )
                    )
                } else {
                    null
                }
            }
            UpdateType.JUMP_TAPTAP_UPDATE -> {
                // Jump types are not interchangeable. A TapTap request against info of any other
                // type returns null.
                if (updateInfo.updateType == UpdateType.JUMP_TAPTAP_UPDATE) {
                    TapTapUpdateStrategy(updateInfo.customInfo)
                } else {
                    null
                }
            }
            UpdateType.JUMP_BILIBILI_UPDATE -> {
                if (updateInfo.updateType == UpdateType.JUMP_BILIBILI_UPDATE) {
                    // Bilibili and Google Play share `UrlUpdateStrategy`, which is given the
                    // requested type to tell them apart.
                    UrlUpdateStrategy(updateInfo.customInfo, updateType)
                } else {
                    null
                }
            }
            UpdateType.JUMP_GOOGLE_PLAY_UPDATE -> {
                if (updateInfo.updateType == UpdateType.JUMP_GOOGLE_PLAY_UPDATE) {
                    UrlUpdateStrategy(updateInfo.customInfo, updateType)
                } else {
                    null
                }
            }
            else -> null
        }
    }
}
