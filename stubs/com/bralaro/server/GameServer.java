/*
 * Stand-in for the SDK's game server, which cannot be had here: a JDK HTTP server on 127.0.0.1 at
 * a free port. Each endpoint answers with the JSON fields the client reads, computed from the
 * request; what an area keeps (accounts, follows, messages, orders) lives in memory in its own
 * *Endpoints class. Tests and the start run it and point ApiConfig at getBaseUrl().
 */
package com.bralaro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServer {

    /** One request as the server saw it: path, headers (lower-case names), parameters, raw body. */
    public static final class Call {
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final JSONObject params = new JSONObject();
        public byte[] body;

        Call(String path) {
            this.path = path;
        }
    }

    /** Answers one call; the returned JSONObject or String is the response body. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();

    public GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        AccountEndpoints.register(this);
        UploadEndpoints.register(this);
        PushEndpoints.register(this);
        CommunityEndpoints.register(this);
        PaymentEndpoints.register(this);
        SocialEndpoints.register(this);
        http.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The calls received so far at this path, oldest first. */
    public synchronized List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.path.equals(path)) found.add(call);
        }
        return found;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestURI().getPath());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        call.body = readAll(exchange.getRequestBody());
        int code = 200;
        String reply;
        try {
            readParams(exchange.getRequestURI().getRawQuery(), call.params);
            String text = new String(call.body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JSONObject json = new JSONObject(text);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    call.params.put(key, json.get(key));
                }
            } else if (String.valueOf(call.headers.get("content-type")).startsWith("application/x-www-form-urlencoded")) {
                readParams(text, call.params);
            }
            Endpoint endpoint;
            synchronized (this) {
                calls.add(call);
                endpoint = endpoints.get(call.path);
            }
            if (endpoint == null) {
                code = 404;
                reply = "no endpoint " + call.path;
            } else {
                reply = String.valueOf(endpoint.answer(call));
            }
        } catch (Exception e) {
            code = 500;
            reply = String.valueOf(e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void readParams(String query, JSONObject into) throws Exception {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }
}
