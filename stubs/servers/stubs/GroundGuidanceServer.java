/*
 * Stand-in for the groundguidance terrain routing service (groundguidance.com/service.asmx/
 * PlanRoute?StartLongitude=..&StartLatitude=..&EndLongitude=..&EndLatitude=..), a routing engine,
 * so a plain stand-in. It answers as the service does, one <string> element: the route as
 * "(lon, lat, z) (lon, lat, z) ..." with POINTS points evenly spaced on the straight line between
 * the two ends (z 0), or, for ends more than 10000 m apart, the service's
 * "ERROR: Route endpoints cannot exceed 10000 meters apart." Every request's query is recorded.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GroundGuidanceServer {
    public static final int POINTS = 6;

    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private GroundGuidanceServer() { }

    /** Serves the host; the recorded requests start afresh. */
    public static void start() {
        REQUESTS.clear();
        StubHttpServer.register(exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            REQUESTS.add(query);
            Map<String, String> q = StubHttpServer.parseForm(query);
            if (!exchange.getRequestURI().getPath().equals("/service.asmx/PlanRoute")) {
                StubHttpServer.respondText(exchange, 404, "not found");
                return;
            }
            double lon1 = Double.parseDouble(q.get("StartLongitude"));
            double lat1 = Double.parseDouble(q.get("StartLatitude"));
            double lon2 = Double.parseDouble(q.get("EndLongitude"));
            double lat2 = Double.parseDouble(q.get("EndLatitude"));
            String route;
            if (metres(lat1, lon1, lat2, lon2) > 10000) {
                route = "ERROR: Route endpoints cannot exceed 10000 meters apart.";
            } else {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < POINTS; i++) {
                    double f = i / (double) (POINTS - 1);
                    text.append(String.format(Locale.ROOT, "(%.6f, %.6f, 0) ", lon1 + (lon2 - lon1) * f, lat1 + (lat2 - lat1) * f));
                }
                route = text.toString().trim();
            }
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<string xmlns=\"http://groundguidance.com/\">" + route + "</string>";
            StubHttpServer.respond(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }, "groundguidance.com");
    }

    /** The query strings of the requests answered since start(). */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double aLat1, double aLon1, double aLat2, double aLon2) {
        double p1 = Math.toRadians(aLat1);
        double p2 = Math.toRadians(aLat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(aLon2 - aLon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
