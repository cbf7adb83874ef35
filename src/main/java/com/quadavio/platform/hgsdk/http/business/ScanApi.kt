/*
 * Wraps the QR-code scan endpoints. Each public request method builds a JSON body or a query URL
 * and sends it through NetworkRequestManager via postApi or getApi. Every reply then goes through
 * handleApiResponse, which combines the transport code and the body status to call one
 * ScanApiCallBack method. genScanLogin and getScanStatus hand the caller's ScanApiCallBack
 * straight through. scanLogin, tokenByScanCode and updateScanStatus adapt it to their own listener
 * types, and scanLogin also tracks an analytics event per outcome. parseEnableScanAppList stands
 * apart, turning a JSON array into ScanAppModel entries.
 */
package com.quadavio.platform.hgsdk.http.business

import android.content.Context

import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.http.NetworkRequestManager
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ScanApi {
    private const val TAG = "ScanApi"

    /**
     * Entry produced by parseEnableScanAppList; fields are set with optString, so a missing key
     * becomes an empty string rather than null.
     */
    class ScanAppModel {
        var appCode: String? = null

        var iconUrl: String? = null

        var name: String? = null
    }

    private fun error(msg: String, throwable: Throwable) {
        ULog.e(TAG, msg, throwable)
    }

    private fun getApi(
        context: Context,
        url: String,
        baseAPICallBack: ScanApiCallBack
    ) {
        log("getApi start:$url")
        // The full URL, including any query such as scanId, is logged before and after the
        // request.
        NetworkRequestManager.getInstance()
            .sendGetRequest(context, url) { code: Int, msg: String ->
                log("getApi end:$url code:$code msg:$msg")
                handleApiResponse(context, code, msg, baseAPICallBack)
            }
    }

    @JvmStatic
    fun genScanLogin(context: Context, listener: ScanApiCallBack) {
        val req = JSONObject()
        // If put throws, the exception is swallowed and the request is still sent with whatever
        // keys were set; the other builders follow the same pattern.
        try {
            req.put("appCode", SDKConfig.getInstance().appCode)
        } catch (e: JSONException) {
        }
        val url = SDKConst.UrlInfo.getGenScanLoginUrl()
        // Tracked before the request goes out, so it counts attempts regardless of outcome.
        EventProperty.obtain("c_qr_code_generate_request_start").track()
        postApi(context, req, url, listener)
    }

    private fun handleApiResponse(
        context: Context,
        code: Int,
        msg: String,
        baseAPICallBack: ScanApiCallBack
    ) {
        // Code 0 means msg is the response body itself; for other codes msg is a JSON wrapper
        // whose "body" field holds the server reply, and any parse failure leaves res null.
        val res = if (code == 0) {
            Utils.getResponseFromJson(msg)
        } else {
            try {
                Utils.getResponseFromJson(JSONObject(msg).optString("body"))
            } catch (t: Throwable) {
                null
            }
        }
        // With no parsed response, status falls to -1, so a code-0 reply that cannot be parsed is
        // reported through the -1 network-error branch below.
        val status = res?.status ?: -1
        val responseMsg = res?.msg
        val responseData = try {
            // JSONObject("") throws, so missing or non-object data gives null, and onSuccess can
            // therefore receive null.
            JSONObject(res?.data ?: "")
        } catch (t: Throwable) {
            null
        }
        // Example: code 0 with status 0 calls onSuccess(data); code 0 with status 101 calls
        // onBizError(101, msg); code 0 with unparseable body calls onNetworkError(-1, text +
        // "200").
        when (code) {
            0 -> when (status) {
                0 -> baseAPICallBack.onSuccess(responseData)
                -1 -> baseAPICallBack.onNetworkError(
                    -1,
                    HGResource.getString(context, "hg_platform_request_failed_error_code") + (responseMsg ?: "200")
                )
                else -> baseAPICallBack.onBizError(status, responseMsg?:"")
            }
            // The raw transport message is appended to the localized network-error text.
            NetworkRequestManager.NETWORK_ERROR -> baseAPICallBack.onNetworkError(
                code,
                HGResource.getString(context, "hg_platform_network_error") + msg
            )
            else -> if(status == 3){
                // A non-zero transport code whose wrapped body has status 3 is still treated as a
                // business error, which scanLogin labels as session expired.
                baseAPICallBack.onBizError(status, responseMsg?:"")
            }else {
                // Every other non-zero code becomes a network error whose text ends in the
                // transport code itself.
                baseAPICallBack.onNetworkError(
                        code, HGResource.getString(context, "hg_platform_request_failed_error_code") + code
                )
            }
        }
    }

    private fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    @JvmStatic
    fun getScanStatus(context: Context, scanId: String, listener: ScanApiCallBack) {
        // scanId is appended directly as the query value.
        val url = SDKConst.UrlInfo.getScanStatusUrl() + "?scanId=" + scanId
        getApi(context, url, listener)
    }

    private fun postApi(
        context: Context,
        params: JSONObject,
        url: String,
        baseAPICallBack: ScanApiCallBack
    ) {
        // Params and responses may carry tokens, so they are not logged
        log("postApi start url:$url")
        NetworkRequestManager.getInstance()
            .sendPostRequest(context, params, url) { code: Int, msg: String ->
                log("postApi end:$url code:$code")
                // The same response mapping as getApi, so POST and GET callers see identical
                // callback rules.
                handleApiResponse(context, code, msg, baseAPICallBack)
            }
    }

    @JvmStatic
    fun scanLogin(
        context: Context,
        scanId: String,
        pageFrom: String?,
        callBack: OnScanLoginCallBack?
    ) {
        // The body combines the current user token, the app code and the scanned id.
        val params = JSONObject()
        try {
            params.put("token", UserConfig.getInstance().token)
            params.put("appCode", SDKConfig.getInstance().appCode)
            params.put("scanId", scanId)
        } catch (e: JSONException) {
        }
        val url = SDKConst.UrlInfo.getScanLoginUrl()
        // Each outcome tracks one c_scan_qr_code event before forwarding; the event is tracked
        // even when callBack is null.
        postApi(context, params, url, object : ScanApiCallBack {
            override fun onBizError(status: Int, msg: String) {
                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", pageFrom)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add(
                        "result_type", when (status) {
                            // Statuses outside 3 and 100 to 102 are labeled network_error, e.g.
                            // status 5 gives "network_error".
                            3 -> "qr_code_session_expired"
                            100 -> "qr_code_expired"
                            101 -> "qr_code_already_used"
                            102 -> "qr_code_invalid"
                            else -> "network_error"
                        }
                    )
                    .track()
                callBack?.onBizFailed(status, msg)
            }

            // All transport failures share one result label; the localized message goes to the
            // caller.
            override fun onNetworkError(code: Int, msg: String) {
                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", pageFrom)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("result_type", "network_error")
                    .track()
                callBack?.onError(msg)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                // Null data or a missing key yields an empty string, so the model never holds
                // null.
                val appName = jsonObject?.optString("appName") ?: ""
                val iconUrl = jsonObject?.optString("iconUrl") ?: ""
                // The server's appCode field becomes targetAppId in the event and the model.
                val targetAppId = jsonObject?.optString("appCode") ?: ""
                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", pageFrom)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("target_app_id", targetAppId)
                    .add("result_type", "qr_code_valid")
                    .track()
                callBack?.onSuccess(ScanLoginModel(scanId, targetAppId, appName, iconUrl))
            }
        })
    }

    @JvmStatic
    fun tokenByScanCode(context: Context, scanCode: String?, listener: OnTokenByScanCodeListener?) {
        val params = JSONObject()
        try {
            params.put("appCode", SDKConfig.getInstance().appCode)
            // "from" is always sent as 0.
            params.put("from", 0)
            params.put("scanCode", scanCode)
        } catch (e: JSONException) {
        }
        val url = SDKConst.UrlInfo.getTokenByScanCodeUrl()
        // postApi logs its own start line too, so each call writes two start entries.
        log("tokenByScanCode start url:$url")
        // Both error kinds collapse into onFail, so the listener tells a business status from a
        // transport code only by its value.
        postApi(context, params, url, object : ScanApiCallBack {
            override fun onBizError(status: Int, msg: String) {
                listener?.onFail(status, msg)
            }

            override fun onNetworkError(code: Int, msg: String) {
                listener?.onFail(code, msg)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                // Token values are null only when data is null; a missing key gives an empty
                // string.
                listener?.onSuccess(
                    jsonObject?.optString("token"),
                    jsonObject?.optString("deviceToken")
                )
            }
        })
    }

    @JvmStatic
    fun updateScanStatus(context: Context, scanId: String, callBack: OnUpdateScanStatusCallBack?) {
        val params = JSONObject()
        try {
            // Unlike the other POST bodies, no appCode is sent here.
            params.put("token", UserConfig.getInstance().token)
            params.put("scanId", scanId)
        } catch (e: JSONException) {
        }
        val url = SDKConst.UrlInfo.getUpdateScanStatusUrl()
        log("updateScanStatus start url:$url")
        postApi(context, params, url, object : ScanApiCallBack {
            override fun onBizError(status: Int, msg: String) {
                callBack?.onError(status, msg)
            }

            override fun onNetworkError(code: Int, msg: String) {
                callBack?.onError(code, msg)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                // The response data is ignored; only success is signaled.
                callBack?.onSuccess()
            }
        })
    }

    fun parseEnableScanAppList(jsonArray: JSONArray?): ArrayList<ScanAppModel>? {
        // A null array gives null, while an empty array gives an empty list.
        if (jsonArray == null) {
            return null
        }
        val result = ArrayList<ScanAppModel>()
        val length = jsonArray.length()
        for (i in 0 until length) {
            val jsonObject = jsonArray.optJSONObject(i)
            val scanAppModel = ScanAppModel()
            scanAppModel.name = jsonObject.optString("name")
            scanAppModel.iconUrl = jsonObject.optString("iconUrl")
            scanAppModel.appCode = jsonObject.optString("appCode")
            result.add(scanAppModel)
        }
        return result
    }
}
