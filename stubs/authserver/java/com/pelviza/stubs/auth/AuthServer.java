// Stand-in of the management (auth) service of the cloud desktops. The real service commands other machines and is
// not rebuilt: this one answers the client's JSON-RPC WebSocket (wss://<host>/api/client) from what it is sent and
// its own small in-memory users and desktops, and serves the HTTP update check (vernier_update.xml).
package com.pelviza.stubs.auth;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Listens on 127.0.0.1:443 (TLS, the key store of javax.net.ssl.keyStore) and 127.0.0.1:80 (plain HTTP, the update
 * check of a server saved with port 80). Frames it sends are AES/ECB/PKCS5Padding + Base64 with the client's key.
 */
public class AuthServer extends Dispatcher {
    private static final String KEY = "REPLACE_WITH_KEY";
    private static AuthServer running;

    public final Map<String, User> users = new LinkedHashMap<>();          // by name
    public final Map<String, Desktop> desktops = new LinkedHashMap<>();    // by uuid
    /** Every text frame received, as the client sent it. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** Uploaded logs (the binary frame before client.log) by their file name. */
    public final Map<String, byte[]> logs = new ConcurrentHashMap<>();
    public volatile String updateXml;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    public static class User {
        public final String name, password, uuid = UUID.randomUUID().toString();

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    public static class Desktop {
        public final String uuid = UUID.randomUUID().toString(), userId;
        public String label, powerState, username = "Administrator", password, quality = "5";
        public String forwardAddress, forwardPort, machineCode = uuid.substring(0, 8), verificationCode;
        public final List<String> ip = new ArrayList<>();

        Desktop(String userId) {
            this.userId = userId;
        }
    }

    /** The running service (started on the first call; it runs until the JVM ends). */
    public static synchronized AuthServer start() throws Exception {
        if (running == null) {
            AuthServer server = new AuthServer();
            server.reset();
            MockWebServer https = new MockWebServer();
            https.setDispatcher(server);
            https.useHttps(SSLContext.getDefault().getSocketFactory(), false);
            https.start(InetAddress.getByName("127.0.0.1"), 443);
            MockWebServer http = new MockWebServer();
            http.setDispatcher(server);
            http.start(InetAddress.getByName("127.0.0.1"), 80);
            running = server;
        }
        return running;
    }

    /** Back to the service's own data (user demo/123456 with a running and a halted desktop); forgets what it got. */
    public synchronized void reset() {
        users.clear();
        desktops.clear();
        received.clear();
        logs.clear();
        User demo = addUser("demo", "123456");
        newDesktop(demo, "办公桌面", "Ready", "127.0.0.1");
        Desktop design = newDesktop(demo, "设计桌面", "Halted", "127.0.0.1");
        design.forwardAddress = "gateway.service.example";
        design.forwardPort = "5702";
        updateXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n"
                + "  <platform version=\"Cloud\" type=\"NewVernier\">\n    <version latest=\"1.1\"/>\n"
                + "    <version value=\"1.1\" url=\"vegarena-1.1.apk\"/>\n  </platform>\n</update>\n";
    }

    public synchronized User addUser(String name, String password) {
        User user = new User(name, password);
        users.put(name, user);
        return user;
    }

    private Desktop newDesktop(User owner, String label, String powerState, String ip) {
        Desktop desktop = new Desktop(owner.uuid);
        desktop.label = label;
        desktop.powerState = powerState;
        desktop.ip.add(ip);
        desktop.password = "pw-" + desktop.machineCode;
        desktop.verificationCode = code();
        desktops.put(desktop.uuid, desktop);
        return desktop;
    }

    /** Adds a desktop to the user and pushes desktop.add to the user's logged-in clients. */
    public synchronized Desktop addDesktop(User owner, String label, String powerState, String ip) {
        Desktop desktop = newDesktop(owner, label, powerState, ip);
        pushToUser(owner.uuid, "desktop.add", listItem(desktop));
        return desktop;
    }

    /** Removes the desktop and pushes desktop.remove to its user's logged-in clients. */
    public synchronized void removeDesktop(String uuid) {
        Desktop desktop = desktops.remove(uuid);
        pushToUser(desktop.userId, "desktop.remove", listItem(desktop));
    }

    /** Sets the power state (Ready, Running, Halted) and pushes desktop.update to its user's logged-in clients. */
    public synchronized void setPowerState(Desktop desktop, String powerState) {
        desktop.powerState = powerState;
        pushToUser(desktop.userId, "desktop.update", listItem(desktop));
    }

    /** Pushes a request (desktop.connect, user.logout, log.upload, recharge.qrcode ...) to the connected clients
     * whose uuid starts with clientUuid; params may be null. Returns how many got it. */
    public int push(String clientUuid, String method, Object params) {
        int count = 0;
        for (Session session : sessions) {
            if (session.uuid != null && !clientUuid.isEmpty() && session.uuid.startsWith(clientUuid)) {
                session.send(request(method, params));
                count++;
            }
        }
        return count;
    }

    /** Breaks the connections of the clients whose uuid starts with clientUuid, as a lost network does. */
    public void drop(String clientUuid) throws Exception {
        Field streams = RealWebSocket.class.getDeclaredField("streams");
        streams.setAccessible(true);
        for (Session session : sessions) {
            if (session.uuid != null && !clientUuid.isEmpty() && session.uuid.startsWith(clientUuid)) {
                ((RealWebSocket.Streams) streams.get(session.socket)).getSource().close();
            }
        }
    }

    /** The received frames with that method. */
    public List<JsonObject> received(String method) {
        List<JsonObject> frames = new ArrayList<>();
        for (JsonObject frame : received) {
            if (frame.has("method") && method.equals(frame.get("method").getAsString())) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** The connect parameters of a desktop, as desktop.connect and desktop.input answer them. */
    public JsonObject connectParams(Desktop desktop) {
        JsonObject params = new JsonObject();
        params.addProperty("uuid", desktop.uuid);
        params.addProperty("userId", desktop.userId);
        params.addProperty("ip", desktop.ip.isEmpty() ? "" : desktop.ip.get(0));
        params.addProperty("forwardAddress", desktop.forwardAddress);
        params.addProperty("forwardPort", desktop.forwardPort);
        params.addProperty("username", desktop.username);
        params.addProperty("password", desktop.password);
        params.addProperty("quality", desktop.quality);
        params.addProperty("machineCode", desktop.machineCode);
        params.addProperty("verificationCode", desktop.verificationCode);
        return params;
    }

    private JsonObject listItem(Desktop desktop) {
        JsonObject item = new JsonObject();
        item.addProperty("uuid", desktop.uuid);
        item.addProperty("label", desktop.label);
        item.addProperty("powerState", desktop.powerState);
        item.add("ip", new Gson().toJsonTree(desktop.ip));
        item.addProperty("userId", desktop.userId);
        return item;
    }

    private void pushToUser(String userUuid, String method, JsonObject params) {
        for (Session session : sessions) {
            if (session.user != null && session.user.uuid.equals(userUuid)) {
                session.send(request(method, params));
            }
        }
    }

    private String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private static JsonObject request(String method, Object params) {
        JsonObject frame = new JsonObject();
        frame.addProperty("jsonrpc", "2.0");
        frame.addProperty("method", method);
        if (params != null) {
            frame.add("params", new Gson().toJsonTree(params));
        }
        return frame;
    }

    private static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void answer(Session session, JsonObject request) {
        received.add(request);
        JsonObject reply = new JsonObject();
        reply.addProperty("jsonrpc", "2.0");
        reply.add("id", request.get("id"));
        try {
            String method = request.has("method") ? request.get("method").getAsString() : "";
            JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
            reply.add("result", call(session, method, params));
        } catch (Refused e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            reply.add("error", error);
        }
        session.send(reply);
    }

    private JsonElement call(Session session, String method, JsonObject params) throws Refused {
        switch (method) {
            case "client.register": {
                session.uuid = UUID.randomUUID().toString();
                JsonObject client = params.deepCopy();
                client.addProperty("uuid", session.uuid);
                client.addProperty("enable", true);
                client.addProperty("state", "online");
                return client;
            }
            case "user.login": {
                User user = users.get(text(params, "username"));
                if (user == null || !user.password.equals(text(params, "password"))) {
                    throw new Refused(401, "用户名或密码错误");
                }
                session.user = user;
                JsonObject result = new JsonObject();
                result.addProperty("uuid", user.uuid);
                result.addProperty("token", UUID.randomUUID().toString());
                return result;
            }
            case "user.logout": {
                if (session.user == null) {
                    throw new Refused(401, "未登录");
                }
                String uuid = session.user.uuid;
                session.user = null;
                return string(uuid);
            }
            case "desktop.list": {
                if (session.user == null || !session.user.uuid.equals(text(params, "userId"))) {
                    throw new Refused(401, "未登录");
                }
                JsonArray list = new JsonArray();
                for (Desktop desktop : desktops.values()) {
                    if (desktop.userId.equals(session.user.uuid)) {
                        list.add(listItem(desktop));
                    }
                }
                return list;
            }
            case "desktop.start":
            case "desktop.reboot": {
                Desktop desktop = desktop(params);
                setPowerState(desktop, "Running");
                setPowerState(desktop, "Ready");
                return string(desktop.powerState);
            }
            case "desktop.stop": {
                Desktop desktop = desktop(params);
                setPowerState(desktop, "Halted");
                return string(desktop.powerState);
            }
            case "desktop.connect": {
                Desktop desktop = desktop(params);
                if (!"Ready".equals(desktop.powerState) || desktop.ip.isEmpty()) {
                    throw new Refused(409, "桌面未开机");
                }
                return connectParams(desktop);
            }
            case "desktop.connected":
            case "desktop.disconnect":
                return string(desktop(params).uuid);
            case "desktop.input":
                for (Desktop desktop : desktops.values()) {
                    if (desktop.machineCode.equals(text(params, "machineCode"))
                            && desktop.verificationCode.equals(text(params, "verificationCode"))) {
                        return connectParams(desktop);
                    }
                }
                throw new Refused(403, "验证码错误或已过期");
            case "desktop.verification": {
                Desktop desktop = desktop(params);
                desktop.verificationCode = code();
                return string(desktop.verificationCode);
            }
            case "client.message": {
                String target = text(params, "targetId");
                if (target == null || push(target, "client.message", params) == 0) {
                    throw new Refused(404, "目标设备不在线");
                }
                return string(target);
            }
            case "client.log": {
                if (session.log == null) {
                    throw new Refused(400, "没有日志数据");
                }
                logs.put(text(params, "file"), session.log.toByteArray());
                session.log = null;
                return string(text(params, "file"));
            }
            case "client.report":
                return new JsonPrimitive(true);
            case "": // the WeChat authorization code is sent with an empty method
                if (text(params, "code") == null) {
                    throw new Refused(400, "缺少授权码");
                }
                return new JsonPrimitive(true);
            default:
                throw new Refused(-32601, "Method not found");
        }
    }

    private Desktop desktop(JsonObject params) throws Refused {
        Desktop desktop = desktops.get(text(params, "uuid"));
        if (desktop == null) {
            throw new Refused(404, "桌面不存在");
        }
        return desktop;
    }

    private static String text(JsonObject params, String name) {
        return params.has(name) && !params.get(name).isJsonNull() ? params.get(name).getAsString() : null;
    }

    private static JsonElement string(String value) {
        return new Gson().toJsonTree(value);
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("/api/client".equals(request.getPath())) {
            return new MockResponse().withWebSocketUpgrade(new Session());
        }
        if ("/upgrade/client/vernier_update.xml".equals(request.getPath())) {
            return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody(updateXml);
        }
        return new MockResponse().setResponseCode(404);
    }

    /** One client connection: its uuid after client.register, its user after user.login. */
    private class Session extends WebSocketListener {
        volatile WebSocket socket;
        volatile String uuid;
        volatile User user;
        ByteString log;

        void send(JsonObject frame) {
            socket.send(encrypt(frame.toString()));
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            sessions.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            answer(this, JsonParser.parseString(text).getAsJsonObject());
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            log = bytes;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sessions.remove(this);
            webSocket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sessions.remove(this);
        }
    }
}
