/*
 * Stand-in for the GeoNames web service (api.geonames.org), a small working replacement of its
 * two Wikipedia queries, answered from the entries of the data file next to this one
 * (stubs/servers/stubs/geonames.json: title, summary, wikipediaUrl, lat, lng):
 * - findNearbyWikipedia?lat=..&lng=..&radius=<km>&maxRows=..: the entries within radius km of
 *   the point, nearest first, each with its <distance> in km;
 * - wikipediaBoundingBox?north=..&south=..&east=..&west=..&maxRows=..: the entries inside the
 *   box, in file order.
 * Both answer GeoNames' XML (<geonames><entry>...</entry></geonames>), at most maxRows entries;
 * a missing or malformed number answers GeoNames' error status instead. GET and POST alike; every
 * request (path and query) is recorded.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GeoNamesServer {
    public static final String DATA_FILE = "stubs/servers/stubs/geonames.json";

    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private GeoNamesServer() { }

    /** Serves the host; the recorded requests start afresh. */
    public static void start() {
        REQUESTS.clear();
        StubHttpServer.register(GeoNamesServer::handle, "api.geonames.org");
    }

    /** Path and query of the requests answered since start(). */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static void handle(HttpExchange aExchange) throws IOException {
        String path = aExchange.getRequestURI().getPath();
        String query = aExchange.getRequestURI().getRawQuery();
        REQUESTS.add(path + "?" + query);
        // No username parameter is ever read here. The public GeoNames service refuses requests
        // that lack a registered username, but this stub answers them.
        Map<String, String> q = StubHttpServer.parseForm(query);
        List<JSONObject> hits = new ArrayList<>();
        try {
            int maxRows = q.containsKey("maxRows") ? Integer.parseInt(q.get("maxRows")) : 5;
            if (path.equals("/findNearbyWikipedia")) {
                double lat = number(q, "lat");
                double lng = number(q, "lng");
                double radius = q.containsKey("radius") ? number(q, "radius") : 10;
                for (JSONObject entry : entries()) {
                    double km = GroundGuidanceServer.metres(lat, lng, entry.getDouble("lat"), entry.getDouble("lng")) / 1000;
                    if (km <= radius) {
                        entry.put("distance", String.format(Locale.ROOT, "%.4f", km));
                        hits.add(entry);
                    }
                }
                hits.sort(Comparator.comparingDouble(e -> Double.parseDouble(e.optString("distance"))));
            } else if (path.equals("/wikipediaBoundingBox")) {
                double north = number(q, "north");
                double south = number(q, "south");
                double east = number(q, "east");
                double west = number(q, "west");
                for (JSONObject entry : entries()) {
                    double lat = entry.getDouble("lat");
                    double lng = entry.getDouble("lng");
                    if (lat <= north && lat >= south && lng <= east && lng >= west) {
                        hits.add(entry);
                    }
                }
            } else {
                StubHttpServer.respondText(aExchange, 404, "not found");
                return;
            }
            if (hits.size() > maxRows) {
                hits = hits.subList(0, maxRows);
            }
        } catch (NumberFormatException e) {
            xml(aExchange, "<status message=\"invalid number: " + escape(e.getMessage()) + "\" value=\"14\"/>");
            return;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder body = new StringBuilder();
        for (JSONObject e : hits) {
            // Here lang is only echoed back, and feature and thumbnailImg are always empty. On
            // GeoNames itself, lang chooses the Wikipedia language edition the entries come from,
            // and entries carry a feature class and often a thumbnail.
            body.append("<entry>\n<lang>").append(escape(q.getOrDefault("lang", "en"))).append("</lang>\n")
                .append("<title>").append(escape(e.optString("title"))).append("</title>\n")
                .append("<summary>").append(escape(e.optString("summary"))).append("</summary>\n")
                .append("<feature/>\n")
                .append("<lat>").append(e.optString("lat")).append("</lat>\n")
                .append("<lng>").append(e.optString("lng")).append("</lng>\n")
                .append("<wikipediaUrl>").append(escape(e.optString("wikipediaUrl"))).append("</wikipediaUrl>\n")
                .append("<thumbnailImg/>\n");
            if (e.has("distance")) {
                body.append("<distance>").append(e.optString("distance")).append("</distance>\n");
            }
            body.append("</entry>\n");
        }
        xml(aExchange, body.toString());
    }

    private static double number(Map<String, String> aQuery, String aName) {
        String value = aQuery.get(aName);
        if (value == null) {
            throw new NumberFormatException("missing " + aName);
        }
        return Double.parseDouble(value);
    }

    private static List<JSONObject> entries() throws IOException {
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            return list;
        } catch (org.json.JSONException e) {
            throw new IOException(DATA_FILE + ": " + e.getMessage());
        }
    }

    private static void xml(HttpExchange aExchange, String aContent) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<geonames>\n" + aContent + "</geonames>\n";
        StubHttpServer.respond(aExchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String aText) {
        return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
