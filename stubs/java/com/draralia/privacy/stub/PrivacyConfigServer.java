// Stand-in for the publisher's privacy config server (not reachable here): a small HTTP server on
// 127.0.0.1 that answers the privacy library's two requests from privacy_server.json
// (stubs/resources): GET /api/product/app/ad_info gives the config (offline flag, update times,
// document addresses) and GET /api/product/app/privacy_id the current policy id. Point the library
// at it with the system property privacy.policy.server set to getAddress().
package com.draralia.privacy.stub;

import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PrivacyConfigServer {
    private final HttpServer server;
    private final JsonObject data;

    private PrivacyConfigServer() throws IOException {
        try (InputStream in = PrivacyConfigServer.class.getResourceAsStream("/privacy_server.json")) {
            data = JsonObject.readFrom(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/product/app/ad_info", exchange -> answer(exchange, config().toString()));
        server.createContext("/api/product/app/privacy_id", exchange -> answer(exchange, id()));
    }

    public static PrivacyConfigServer start() throws IOException {
        PrivacyConfigServer server = new PrivacyConfigServer();
        server.server.start();
        return server;
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setId(String id) {
        data.set("id", id);
    }

    public synchronized void setPrivacyUpdateTime(long time) {
        config().set("privacy_update_time", time);
    }

    public synchronized void setOffline(boolean offline) {
        config().set("offline", offline);
    }

    private synchronized JsonObject config() {
        return data.get("config").asObject();
    }

    private synchronized String id() {
        return data.get("id").asString();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
