/*
 * Stand-in for the U8 server (the game's server, not rebuilt here): a small HTTP server on this
 * machine that answers the six /inner/... paths the request classes of com.u8.sdk.base.api.impl
 * post to. It answers JSON: {"state":1,"data":{...}} on success, {"state":0,"msg":"..."} on
 * failure. The system property u8.tipMsg, when set, is the tip a login answer carries.
 */
package com.u8.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class U8Server {

    public static final int ORDER_STATUS_CREATED = 1;

    private final HttpServer server;

    /** The devices by deviceID, as their last init or update sent them. */
    public final Map<String, Map<String, String>> devices = new HashMap<>();

    /** The lasting userID of each channel user. */
    private final Map<String, Long> userIDs = new HashMap<>();

    /** The roles by roleID, as they were last uploaded. */
    public final Map<String, Map<String, String>> roles = new HashMap<>();

    /** The orders by orderID. */
    public final Map<String, Map<String, String>> orders = new HashMap<>();

    private long nextUserID = 1000;

    private long nextOrderID = 1;

    public U8Server(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/inner/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject data = answer(path, params);
            answer.put("state", 1);
            answer.put("data", data);
            if (path.equals("/inner/user/login") && !System.getProperty("u8.tipMsg", "").isEmpty()) {
                answer.put("tipMsg", System.getProperty("u8.tipMsg"));
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("state", 0);
                answer.put("msg", e.getMessage());
            } catch (Exception ignored) {
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private synchronized JSONObject answer(String path, Map<String, String> params) throws Exception {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/inner/device/init":
            case "/inner/device/update":
                devices.put(params.get("deviceID"), params);
                return data;
            case "/inner/user/login": {
                JSONObject channelUser = new JSONObject(params.get("extension"));
                String sdkUserID = channelUser.getString("userId");
                Long userID = userIDs.get(sdkUserID);
                boolean newAccount = userID == null;
                if (newAccount) {
                    userID = nextUserID++;
                    userIDs.put(sdkUserID, userID);
                }
                data.put("userID", String.valueOf(userID));
                data.put("sdkUserID", sdkUserID);
                data.put("username", "u8_" + userID);
                data.put("sdkUserName", channelUser.optString("userName"));
                data.put("token", UUID.randomUUID().toString());
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.put("newAccount", newAccount ? 1 : 0);
                return data;
            }
            case "/inner/order/create": {
                knownUser(params.get("uid"));
                String orderID = String.valueOf(nextOrderID++);
                params.put("status", String.valueOf(ORDER_STATUS_CREATED));
                orders.put(orderID, params);
                data.put("orderID", orderID);
                data.put("extension", params.get("extra"));
                data.put("productID", params.get("productID"));
                return data;
            }
            case "/inner/order/query": {
                Map<String, String> order = orders.get(params.get("orderID"));
                if (order == null) {
                    throw new Exception("unknown order " + params.get("orderID"));
                }
                data.put("status", Integer.parseInt(order.get("status")));
                return data;
            }
            case "/inner/role/upload":
                knownUser(params.get("uid"));
                roles.put(params.get("roleID"), params);
                return data;
            default:
                throw new Exception("unknown path " + path);
        }
    }

    private void knownUser(String uid) throws Exception {
        if (!userIDs.containsValue(parseUid(uid))) {
            throw new Exception("unknown uid " + uid);
        }
    }

    private static Long parseUid(String uid) {
        try {
            return Long.valueOf(uid);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
