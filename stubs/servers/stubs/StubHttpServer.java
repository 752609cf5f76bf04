/*
 * Host for the stand-in web servers of stubs/ (not a stand-in itself): one JDK HttpServer on
 * 127.0.0.1:80 that hands each request to the stand-in registered for its Host header.
 * stubs/hosts points the app's fixed host names at this machine (-Djdk.net.hosts.file).
 * The host table lives in the system properties, so every Robolectric sandbox of one JVM shares
 * the one server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubHttpServer {
    private static final String HOSTS_KEY = "stubs.http.hosts";

    private StubHttpServer() { }

    /** Starts the server once per JVM and serves the given host names with the handler. */
    @SuppressWarnings("unchecked")
    public static synchronized void register(HttpHandler handler, String... hosts) {
        Map<String, HttpHandler> table = (Map<String, HttpHandler>) System.getProperties().get(HOSTS_KEY);
        if (table == null) {
            table = new ConcurrentHashMap<>();
            final Map<String, HttpHandler> routes = table;
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                server.createContext("/", exchange -> {
                    String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"))
                            .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                    HttpHandler target = routes.get(host);
                    try {
                        if (target == null) {
                            respond(exchange, 404, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8));
                        } else {
                            target.handle(exchange);
                        }
                    } catch (RuntimeException e) {
                        respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    } finally {
                        exchange.close();
                    }
                });
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-http");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:80 (run as root)", e);
            }
            System.getProperties().put(HOSTS_KEY, table);
        }
        for (String host : hosts) {
            table.put(host.toLowerCase(Locale.ROOT), handler);
        }
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Parses a query string or a url-encoded form body. */
    public static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    public static void respond(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void respondText(HttpExchange exchange, int code, String text) throws IOException {
        respond(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
