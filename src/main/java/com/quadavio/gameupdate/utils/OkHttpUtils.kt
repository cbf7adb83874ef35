/*
 * Runs blocking HTTP GET requests through one shared OkHttp client with ten-second connect, read
 * and write timeouts and retry on connection failure.
 */
package com.quadavio.gameupdate.utils

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object OkHttpUtils {

    private val okHttpClient: OkHttpClient =
        OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true).build()


    @Throws(IOException::class)
    fun syncHttpGet(
        url: String,
        param: Map<String, String>
    ): Response? {
        var response: Response? = null
        // Parsing yields null for a malformed URL. The loop then does nothing, and the method
        // returns null instead of throwing.
        val httpUrl = HttpUrl.parse(url)?.newBuilder()
        for (entry: Map.Entry<String, String> in param.entries) {
            httpUrl?.addQueryParameter(entry.key, entry.value)
        }
        if (httpUrl != null) {
            val requestUrl = httpUrl.build()
            LogHelper.d("http get: $requestUrl")
            val request = Request.Builder().url(requestUrl).get().build()
            // Blocks the calling thread, and network errors surface as IOException. The caller
            // owns the returned response and must close it.
            response = okHttpClient.newCall(request).execute()
        }
        return response
    }
}
