package com.quadavio.platform.hgsdk.http.business

import org.json.JSONObject

/**
 * handleApiResponse calls exactly one of these methods per response.
 */
interface ScanApiCallBack {
    /**
     * jsonObject is null when the response data is absent or is not a JSON object.
     */
    fun onSuccess(jsonObject: JSONObject?)
    fun onBizError(status: Int, msg: String)
    fun onNetworkError(code: Int, msg: String)
}
