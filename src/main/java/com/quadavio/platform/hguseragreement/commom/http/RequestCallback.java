/*
 * Callback with two outcomes: success takes a data string, and failed takes an integer error code.
 */
package com.quadavio.platform.hguseragreement.commom.http;

public interface RequestCallback {

    void success(String data);

    void failed(int errorCode);

}
