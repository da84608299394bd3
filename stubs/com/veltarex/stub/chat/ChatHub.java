/*
 * Stand-in for the chat hub server (the real one can't be had): the SignalR 1.3 JSON protocol as signalr4j 2.0.4 speaks it
 * (negotiate, WebSockets connect/reconnect, hub calls and results, abort) on 127.0.0.1; chat tokens checked by the ApiServer.
 */
package com.veltarex.stub.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltarex.stub.server.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ChatHub {

    public static final int DEFAULT_PORT = 18081;
    private static final String HUB = "schatHub";
    private final ApiServer api;
    private final ServerSocket server;
    /** Connections by connection token: the chat token and user they were negotiated with, and their open socket. */
    private final Map<String, Conn> conns = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor(ChatHub::daemon);

    static class Conn {
        String chatToken;
        JsonObject user;
        volatile Socket socket;
    }

    private ChatHub(int port, ApiServer api) throws IOException {
        this.api = api;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts the hub on 127.0.0.1:port (URL http://127.0.0.1:port/signalr), checking chat tokens with api. */
    public static ChatHub start(int port, ApiServer api) throws IOException {
        ChatHub h = new ChatHub(port, api);
        daemon(h::accept).start();
        h.keepAlive.scheduleAtFixedRate(() -> h.conns.values().forEach(c -> h.write(c, "{}")), 10, 10, TimeUnit.SECONDS);
        System.out.println("[chat] hub on http://127.0.0.1:" + port + "/signalr");
        return h;
    }

    public void stop() {
        keepAlive.shutdownNow();
        close(server);
        conns.values().forEach(c -> close(c.socket));
    }

    /** Calls the client method (e.g. onReciveCmdMessage) with arg on every open connection of the user uid. */
    public void push(String uid, String method, JsonElement arg) {
        JsonObject call = new JsonObject();
        call.addProperty("H", HUB);
        call.addProperty("M", method);
        call.add("A", new JsonArray());
        call.getAsJsonArray("A").add(arg);
        JsonObject o = new JsonObject();
        o.addProperty("C", "d-" + ids.incrementAndGet());
        o.add("M", new JsonArray());
        o.getAsJsonArray("M").add(call);
        conns.values().stream().filter(c -> c.socket != null && uid.equals(uid(c.user))).forEach(c -> write(c, o.toString()));
    }

    /** The open connections of the user uid. */
    public long connections(String uid) {
        return conns.values().stream().filter(c -> c.socket != null && uid.equals(uid(c.user))).count();
    }

    /** Drops the sockets of the user uid as a lost network would. */
    public void drop(String uid) {
        conns.values().stream().filter(c -> uid.equals(uid(c.user))).forEach(c -> {
            close(c.socket);
            c.socket = null;
        });
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                daemon(() -> serve(s)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String[] head = readHead(in).split("\r\n");
            URI uri = URI.create(head[0].split(" ")[1]);
            Map<String, String> q = new HashMap<>(), h = new HashMap<>();
            for (String p : String.valueOf(uri.getRawQuery()).split("&")) {
                String[] kv = p.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            for (int i = 1; i < head.length; i++) {
                String[] kv = head[i].split(":", 2);
                h.put(kv[0].trim().toLowerCase(), kv.length > 1 ? kv[1].trim() : "");
            }
            in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
            String action = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
            Conn c = conns.get(String.valueOf(q.get("connectionToken")));
            if (action.equals("negotiate")) {
                negotiate(s, q.get("token"));
            } else if (c == null || !c.chatToken.equals(q.get("token")) || api.chatUser(c.chatToken) == null) {
                respond(s, "401 Unauthorized", "{\"error\":\"chat token not valid\"}");
            } else if (action.matches("connect|reconnect") && "websocket".equalsIgnoreCase(h.get("upgrade"))) {
                String key = h.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
                String accept = Base64.getEncoder().encodeToString(
                        MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.ISO_8859_1)));
                listen(c, s, in, ("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            } else if (action.equals("abort")) {
                // The client closes its socket itself once the abort is answered.
                respond(s, "200 OK", "");
            } else {
                // Transports other than webSockets, such as longPolling or serverSentEvents, end
                // here with 400, while an ASP.NET SignalR server also serves them.
                respond(s, "400 Bad Request", "{\"error\":\"only webSockets\"}");
            }
        } catch (Exception e) {
            close(s);
        }
    }

    private void negotiate(Socket s, String chatToken) throws IOException {
        JsonObject user = api.chatUser(chatToken);
        if (user == null) {
            respond(s, "401 Unauthorized", "{\"error\":\"chat token not valid\"}");
            return;
        }
        Conn c = new Conn();
        c.chatToken = chatToken;
        c.user = user;
        String token = UUID.randomUUID().toString();
        conns.put(token, c);
        JsonObject o = new JsonObject();
        o.addProperty("Url", "/signalr");
        o.addProperty("ConnectionToken", token);
        o.addProperty("ConnectionId", UUID.randomUUID().toString());
        o.addProperty("KeepAliveTimeout", 20.0);
        o.addProperty("DisconnectTimeout", 30.0);
        o.addProperty("TryWebSockets", true);
        o.addProperty("ProtocolVersion", "1.3");
        respond(s, "200 OK", o.toString());
    }

    /**
     * Answers the upgrade with handshake, then reads the client's frames (hub calls) until it closes; the socket carries
     * the user's messages meanwhile. It counts as open before the client can see the handshake, and frames wait for it.
     */
    private void listen(Conn c, Socket s, InputStream in, byte[] handshake) throws IOException {
        try {
            synchronized (s) {
                c.socket = s;
                s.getOutputStream().write(handshake);
            }
            System.out.println("[chat] " + uid(c.user) + " connected");
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    break;
                }
                long len = b1 & 0x7f;
                for (int i = 0, n = len == 126 ? 2 : len == 127 ? 8 : 0; i < n; i++) {
                    len = (i == 0 ? 0 : len << 8) | in.read();
                }
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
                byte[] data = in.readNBytes((int) len);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                // Only single-frame text messages reach invoke. Continuation and binary frames are
                // read and dropped, while a full WebSocket server joins fragments into one
                // message.
                if ((b0 & 0x0f) == 8) {
                    frame(c, 8, data);
                    break;
                } else if ((b0 & 0x0f) == 9) {
                    frame(c, 10, data);
                } else if ((b0 & 0x0f) == 1) {
                    invoke(c, JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } finally {
            if (c.socket == s) {
                c.socket = null;
            }
            close(s);
        }
    }

    /** A hub call {I, H, M, A}: answers {I, R} for schatHub.Send, else {I, E}. */
    private void invoke(Conn c, JsonObject call) {
        JsonObject r = new JsonObject();
        r.add("I", call.get("I"));
        JsonArray a = call.getAsJsonArray("A");
        if (HUB.equalsIgnoreCase(call.get("H").getAsString()) && "Send".equalsIgnoreCase(call.get("M").getAsString())
                && a != null && a.size() == 4) {
            JsonObject result = new JsonObject();
            result.addProperty("status", send(c, a));
            r.add("R", result);
        } else {
            r.addProperty("E", "no hub method " + call.get("H") + "." + call.get("M"));
        }
        write(c, r.toString());
    }

    /**
     * Send(to_uid, msg_type, msg, ext): the message to the receiver's connections and, as fromme, to the sender's own;
     * status 1, -1 without receiver or text, -2 once the chat token no longer holds.
     */
    private String send(Conn c, JsonArray a) {
        JsonObject from = api.chatUser(c.chatToken);
        if (from == null) {
            return "-2";
        }
        String to = a.get(0).isJsonNull() ? "" : a.get(0).getAsString();
        String msg = a.get(2).isJsonNull() ? "" : a.get(2).getAsString();
        if (to.isEmpty() || msg.isEmpty()) {
            return "-1";
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject m = new JsonObject();
        m.addProperty("id", "m" + ids.incrementAndGet());
        m.addProperty("msg", msg);
        m.addProperty("msg_len", msg.length());
        m.add("msg_type", a.get(1));
        m.addProperty("system", false);
        m.addProperty("fromme", false);
        m.addProperty("sendtime", now);
        m.addProperty("readtime", 0);
        m.add("from", member(from));
        JsonObject toUser = conns.values().stream().map(x -> x.user).filter(u -> to.equals(uid(u))).findFirst().orElse(null);
        m.add("to", toUser != null ? member(toUser) : JsonParser.parseString("{\"uid\":\"" + to + "\"}"));
        if (a.get(3).isJsonPrimitive()) {
            m.add("msg_ext", JsonParser.parseString(a.get(3).getAsString()));
        }
        push(to, "onReciveChatMessage", m);
        JsonObject own = m.deepCopy();
        own.addProperty("fromme", true);
        own.addProperty("readtime", now);
        push(uid(from), "onReciveChatMessage", own);
        return "1";
    }

    private static JsonObject member(JsonObject user) {
        JsonObject u = new JsonObject();
        u.add("uid", user.get("uid"));
        u.add("uname", user.get("uname"));
        u.add("unickename", user.get("unickname"));
        u.add("uheader", user.get("header"));
        return u;
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    private void write(Conn c, String text) {
        frame(c, 1, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes one unmasked frame (opcode op) to the connection's socket, if open. */
    private void frame(Conn c, int op, byte[] data) {
        Socket s = c.socket;
        if (s == null) {
            return;
        }
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | op);
        if (data.length < 126) {
            f.write(data.length);
        } else {
            f.write(126);
            f.write(data.length >> 8);
            f.write(data.length & 0xff);
        }
        f.writeBytes(data);
        try {
            synchronized (s) {
                s.getOutputStream().write(f.toByteArray());
            }
        } catch (IOException e) {
            close(s);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch, last = 0; last != 0x0d0a0d0a && (ch = in.read()) >= 0; last = last << 8 | ch) {
            b.write(ch);
        }
        return b.toString(StandardCharsets.UTF_8).trim();
    }

    private static void respond(Socket s, String status, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
        close(s);
    }

    private static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "chat-hub");
        t.setDaemon(true);
        return t;
    }
}
