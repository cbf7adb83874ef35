/*
 * Holds one payment's shared state in a lazily created singleton. Input carries the chosen pay
 * type and its order data, Output carries the result, and isPaying marks a payment that is
 * underway.
 */
package com.quadavio.sdk;

import com.quadavio.sdk.alipay.AliPayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class BridgeContext {
    // Input
    public static class Input {
        public PayType payType;
        public String alipayOrderInfo;
        public String huabeiOrderInfo;
        public PayReq wechatPayReq;
    }
    // Output
    public static class Output {
        public boolean isPayFinished = false;
        public AliPayResult alipayResult;
        public int wechatResultCode;
    }
    // Context
    public boolean isPaying = false;
    public Input input = new Input();
    public Output output = new Output();


    public enum PayType {
        ALIPAY,
        WECHAT,
        HUABEI,
        PAGEPAY
    }

    private static BridgeContext s_inst = null;
    /**
     * Drops the instance, so the next getInstance returns a fresh one with isPaying false and
     * empty input and output.
     */
    public static void Reset() {
        s_inst = null;
    }
    public static BridgeContext getInstance() {
        if (s_inst == null) {
            s_inst = new BridgeContext();
        }
        return s_inst;
    }
}
