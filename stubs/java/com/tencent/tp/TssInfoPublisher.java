/*
 * Stand-in of the MTP anti-cheat client's info publisher (the real client is a native service
 * that can't run here). It publishes nothing by itself: only a test's own publish call reaches
 * the registered receivers.
 */
package com.tencent.tp;

import java.util.ArrayList;
import java.util.List;

public class TssInfoPublisher {

    public interface TssInfoReceiver {
        void onReceive(int type, String info);
    }

    static final List<TssInfoReceiver> receivers = new ArrayList<>();

    public static void register(TssInfoReceiver receiver) {
        receivers.add(receiver);
    }

    /** Hands an info to every registered receiver, as the anti-cheat client would. */
    public static void publish(int type, String info) {
        for (TssInfoReceiver receiver : new ArrayList<>(receivers)) {
            receiver.onReceive(type, info);
        }
    }
}
