/*
 * Stand-in for the user-center server, which can't be had here: an in-memory HTTP server on this
 * machine. It checks the app key and sign of each request that the SDK sends and does the work of
 * its module and action, answering {status, data}; a failure carries its message in data.
 *
 * Start: UserCenterServer APP_KEY SECRET_KEY GENERAL HEARTBEAT STORAGE [PORT]
 * (the three switches as switchConfig answers them; the port defaults to UserCenterUtil.entryUrl's).
 */
package com.cyledor.usercenter.stubs;

import com.cyledor.usercenter.UserCenterUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserCenterServer {
    static final int OK = 1;
    static final int FAILED = 0;

    private final HttpServer http;
    private final String baseUrl;
    private final String appKey;
    private final String secretKey;
    private final JSONObject switches = new JSONObject();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Long> beats = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, LinkedHashMap<String, String>> saves = new HashMap<>();
    private final Map<String, String> archives = new HashMap<>();
    private final Map<String, byte[]> records = new HashMap<>();
    private int requests;
    private int lastId;

    public UserCenterServer(String appKey, String secretKey, String general, String heartbeat,
            String storage, int port) throws IOException, JSONException {
        this.appKey = appKey;
        this.secretKey = secretKey;
        switches.put("general", general).put("heartbeat", heartbeat).put("storage", storage);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::answer);
        http.createContext("/record/", this::record);
        baseUrl = "http://localhost:" + http.getAddress().getPort() + "/";
        http.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 5 ? Integer.parseInt(args[5]) : new URL(UserCenterUtil.entryUrl).getPort();
        UserCenterServer server = new UserCenterServer(args[0], args[1], args[2], args[3], args[4], port);
        System.out.println("user-center stand-in listening at " + server.url());
    }

    public String url() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** How many requests reached the server. */
    public synchronized int requests() {
        return requests;
    }

    /** The time of the user's last heartbeat, or null. */
    public synchronized Long lastBeat(String userId) {
        return beats.get(userId);
    }

    public synchronized String orderStatus(String orderId) {
        return orders.get(orderId).optString("status");
    }

    /** Marks an order paid, as the payment's notification would. */
    public synchronized void markPaid(String orderId) throws JSONException {
        orders.get(orderId).put("status", "1");
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String form = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        JSONObject reply;
        try {
            reply = handle(new JSONObject(formValue(form, "requestData")));
        } catch (JSONException | RuntimeException e) {
            reply = reply(FAILED, "bad request: " + e.getMessage());
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject handle(JSONObject request) throws JSONException {
        requests++;
        String module = request.optString("module");
        String action = request.optString("action");
        String data = request.optString("data");
        if (!appKey.equals(request.optString("app_key"))) {
            return reply(FAILED, "unknown app");
        }
        if (!UserCenterUtil.md5(appKey + module + action + request.optString("time") + data + secretKey)
                .equals(request.optString("sign"))) {
            return reply(FAILED, "bad sign");
        }
        JSONObject params = data.isEmpty() ? new JSONObject() : new JSONObject(data);
        switch (module + "/" + action) {
            case "unit/serverTime":
                return reply(OK, System.currentTimeMillis() / 1000L);
            case "unit/switchConfig":
                return reply(OK, switches);
            case "user/register":
                return register(params);
            case "user/login":
                return login(params);
            case "user/heartbeat":
                beats.put(params.optString("user_id"), System.currentTimeMillis() / 1000L);
                System.out.println("heartbeat of " + params.optString("user_name"));
                return reply(OK, "beat kept");
            case "order/getOrderId":
                return newOrder(params, null);
            case "order/checkOrderStatus":
            case "order/cancelOrder":
                JSONObject order = orders.get(params.optString("order_id"));
                if (order == null) {
                    return reply(FAILED, "missing order");
                }
                if (action.equals("cancelOrder")) {
                    order.put("status", "2");
                }
                return reply(OK, order.getString("status"));
            default:
                break;
        }
        JSONObject user = tokens.get(params.optString("login_token"));
        if (user == null) {
            return reply(FAILED, "dead token");
        }
        String userId = user.getString("user_id");
        LinkedHashMap<String, String> versions = saves.computeIfAbsent(
                userId + "/" + params.optString("key"), k -> new LinkedHashMap<>());
        String version = params.optString("version");
        switch (module + "/" + action) {
            case "user/logout":
                tokens.remove(params.getString("login_token"));
                return reply(OK, "logged out");
            case "order/getOrderIdByUser":
                return newOrder(params, userId);
            case "order/record":
                return reply(OK, new JSONObject().put("url",
                        baseUrl + "record/" + userId + "/" + (++lastId)));
            case "storage/save":
                versions.remove(version);
                versions.put(version, params.optString("data"));
                return reply(OK, "saved");
            case "storage/getList":
                return reply(OK, new JSONArray(versions.keySet()));
            case "storage/getdata":
                return versions.containsKey(version) ? reply(OK, versions.get(version))
                        : reply(FAILED, "missing entry");
            case "storage/getLastestData":
                String newest = null;
                for (String saved : versions.keySet()) {
                    newest = saved;
                }
                return newest != null ? reply(OK, versions.get(newest)) : reply(FAILED, "missing entry");
            case "storage/delete":
                return versions.remove(version) != null ? reply(OK, "deleted")
                        : reply(FAILED, "missing entry");
            case "storage/archive":
                archives.put(userId + "/" + params.optString("key") + "/" + version,
                        params.optString("data"));
                return reply(OK, "archived");
            default:
                return reply(FAILED, "unknown action " + module + "/" + action);
        }
    }

    private JSONObject register(JSONObject params) throws JSONException {
        String name = params.optString("user_name");
        if (name.isEmpty()) {
            return reply(FAILED, "empty name");
        }
        if (users.containsKey(name)) {
            return reply(FAILED, "name taken");
        }
        JSONObject user = new JSONObject(params.toString());
        user.put("user_id", String.valueOf(++lastId));
        users.put(name, user);
        return reply(OK, new JSONObject().put("user_id", user.get("user_id")).put("user_name", name));
    }

    private JSONObject login(JSONObject params) throws JSONException {
        JSONObject user = users.get(params.optString("user_name"));
        if (user == null || !user.optString("password").equals(params.optString("password"))) {
            return reply(FAILED, "wrong password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return reply(OK, new JSONObject().put("login_token", token).put("url_to", baseUrl)
                .put("user_id", user.get("user_id")).put("user_name", user.get("user_name"))
                .put("login_time", String.valueOf(System.currentTimeMillis() / 1000L)));
    }

    private JSONObject newOrder(JSONObject params, String userId) throws JSONException {
        String orderId = String.valueOf(++lastId);
        orders.put(orderId, new JSONObject().put("status", "0").put("user_id", userId)
                .put("coin_num", params.optString("coin_num")).put("money", params.optString("money")));
        return reply(OK, new JSONObject().put("order_id", orderId));
    }

    /** The upload address of a screen recording: PUT or POST keeps it, GET gives it back. */
    private synchronized void record(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] body = records.get(path);
            send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
        } else {
            records.put(path, exchange.getRequestBody().readAllBytes());
            send(exchange, 200, new byte[0]);
        }
    }

    private static JSONObject reply(int status, Object data) {
        try {
            return new JSONObject().put("status", status).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String formValue(String form, String name) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
