/*
 * Stand-in of the account platform (the platform SDK's sign-in service on the account hosts) and
 * of the carriers' one-click login gateway. Real state: accounts, SMS codes, carrier tokens,
 * sign-in tokens, OAuth2 codes, bound test devices, paid-app orders, play time. Answers are
 * {"status", "msg", "data"}; status 0 is success, other statuses are the login chain's codes.
 *
 * The stand-in's own paths (tests and the README use them; a user's SMS is read here):
 *   GET  /standin/account/sms?phone=P              the last SMS code sent to P
 *   POST /standin/account/set?phone=P&key=value..  create or change an account: password,
 *        minor, banEndTs+banReason, deleting, gameDataDeleted, oldAgreement, realName (needs
 *        verifying), test (a test account), paid (bought the paid app), playSeconds (a minor's
 *        play time left), notice (a message that stops login); "" clears a value
 *   GET  /standin/account/get?phone=P              the account's state
 *   GET  /standin/account/oauth?code=C             the phone whose login gave OAuth2 code C
 *   POST /standin/account/config?down=true|false   the init config fails (HTTP 503) or not
 */
package com.quadavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountService implements StandInServer.Service {

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");
    private static final int TEST_DEVICE_LIMIT = 2;

    static final class Account {
        String phone;
        final Map<String, String> state = new LinkedHashMap<>();
        final Set<String> devices = new LinkedHashSet<>();
        int reports;

        Account(String phone) {
            this.phone = phone;
        }

        String get(String key) {
            return state.getOrDefault(key, "");
        }

        boolean is(String key) {
            return Boolean.parseBoolean(get(key));
        }
    }

    private final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> carrierTokens = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> oauthCodes = new ConcurrentHashMap<>();
    private volatile boolean configDown;
    private final AccountCentre centre = new AccountCentre(this);

    @Override
    public void register(HttpServer https, HttpServer http) {
        https.createContext("/user/", this::handleUser);
        https.createContext("/onelogin/token", this::handleCarrier);
        https.createContext("/standin/account/", this::handleStandIn);
        centre.register(https, http);
    }

    /** Reads a flat JSON object: string, number and boolean values as text. */
    static Map<String, String> json(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher matcher = FIELD.matcher(body);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(3) != null ? matcher.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : matcher.group(2));
        }
        return fields;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A JSON object of the key, value pairs; values that are not Strings go in bare. */
    static String object(Object... keyValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote((String) keyValues[i])).append(':');
            Object value = keyValues[i + 1];
            out.append(value instanceof String ? quote((String) value) : String.valueOf(value));
        }
        return out.append('}').toString();
    }

    static void answer(HttpExchange exchange, int status, String msg, String data) throws IOException {
        StandInServer.sendJson(exchange, 200, "{\"status\":" + status + ",\"msg\":" + quote(msg) + ",\"data\":" + data + "}");
    }

    private String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    String issueToken(Account account) {
        String token = newSecret();
        tokens.put(token, account.phone);
        return token;
    }

    /** The phone signed in with token, or null. */
    String owner(String token) {
        return token == null ? null : tokens.get(token);
    }

    private void handleCarrier(HttpExchange exchange) throws IOException {
        Map<String, String> request = json(StandInServer.body(exchange));
        String number = request.getOrDefault("number", "");
        // The caller names the phone number in the request body, so any 11-digit number starting
        // with 1 is accepted; a carrier's one-click gateway instead takes the number from the
        // mobile network the device is on.
        if (!number.matches("1\\d{10}")) {
            StandInServer.sendJson(exchange, 400, object("error", "no number"));
            return;
        }
        String token = newSecret();
        carrierTokens.put(token, number);
        StandInServer.sendJson(exchange, 200, object("process_id", newSecret(), "token", token, "authcode", newSecret()));
    }

    private void handleUser(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> request = json(StandInServer.body(exchange));
        if (path.endsWith("/app/v1/config")) {
            if (configDown) {
                StandInServer.sendJson(exchange, 503, object("error", "down"));
                return;
            }
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
            answer(exchange, 0, "OK", object("customerServiceUrl", base + "/standin/account/page/service?token={hg_token}",
                    "userAgreementUrl", base + "/standin/account/page/agreement",
                    "userPrivacyUrl", base + "/standin/account/page/privacy",
                    "childPrivacyUrl", base + "/standin/account/page/child_privacy",
                    "reportInterval", 60));
            return;
        }
        String phone = request.getOrDefault("phone", "");
        if (path.endsWith("/send_phone_code")) {
            if (!phone.matches("1\\d{10}")) {
                answer(exchange, 101, "手机号格式错误", "{}");
                return;
            }
            // No SMS is sent: the six-digit code is only stored, replacing any earlier code for
            // the phone, and it stays valid until a sign-in with it succeeds.
            smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            answer(exchange, 0, "OK", "{}");
        } else if (path.endsWith("/token_by_phone_code")) {
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(request.get("code"))) {
                answer(exchange, 102, "验证码错误", "{}");
                return;
            }
            smsCodes.remove(phone);
            signedIn(exchange, accounts.computeIfAbsent(phone, Account::new));
        } else if (path.endsWith("/token_by_phone_password")) {
            Account account = accounts.get(phone);
            if (account == null || account.get("password").isEmpty() || !account.get("password").equals(request.get("password"))) {
                answer(exchange, 103, "账号或密码错误", "{}");
                return;
            }
            signedIn(exchange, account);
        } else if (path.endsWith("/token_by_one_login")) {
            String number = carrierTokens.remove(request.getOrDefault("token", ""));
            if (number == null) {
                answer(exchange, 104, "一键登录校验失败", "{}");
                return;
            }
            signedIn(exchange, accounts.computeIfAbsent(number, Account::new));
        } else {
            String owner = tokens.get(request.getOrDefault("token", ""));
            if (owner == null) {
                answer(exchange, 200101, "登录已过期，请重新登录", "{}");
                return;
            }
            signedInCall(exchange, path, request, accounts.get(owner));
        }
    }

    private void signedIn(HttpExchange exchange, Account account) throws IOException {
        answer(exchange, 0, "OK", object("token", issueToken(account), "phone", account.phone));
    }

    private void signedInCall(HttpExchange exchange, String path, Map<String, String> request, Account account) throws IOException {
        synchronized (account) {
            if (path.endsWith("/basic")) {
                if (!account.get("banEndTs").isEmpty()) {
                    answer(exchange, 10, "账号已封禁", object("banEndTs", account.get("banEndTs"), "banReason", account.get("banReason")));
                } else if (account.is("deleting")) {
                    long now = System.currentTimeMillis();
                    answer(exchange, 200102, "账号注销中", object("deleteRequestTs", time(now - 86400000L), "deleteCommitTs", time(now + 14 * 86400000L)));
                } else if (account.is("realName")) {
                    answer(exchange, 200105, "请完成实名认证", "{}");
                } else {
                    answer(exchange, 0, "OK", object("phone", account.phone, "isMinor", account.is("minor"),
                            "isLatestUserAgreement", !account.is("oldAgreement")));
                }
            } else if (path.endsWith("/check_minor")) {
                centre.loggedIn(account, request);
                checkMinor(exchange, request, account);
            } else if (path.endsWith("/grant")) {
                String code = newSecret();
                oauthCodes.put(code, account.phone);
                answer(exchange, 0, "OK", object("code", code));
            } else if (path.endsWith("/cancel_delete")) {
                account.state.remove("deleting");
                answer(exchange, 0, "OK", "{}");
            } else if (path.endsWith("/cancel_unbind")) {
                account.state.remove("gameDataDeleted");
                answer(exchange, 0, "OK", "{}");
            } else if (path.endsWith("/update_agreement")) {
                account.state.remove("oldAgreement");
                answer(exchange, 0, "OK", "{}");
            } else if (path.endsWith("/real_name")) {
                realName(exchange, request, account);
            } else if (path.endsWith("/bind_test_device")) {
                if (account.devices.size() >= TEST_DEVICE_LIMIT) {
                    answer(exchange, 400002, "测试设备数量已达上限", "{}");
                    return;
                }
                account.devices.add(request.getOrDefault("deviceId", ""));
                answer(exchange, 0, "OK", object("validity_period", System.currentTimeMillis() / 1000 + 7 * 86400));
            } else if (path.endsWith("/app_order")) {
                answer(exchange, 0, "OK", object("paid", account.is("paid")));
            } else if (path.endsWith("/online/v1/report")) {
                account.reports++;
                boolean logout = false;
                if (account.is("minor")) {
                    int left = Integer.parseInt(account.state.getOrDefault("playSeconds", "3600")) - 60;
                    account.state.put("playSeconds", String.valueOf(Math.max(left, 0)));
                    logout = left <= 0;
                }
                answer(exchange, 0, "OK", object("logout", logout));
            } else {
                StandInServer.sendJson(exchange, 404, object("error", "no such path"));
            }
        }
    }

    private void checkMinor(HttpExchange exchange, Map<String, String> request, Account account) throws IOException {
        long now = System.currentTimeMillis();
        if (!account.get("notice").isEmpty()) {
            answer(exchange, 106, account.get("notice"), "{}");
        } else if (account.is("gameDataDeleted")) {
            answer(exchange, 200106, "游戏数据已删除", object("deleteTs", time(now - 86400000L), "recoverDeadlineTs", time(now + 6 * 86400000L)));
        } else if (account.is("test") && !account.devices.contains(request.getOrDefault("deviceId", ""))) {
            if (account.devices.size() >= TEST_DEVICE_LIMIT) {
                answer(exchange, 400002, "测试设备数量已达上限", "{}");
            } else {
                answer(exchange, 400001, "该账号为测试账号，需绑定本设备后登录", "{}");
            }
        } else if (account.is("minor") && Integer.parseInt(account.state.getOrDefault("playSeconds", "3600")) <= 0) {
            answer(exchange, 200103, "未成年人游戏时间已用完", "{}");
        } else {
            answer(exchange, 0, "OK", "{}");
        }
    }

    /** An 18-character ID card number; the birth date in it tells whether the user is a minor. */
    private void realName(HttpExchange exchange, Map<String, String> request, Account account) throws IOException {
        String idCard = request.getOrDefault("idCard", "");
        // Only the form of the number is checked: the last character of an 18-character ID number
        // is a check code over the first 17 under the national standard, which this stub does not
        // verify, and the name is never matched against the number.
        if (request.getOrDefault("name", "").isEmpty() || !idCard.matches("\\d{17}[\\dX]")) {
            answer(exchange, 105, "姓名或身份证号有误", "{}");
            return;
        }
        String adultBirthday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 18L * 365 * 86400000L));
        account.state.remove("realName");
        account.state.put("minor", String.valueOf(idCard.substring(6, 14).compareTo(adultBirthday) > 0));
        answer(exchange, 0, "OK", "{}");
    }

    private void handleStandIn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery());
        String phone = params.getOrDefault("phone", "");
        if (path.endsWith("/sms")) {
            StandInServer.sendJson(exchange, 200, object("code", smsCodes.getOrDefault(phone, "")));
        } else if (path.endsWith("/set")) {
            Account account = accounts.computeIfAbsent(phone, Account::new);
            synchronized (account) {
                params.remove("phone");
                params.forEach((key, value) -> {
                    if (value.isEmpty()) {
                        account.state.remove(key);
                    } else {
                        account.state.put(key, value);
                    }
                });
            }
            StandInServer.sendJson(exchange, 200, object("phone", phone));
        } else if (path.endsWith("/get")) {
            Account account = accounts.get(phone);
            if (account == null) {
                StandInServer.sendJson(exchange, 404, object("error", "no account"));
                return;
            }
            synchronized (account) {
                StringBuilder state = new StringBuilder();
                account.state.forEach((key, value) -> state.append(',').append(quote(key)).append(':').append(quote(value)));
                StandInServer.sendJson(exchange, 200, "{\"phone\":" + quote(phone) + ",\"devices\":" + account.devices.size()
                        + ",\"reports\":" + account.reports + state + "}");
            }
        } else if (path.endsWith("/oauth")) {
            StandInServer.sendJson(exchange, 200, object("phone", oauthCodes.getOrDefault(params.getOrDefault("code", ""), "")));
        } else if (path.endsWith("/config")) {
            configDown = Boolean.parseBoolean(params.get("down"));
            StandInServer.sendJson(exchange, 200, object("down", configDown));
        } else if (path.startsWith("/standin/account/page/")) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } else {
            StandInServer.sendJson(exchange, 404, object("error", "no such path"));
        }
    }
}
