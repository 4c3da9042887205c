/*
 * Stand-in for the SDK's sign-in, pay, compliance and config backend, which can't be had here: one
 * plain HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver). Each path the SDK calls gets
 * its own answer, computed from the form it posts and from what earlier requests left behind.
 */
package com.galnotra.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalBackend {
    private final HttpServer server;
    /** Parkway configs that an operator set per env id; other env ids get one derived from the id. */
    private final Map<String, JSONObject> parkwayConfigs = new ConcurrentHashMap<>();
    /** Uploaded log archives by file name, kept once their MD5 matched. */
    private final Map<String, byte[]> logUploads = new ConcurrentHashMap<>();
    /** Heartbeats per app uid: how many came, when the last one came, and the play time they add up to. */
    private final Map<String, long[]> heartbeats = new ConcurrentHashMap<>();
    /** Daily play-time limits in milliseconds that an operator set per app uid. */
    private final Map<String, Long> playLimits = new ConcurrentHashMap<>();
    /** Report events in the order they came, each with its params and the data sent beside them. */
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Signed orders by order number, each the form the SDK posted with the order number and pay params. */
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** The app uids that signed Alipay's deduct agreement. */
    private final Set<String> agreements = ConcurrentHashMap.newKeySet();
    /** The points an operator left each app uid with. */
    private final Map<String, Integer> restPoints = new ConcurrentHashMap<>();
    /** Accounts by app uid: token, name, lilith_id, the bound email, phone number and WeChat account. */
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** App uids that an operator banned. */
    private final Set<String> forbidden = ConcurrentHashMap.newKeySet();
    /** The last code sent to each email, kept until it binds the email. */
    private final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    /** QR login codes by id: when each expires, and once a signed-in device confirmed it, the account it logs in. */
    private final Map<String, JSONObject> qrCodes = new ConcurrentHashMap<>();
    /** Seconds the SDK is told to wait between heartbeats; an operator may shorten it. */
    private volatile long heartbeatIntervalS = 60;

    public LocalBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/parkway/config", exchange -> answer(exchange, () -> parkwayConfig(form(exchange))));
        server.createContext("/log/upload", this::logUpload);
        server.createContext("/compliance/heartbeat", exchange -> answer(exchange, () -> heartbeat(form(exchange))));
        server.createContext("/report/event", exchange -> answer(exchange, () -> report(form(exchange))));
        server.createContext("/protocol/", this::protocolPage);
        server.createContext("/v2/api/sdk/pay/sign", exchange -> answer(exchange, () -> paySign(form(exchange))));
        server.createContext("/v2/api/sdk/pay/query_agreement_sign", exchange -> answer(exchange, () -> new JSONObject()
                .put("code", 0).put("data", new JSONObject().put("signed", agreements.contains(form(exchange).get("app_uid"))))));
        server.createContext("/v2/api/sdk/pay/query_lilith_points", exchange -> answer(exchange, () -> new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("result", "success").put("rest_points", restPoints.getOrDefault(form(exchange).get("app_uid"), 0)))));
        server.createContext("/v2/api/sdk/login/wechat", exchange -> answer(exchange, () -> wechatLogin(form(exchange))));
        server.createContext("/v2/api/sdk/login/one_key", exchange -> answer(exchange, () -> oneKeyLogin(form(exchange))));
        server.createContext("/v2/api/sdk/account/bind", exchange -> answer(exchange, () -> bindAccount(form(exchange))));
        server.createContext("/v2/api/sdk/phone/bind", exchange -> answer(exchange, () -> bindPhone(form(exchange))));
        server.createContext("/v2/api/sdk/login/auto", exchange -> answer(exchange, () -> autoLogin(form(exchange))));
        server.createContext("/v2/api/sdk/login/qr/create", exchange -> answer(exchange, () -> createQRCode(form(exchange))));
        server.createContext("/v2/api/sdk/login/qr/query", exchange -> answer(exchange, () -> queryQRCode(form(exchange))));
        server.createContext("/v2/api/sdk/email/send_code", exchange -> answer(exchange, () -> sendEmailCode(form(exchange))));
        server.createContext("/v2/api/sdk/email/bind", exchange -> answer(exchange, () -> bindEmail(form(exchange))));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void putParkwayConfig(String envId, JSONObject config) {
        parkwayConfigs.put(envId, config);
    }

    public Map<String, byte[]> logUploads() {
        return logUploads;
    }

    public void setPlayLimit(long appUid, long millis) {
        playLimits.put(Long.toString(appUid), millis);
    }

    public void setRestPoints(long appUid, int points) {
        restPoints.put(Long.toString(appUid), points);
    }

    public void setHeartbeatInterval(long seconds) {
        heartbeatIntervalS = seconds;
    }

    public int heartbeatCount(long appUid) {
        long[] beats = heartbeats.get(Long.toString(appUid));
        return beats == null ? 0 : (int) beats[0];
    }

    public List<JSONObject> reports() {
        return reports;
    }

    public Map<String, JSONObject> orders() {
        return orders;
    }

    public void forbid(long appUid) {
        forbidden.add(Long.toString(appUid));
    }

    /** The code last mailed to [email], as the player reads it in the mail. */
    public String mailedCode(String email) {
        return emailCodes.get(email);
    }

    /**
     * The player scans the QR code that reads [content] with the app on a device where the account
     * [appUid] is signed in, and confirms; [remember] keeps the new device signed in. False when no
     * such code waits.
     */
    public boolean confirmQRCode(String content, long appUid, boolean remember) throws JSONException {
        JSONObject qr = qrCodes.get(content.substring(content.indexOf("id=") + 3));
        JSONObject account = accounts.get(Long.toString(appUid));
        if (qr == null || qr.getLong("expires") < System.currentTimeMillis() || account == null || qr.has("app_uid")) return false;
        account.put("app_token", sha256(account.getString("app_uid") + System.nanoTime()));
        qr.put("status", 2).put("app_uid", appUid).put("device_token", account.getString("app_token")).put("remember_token", remember);
        return true;
    }

    private JSONObject createQRCode(Map<String, String> form) throws JSONException {
        String id = sha256(form.getOrDefault("device_id", "") + System.nanoTime()).substring(0, 16);
        qrCodes.put(id, new JSONObject().put("status", 0).put("expires", System.currentTimeMillis() + 120_000));
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("qr_id", id).put("url", "galnotra://login/qr?id=" + id));
    }

    /** The code's status: 0 while it waits, 2 with the account's uid and this device's token once confirmed. */
    private JSONObject queryQRCode(Map<String, String> form) throws JSONException {
        JSONObject qr = qrCodes.get(form.getOrDefault("qr_id", ""));
        if (qr == null || qr.getLong("expires") < System.currentTimeMillis()) return error(11050, "the QR code has expired");
        return new JSONObject().put("code", 0).put("data", qr);
    }

    /**
     * WeChat's server turns the auth code into the player's WeChat account; with no WeChat server
     * here, the code names that account. Its first login registers a new app uid.
     */
    private JSONObject wechatLogin(Map<String, String> form) throws JSONException {
        return login("wechat", form.getOrDefault("code", ""));
    }

    /** The carrier's server turns the one-key token into the phone's number; with none here, the token is the number. */
    private JSONObject oneKeyLogin(Map<String, String> form) throws JSONException {
        return login("phone", form.getOrDefault("token", ""));
    }

    /** Logs in the account that [key] (wechat or phone) is bound to, registering one at the first login. */
    private JSONObject login(String key, String value) throws JSONException {
        if (value.isEmpty()) return error(11010, "the " + key + " credential is missing");
        JSONObject account = boundTo(key, value);
        boolean newReg = account == null;
        if (newReg) {
            String uid = Integer.toString(100000 + accounts.size());
            account = new JSONObject().put("app_uid", uid).put("name", key + "_" + value).put(key, value)
                    .put("lilith_id", "L" + sha256(uid).substring(0, 8));
            accounts.put(uid, account);
        }
        if (forbidden.contains(account.getString("app_uid"))) return error(137, "the account is banned");
        account.put("app_token", sha256(account.getString("app_uid") + System.nanoTime()));
        return new JSONObject().put("code", 0).put("data", userData(account, newReg));
    }

    private JSONObject boundTo(String key, String value) {
        return accounts.values().stream().filter(a -> value.equals(a.optString(key))).findFirst().orElse(null);
    }

    private JSONObject bindPhone(Map<String, String> form) throws JSONException {
        JSONObject account = signedIn(form);
        if (account == null) return error(11025, "the login has expired");
        String phone = form.getOrDefault("token", "");
        JSONObject owner = boundTo("phone", phone);
        if (owner != null && owner != account) return error(12007, "the number is bound to another account");
        account.put("phone", phone);
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("phone", masked(phone)));
    }

    /** Binds the WeChat account (login_type 2) that the auth code names, unless another account has it. */
    private JSONObject bindAccount(Map<String, String> form) throws JSONException {
        JSONObject account = signedIn(form);
        if (account == null) return error(11025, "the login has expired");
        if (!"2".equals(form.get("login_type"))) return error(12004, "no such login type");
        String openId = form.getOrDefault("code", "");
        JSONObject owner = boundTo("wechat", openId);
        if (owner != null && owner != account) return error(12006, "the WeChat account is bound to another account");
        account.put("wechat", openId);
        return new JSONObject().put("code", 0).put("data", userData(account, false));
    }

    private static String masked(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, phone.length() - 8) + "****" + phone.substring(phone.length() - 4);
    }

    private JSONObject autoLogin(Map<String, String> form) throws JSONException {
        JSONObject account = signedIn(form);
        if (account == null) return error(11025, "the login has expired");
        if (forbidden.contains(account.getString("app_uid"))) return error(137, "the account is banned");
        return new JSONObject().put("code", 0).put("data", userData(account, false));
    }

    private static JSONObject userData(JSONObject account, boolean newReg) throws JSONException {
        JSONObject data = new JSONObject(account.toString()).put("is_new_reg", newReg);
        JSONObject bound = new JSONObject();
        if (data.has("wechat")) bound.put("2", new JSONObject().put("open_id", data.remove("wechat")));
        if (data.has("phone")) data.put("phone", masked(data.getString("phone")));
        return data.put("bound", bound);
    }

    /** The account whose token the form carries, else null. */
    private JSONObject signedIn(Map<String, String> form) {
        JSONObject account = accounts.get(form.getOrDefault("app_uid", ""));
        return account != null && account.optString("app_token").equals(form.get("app_token")) ? account : null;
    }

    private JSONObject sendEmailCode(Map<String, String> form) throws JSONException {
        JSONObject account = signedIn(form);
        if (account == null) return error(11025, "the login has expired");
        String email = form.getOrDefault("email", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) return error(12004, "not an email address");
        if (account.has("email")) return error(12003, "the account has an email already");
        if (boundTo("email", email) != null) return error(12008, "the email is bound to another account");
        emailCodes.put(email, String.format("%06d", (int) (Math.random() * 1_000_000)));
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("interval", 60));
    }

    private JSONObject bindEmail(Map<String, String> form) throws JSONException {
        JSONObject account = signedIn(form);
        if (account == null) return error(11025, "the login has expired");
        String email = form.getOrDefault("email", "");
        if (!form.getOrDefault("code", "").equals(emailCodes.get(email))) return error(11010, "the code is wrong");
        emailCodes.remove(email);
        account.put("email", email);
        return new JSONObject().put("code", 0);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /**
     * Records the order and answers its channel's pay params, signed with this server's key:
     * WeChat's (pay_type 2) app-pay request, or Alipay's order string and how it is paid.
     */
    private JSONObject paySign(Map<String, String> form) throws JSONException {
        if (!form.containsKey("total_fee") || !form.containsKey("pay_type")) {
            return new JSONObject().put("code", 10032100).put("msg", "the order has no amount or channel");
        }
        String orderNo = Long.toString(System.nanoTime(), 36);
        JSONObject params;
        if ("2".equals(form.get("pay_type"))) {
            params = new JSONObject().put("partnerId", "lilith-pay").put("prepayId", "wx" + orderNo)
                    .put("package", "Sign=WXPay").put("nonceStr", Long.toString(Double.doubleToLongBits(Math.random()), 36))
                    .put("timeStamp", Long.toString(System.currentTimeMillis() / 1000));
            params.put("sign", sha256(params.getString("partnerId") + params.getString("prepayId")
                    + params.getString("nonceStr") + params.getString("timeStamp")));
        } else {
            String uid = form.getOrDefault("app_uid", "");
            String applyType = !"1".equals(form.get("is_agreement_sign")) ? "normal"
                    : agreements.contains(uid) ? "agreement_pay_already" : "agreement_sign";
            String order = "out_trade_no=" + orderNo + "&total_amount=" + form.get("total_fee") + "&subject=" + form.get("subject");
            params = new JSONObject().put("apply_type", applyType).put("order", order + "&sign=" + sha256(order));
        }
        orders.put(orderNo, new JSONObject(form).put("order_no", orderNo).put("pay_params", params));
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("pay_params", params.toString()));
    }

    private static String sha256(String text) {
        return digest("SHA-256", (text + "&key=local-backend").getBytes(StandardCharsets.UTF_8));
    }

    /** The hex digest of [data] under [algorithm], one the JDK always has. */
    private static String digest(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the event and answers how many events its device has sent. */
    private JSONObject report(Map<String, String> form) throws JSONException {
        JSONObject event = new JSONObject(form).put("params", new JSONObject(form.getOrDefault("params", "{}")));
        reports.add(event);
        String deviceId = form.get("device_id");
        long count = reports.stream().filter(r -> r.optString("device_id").equals(deviceId)).count();
        return new JSONObject().put("code", 0).put("count", count);
    }

    /** Adds the time since the user's last heartbeat (at most two intervals) to the play time. */
    private JSONObject heartbeat(Map<String, String> form) throws JSONException {
        String uid = form.getOrDefault("app_uid", "");
        long now = System.currentTimeMillis();
        long[] beats = heartbeats.computeIfAbsent(uid, k -> new long[]{0, now, 0});
        long played;
        synchronized (beats) {
            beats[0]++;
            beats[2] += Math.min(now - beats[1], 2 * heartbeatIntervalS * 1000);
            beats[1] = now;
            played = beats[2];
        }
        Long limit = playLimits.get(uid);
        String type = limit != null && played >= limit ? "children_timeout" : "normal";
        return new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("type", type).put("play_time", played / 1000).put("interval", heartbeatIntervalS));
    }

    private void logUpload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String md5 = digest("MD5", body);
        boolean match = md5.equals(exchange.getRequestHeaders().getFirst("Content-MD5"));
        if (match) logUploads.put(String.valueOf(exchange.getRequestHeaders().getFirst("X-File-Name")), body);
        answer(exchange, match ? 200 : 400, () -> new JSONObject().put("md5", md5).put("match", match));
    }

    private JSONObject parkwayConfig(Map<String, String> form) throws JSONException {
        String envId = form.getOrDefault("env_id", "");
        JSONObject set = parkwayConfigs.get(envId);
        if (set != null) return set;
        String appId = Integer.toString(Math.abs(envId.hashCode()));
        JSONObject parkway = new JSONObject()
                .put("app_info", new JSONObject().put("app_id", appId).put("game_id", envId))
                .put("pack_info", new JSONObject().put("pack_name", "com.galnotra.game"))
                .put("feature_switch", new JSONObject().put("login_wechat", 1).put("p_wechat", 1))
                .put("wechat", new JSONObject().put("app_id", "wx" + appId))
                .put("oaid", new JSONObject().put("cert", "cert-" + appId));
        return new JSONObject().put("parkway", parkway).put("report", new JSONObject().put("env_id", envId));
    }

    /** A protocol page, such as personal_info, listing whom and which services it is about. */
    private void protocolPage(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>")
                .append(exchange.getRequestURI().getPath().substring("/protocol/".length())).append("</h1><ul>");
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            html.append("<li>").append(pair.replace("<", "&lt;")).append("</li>");
        }
        send(exchange, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }

    interface Answer {
        JSONObject get() throws IOException, JSONException;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        answer(exchange, 200, answer);
    }

    private static void answer(HttpExchange exchange, int status, Answer answer) throws IOException {
        String body;
        try {
            body = answer.get().toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, status, "application/json", body);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
