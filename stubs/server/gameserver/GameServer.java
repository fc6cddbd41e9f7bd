/*
 * Stand-in for the game's server, which is not part of this repository: a small HTTP server on
 * 127.0.0.1 at the port that the manifest's VERSION_MANAGER_URL and PurchasePreURL name. It answers
 * the version check from the settings in version.properties beside it, takes pre-orders, and
 * serves the update package that update_file names. Start it from the project's root:
 *     java stubs/server/gameserver/GameServer.java
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class GameServer {
    public static final int PORT = 18080;
    public static final Path FOLDER = Paths.get("stubs", "server", "gameserver");

    /** The version check's settings: ver, version_code, min_version_code, update_type, update_url, desc, update_file. */
    public final Properties settings = new Properties();
    private final HttpServer server;

    public GameServer(Path settingsFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(settingsFile.toFile()), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/version", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "application/json", version(form(exchange)).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/preorder", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "application/json", preOrder(form(exchange)).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/update.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get(settings.getProperty("update_file"))));
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** result 0: up to date; 1: a newer version; 2: older than the oldest version still allowed. */
    String version(Map<String, String> request) throws IOException {
        int code = Integer.parseInt(request.getOrDefault("version_code", "0"));
        int result = 0;
        if (code < Integer.parseInt(settings.getProperty("min_version_code", "0"))) {
            result = 2;
        } else if (code < Integer.parseInt(settings.getProperty("version_code", "0"))) {
            result = 1;
        }
        return "{\"result\":" + result
                + ",\"ver\":\"" + settings.getProperty("ver", "") + "\""
                + ",\"update_type\":\"" + settings.getProperty("update_type", "") + "\""
                + ",\"update_url\":\"" + settings.getProperty("update_url", "") + "\""
                + ",\"desc\":\"" + URLEncoder.encode(settings.getProperty("desc", ""), "UTF-8") + "\"}";
    }

    /** A new pre-order for a request that carries an order; error 1 for one that does not. */
    String preOrder(Map<String, String> request) {
        String order = request.get("order");
        if (order == null || order.isEmpty()) {
            return "{\"error\":1}";
        }
        return "{\"error\":0,\"preOrder\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new GameServer(FOLDER.resolve("version.properties")).start();
        System.out.println("game server stand-in on http://127.0.0.1:" + PORT);
    }
}
