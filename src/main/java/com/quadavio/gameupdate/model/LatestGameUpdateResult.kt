/*
 * Holds the fields of a latest-update lookup result and turns them into a flat JSON string.
 */
package com.quadavio.gameupdate.model

import org.json.JSONObject

data class LatestGameUpdateResult(
    val code: Int,
    val version: String = "",
    val action: Int = 0,
    val updateType: Int = 0,
    val updateInfo: String = "",
    val state: Int = 0
){
    /**
     * Writes every field under its own property name, so defaults appear as "" or 0 rather than
     * being left out.
     */
    fun toJson():String{
        val jsonObject=JSONObject()
        jsonObject.put("code",code)
        jsonObject.put("version",version)
        jsonObject.put("action",action)
        jsonObject.put("updateType",updateType)
        jsonObject.put("updateInfo",updateInfo)
        jsonObject.put("state",state)
        return jsonObject.toString()
    }
}
