/*
 * Stand-in for the app's server, which is not in this project. Run it with
 *   java stubs/server/AppServer.java [port]
 * (port 8080 by default; 0 takes a free one). It listens on 127.0.0.1 and prints its address.
 *
 * POST /token  {"device_id", "email"}  issues a new random token for that device or account;
 * POST /device {"token", "device_id"}  registers the device id, only with a token it issued;
 * GET  /devices                        lists the registered device ids.
 * Every licence request (/account/..., /license/..., /recurring/...) is refused with 403.
 * What it issues and registers is kept while it runs.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> devices = new LinkedHashSet<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer app = new AppServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token", exchange -> app.token(exchange));
        server.createContext("/device", exchange -> app.device(exchange));
        server.createContext("/devices", exchange -> app.devices(exchange));
        for (String licencePath : new String[]{"/account", "/license", "/recurring"}) {
            server.createContext(licencePath, exchange ->
                    answer(exchange, 403, "{\"error\":\"licence requests are refused by this stand-in\"}"));
        }
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private synchronized void token(HttpExchange exchange) throws IOException {
        Map<String, String> body = fields(exchange);
        String owner = body.containsKey("email") ? body.get("email") : body.get("device_id");
        if (!"POST".equals(exchange.getRequestMethod()) || owner == null || owner.isEmpty()) {
            answer(exchange, 400, "{\"error\":\"name a device_id or an email\"}");
            return;
        }
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, owner);
        answer(exchange, 200, "{\"token\":\"" + token + "\"}");
    }

    private synchronized void device(HttpExchange exchange) throws IOException {
        Map<String, String> body = fields(exchange);
        String deviceId = body.get("device_id");
        if (!"POST".equals(exchange.getRequestMethod()) || deviceId == null || deviceId.isEmpty()) {
            answer(exchange, 400, "{\"error\":\"send a device_id\"}");
        } else if (!tokens.containsKey(body.get("token"))) {
            answer(exchange, 401, "{\"error\":\"unknown token\"}");
        } else {
            devices.add(deviceId);
            answer(exchange, 200, "{\"device_id\":\"" + deviceId + "\"}");
        }
    }

    private synchronized void devices(HttpExchange exchange) throws IOException {
        StringBuilder list = new StringBuilder("[");
        for (String deviceId : devices) {
            list.append(list.length() > 1 ? "," : "").append('"').append(deviceId).append('"');
        }
        answer(exchange, 200, list.append(']').toString());
    }

    /** The string fields of a flat JSON object, which is all the app sends. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
