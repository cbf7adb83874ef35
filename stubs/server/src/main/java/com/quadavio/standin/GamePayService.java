/*
 * Stand-in of the game's own server for the older payment SDK (com.quadavio.sdk), on plain http
 * under /game (PayInput.serverUrl "http://<ip>:8080/game"), with the payment platforms behind it
 * (Alipay, WeChat Pay). Real orders and states: the game issues an order for a player's token
 * with its sign key (issued); pay/createOrderAlipay and pay/createOrderWechat check the token and
 * the HMAC-SHA1 sign made with that key and hand out the platform's order (created); the platform
 * records the money when a test's own call, or the page-pay cashier, pays it (paid, or
 * processing while the platform settles); pay/confirmOrder* answer 0 for a paid order (then
 * confirmed), 2 (not confirmed yet) while unpaid or processing.
 * Stand-in paths: POST /game/standin/pay/order token=..  -> {orderId, key}
 *                 GET  /game/standin/pay/order?orderId=.. -> {orderId, channel, state}
 *                 POST /game/standin/pay/paid orderId=..[&state=processing]
 */
package com.quadavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class GamePayService implements StandInServer.Service {

    private static final class Order {
        final String id;
        final String token;
        final String key;
        String channel;
        String state = "issued";

        Order(String id, String token, String key) {
            this.id = id;
            this.token = token;
            this.key = key;
        }
    }

    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(HttpServer https, HttpServer http) {
        http.createContext("/game/standin/pay/order", this::order);
        http.createContext("/game/standin/pay/paid", this::paid);
        http.createContext("/game/standin/alipay/cashier", this::cashier);
        http.createContext("/game/pay/createOrderAlipay", exchange -> create(exchange, "alipay"));
        http.createContext("/game/pay/createOrderWechat", exchange -> create(exchange, "wechat"));
        http.createContext("/game/pay/confirmOrderAlipay", exchange -> confirm(exchange, "alipay"));
        http.createContext("/game/pay/confirmOrderWechat", exchange -> confirm(exchange, "wechat"));
        http.createContext("/game/pay/success", exchange -> StandInServer.send(exchange, 200,
                "text/html; charset=utf-8", "<html><title>paid</title><body>paid</body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    private void order(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String token = StandInServer.params(StandInServer.body(exchange)).get("token");
            if (token == null || token.isEmpty()) {
                StandInServer.sendJson(exchange, 400, "{\"err\":\"token\"}");
                return;
            }
            Order order = new Order(hex(8), token, hex(16));
            orders.put(order.id, order);
            StandInServer.sendJson(exchange, 200, "{\"orderId\":\"" + order.id + "\",\"key\":\"" + order.key + "\"}");
            return;
        }
        Order order = orders.get(String.valueOf(StandInServer.params(exchange.getRequestURI().getRawQuery()).get("orderId")));
        if (order == null) {
            StandInServer.sendJson(exchange, 404, "{\"err\":\"order\"}");
            return;
        }
        StandInServer.sendJson(exchange, 200, "{\"orderId\":\"" + order.id + "\",\"channel\":\"" + order.channel
                + "\",\"state\":\"" + order.state + "\"}");
    }

    /** The platform records the payment of a created order; from the cashier page it then returns. */
    private void paid(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(StandInServer.body(exchange));
        Order order = orders.get(String.valueOf(params.get("orderId")));
        if (order == null || order.channel == null || "confirmed".equals(order.state)) {
            StandInServer.sendJson(exchange, 409, "{\"err\":\"order\"}");
            return;
        }
        order.state = "processing".equals(params.get("state")) ? "processing" : "paid";
        String back = params.get("return");
        if (back != null) {
            // The browser goes back to the return URL exactly as given. Alipay's page pay appends
            // the trade's signed result fields to that URL and also notifies the merchant's
            // server; neither happens here.
            exchange.getResponseHeaders().set("Location", back);
            StandInServer.send(exchange, 302, "text/plain", new byte[0]);
        } else {
            StandInServer.sendJson(exchange, 200, "{\"state\":\"" + order.state + "\"}");
        }
    }

    /** Alipay's page-pay cashier for an order: a form that pays it and goes to the return URL. */
    private void cashier(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery());
        String page = "<html><title>cashier</title><body><form method=\"post\" action=\"/game/standin/pay/paid\">"
                + "<input type=\"hidden\" name=\"orderId\" value=\"" + html(params.get("out_trade_no")) + "\">"
                + "<input type=\"hidden\" name=\"return\" value=\"" + html(params.get("return_url")) + "\">"
                + "<button>pay</button></form></body></html>";
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void create(HttpExchange exchange, String channel) throws IOException {
        Map<String, String> request = flatJson(StandInServer.body(exchange));
        if (request == null) {
            StandInServer.sendJson(exchange, 400, "{\"err\":\"body\"}");
            return;
        }
        Order order = orders.get(String.valueOf(request.get("orderId")));
        if (order == null) {
            StandInServer.sendJson(exchange, 404, "{\"err\":\"order\"}");
            return;
        }
        String err = null;
        if (!order.token.equals(request.get("token"))) {
            err = "token";
        } else if (!sign(order.key, request).equals(request.get("sign"))) {
            err = "sign";
        } else if (!"issued".equals(order.state) && !"created".equals(order.state)) {
            err = order.state;
        }
        if (err != null) {
            StandInServer.sendJson(exchange, 200, "{\"err\":\"" + err + "\"}");
            return;
        }
        order.channel = channel;
        order.state = "created";
        if ("wechat".equals(channel)) {
            Map<String, String> req = new TreeMap<>();
            // The app ID and partner ID are fixed, and the prepay ID is made up locally rather
            // than returned by WeChat Pay's unified order. The sign below is HMAC-SHA1 with the
            // order's key, whereas WeChat Pay signs this request with the merchant's API key using
            // MD5 or HMAC-SHA256.
            req.put("appid", "wxstandin");
            req.put("partnerid", "1900000000");
            req.put("prepayid", "wx" + order.id + hex(4));
            req.put("package", "Sign=WXPay");
            req.put("noncestr", hex(8));
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.put("sign", sign(order.key, req));
            StringBuilder json = new StringBuilder();
            for (Map.Entry<String, String> field : req.entrySet()) {
                json.append(json.length() == 0 ? "" : ",").append('"').append(field.getKey()).append("\":\"").append(field.getValue()).append('"');
            }
            StandInServer.sendJson(exchange, 200, "{\"requestObj\":{" + json + "}}");
            return;
        }
        boolean pagePay = request.containsKey("pagePay");
        String qs = pagePay
                ? "http://" + exchange.getRequestHeaders().getFirst("Host") + "/game/standin/alipay/cashier?out_trade_no="
                        + order.id + "&return_url=" + URLEncoder.encode(String.valueOf(request.get("returnUrl")), StandardCharsets.UTF_8)
                : "out_trade_no=" + order.id + "&pcredit=" + request.get("pcredit");
        StandInServer.sendJson(exchange, 200, "{\"qs\":\"" + qs + "\",\"pagePay\":" + pagePay + "}");
    }

    private void confirm(HttpExchange exchange, String channel) throws IOException {
        Map<String, String> request = flatJson(StandInServer.body(exchange));
        Order order = request == null ? null : orders.get(String.valueOf(request.get("orderId")));
        if (order == null || !order.token.equals(request.get("token")) || !channel.equals(order.channel)) {
            StandInServer.sendJson(exchange, 404, "{\"err\":\"order\"}");
            return;
        }
        boolean paid = "paid".equals(order.state) || "confirmed".equals(order.state);
        if (paid) {
            order.state = "confirmed";
        }
        StandInServer.sendJson(exchange, 200, "{\"status\":" + (paid ? 0 : 2) + "}");
    }

    /** HMAC-SHA1 with the order's key over the fields but sign, sorted by key, as key=value joined by '&'. */
    private static String sign(String key, Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(field.getKey())) {
                text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A flat JSON object: each value as its text (strings unescaped), or null when malformed. */
    static Map<String, String> flatJson(String json) {
        Map<String, String> fields = new TreeMap<>();
        String s = json.trim();
        if (!s.startsWith("{") || !s.endsWith("}")) {
            return null;
        }
        int i = 1;
        try {
            while (true) {
                while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',') {
                    i++;
                }
                if (s.charAt(i) == '}') {
                    return fields;
                }
                StringBuilder key = new StringBuilder();
                i = string(s, i, key);
                while (s.charAt(i) != ':') {
                    i++;
                }
                i++;
                while (Character.isWhitespace(s.charAt(i))) {
                    i++;
                }
                StringBuilder value = new StringBuilder();
                if (s.charAt(i) == '"') {
                    i = string(s, i, value);
                } else {
                    while (",}".indexOf(s.charAt(i)) < 0) {
                        value.append(s.charAt(i++));
                    }
                }
                fields.put(key.toString(), value.toString().trim());
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads the quoted string at i into out; returns the index after its closing quote. */
    private static int string(String s, int i, StringBuilder out) {
        if (s.charAt(i) != '"') {
            throw new IllegalArgumentException("string expected at " + i);
        }
        for (i++; s.charAt(i) != '"'; i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
            }
            out.append(c);
        }
        return i + 1;
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
