package com.quadavio.gameupdate.core

import android.content.Context

/**
 * What the SDK keeps for the whole process: the host's application context (set by
 * GameUpdateSdk.getEnv and init) and the folder the update files go under.
 */
object GameUpdateGlobalContext {
    @get:JvmName("application")
    @set:JvmName("application")
    lateinit var application: Context

    /** The game's download path plus "/gameupdate", set by GameUpdateSdk.init. */
    var downloadPath: String = ""

    fun getApplication(): Context = application
}
