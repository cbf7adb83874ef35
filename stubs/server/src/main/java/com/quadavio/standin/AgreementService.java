/*
 * Stand-in of the account platform's agreement endpoints (hguseragreement): the current version of
 * each game agreement and, per token, the versions it has agreed to. A token that has agreed to
 * every current version is up to date; publishing a new version of one agreement marks it as
 * updated for every token that agreed before. The agreement pages it hands out are its own.
 * Stand-in paths: POST /standin/agreement/publish?type=privacy (a new version of that agreement),
 * POST /standin/agreement/outage?down=true|false (the agreement endpoints answer 503 while down).
 */
package com.quadavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AgreementService implements StandInServer.Service {

    private static final String[] TYPES = {"service", "childrenPrivacy", "privacy"};
    private static final Pattern CODE = Pattern.compile("\"code\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Map<String, Integer> versions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Integer>> agreed = new ConcurrentHashMap<>();
    private volatile boolean down;

    AgreementService() {
        for (String type : TYPES) {
            versions.put(type, 1);
        }
    }

    @Override
    public void register(HttpServer https, HttpServer http) {
        https.createContext("/u8/user/auth/v1/agreement_version", this::agreementVersion);
        https.createContext("/u8/user/auth/v1/update_agreement", this::updateAgreement);
        https.createContext("/protocol/", this::page);
        http.createContext("/standin/agreement/publish", this::publish);
        http.createContext("/standin/agreement/outage", exchange -> {
            down = Boolean.parseBoolean(StandInServer.params(exchange.getRequestURI().getRawQuery()).get("down"));
            StandInServer.sendJson(exchange, 200, "{\"down\":" + down + "}");
        });
    }

    private void agreementVersion(HttpExchange exchange) throws IOException {
        String token = StandInServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("code", "");
        if (refused(exchange, token)) {
            return;
        }
        Map<String, Integer> tokenVersions = agreed.get(token);
        List<String> updated = new ArrayList<>();
        if (tokenVersions != null) {
            for (String type : TYPES) {
                if (tokenVersions.get(type) < versions.get(type)) {
                    updated.add("\"" + type + "\"");
                }
            }
        }
        String pages = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/protocol/";
        StandInServer.sendJson(exchange, 200, "{\"status\":0,\"msg\":\"OK\",\"data\":{"
                + "\"authorized\":" + (tokenVersions != null)
                + ",\"isLatestUserAgreement\":" + updated.isEmpty()
                + ",\"updatedAgreement\":" + updated
                + ",\"agreementUrl\":{\"service\":\"" + pages + "service\",\"childrenPrivacy\":\"" + pages
                + "childrenPrivacy\",\"privacy\":\"" + pages + "privacy\",\"updateOverview\":\"" + pages
                + "updateOverview\"}}}");
    }

    private void updateAgreement(HttpExchange exchange) throws IOException {
        Matcher matcher = CODE.matcher(StandInServer.body(exchange));
        String token = matcher.find() ? unescape(matcher.group(1)) : "";
        if (refused(exchange, token)) {
            return;
        }
        agreed.put(token, new ConcurrentHashMap<>(versions));
        StandInServer.sendJson(exchange, 200, "{\"status\":0,\"msg\":\"OK\"}");
    }

    /** While down: 503. Without a token: status 1 and no data. */
    private boolean refused(HttpExchange exchange, String token) throws IOException {
        if (down) {
            StandInServer.sendJson(exchange, 503, "{\"status\":503,\"msg\":\"unavailable\"}");
        } else if (token.isEmpty()) {
            StandInServer.sendJson(exchange, 200, "{\"status\":1,\"msg\":\"no token\"}");
        } else {
            return false;
        }
        return true;
    }

    private void page(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring("/protocol/".length());
        Integer version = versions.get(type);
        if (version == null && !type.equals("updateOverview")) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String html = "<html><body><h1>" + type + "</h1><p>" + (version == null ? versions : "version " + version) + "</p></body></html>";
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void publish(HttpExchange exchange) throws IOException {
        String type = StandInServer.params(exchange.getRequestURI().getRawQuery()).get("type");
        Integer version = type == null ? null : versions.computeIfPresent(type, (key, value) -> value + 1);
        if (version == null) {
            StandInServer.sendJson(exchange, 404, "{\"error\":\"no such agreement\"}");
            return;
        }
        StandInServer.sendJson(exchange, 200, "{\"type\":\"" + type + "\",\"version\":" + version + "}");
    }

    /** Undoes a JSON string's escapes: u and four hex digits, or any other character as itself. */
    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                if (c == 'u' && i + 4 < text.length()) {
                    c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
