/*
 * Receives tokenByScanCode results; onFail gets either a business status or a transport code.
 */
package com.quadavio.platform.hgsdk.http.business

interface OnTokenByScanCodeListener {
    fun onSuccess(token: String?, deviceToken: String?)
    fun onFail(code: Int, msg: String)
}
