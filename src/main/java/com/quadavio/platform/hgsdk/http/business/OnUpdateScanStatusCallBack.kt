/*
 * Reports the updateScanStatus outcome; onError takes a business status or a transport code alike.
 */
package com.quadavio.platform.hgsdk.http.business

interface OnUpdateScanStatusCallBack {
    fun onSuccess()
    fun onError(code: Int, msg: String)
}
