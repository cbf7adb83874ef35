/*
 * Stand-in of the file server the download SDK (com.quadavio.download) fetches from, on the plain
 * HTTP side (the game passes the files' URLs in). Serves stored files with Range for resumed
 * downloads, at a rate the tests may set, and makes patches with jbsdiff (io.sigpipe), the
 * package the HPatch stand-in applies them with.
 *
 *   GET  /files/<name>                   the file; "Range: bytes=N-" or "bytes=N-M" gives 206
 *   POST /standin/files/<name>           stores the base64 body as the file; answers {size, md5}
 *   POST /standin/patch?old=A&new=B&name=P  stores the bsdiff patch from A to B as P; answers
 *                                        {size, md5}. With A and B ending in "/", a folder patch:
 *                                        a zip with one bsdiff entry per file of B (against the
 *                                        same name in A, or nothing)
 *   POST /standin/throttle?bps=N         serves at most N bytes a second (0: no limit)
 *   GET  /standin/ranges/<name>          the Range headers asked for the file, one a line
 */
package com.quadavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class DownloadFiles implements StandInServer.Service {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, StringBuilder> ranges = new ConcurrentHashMap<>();
    private volatile long bytesPerSecond;

    @Override
    public void register(HttpServer https, HttpServer http) {
        http.createContext("/files/", this::serve);
        http.createContext("/standin/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/standin/files/".length());
            stored(exchange, name, Base64.getMimeDecoder().decode(StandInServer.body(exchange).trim()));
        });
        http.createContext("/standin/patch", exchange -> {
            Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery());
            String oldName = params.get("old");
            String newName = params.get("new");
            try {
                stored(exchange, params.get("name"), oldName.endsWith("/") ? folderPatch(oldName, newName) : diff(oldName, newName));
            } catch (Exception e) {
                StandInServer.sendJson(exchange, 400, "{\"error\":\"" + e + "\"}");
            }
        });
        http.createContext("/standin/throttle", exchange -> {
            bytesPerSecond = Long.parseLong(StandInServer.params(exchange.getRequestURI().getRawQuery()).get("bps"));
            StandInServer.sendJson(exchange, 200, "{\"bps\":" + bytesPerSecond + "}");
        });
        http.createContext("/standin/ranges/", exchange -> {
            StringBuilder asked = ranges.get(exchange.getRequestURI().getPath().substring("/standin/ranges/".length()));
            StandInServer.send(exchange, 200, "text/plain", (asked == null ? "" : asked.toString()).getBytes());
        });
    }

    private void stored(HttpExchange exchange, String name, byte[] data) throws IOException {
        files.put(name, data);
        try {
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
            StandInServer.sendJson(exchange, 200, "{\"size\":" + data.length + ",\"md5\":\"" + md5 + "\"}");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private byte[] diff(String oldName, String newName) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Diff.diff(files.getOrDefault(oldName, new byte[0]), files.get(newName), out);
        return out.toByteArray();
    }

    private byte[] folderPatch(String oldDir, String newDir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : files.keySet()) {
                if (name.startsWith(newDir)) {
                    String entry = name.substring(newDir.length());
                    zip.putNextEntry(new ZipEntry(entry));
                    zip.write(diff(oldDir + entry, name));
                    zip.closeEntry();
                }
            }
        }
        return out.toByteArray();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] data = files.get(name);
        if (data == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.computeIfAbsent(name, key -> new StringBuilder()).append(range).append('\n');
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                StandInServer.send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            int chunk = 8192;
            for (int at = from; at <= to; at += chunk) {
                out.write(data, at, Math.min(chunk, to - at + 1));
                long bps = bytesPerSecond;
                if (bps > 0) {
                    out.flush();
                    Thread.sleep(chunk * 1000L / bps);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
