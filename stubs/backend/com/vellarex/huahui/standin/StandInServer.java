/*
 * Stand-in for the app's backend (https://app.example, https://huawang.example and
 * https://mall.example), which can't be had here. An in-process HTTPS server on 127.0.0.1:443
 * (or -Dstandin.port): the hosts file (-Djdk.net.hosts.file) maps the three names to this
 * machine, and the key made by keytool at build time (-Djavax.net.ssl.trustStore) is both the
 * server's key and the client's trust anchor. Started by the tests and the start class.
 *
 * The request_data fields are RSA-encrypted with a public key whose private half is not in the
 * project, so it can't read them: it only checks that they are present. Sign-in is a plain
 * stand-in with one account, whose phone number is -Dstandin.phone. Replies are JSON;
 * error_code "000000" is success, any other code carries a message. The session goes back in a
 * "Cookie" response header (the JDK server would send "Set-Cookie" as "Set-cookie", which the
 * app's lookup misses) and is found again from the request's Cookie header.
 */
package com.vellarex.huahui.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements AutoCloseable {

    public static final String PHONE = System.getProperty("standin.phone", "13800000000");
    public static final String USER_ID = "10001";

    private final HttpsServer server;
    /** session id -> phone number of the account signed in there */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<Map<String, Object>>> shops = new ConcurrentHashMap<>();
    /** Path and query of every request, in order. */
    public final List<String> seen = new CopyOnWriteArrayList<>();

    private StandInServer(HttpsServer server) {
        this.server = server;
    }

    public static StandInServer start() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // whatever provider is first: under Robolectric that is Conscrypt, and SunJSSE asked for
        // by name breaks TLS for the whole JVM
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 443)), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        StandInServer standIn = new StandInServer(s);
        s.createContext("/", standIn::handle);
        s.start();
        return standIn;
    }

    /** Records a shop application of the user uid, as the apply page would. */
    public void addShop(String uid, String name) {
        Map<String, Object> shop = new LinkedHashMap<>();
        shop.put("shop_name", name);
        shops.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(shop);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            seen.add(path + (query == null ? "" : "?" + query));
            Map<String, String> params = parse(query);
            String session = session(ex.getRequestHeaders().getFirst("Cookie"));
            Map<String, Object> reply = reply(path.toLowerCase(), params, session, ex);
            byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply == NOT_FOUND ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private static final Map<String, Object> NOT_FOUND = failure("404", "not found");

    private Map<String, Object> reply(String path, Map<String, String> params, String session, HttpExchange ex) {
        boolean hasData = !params.getOrDefault("request_data", "").isEmpty();
        switch (path) {
            case "/consumer/index/applogin":
                if (!hasData) return failure("100001", "参数错误");
                if (!params.getOrDefault("request_data_two", "").isEmpty()) return login(ex);
                if (session == null) return failure("100002", "请先登录");
                return success(signed("phone_number", sessions.get(session)));
            case "/consumer/qrunion/applyqrcode":
                return tokens.contains(params.getOrDefault("token", "")) ? success(null) : failure("100003", "登录已失效");
            case "/business/openshop/webshoplist":
                return success(new ArrayList<>(shops.getOrDefault(params.getOrDefault("uid", ""), new ArrayList<>())));
            case "/consumer/index/checkpaypwd":
            case "/consumer/index/setpaypassword":
                if (!hasData) return failure("100001", "参数错误");
                if (session == null) return failure("100002", "请先登录");
                return success(signed("user_id", USER_ID));
            case "/consumer/getcash/getregisterstatus":
                if (!hasData) {
                    Map<String, Object> r = failure("100001", "参数错误");
                    r.put("status", 1);
                    return r;
                }
                Map<String, Object> r = success(null);
                r.put("status", 0);
                r.put("message", "提现申请已提交");
                return r;
            default:
                return NOT_FOUND;
        }
    }

    private Map<String, Object> login(HttpExchange ex) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, PHONE);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        ex.getResponseHeaders().add("Cookie", "PHPSESSID=" + id + "; path=/");
        Map<String, String> data = new HashMap<>();
        data.put("phone_number", PHONE);
        data.put("user_id", USER_ID);
        data.put("token", token);
        data.put("token_out_time", String.valueOf(System.currentTimeMillis() / 1000 + 7 * 24 * 3600));
        data.put("sign", sign(data));
        return success(data);
    }

    private static Map<String, String> signed(String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put(key, value);
        data.put("sign", sign(data));
        return data;
    }

    /** MD5 (lower-case hex) of the pairs key=value sorted by key and joined by '&'. */
    static String sign(Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(data).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> success(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error_code", "000000");
        r.put("message", "成功");
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> failure(String code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error_code", code);
        r.put("message", message);
        return r;
    }

    private String session(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) return kv[1];
        }
        return null;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
