/*
 * Stand-in for Google's directions web service (maps.googleapis.com/maps/api/directions/json),
 * a routing engine, so a plain stand-in: the answer's one route has an overview polyline of
 * POINTS points evenly spaced on the straight line from origin to destination (as the request
 * names them, "lat,lng"), encoded as the service encodes polylines. The answer's status is
 * "OK", or the value of the system property stubs.directions.status when set (e.g.
 * ZERO_RESULTS), which then comes without routes. Every request's query is recorded.
 */
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DirectionsServer {
    public static final int POINTS = 5;

    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private DirectionsServer() { }

    /** Serves the host; the recorded requests start afresh. */
    public static void start() {
        REQUESTS.clear();
        StubHttpServer.register(exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            REQUESTS.add(query);
            Map<String, String> q = StubHttpServer.parseForm(query);
            if (!exchange.getRequestURI().getPath().equals("/maps/api/directions/json")
                    || !q.containsKey("origin") || !q.containsKey("destination")) {
                StubHttpServer.respondText(exchange, 400, "{\"status\": \"INVALID_REQUEST\"}");
                return;
            }
            String status = System.getProperty("stubs.directions.status", "OK");
            String body;
            if ("OK".equals(status)) {
                double[] from = latLng(q.get("origin"));
                double[] to = latLng(q.get("destination"));
                StringBuilder points = new StringBuilder();
                long[] previous = {0, 0};
                for (int i = 0; i < POINTS; i++) {
                    double f = i / (double) (POINTS - 1);
                    encode(Math.round((from[0] + (to[0] - from[0]) * f) * 1e5), previous, 0, points);
                    encode(Math.round((from[1] + (to[1] - from[1]) * f) * 1e5), previous, 1, points);
                }
                body = "{\"status\": \"OK\", \"routes\": [{\"overview_polyline\": {\"points\": \""
                        + points.toString().replace("\\", "\\\\") + "\"}}]}";
            } else {
                body = "{\"status\": \"" + status + "\", \"routes\": []}";
            }
            StubHttpServer.respond(exchange, 200, "application/json; charset=utf-8", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }, "maps.googleapis.com");
    }

    /** The query strings of the requests answered since start(). */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static double[] latLng(String aText) {
        String[] parts = aText.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Appends one value as the polyline format writes it: the zig-zag difference to the previous value in 5-bit groups + 63. */
    private static void encode(long aValue, long[] aPrevious, int aIndex, StringBuilder aOut) {
        long delta = aValue - aPrevious[aIndex];
        aPrevious[aIndex] = aValue;
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            aOut.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        aOut.append((char) (v + 63));
    }
}
