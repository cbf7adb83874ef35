/*
 * Stand-in of the game-update server (com.quadavio.gameupdate): per app code it holds at most one
 * release, which a test publishes; the packages and patches are files of the file server
 * (DownloadFiles, /files/<name>), whose size and md5 it reads from there when the release is
 * published.
 *
 *   GET  https://game-update[-env].studio.example/api/game/get_latest_game_info
 *        ?appcode&channel&sub_channel&version&platform&source&sign&size
 *        no release, or the caller's version is not below it: {action 0, version = the caller's}.
 *        Else the release: type 1 (patch) only when the caller has the patch's base (version and
 *        size), else type 0 (the full package); types 3, 4, 6 carry their custom_info.
 *   POST /standin/gameupdate/release     JSON {appcode, version, action, state, update_type,
 *        sub_channel, package, patch, base, custom_info}: package and patch name files; base is
 *        the package file the patch applies to, with base_version its version. Answers the
 *        release as held. {appcode} alone withdraws the release.
 *   GET  /standin/gameupdate/requests    the queries received, one a line: host, then query
 */
package com.quadavio.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GameUpdateServer implements StandInServer.Service {

    private final Map<String, Release> releases = new ConcurrentHashMap<>();
    private final StringBuffer requests = new StringBuffer();
    private String files;

    private static final class Release {
        String version;
        int action;
        int state;
        int updateType;
        String subChannel;
        String customInfo;
        String baseVersion;
        long baseSize;
        String packageEntry;
        String patchEntry;
    }

    @Override
    public void register(HttpServer https, HttpServer http) {
        files = "http://" + http.getAddress().getHostString() + ":" + StandInServer.HTTP_PORT + "/files/";
        https.createContext("/api/game/get_latest_game_info", exchange -> {
            requests.append(exchange.getRequestHeaders().getFirst("Host")).append(' ')
                    .append(exchange.getRequestURI().getRawQuery()).append('\n');
            StandInServer.sendJson(exchange, 200, latest(StandInServer.params(exchange.getRequestURI().getRawQuery())));
        });
        http.createContext("/standin/gameupdate/release", exchange -> {
            try {
                StandInServer.sendJson(exchange, 200, publish(StandInServer.body(exchange)));
            } catch (Exception e) {
                StandInServer.sendJson(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
            }
        });
        http.createContext("/standin/gameupdate/requests", exchange ->
                StandInServer.send(exchange, 200, "text/plain", requests.toString().getBytes()));
    }

    private String latest(Map<String, String> query) {
        String version = query.getOrDefault("version", "");
        Release release = releases.get(query.getOrDefault("appcode", ""));
        if (release == null || compare(version, release.version) >= 0) {
            return "{\"action\":0,\"state\":0,\"update_type\":0,\"version\":" + quote(version) + "}";
        }
        int type = release.updateType;
        if (type == 1 && !(version.equals(release.baseVersion) && query.getOrDefault("size", "").equals(String.valueOf(release.baseSize)))) {
            type = 0;
        }
        String info = type == 0 ? "{\"package\":" + release.packageEntry + "}"
                : type == 1 ? "{\"package\":" + release.packageEntry + ",\"patch\":" + release.patchEntry + "}"
                : "{\"custom_info\":" + quote(release.customInfo) + "}";
        return "{\"action\":" + release.action + ",\"state\":" + release.state + ",\"update_type\":" + type
                + ",\"version\":\"" + release.version + "\",\"update_info\":" + info + "}";
    }

    private String publish(String json) throws Exception {
        String appcode = field(json, "appcode");
        if (field(json, "version") == null) {
            releases.remove(appcode);
            return "{}";
        }
        Release release = new Release();
        release.version = field(json, "version");
        release.action = Integer.parseInt(field(json, "action", "1"));
        release.state = Integer.parseInt(field(json, "state", "0"));
        release.updateType = Integer.parseInt(field(json, "update_type", "0"));
        release.subChannel = field(json, "sub_channel", "default");
        release.customInfo = field(json, "custom_info", "");
        if (release.updateType == 0 || release.updateType == 1) {
            release.packageEntry = file(field(json, "package"), 1, release.subChannel);
        }
        if (release.updateType == 1) {
            release.baseVersion = field(json, "base_version");
            release.baseSize = fetch(field(json, "base")).length;
            release.patchEntry = file(field(json, "patch"), 2, null);
        }
        releases.put(appcode, release);
        return "{\"version\":\"" + release.version + "\",\"package\":" + release.packageEntry + ",\"patch\":" + release.patchEntry + "}";
    }

    /** A file's entry, as the file server holds it now. */
    private String file(String name, int fileId, String subChannel) throws Exception {
        byte[] data = fetch(name);
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        return "{\"file_id\":" + fileId + ",\"url\":\"" + files + name + "\",\"package_size\":\"" + data.length
                + "\",\"md5\":\"" + md5 + "\"" + (subChannel == null ? "" : ",\"sub_channel\":" + quote(subChannel)) + "}";
    }

    private byte[] fetch(String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(files + name).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IOException("no file " + name);
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Dotted versions compared part by part, numerically where both parts are numbers. */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            String l = i < left.length ? left[i] : "0";
            String r = i < right.length ? right[i] : "0";
            int c = l.matches("\\d+") && r.matches("\\d+") ? Long.compare(Long.parseLong(l), Long.parseLong(r)) : l.compareTo(r);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** A top-level string or number field of a flat JSON object, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:\\\\.|[^\"\\\\])*)\"|-?\\d+)").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(1);
    }

    private static String field(String json, String key, String otherwise) {
        String value = field(json, key);
        return value == null ? otherwise : value;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
