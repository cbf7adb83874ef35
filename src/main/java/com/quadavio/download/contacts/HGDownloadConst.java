package com.quadavio.download.contacts;

import java.util.HashSet;
import java.util.Set;

/**
 * What the SDK keeps across tasks for its events: when init began, the first exception of a run
 * and the ids whose patch failed (those are then downloaded whole).
 */
public class HGDownloadConst {

    public static class InitTimeSaver {
        private static long initStartTime;

        public static void setInitStartTime(long time) {
            initStartTime = time;
        }

        public static long getInitStartTime() {
            return initStartTime;
        }
    }

    public static class ExceptionSaver {
        private static String exceptionTrack = "";
        private static String host = "";

        public static synchronized String getExceptionTrack() {
            return exceptionTrack;
        }

        public static synchronized String getHost() {
            return host;
        }

        public static synchronized void setExceptionTrack(String track, String ipHost) {
            exceptionTrack = track;
            host = ipHost;
        }
    }

    public static class PatchFailedSaver {
        private static final Set<Integer> ids = new HashSet<>();

        public static synchronized void addId(int id) {
            ids.add(id);
        }

        public static synchronized boolean contains(int id) {
            return ids.contains(id);
        }
    }
}
