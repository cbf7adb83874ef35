/*
 * Groups the abstract callback types a caller implements. Pay receives a payment's final success
 * or failure. Network and Polling supply a request body and receive the answer.
 */
package com.quadavio.sdk;

import org.json.JSONObject;

public class HGCallbacks {
    public static abstract class Pay {
        public abstract void onSucceed(HGModels.PayResult result);
        public abstract void onFail(HGError error);
    }

    public static abstract class Network {
        public abstract JSONObject onRequest();
        public abstract void onSucceed(String content);
        public abstract void onFail(String message, boolean isTimeout);

        /** While polling, an answer for which this is true is asked again. */
        public boolean checkShouldContinue(String content) {
            // Defaults to false, so a Network callback that doesn't override this stops after the
            // first answer.
            return false;
        }
    }

    public static abstract class Polling {
        public abstract JSONObject onRequest();
        public abstract boolean checkShouldContinue(String content);
        public abstract void onSucceed(String content);
        public abstract void onFail(String message);
        public abstract void onTimeout();
    }
}
