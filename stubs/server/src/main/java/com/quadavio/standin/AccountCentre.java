/*
 * Stand-in of the account platform's account centre and scan login, beside AccountService (whose
 * accounts, SMS codes and tokens it shares). Real state: the devices each account logged in on
 * (recorded at the login chain's check_minor, with the tokens used there), phone changes, and the
 * scan-login codes with their state. Answers are {"status", "msg", "data"} as AccountService's.
 *
 *   /user/center/v1/can_change_phone   {token}: status 100 when the phone changed in the last 30 days
 *   /user/center/v1/change_phone       {token, phone, code}: the new phone with the SMS code sent to it
 *   /user/center/v1/reset_password     {token, code, password}: with the SMS code sent to the account's phone
 *   /user/center/v1/device_list        {token}: enableDeviceCheck (the account's "deviceCheck") and devices
 *   /user/center/v1/remove_device      {token, deviceToken}: the device's tokens stop working
 *   /user/scan/v1/gen_scan_login       {appCode}: a new code (scanId) that another device may scan
 *   /user/scan/v1/scan_status?scanId=  status 0 waiting, 1 scanned, 2 confirmed (with scanCode)
 *   /user/scan/v1/scan_login           {token, appCode, scanId}: the signed-in user scanned the code
 *   /user/scan/v1/update_scan_status   {token, scanId}: the same user confirms
 *   /user/scan/v1/token_by_scan_code   {appCode, scanCode}: a token of the confirming user, once
 * A code lives for 3 minutes (status 100), is scanned once (101); an unknown one is 102; a token
 * that scanned no such code gets status 3.
 */
package com.quadavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccountCentre implements StandInServer.Service {

    private static final long PHONE_CHANGE_GAP = 30L * 86400000L;
    private static final long SCAN_LIFETIME = 180000L;

    /** A device an account logged in on, and the tokens used there. */
    static final class Device {
        final String deviceToken = UUID.randomUUID().toString().replace("-", "");
        String model = "";
        long lastLoginTs;
        final Set<String> tokens = new HashSet<>();
    }

    static final class Scan {
        final String appCode;
        final long createdTs = System.currentTimeMillis();
        int status;
        String phone;
        String token;
        String scanCode;

        Scan(String appCode) {
            this.appCode = appCode;
        }
    }

    private final AccountService accounts;
    /** Per account, its devices by device id. */
    private final Map<AccountService.Account, Map<String, Device>> devices = new ConcurrentHashMap<>();
    private final Map<String, Scan> scans = new ConcurrentHashMap<>();

    AccountCentre(AccountService accounts) {
        this.accounts = accounts;
    }

    @Override
    public void register(HttpServer https, HttpServer http) {
        https.createContext("/user/center/", this::handleCentre);
        https.createContext("/user/scan/", this::handleScan);
    }

    /** The login chain's check on this device: the device is the account's, with this token. */
    void loggedIn(AccountService.Account account, Map<String, String> request) {
        Device device = devices.computeIfAbsent(account, a -> new LinkedHashMap<>())
                .computeIfAbsent(request.getOrDefault("deviceId", ""), id -> new Device());
        device.model = request.getOrDefault("deviceModel", "");
        device.lastLoginTs = System.currentTimeMillis() / 1000;
        device.tokens.add(request.getOrDefault("token", ""));
    }

    private AccountService.Account owner(HttpExchange exchange, Map<String, String> request) throws IOException {
        String phone = accounts.tokens.get(request.getOrDefault("token", ""));
        if (phone == null) {
            AccountService.answer(exchange, 200101, "登录已过期，请重新登录", "{}");
            return null;
        }
        return accounts.accounts.get(phone);
    }

    private boolean codeFits(String phone, Map<String, String> request) {
        String code = accounts.smsCodes.get(phone);
        if (code == null || !code.equals(request.get("code"))) {
            return false;
        }
        accounts.smsCodes.remove(phone);
        return true;
    }

    private void handleCentre(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> request = AccountService.json(StandInServer.body(exchange));
        AccountService.Account account = owner(exchange, request);
        if (account == null) {
            return;
        }
        synchronized (account) {
            String changed = account.get("phoneChangedTs");
            boolean changedLately = !changed.isEmpty() && System.currentTimeMillis() - Long.parseLong(changed) < PHONE_CHANGE_GAP;
            if (path.endsWith("/can_change_phone")) {
                AccountService.answer(exchange, changedLately ? 100 : 0, changedLately ? "30天内只能更换一次手机号" : "OK", "{}");
            } else if (path.endsWith("/change_phone")) {
                changePhone(exchange, request, account, changedLately);
            } else if (path.endsWith("/reset_password")) {
                if (request.getOrDefault("password", "").length() < 6) {
                    AccountService.answer(exchange, 107, "密码至少6位", "{}");
                } else if (!codeFits(account.phone, request)) {
                    AccountService.answer(exchange, 102, "验证码错误", "{}");
                } else {
                    account.state.put("password", request.get("password"));
                    AccountService.answer(exchange, 0, "OK", "{}");
                }
            } else if (path.endsWith("/device_list")) {
                StringBuilder list = new StringBuilder();
                for (Device device : devices.getOrDefault(account, Map.of()).values()) {
                    list.append(list.length() == 0 ? "" : ",").append(AccountService.object("platform", 1,
                            "deviceToken", device.deviceToken, "deviceModel", device.model, "lastLoginTs", device.lastLoginTs));
                }
                AccountService.answer(exchange, 0, "OK", "{\"enableDeviceCheck\":" + account.is("deviceCheck") + ",\"devices\":[" + list + "]}");
            } else if (path.endsWith("/remove_device")) {
                String deviceToken = request.getOrDefault("deviceToken", "");
                for (Iterator<Device> own = devices.getOrDefault(account, Map.of()).values().iterator(); own.hasNext(); ) {
                    Device device = own.next();
                    if (device.deviceToken.equals(deviceToken)) {
                        own.remove();
                        accounts.tokens.keySet().removeAll(device.tokens);
                        AccountService.answer(exchange, 0, "OK", "{}");
                        return;
                    }
                }
                AccountService.answer(exchange, 108, "设备不存在", "{}");
            } else {
                StandInServer.sendJson(exchange, 404, AccountService.object("error", "no such path"));
            }
        }
    }

    private void changePhone(HttpExchange exchange, Map<String, String> request, AccountService.Account account, boolean changedLately) throws IOException {
        String phone = request.getOrDefault("phone", "");
        if (changedLately) {
            AccountService.answer(exchange, 100, "30天内只能更换一次手机号", "{}");
        } else if (!phone.matches("1\\d{10}")) {
            AccountService.answer(exchange, 101, "手机号格式错误", "{}");
        } else if (accounts.accounts.containsKey(phone)) {
            AccountService.answer(exchange, 109, "该手机号已绑定其他账号", "{}");
        } else if (!codeFits(phone, request)) {
            AccountService.answer(exchange, 102, "验证码错误", "{}");
        } else {
            String old = account.phone;
            account.phone = phone;
            accounts.accounts.put(phone, account);
            accounts.accounts.remove(old);
            accounts.tokens.replaceAll((token, owner) -> owner.equals(old) ? phone : owner);
            account.state.put("phoneChangedTs", String.valueOf(System.currentTimeMillis()));
            AccountService.answer(exchange, 0, "OK", AccountService.object("phone", phone));
        }
    }

    private void handleScan(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/scan_status")) {
            Scan scan = scans.get(StandInServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("scanId", ""));
            if (scan == null || expired(scan)) {
                AccountService.answer(exchange, scan == null ? 102 : 100, "二维码已失效", "{}");
            } else {
                AccountService.answer(exchange, 0, "OK", scan.status == 2
                        ? AccountService.object("status", 2, "scanCode", scan.scanCode) : AccountService.object("status", scan.status));
            }
            return;
        }
        Map<String, String> request = AccountService.json(StandInServer.body(exchange));
        if (path.endsWith("/gen_scan_login")) {
            String scanId = UUID.randomUUID().toString().replace("-", "");
            scans.put(scanId, new Scan(request.getOrDefault("appCode", "")));
            AccountService.answer(exchange, 0, "OK", AccountService.object("scanId", scanId));
        } else if (path.endsWith("/token_by_scan_code")) {
            Scan confirmed = null;
            for (Map.Entry<String, Scan> entry : scans.entrySet()) {
                Scan scan = entry.getValue();
                if (scan.scanCode != null && scan.scanCode.equals(request.get("scanCode")) && scan.appCode.equals(request.get("appCode"))
                        && scans.remove(entry.getKey(), scan)) {
                    confirmed = scan;
                }
            }
            AccountService.Account account = confirmed == null ? null : accounts.accounts.get(confirmed.phone);
            if (account == null) {
                AccountService.answer(exchange, 102, "二维码已失效", "{}");
                return;
            }
            AccountService.answer(exchange, 0, "OK", AccountService.object("token", accounts.issueToken(account)));
        } else {
            AccountService.Account account = owner(exchange, request);
            if (account == null) {
                return;
            }
            Scan scan = scans.get(request.getOrDefault("scanId", ""));
            synchronized (this) {
                if (path.endsWith("/scan_login")) {
                    if (scan == null) {
                        AccountService.answer(exchange, 102, "无效的二维码", "{}");
                    } else if (expired(scan)) {
                        AccountService.answer(exchange, 100, "二维码已过期", "{}");
                    } else if (scan.status != 0) {
                        AccountService.answer(exchange, 101, "二维码已被使用", "{}");
                    } else {
                        scan.status = 1;
                        scan.phone = account.phone;
                        scan.token = request.get("token");
                        AccountService.answer(exchange, 0, "OK", AccountService.object("appCode", scan.appCode, "appName", scan.appCode, "iconUrl", ""));
                    }
                } else if (path.endsWith("/update_scan_status")) {
                    if (scan == null || scan.status != 1 || !scan.token.equals(request.get("token"))) {
                        AccountService.answer(exchange, 3, "扫码会话已失效", "{}");
                    } else if (expired(scan)) {
                        AccountService.answer(exchange, 100, "二维码已过期", "{}");
                    } else {
                        scan.status = 2;
                        scan.scanCode = UUID.randomUUID().toString().replace("-", "");
                        AccountService.answer(exchange, 0, "OK", "{}");
                    }
                } else {
                    StandInServer.sendJson(exchange, 404, AccountService.object("error", "no such path"));
                }
            }
        }
    }

    private boolean expired(Scan scan) {
        return System.currentTimeMillis() - scan.createdTs > SCAN_LIFETIME;
    }
}
