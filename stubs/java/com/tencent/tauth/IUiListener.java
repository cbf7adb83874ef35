/*
 * Stand-in of the QQ open SDK's listener (the other half is the QQ app, which can't run here).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
