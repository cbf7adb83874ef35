/*
 * Stand-in of the remote config (part of StandInServer): GET /api/remote_config/... answers the
 * config stored under that path as a JSON object, 404 for a path it does not hold. It starts
 * with the SDK config that HGGetGPUVersion reads, reporting device info from every device
 * (report_device_info 10000 of 10000). Its own path, on the plain HTTP server:
 * POST /standin/remote_config?path=/api/remote_config/... with key=value pairs sets them
 * (numbers and true/false as such, anything else as text).
 */
package com.quadavio.standin;

import com.sun.net.httpserver.HttpServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RemoteConfigService implements StandInServer.Service {

    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();

    RemoteConfigService() {
        set("/api/remote_config/101/prod/default/Android/ak_sdk_config", Map.of("report_device_info", "10000"));
    }

    private void set(String path, Map<String, String> values) {
        Map<String, String> config = configs.computeIfAbsent(path, key -> new LinkedHashMap<>());
        synchronized (config) {
            config.putAll(values);
        }
    }

    @Override
    public void register(HttpServer https, HttpServer http) {
        https.createContext("/api/remote_config/", exchange -> {
            Map<String, String> config = configs.get(exchange.getRequestURI().getPath());
            if (config == null) {
                StandInServer.sendJson(exchange, 404, "{\"code\":404,\"msg\":\"no such config\"}");
                return;
            }
            StringBuilder json = new StringBuilder();
            synchronized (config) {
                for (Map.Entry<String, String> entry : config.entrySet()) {
                    String value = entry.getValue();
                    boolean plain = value.matches("-?\\d+(\\.\\d+)?|true|false");
                    json.append(json.length() == 0 ? "{" : ",").append('"').append(entry.getKey()).append("\":")
                            .append(plain ? value : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                }
            }
            StandInServer.sendJson(exchange, 200, json.length() == 0 ? "{}" : json.append('}').toString());
        });
        http.createContext("/standin/remote_config", exchange -> {
            String path = StandInServer.params(exchange.getRequestURI().getRawQuery()).get("path");
            set(path, StandInServer.params(StandInServer.body(exchange)));
            StandInServer.sendJson(exchange, 200, "{\"code\":0}");
        });
    }
}
