/*
 * Stores the chosen environment name in a private SharedPreferences file and returns prod when
 * none is stored.
 */
package com.quadavio.gameupdate.repo

import android.content.Context
import android.content.SharedPreferences
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

object SPManager {
    const val SP_NAME="GameUpdateSP"
    const val ENV_KEY="env"

    //初始化Shared Preferences实例
    private val sp: SharedPreferences =
        GameUpdateGlobalContext.application.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE)


    fun getEnv():String= sp.getString(ENV_KEY,"prod")?:"prod"

    /**
     * apply saves in the background, but getEnv sees the new value at once.
     */
    fun setEnv(env:String)=sp.edit().putString(ENV_KEY,env).apply()
}
