/*
 * Stand-in of the event-log collector (part of StandInServer): stores the batches it receives,
 * answers the caller's address on /ipv6 and each device's risk labels. Its own paths, on the
 * plain HTTP server: GET /standin/eventlog/batches gives the stored batches as a JSON array;
 * POST /standin/eventlog/risk_labels with device_id and labels (a JSON array) sets a device's
 * labels.
 */
package com.quadavio.standin;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class EventLogService implements StandInServer.Service {

    private final List<String> batches = new ArrayList<>();
    private final Map<String, String> riskLabels = new ConcurrentHashMap<>();

    @Override
    public void register(HttpServer https, HttpServer http) {
        https.createContext("/batch_event", exchange -> {
            String body = StandInServer.body(exchange);
            if (!"POST".equals(exchange.getRequestMethod()) || !body.trim().startsWith("{")) {
                StandInServer.sendJson(exchange, 400, "{\"code\":400,\"msg\":\"a JSON batch is expected\"}");
                return;
            }
            synchronized (batches) {
                batches.add(body);
            }
            StandInServer.sendJson(exchange, 200, "{\"code\":0}");
        });
        https.createContext("/ipv6", exchange -> StandInServer.sendJson(exchange, 200,
                "{\"ipv6\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}"));
        https.createContext("/risk/risk_labels", exchange -> {
            String deviceId = StandInServer.params(StandInServer.body(exchange)).get("device_id");
            if (deviceId == null || deviceId.isEmpty()) {
                StandInServer.sendJson(exchange, 400, "{\"code\":400,\"msg\":\"device_id is missing\"}");
                return;
            }
            StandInServer.sendJson(exchange, 200, "{\"code\":0,\"risk_labels\":" + riskLabels.getOrDefault(deviceId, "[]") + "}");
        });
        http.createContext("/standin/eventlog/batches", exchange -> {
            synchronized (batches) {
                StandInServer.sendJson(exchange, 200, "[" + String.join(",", batches) + "]");
            }
        });
        http.createContext("/standin/eventlog/risk_labels", exchange -> {
            Map<String, String> params = StandInServer.params(StandInServer.body(exchange));
            riskLabels.put(params.get("device_id"), params.get("labels"));
            StandInServer.sendJson(exchange, 200, "{\"code\":0}");
        });
    }
}
