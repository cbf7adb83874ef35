/*
 * Declares the version-1 Room database, which holds only the update task table and exposes its
 * DAO.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [GameUpdateTaskEntity::class],
    version = 1,
    exportSchema = false
)
abstract class GameUpdateDatabase:RoomDatabase(){
    abstract  fun updateTaskDao():GameUpdateTaskDao
}
