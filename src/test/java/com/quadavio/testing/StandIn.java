package com.quadavio.testing;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in server (stubs/server) once for the test JVM, as its own process, and
 * reaches its state for the tests' own calls.
 */
public final class StandIn {

    private static Process process;

    public static synchronized void start() {
        if (process != null || listening()) {
            return;
        }
        String dir = System.getProperty("standin.dir");
        try {
            process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", dir + "/target/classes", "com.quadavio.standin.StandInServer", dir + "/target/standin.p12", ip())
                    .inheritIO().start();
            // the next test JVM starts its own once this one is gone
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                process.destroy();
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }));
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket(ip(), 8080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The loopback address the server listens on; the SDKs' hosts lead there. */
    public static String ip() {
        return System.getProperty("standin.ip", "127.0.0.1");
    }

    /** A plain call on the stand-in's own state, e.g. "/standin/events"; returns the body. */
    public static String call(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
