package com.quadavio.gameupdate.repo

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Insert conflicts only on the generated id, so rows with id 0 are always added and one taskId can
 * match several rows. Updates and deletes by taskId then touch all of them. targetVersion is
 * compared as text, so queryOutDatedTask treats "1.10" as below "1.9" (the task manager compares
 * versions itself, PackageUtils.compareVersion). queryCompleteTaskByVersion
 * matches status 2105 only.
 */
@Dao
interface GameUpdateTaskDao {

    /**
     * 新增更新任务记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: GameUpdateTaskEntity)

    /**
     * 通过taskID更新下载路径
     */
    @Query("UPDATE update_task_record SET apkPath = :apkPath WHERE taskId = :taskId")
    fun updateApkPathByTaskId(taskId: String, apkPath: String)

    /**
     * 通过taskID更新downloadId
     */
    @Query("UPDATE update_task_record SET downloadId = :downloadId WHERE taskId = :taskId")
    fun updateDownloadIdByTaskId(taskId: String, downloadId: Long)

    /**
     * 通过taskID更新状态
     */
    @Query("UPDATE update_task_record SET status = :status WHERE taskId = :taskId")
    fun updateStatusByTaskId(taskId: String, status: Int)


    /**
     * 通过taskID查询任务
     */
    @Query("SELECT * FROM update_task_record WHERE taskId = :taskId")
    fun queryRecordByTaskId(taskId: String): GameUpdateTaskEntity?

    /**
     * 通过taskID删除任务
     */
    @Query("DELETE FROM update_task_record WHERE taskId = :taskId")
    fun deleteTaskRecord(taskId: String)

    /**
     * Removes every task record, whatever its app or status.
     */
    @Query("DELETE FROM update_task_record")
    fun clearAll()

    /**
     * 查询所有任务
     */
    @Query("SELECT * FROM update_task_record")
    fun queryAllTask(): List<GameUpdateTaskEntity>

    /**
     * 通过appCode查询所有任务
     */
    @Query("SELECT * FROM update_task_record WHERE appCode = :appCode")
    fun queryTaskByAppCode(appCode: String): List<GameUpdateTaskEntity>

    /**
     * 查询版本过期任务列表
     * 目标版本小于等于本地版本
     */
    @Query("SELECT * FROM update_task_record WHERE targetVersion <= :localVersion")
    fun queryOutDatedTask(localVersion: String): List<GameUpdateTaskEntity>


    /**
     * 查询指定目标版本已完成下载的任务列表
     */
    @Query("SELECT * FROM update_task_record WHERE targetVersion = :targetVersion and status = 2105")
    fun queryCompleteTaskByVersion(targetVersion: String): List<GameUpdateTaskEntity>

    /**
     * 查询可恢复的任务
     * 根据应用代码、更新类型、目标版本和文件MD5查询对应的任务记录列表
     *
     * @param appCode 应用代码
     * @param updateType 更新类型
     * @param targetVersion 目标版本
     * @param md5 下载文件的MD5值
     * @return 返回包含符合条件的任务记录列表，如果为空则表示无可恢复的任务
     */
    @Query("SELECT * FROM update_task_record WHERE appCode = :appCode and updateType = :updateType and downloadFileMd5 = :md5 and targetVersion = :targetVersion")
    fun queryResumeTaskRecord(appCode: String, updateType: Int, targetVersion: String,md5: String): List<GameUpdateTaskEntity>


    /**
     * Matches status exactly and returns an empty list when no row has it.
     */
    @Query("SELECT * FROM update_task_record WHERE status = :status")
    fun queryTaskByStatus(status: Int): List<GameUpdateTaskEntity>
}
