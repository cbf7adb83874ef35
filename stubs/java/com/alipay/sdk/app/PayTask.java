/*
 * Stand-in of the Alipay client SDK (com.alipay.sdk), whose other half is the Alipay app and its
 * payment service: not available here. Only the members the code calls. payV2 answers as the
 * Alipay cashier does once the user leaves it: cancelled (6001) unless a test has called payNext
 * (paid, 9000, the result naming the order's out_trade_no); an empty order string fails (4000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
    private static final AtomicBoolean PAY_NEXT = new AtomicBoolean();

    public PayTask(Activity activity) {
    }

    /** The user pays the next payment Alipay is asked for, instead of cancelling it. */
    public static void payNext() {
        PAY_NEXT.set(true);
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status;
        String result = "";
        if (orderInfo == null || orderInfo.isEmpty()) {
            status = "4000";
        } else if (PAY_NEXT.getAndSet(false)) {
            status = "9000";
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("out_trade_no=")) {
                    result = pair.substring("out_trade_no=".length());
                }
            }
        } else {
            status = "6001";
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("result", result);
        answer.put("memo", "");
        return answer;
    }
}
