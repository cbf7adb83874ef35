/*
 * Receives a scan-login outcome: parsed model, business status failure, or error message.
 */
package com.quadavio.platform.hgsdk.http.business

interface OnScanLoginCallBack {
    fun onSuccess(model: ScanLoginModel)
    fun onBizFailed(status: Int, msg: String)
    fun onError(msg: String)
}
