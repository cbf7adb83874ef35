package com.quadavio.platform.hguseragreement.commom.http;

import com.quadavio.platform.hguseragreement.commom.utils.LogHelper;
import com.quadavio.platform.hguseragreement.contans.SDKConst;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 自定义的日志拦截器
 */

class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override

    public void log(String message) {

        // Every OkHttp log line is sent at the debug level.
        LogHelper.Log(SDKConst.LogConst.D_LOG, message);

    }

}
