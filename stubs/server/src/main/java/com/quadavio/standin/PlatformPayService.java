/*
 * Stand-in of the account platform's payment (the platform SDK's payByPayment, on the account
 * hosts) with WeChat Pay behind it. Real state: a signed-in user's payment of a game order
 * (orderId, amount in fen, productName from the game's order extension) gets a WeChat prepay
 * order and stays unpaid until WeChat Pay tells the platform it was paid, which here is a test's
 * own call; an order once paid takes no new payment. Answers are those of AccountService.
 *   POST /user/pay/v1/wechat_order        {token, appCode, orderId, amount, productName}
 *        -> {payOrderId, appid, partnerid, prepayid, package, noncestr, timestamp, sign}
 *   POST /user/pay/v1/wechat_order_state  {token, payOrderId} -> {paid}
 * Stand-in paths:
 *   POST /standin/platformpay/paid?orderId=O   WeChat Pay's notice: the order's last payment paid
 *   GET  /standin/platformpay/get?orderId=O    {orderId, phone, amount, payments, state}
 */
package com.quadavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PlatformPayService implements StandInServer.Service {

    private static final class Payment {
        final String id;
        final String orderId;
        final String phone;
        final String amount;
        boolean paid;

        Payment(String id, String orderId, String phone, String amount) {
            this.id = id;
            this.orderId = orderId;
            this.phone = phone;
            this.amount = amount;
        }
    }

    private final AccountService accounts;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Payment> payments = new ConcurrentHashMap<>();
    // each game order's last payment, and how many it had
    private final Map<String, Payment> lastPayment = new ConcurrentHashMap<>();
    private final Map<String, Integer> paymentCounts = new ConcurrentHashMap<>();

    PlatformPayService(AccountService accounts) {
        this.accounts = accounts;
    }

    @Override
    public void register(HttpServer https, HttpServer http) {
        https.createContext("/user/pay/v1/wechat_order", this::handle);
        https.createContext("/standin/platformpay/", this::handleStandIn);
    }

    private static void answer(HttpExchange exchange, int status, String msg, String data) throws IOException {
        StandInServer.sendJson(exchange, 200, "{\"status\":" + status + ",\"msg\":" + AccountService.quote(msg) + ",\"data\":" + data + "}");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = AccountService.json(StandInServer.body(exchange));
        String phone = accounts.owner(request.get("token"));
        if (phone == null) {
            answer(exchange, 200101, "登录已过期，请重新登录", "{}");
            return;
        }
        if (exchange.getRequestURI().getPath().endsWith("/wechat_order_state")) {
            Payment payment = payments.get(request.getOrDefault("payOrderId", ""));
            if (payment == null || !payment.phone.equals(phone)) {
                answer(exchange, 300003, "订单不存在", "{}");
                return;
            }
            answer(exchange, 0, "OK", AccountService.object("paid", payment.paid));
            return;
        }
        String orderId = request.getOrDefault("orderId", "");
        String amount = request.getOrDefault("amount", "");
        if (orderId.isEmpty() || !amount.matches("[1-9]\\d{0,8}") || request.getOrDefault("productName", "").isEmpty()) {
            answer(exchange, 300001, "订单信息有误", "{}");
            return;
        }
        Payment last = lastPayment.get(orderId);
        if (last != null && last.paid) {
            answer(exchange, 300002, "订单已支付", "{}");
            return;
        }
        Payment payment = new Payment(hex(8), orderId, phone, amount);
        payments.put(payment.id, payment);
        lastPayment.put(orderId, payment);
        paymentCounts.merge(orderId, 1, Integer::sum);
        String prepayId = "wx" + hex(12);
        String nonce = hex(8);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        answer(exchange, 0, "OK", AccountService.object("payOrderId", payment.id, "appid", "wxstandin",
                "partnerid", "1900000000", "prepayid", prepayId, "package", "Sign=WXPay", "noncestr", nonce,
                "timestamp", timestamp, "sign", sha256(prepayId + "&" + nonce + "&" + timestamp + "&" + payment.id)));
    }

    private synchronized void handleStandIn(HttpExchange exchange) throws IOException {
        String orderId = StandInServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("orderId", "");
        Payment payment = lastPayment.get(orderId);
        if (payment == null) {
            StandInServer.sendJson(exchange, 404, AccountService.object("error", "no payment"));
            return;
        }
        if (exchange.getRequestURI().getPath().endsWith("/paid")) {
            payment.paid = true;
        }
        StandInServer.sendJson(exchange, 200, AccountService.object("orderId", orderId, "phone", payment.phone,
                "amount", payment.amount, "payments", paymentCounts.get(orderId), "state", payment.paid ? "paid" : "unpaid"));
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return hex(data);
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
