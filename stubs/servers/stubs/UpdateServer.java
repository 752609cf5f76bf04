/*
 * Stand-in for the app's update server (updates.example/android/...): a small working
 * replacement. getcurrver answers "Version: N" with the version of its own setting
 * (system property stubs.update.version, default 1); clickonpro records each click.
 */
package stubs;

import java.util.concurrent.atomic.AtomicInteger;

public final class UpdateServer {
    private static final AtomicInteger CLICKS = new AtomicInteger();

    private UpdateServer() { }

    public static void start() {
        StubHttpServer.register(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/android/getcurrver")) {
                StubHttpServer.respondText(exchange, 200, "Version: " + System.getProperty("stubs.update.version", "1"));
            } else if (path.equals("/android/clickonpro")) {
                CLICKS.incrementAndGet();
                StubHttpServer.respondText(exchange, 200, "OK");
            } else {
                StubHttpServer.respondText(exchange, 404, "not found");
            }
        }, "updates.example");
    }

    /** How many clicks on the pro offer the server has recorded. */
    public static int clicks() {
        return CLICKS.get();
    }
}
