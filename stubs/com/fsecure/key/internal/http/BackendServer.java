// Stand-in for the vault backend and the operator licence server: a small HTTP server on the loopback address.
package com.fsecure.key.internal.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each user's blob and revision in memory, issues one-time join codes and serves the terms
 * version. The operator licence endpoints always refuse.
 */
public final class BackendServer {
    private final Map<String, String> blobs = new HashMap<>();
    private final Map<String, Integer> revisions = new HashMap<>();
    private final Map<String, String> joinCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String termsVersion = "2013-07-01";
    private HttpServer server;

    /** Binds the loopback address on a free port. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL ending in "/". */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setTermsVersion(String version) {
        termsVersion = version;
    }

    /** Asks the join-put endpoint for a code, as the user's other device does; returns the code. */
    public String joinPut(String user) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + "join/put").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        JsonObject request = new JsonObject();
        request.addProperty("user", user);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject answer = JsonParser.parseReader(in).getAsJsonObject();
            return answer.has("token") ? answer.get("token").getAsString() : null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request = new JsonObject();
        if (exchange.getRequestMethod().equals("POST")) {
            try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                request = JsonParser.parseReader(in).getAsJsonObject();
            }
        }
        JsonObject answer = answer(exchange.getRequestURI().getPath(), request);
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String path, JsonObject request) {
        String user = text(request, "user");
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/get":
                // "have" equal to the stored revision: the revision alone says "unchanged".
                if (!revisions.containsKey(user)) {
                    return status(answer, "error", "not_on_server");
                }
                int revision = revisions.get(user);
                answer.addProperty("revision", revision);
                if (!String.valueOf(revision).equals(text(request, "have"))) {
                    answer.addProperty("data", blobs.get(user));
                }
                return status(answer, "ok", null);
            case "/put":
                // Creates a user's vault at revision 1; an existing vault is not replaced.
                if (user == null || revisions.containsKey(user)) {
                    return status(answer, "error", "exists");
                }
                blobs.put(user, text(request, "data"));
                revisions.put(user, 1);
                answer.addProperty("revision", 1);
                return status(answer, "ok", null);
            case "/update":
                if (!revisions.containsKey(user)) {
                    return status(answer, "not_on_server", null);
                }
                if (!request.has("oldrev") || request.get("oldrev").getAsInt() != revisions.get(user)) {
                    return status(answer, "server_has_changes", null);
                }
                blobs.put(user, text(request, "data"));
                revisions.put(user, revisions.get(user) + 1);
                answer.addProperty("revision", revisions.get(user));
                return status(answer, "ok", null);
            case "/join/put":
                if (!revisions.containsKey(user)) {
                    return status(answer, "error", "not_on_server");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                joinCodes.put(code, user);
                answer.addProperty("token", code);
                return status(answer, "ok", null);
            case "/join/get":
                // Each code joins one device.
                String joined = joinCodes.remove(text(request, "token"));
                if (joined == null) {
                    return status(answer, "error", "code_not_valid");
                }
                answer.addProperty("user", joined);
                return status(answer, "ok", null);
            case "/operator/token/adopt":
                return status(answer, "error", "token_not_valid");
            case "/operator/token/verify":
                answer.addProperty("result", "error");
                answer.addProperty("subStatus", "");
                answer.addProperty("reason", "license_not_found");
                return answer;
            case "/terms/version":
                answer.addProperty("version", termsVersion);
                return answer;
            default:
                return null;
        }
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static JsonObject status(JsonObject answer, String status, String reason) {
        answer.addProperty("status", status);
        if (reason != null) {
            answer.addProperty("reason", reason);
        }
        return answer;
    }
}
