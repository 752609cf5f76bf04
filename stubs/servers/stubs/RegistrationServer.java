/*
 * Stand-in for the registration server (registration.example/android/createregcode), which
 * issues the key that hides the ads. That key is licence-like, so this stand-in always refuses:
 * every request is answered 403 and no key is made. It records the requests it refused.
 */
package stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RegistrationServer {
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    private RegistrationServer() { }

    public static void start() {
        StubHttpServer.register(exchange -> {
            REQUESTS.add(exchange.getRequestURI().toString());
            StubHttpServer.respondText(exchange, 403, "registration refused");
        }, "registration.example");
    }

    /** The request lines (path and query) that reached the server, oldest first. */
    public static List<String> requests() {
        return REQUESTS;
    }
}
