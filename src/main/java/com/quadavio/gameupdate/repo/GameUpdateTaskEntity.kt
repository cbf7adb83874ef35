/*
 * Defines the Room row for one update task. The row links a game to its local and target versions,
 * download id, file MD5, save path and status.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * 更新任务表
 */
@Entity(tableName = "update_task_record")
data class GameUpdateTaskEntity(
    /**
     * 任务ID
     */
    var taskId: String="",

    /**
     * 游戏代码
     */
    var appCode: String="",

    /**
     * 下载ID
     */
    var downloadId: Long=0,

    /**
     * 本地版本号
     */
    var localVersion: String="",

    /**
     * 本地包路径
     */
    var localApkPath: String="",

    /**
     * 目标版本号
     */
    var targetVersion: String="",


    /**
     * 更新任务状态
     */
    var status: Int=0,

    /**
     * 更新类型
     */
    var updateType: Int=0,

    /**
     * 下载文件MD5
     */
    var downloadFileMd5: String="",

    /**
     * 下载的保存路径
     */
    var apkPath: String="",

    /**
     * 通过主键设置自动生成策略
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

) {
    /**
     * Room skips this constructor and builds rows through the primary one. Calling it gives an
     * empty task whose id 0 lets Room generate a key on insert.
     */
    @Ignore
    constructor() : this("")
}
