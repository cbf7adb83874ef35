/*
 * Stand-in of the MTP anti-cheat client (a native service that can't run here), with the members
 * MTPSDK calls. It keeps what it is told, readable in its public fields. Its infos are plain
 * text in its own format "tss:<text>"; decTssInfo gives the text, or "-1" for anything else.
 */
package com.tencent.tersafe2;

import com.tencent.tp.TssInfoPublisher;

public class TP2Sdk {

    public static boolean gameChannelEnabled;
    public static Integer appId;
    public static String appKey;
    public static boolean inForeground;
    public static String userLogin;

    public static void registTssInfoReceiver(TssInfoPublisher.TssInfoReceiver receiver) {
        TssInfoPublisher.register(receiver);
    }

    public static void enableGameChannel() {
        gameChannelEnabled = true;
    }

    public static void initEx(int gameId, String key) {
        appId = gameId;
        appKey = key;
    }

    public static void onAppPause() {
        inForeground = false;
    }

    public static void onAppResume() {
        inForeground = true;
    }

    public static void onUserLogin(int serverId, int roleLevel, String openId, String roleId) {
        userLogin = serverId + "/" + roleLevel + "/" + openId + "/" + roleId;
    }

    public static String decTssInfo(String info) {
        return info != null && info.startsWith("tss:") ? info.substring(4) : "-1";
    }
}
