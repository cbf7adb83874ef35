/*
 * Holds integer codes for three payment types and three order-confirmation results; callers
 * compare against these values.
 */
package com.quadavio.sdk.utils;

public class Consts {
    public static final int PAYMENT_TYPE_WECHAT = 1;
    public static final int PAYMENT_TYPE_ALIPAY = 2;
    public static final int PAYMENT_TYPE_HUABEI = 3;

    public static final int CONFIRM_ORDER_RESULT_SUC = 0;
    public static final int CONFIRM_ORDER_RESULT_INTERNAL_ERROR = -1;
    public static final int CONFIRM_ORDER_RESULT_NOT_YET = 2;
}
