/*
 * Reads a JSON string field and throws JSONException when the value is empty or only whitespace,
 * so callers get either usable text or an exception.
 */
@file:JvmName("JSONObjectExtKt")

package com.quadavio.gameupdate.utils

import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun JSONObject.getValidString(key: String): String {
    return when (val value = getString(key)) {
        "" -> throw JSONException("key $key exist but invalid value")
        else -> {
            if (value.isNotBlank()) {
                value
            } else {
                throw JSONException("key $key exist but invalid value")
            }
        }
    }
}
