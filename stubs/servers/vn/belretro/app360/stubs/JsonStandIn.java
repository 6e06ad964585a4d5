/*
 * Plumbing shared by the stand-ins for the App360 SDK's two servers (ScopedIdServer, PaymentServer): an
 * HTTP server on 127.0.0.1 (free port) under one base path, answering in JSON.
 */
package vn.belretro.app360.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract class JsonStandIn implements HttpHandler {
    static final Gson GSON = new Gson();

    /** An answer: HTTP status and the object written as JSON. */
    static final class Reply {
        final int mStatus;
        final Object mBody;

        Reply(int status, Object body) {
            mStatus = status;
            mBody = body;
        }
    }

    private final HttpServer mServer;
    private final String mBasePath;
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());

    JsonStandIn(String basePath) throws IOException {
        mBasePath = basePath;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(basePath, this);
        mServer.start();
    }

    /** The base URL, to be put in the SDK's setting. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + mBasePath;
    }

    /** Requests received so far, as "METHOD path" (path below the base URL). */
    public List<String> log() {
        return new ArrayList<>(mLog);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Answers one request; path is below the base URL, without a leading or trailing slash. */
    abstract Reply answer(String method, String path, HttpExchange exchange, String body);

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(mBasePath.length());
        path = path.replaceAll("^/+|/+$", "");
        mLog.add(exchange.getRequestMethod() + " " + path);
        Reply reply;
        try {
            reply = answer(exchange.getRequestMethod(), path, exchange, read(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            reply = error(500, "server_error", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(reply.mBody).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply.mStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Reply error(int status, String code, Object message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        return new Reply(status, body);
    }

    static Map<String, Object> parseJson(String body) {
        Map<String, Object> map = GSON.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
        return map == null ? new LinkedHashMap<String, Object>() : map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
