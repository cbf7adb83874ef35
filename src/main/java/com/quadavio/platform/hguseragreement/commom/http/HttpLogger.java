package com.quadavio.platform.hguseragreement.commom.http;

import com.quadavio.platform.hguseragreement.commom.utils.LogHelper;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 自定义的日志拦截器
 */

class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override

    public void log(String message) {

        // Every OkHttp log line is sent at level 0, the DEBUG level.
        LogHelper.Log(0, message);

    }

}
