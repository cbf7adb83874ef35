/*
 * Parses the raw key/value result of a payment call: the constructor copies the "resultStatus",
 * "result" and "memo" entries into fields and ignores every other key. The Check methods then
 * classify the status string against fixed codes. Each check calls equals on the constant, so a
 * null map or a missing status makes every check return false instead of throwing.
 */
package com.quadavio.sdk.alipay;

import android.text.TextUtils;

import java.util.Map;

public class AliPayResult {
    public static final String PAGEPAY_RESULT_ACTION = "alipage_pay";

    private static final String RESULT_STATUS_CANCEL = "6001";
    private static final String RESULT_STATUS_SUC = "9000";
    /**
     * The success code is also in this list, so a successful status passes both CheckEnsuredSuc
     * and CheckIfNeedConfirmOrder.
     */
    private static final String[] RESULT_STATUS_CONTINUE = new String[] {
            RESULT_STATUS_SUC,
            "8000",
            "6004"
    };

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map leaves all three fields null. If a key repeats, the last value read wins.
     */
    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }
    }

    public boolean CheckEnsuredSuc() {
        return RESULT_STATUS_SUC.equals(resultStatus);
    }

    public boolean CheckIfNeedConfirmOrder() {
        for (String rs : RESULT_STATUS_CONTINUE) {
            if (rs.equals(resultStatus)) {
                return true;
            }
        }

        return false;
    }

    public boolean CheckIfUserCancel() {
        return RESULT_STATUS_CANCEL.equals(resultStatus);
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" +
               memo + "};result={" + result + "}";
    }
}
