/*
 * Stand-in for the remote embedded configuration service, for local runs and tests; it is not
 * the real service. It answers GET /device/embedded_configuration only: 400 when sdk_version,
 * app_key, platform or api_version is missing or empty, 404 when the folder holds no file named
 * after app_key, else 200 with that file's content.
 *
 * Run: java stubs/ConfigurationServer.java PORT DIR   (port 0 picks a free one; the first line
 * printed names the address it listens on)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationServer {
    private static final String[] REQUIRED = {"sdk_version", "app_key", "platform", "api_version"};

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/device/embedded_configuration", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("Listening on http://localhost:" + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/device/embedded_configuration")
                || !exchange.getRequestMethod().equals("GET")) {
            send(exchange, 404, "Not found");
            return;
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        for (String name : REQUIRED) {
            if (query.getOrDefault(name, "").isEmpty()) {
                send(exchange, 400, "Missing parameter " + name);
                return;
            }
        }
        Path file = folder.resolve(query.get("app_key"));
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "No configuration for " + query.get("app_key"));
            return;
        }
        send(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
