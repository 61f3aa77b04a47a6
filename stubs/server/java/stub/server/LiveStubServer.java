/*
 * Stand-in for the app's server, which cannot be had here: the HTTP API of api.demo.example and
 * api.live-demo.example (port 80), api.live.example (https, 443) and the chat socket of
 * chat.live.example (5212), all on 127.0.0.1 (stubs/hosts maps the names). Users, balances,
 * follows, gifts, past lives and live state start from seed.json and are kept in memory.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LiveStubServer {

    static class User {
        String uid, username, password, nickname, salt, room_id, avatar, rtmplive_url;
        float money;
        boolean live;
        int fans;
        JsonObject stream;
        final transient Set<String> followers = new LinkedHashSet<>();
    }

    static class Seed {
        List<User> users;
        JsonArray gifts;
        List<JsonObject> history;
    }

    static final String HOST = "127.0.0.1";
    static final int PAGE_SIZE = 10;
    private static final Gson GSON = new Gson();

    final Map<String, User> users = new LinkedHashMap<>();
    final JsonArray gifts;
    final List<JsonObject> history;
    final ChatServer chat = new ChatServer(this);
    private final byte[] placeholder;

    LiveStubServer(Seed seed) throws IOException {
        for (User user : seed.users) {
            users.put(user.uid, user);
        }
        gifts = seed.gifts;
        history = seed.history;
        try (InputStream in = LiveStubServer.class.getResourceAsStream("/placeholder.png")) {
            placeholder = in.readAllBytes();
        }
    }

    /**
     * Starts the servers once in this JVM; a later call, from any class loader, does nothing.
     */
    public static synchronized void startOnce() throws Exception {
        if (System.getProperty("stub.server.started") != null) {
            return;
        }
        Seed seed;
        try (InputStream in = LiveStubServer.class.getResourceAsStream("/seed.json")) {
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        LiveStubServer server = new LiveStubServer(seed);
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        for (HttpServer each : new HttpServer[]{http, https}) {
            each.createContext("/", server::handle);
            each.setExecutor(Executors.newCachedThreadPool());
            each.start();
        }
        server.chat.start();
        server.chat.started.await(10, TimeUnit.SECONDS);
        System.setProperty("stub.server.started", "true");
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("stub server on " + HOST + ": 80, 443, 5212");
    }

    /**
     * The https certificate: made with the JDK's keytool on first start, in the file that the
     * app's JVM names as its trust store.
     */
    private static SSLContext tlsContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        File file = new File(path);
        if (!file.exists()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "live", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.live.example", "-ext", "SAN=dns:api.live.example",
                    "-storetype", "PKCS12", "-keystore", path, "-storepass", new String(password))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed for " + path);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            send(exchange, "image/png", placeholder);
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer;
        try {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), form.get("uid"), form.get("key"));
        } catch (RuntimeException e) {
            answer = refuse("请求无效");
        }
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized JsonObject answer(String action, String uid, String key) {
        if (action.equals("login")) {
            JsonObject login = JsonParser.parseString(key).getAsJsonObject();
            for (User user : users.values()) {
                if (user.username.equals(login.get("username").getAsString())) {
                    if (!user.password.equals(login.get("password").getAsString())) {
                        return refuse("密码错误");
                    }
                    JsonObject result = new JsonObject();
                    result.addProperty("uid", user.uid);
                    result.addProperty("salt", user.salt);
                    result.addProperty("money", user.money);
                    result.addProperty("room_id", user.room_id);
                    result.addProperty("nickname", user.nickname);
                    return ok(result);
                }
            }
            return refuse("用户不存在");
        }
        User caller = users.get(uid);
        if (caller == null) {
            return refuse("用户不存在");
        }
        JsonElement request;
        try {
            request = JsonParser.parseString(decrypt(key, caller.salt));
        } catch (Exception e) {
            return refuse("key 无效");
        }
        switch (action) {
            case "getAllGoods":
                return ok(gifts);
            case "sendPresent": {
                JsonObject present = request.getAsJsonObject();
                float price = giftPrice(present.get("Goods_id").getAsString()) * present.get("Num").getAsInt();
                if (price > caller.money) {
                    return refuse("余额不足");
                }
                caller.money -= price;
                return ok(GSON.toJsonTree(String.valueOf(caller.money)));
            }
            case "addConcern":
                users.get(request.getAsString()).followers.add(caller.uid);
                return ok(GSON.toJsonTree("关注成功"));
            case "cancelConcern":
                users.get(request.getAsString()).followers.remove(caller.uid);
                return ok(GSON.toJsonTree("取消关注成功"));
            case "getLiveList": {
                JsonArray rooms = new JsonArray();
                for (User anchor : users.values()) {
                    if (anchor.live) {
                        rooms.add(room(anchor, caller));
                    }
                }
                return ok(rooms);
            }
            case "getStream":
                return caller.stream == null ? refuse("没有直播权限") : ok(caller.stream);
            case "actionLive":
                caller.live = !caller.live;
                return ok(GSON.toJsonTree(caller.live ? "1" : "0"));
            case "stopLive":
                caller.live = false;
                return ok(GSON.toJsonTree("0"));
            case "getListHistory": {
                JsonObject query = request.getAsJsonObject();
                String fuid = query.get("fuid").getAsString();
                int skip = (query.get("page").getAsInt() - 1) * PAGE_SIZE;
                JsonArray page = new JsonArray();
                for (JsonObject live : history) {
                    if (live.get("uid").getAsString().equals(fuid) && skip-- <= 0 && page.size() < PAGE_SIZE) {
                        page.add(live);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("list", page);
                return ok(result);
            }
            default:
                return refuse("未知接口");
        }
    }

    private float giftPrice(String goodsId) {
        for (JsonElement gift : gifts) {
            if (gift.getAsJsonObject().get("goods_id").getAsString().equals(goodsId)) {
                return gift.getAsJsonObject().get("gold").getAsFloat();
            }
        }
        throw new IllegalArgumentException("no gift " + goodsId);
    }

    private JsonObject room(User anchor, User caller) {
        JsonObject room = new JsonObject();
        room.addProperty("uid", anchor.uid);
        room.addProperty("room_id", anchor.room_id);
        room.addProperty("nickname", anchor.nickname);
        room.addProperty("avatar", anchor.avatar);
        room.addProperty("online", String.valueOf(chat.online(anchor.room_id)));
        room.addProperty("rtmplive_url", anchor.rtmplive_url);
        room.addProperty("fans_num", String.valueOf(anchor.fans + anchor.followers.size()));
        room.addProperty("is_follower", anchor.followers.contains(caller.uid) ? "1" : "0");
        return room;
    }

    String nickname(String uid) {
        User user = users.get(uid);
        return user == null ? "游客" : user.nickname;
    }

    static String decrypt(String key, String salt) throws Exception {
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(salt.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(key)), StandardCharsets.UTF_8);
    }

    static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.add("result", result);
        return answer;
    }

    static JsonObject refuse(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("result", message);
        return answer;
    }
}
