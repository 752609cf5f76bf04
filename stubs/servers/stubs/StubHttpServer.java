/*
 * Host for the stand-in web servers of stubs/ (not a stand-in itself): one JDK HttpServer on
 * 127.0.0.1:80, and one HttpsServer on 127.0.0.1:443 for the hosts that the app reaches over
 * https, each handing a request to the stand-in registered for its Host header there.
 * stubs/hosts points the app's fixed host names at this machine (-Djdk.net.hosts.file).
 * The TLS key of the stand-ins (this one and SmtpServer) is self-signed, made once per JVM by the
 * JDK's keytool, and trusted through the JVM's default SSL context (trust()).
 * The host tables live in the system properties, so every Robolectric sandbox of one JVM shares
 * the one server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubHttpServer {
    private static final String HOSTS_KEY = "stubs.http.hosts";
    private static final String TLS_HOSTS_KEY = "stubs.https.hosts";
    private static final String KEYSTORE_KEY = "stubs.tls.keystore";
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    /** The host names that the stand-ins' TLS key is made for. */
    private static final String TLS_NAMES = "dns:smtp.mail.example,dns:gpsshare.com,dns:share-host.example";

    private StubHttpServer() { }

    /** Starts the server once per JVM and serves the given host names with the handler. */
    public static synchronized void register(HttpHandler handler, String... hosts) {
        serve(HOSTS_KEY, false, handler, hosts);
    }

    /** As register, but the host names are served over TLS on 127.0.0.1:443 only. */
    public static synchronized void registerTls(HttpHandler handler, String... hosts) {
        serve(TLS_HOSTS_KEY, true, handler, hosts);
    }

    @SuppressWarnings("unchecked")
    private static void serve(String key, boolean tls, HttpHandler handler, String[] hosts) {
        Map<String, HttpHandler> table = (Map<String, HttpHandler>) System.getProperties().get(key);
        if (table == null) {
            table = new ConcurrentHashMap<>();
            final Map<String, HttpHandler> routes = table;
            int port = tls ? 443 : 80;
            try {
                HttpServer server;
                if (tls) {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
                    trust();
                    server = https;
                } else {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                }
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
            } catch (Exception e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + port + " (run as root)", e);
            }
            System.getProperties().put(key, table);
        }
        for (String host : hosts) {
            table.put(host.toLowerCase(Locale.ROOT), handler);
        }
    }

    /** A server-side TLS context with the stand-ins' key. */
    public static SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keystore(), STORE_PASSWORD);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        return serverTls;
    }

    /** Lets this JVM's default SSL context trust the stand-ins' key. */
    public static void trust() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore());
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
    }

    /** The stand-ins' self-signed key, made by the JDK's keytool on the first call of the JVM. */
    private static synchronized KeyStore keystore() throws Exception {
        File keystore = (File) System.getProperties().get(KEYSTORE_KEY);
        if (keystore == null) {
            File dir = java.nio.file.Files.createTempDirectory("stub-tls").toFile();
            keystore = new File(dir, "stubs.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubs", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=smtp.mail.example",
                    "-ext", "SAN=" + TLS_NAMES, "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
            keystore.deleteOnExit();
            dir.deleteOnExit();
            System.getProperties().put(KEYSTORE_KEY, keystore);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, STORE_PASSWORD);
        }
        return store;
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
