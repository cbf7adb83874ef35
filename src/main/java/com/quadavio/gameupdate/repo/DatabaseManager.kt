/*
 * Lazily opens one Room database for the update module the first time db is read.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Room
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

object DatabaseManager {
    //Room数据库名称
    private const val dbName: String = "db_game_update"

    /**
     * GameUpdateGlobalContext.application must already be set before the first read, because the
     * builder uses it as the context.
     */
    val db: GameUpdateDatabase by lazy {
        Room.databaseBuilder(
            GameUpdateGlobalContext.application, GameUpdateDatabase::class.java,
            dbName
        )
            .addMigrations().build()
    }
}
