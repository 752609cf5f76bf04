/*
 * Stand-in for the GPS-share web service (https://gpsshare.com/webservice/authenticate, register,
 * get and add), as gpsshare.GTGpsShareHttp sends its requests and reads the answers. A small
 * working replacement that keeps users, tokens, POIs and tracks in memory:
 * - register (username, password, password2, email, agree=1) makes an account; 200, or 400/409
 *   with {"error"} when a field is wrong or the name is taken;
 * - authenticate (username, password) answers {"username", "token"} with a new token, else 401;
 * - get (username, token, scope own|public, type poi|track, limit, offset, near "lat,lon,metres")
 *   answers {"pois": [...], "tracks": [...]} in upload order, each item with every field that
 *   GTJsonPoi / GTJsonTrack read (the track's figures worked out from its points);
 * - add (username, token) takes either the JSON form (data = {"pois", "tracks", "routes"}, each
 *   item with its own "public") or the multipart form (userfile = a KMZ, public = 1|0, private
 *   when missing): a KMZ's LineString placemarks become tracks, its Point placemarks POIs, except
 *   the points that lie on one of the file's lines (a track's start and end marks). It answers
 *   200 {"pois": [ids], "tracks": [ids]}; when the user already holds some of the items (same
 *   name and place for a POI, same name and points for a track) nothing is stored and the
 *   answer is 409 {"pois": [indexes], "tracks": [indexes]} of those items.
 * A wrong token is answered 401 {"error"}. start() empties the store; seedUser/seedPoi/seedTrack,
 * token(), password(), pois(), tracks() and requests() let tests set up and read it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class GpsShareServer {
    public static final String HOST = "gpsshare.com";

    private static final Object LOCK = new Object();
    private static Map<String, String> sPasswords = new HashMap<>();
    private static Map<String, String> sTokens = new HashMap<>();
    private static List<JSONObject> sPois = new ArrayList<>();
    private static List<JSONObject> sTracks = new ArrayList<>();
    private static int sNextId = 1;
    private static List<String> sRequests = new ArrayList<>();

    private GpsShareServer() { }

    /** Serves gpsshare.com with an empty store. */
    public static void start() {
        synchronized (LOCK) {
            sPasswords = new HashMap<>();
            sTokens = new HashMap<>();
            sPois = new ArrayList<>();
            sTracks = new ArrayList<>();
            sNextId = 1;
            sRequests = new ArrayList<>();
        }
        StubHttpServer.registerTls(GpsShareServer::handle, HOST);
    }

    /** An account, as register makes one. */
    public static void seedUser(String aUser, String aPassword) {
        synchronized (LOCK) {
            sPasswords.put(aUser, aPassword);
        }
    }

    /** A token for the account, as authenticate gives one. */
    public static String token(String aUser) {
        synchronized (LOCK) {
            String token = UUID.randomUUID().toString().replace("-", "");
            sTokens.put(aUser, token);
            return token;
        }
    }

    /** A POI of the user, stored as add stores one. */
    public static void seedPoi(String aUser, String aName, double aLat, double aLon, boolean aPublic) {
        try {
            JSONObject poi = new JSONObject().put("name", aName).put("lat", "" + aLat).put("lon", "" + aLon)
                    .put("altitude", "100.0").put("public", aPublic ? "1" : "0");
            synchronized (LOCK) {
                storePoi(aUser, poi);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A track of the user through the given points (lat, lon pairs, one minute apart), stored as add stores one. */
    public static void seedTrack(String aUser, String aName, boolean aPublic, double... aLatLons) {
        try {
            long start = 1700000000L;
            JSONArray coordinates = new JSONArray();
            for (int i = 0; i < aLatLons.length; i += 2) {
                coordinates.put(new JSONObject().put("lat", "" + aLatLons[i]).put("lon", "" + aLatLons[i + 1])
                        .put("altitude", "100.0").put("speed", "5.0").put("time", "" + (start + 30 * i))
                        .put("segment", "0"));
            }
            JSONObject track = new JSONObject().put("name", aName).put("start_time", "" + start)
                    .put("public", aPublic ? "1" : "0").put("coordinates", coordinates)
                    .put("segments", new JSONArray().put(new JSONObject()));
            synchronized (LOCK) {
                storeTrack(aUser, track);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password of the account, or null when there is none. */
    public static String password(String aUser) {
        synchronized (LOCK) {
            return sPasswords.get(aUser);
        }
    }

    /**
     * The requests answered so far, oldest first, each as its service and the search fields it
     * had, e.g. "get scope=own type=track limit=10 offset=0".
     */
    public static List<String> requests() {
        synchronized (LOCK) {
            return new ArrayList<>(sRequests);
        }
    }

    /** The POIs held for the user, oldest first. */
    public static List<JSONObject> pois(String aUser) {
        return owned(sPois, aUser);
    }

    /** The tracks held for the user, oldest first. */
    public static List<JSONObject> tracks(String aUser) {
        return owned(sTracks, aUser);
    }

    private static List<JSONObject> owned(List<JSONObject> aItems, String aUser) {
        List<JSONObject> result = new ArrayList<>();
        synchronized (LOCK) {
            for (JSONObject item : aItems) {
                if (aUser.equals(item.optString("user_id"))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private static void handle(HttpExchange aExchange) throws IOException {
        String path = aExchange.getRequestURI().getPath();
        byte[] body = StubHttpServer.readBody(aExchange);
        String type = String.valueOf(aExchange.getRequestHeaders().getFirst("Content-Type"));
        try {
            Map<String, String> form = new HashMap<>();
            byte[] file = null;
            if (type.startsWith("multipart/form-data")) {
                MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(body, type));
                for (int i = 0; i < parts.getCount(); i++) {
                    BodyPart part = parts.getBodyPart(i);
                    String name = new ContentDisposition(part.getHeader("Content-Disposition")[0]).getParameter("name");
                    byte[] data = part.getInputStream().readAllBytes();
                    if ("userfile".equals(name)) {
                        file = data;
                    } else {
                        form.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
            } else {
                form = StubHttpServer.parseForm(new String(body, StandardCharsets.UTF_8));
            }
            Object[] answer;
            StringBuilder line = new StringBuilder(path.substring(path.lastIndexOf('/') + 1));
            for (String key : new String[] {"scope", "type", "limit", "offset", "near"}) {
                if (form.containsKey(key)) {
                    line.append(' ').append(key).append('=').append(form.get(key));
                }
            }
            synchronized (LOCK) {
                switch (path) {
                    case "/webservice/register":
                        answer = register(form);
                        break;
                    case "/webservice/authenticate":
                        answer = authenticate(form);
                        break;
                    case "/webservice/get":
                        answer = authorised(form) ? get(form) : error(401, "invalid token");
                        break;
                    case "/webservice/add":
                        answer = authorised(form) ? add(form, file) : error(401, "invalid token");
                        break;
                    default:
                        answer = error(404, "no such service");
                }
            }
            synchronized (LOCK) {
                sRequests.add(line.toString());
            }
            StubHttpServer.respond(aExchange, (Integer) answer[0], "application/json",
                    answer[1].toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            StubHttpServer.respond(aExchange, 400, "application/json",
                    ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object[] error(int aCode, String aMessage) throws JSONException {
        return new Object[] {aCode, new JSONObject().put("error", aMessage)};
    }

    private static Object[] register(Map<String, String> aForm) throws JSONException {
        String user = aForm.getOrDefault("username", "");
        String password = aForm.getOrDefault("password", "");
        if (user.isEmpty() || password.isEmpty() || !password.equals(aForm.get("password2"))
                || !aForm.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+") || !"1".equals(aForm.get("agree"))) {
            return error(400, "missing or wrong field");
        }
        if (sPasswords.containsKey(user)) {
            return error(409, "user name taken");
        }
        sPasswords.put(user, password);
        return new Object[] {200, new JSONObject().put("username", user)};
    }

    private static Object[] authenticate(Map<String, String> aForm) throws JSONException {
        String user = aForm.getOrDefault("username", "");
        if (!sPasswords.containsKey(user) || !sPasswords.get(user).equals(aForm.get("password"))) {
            return error(401, "wrong user name or password");
        }
        return new Object[] {200, new JSONObject().put("username", user).put("token", token(user))};
    }

    private static boolean authorised(Map<String, String> aForm) {
        String token = sTokens.get(aForm.getOrDefault("username", ""));
        return token != null && token.equals(aForm.get("token"));
    }

    private static Object[] get(Map<String, String> aForm) throws JSONException {
        String user = aForm.get("username");
        String scope = aForm.get("scope");
        String type = aForm.get("type");
        int limit = Integer.parseInt(aForm.getOrDefault("limit", "10"));
        int offset = Integer.parseInt(aForm.getOrDefault("offset", "0"));
        double[] near = null;
        if (aForm.containsKey("near")) {
            String[] v = aForm.get("near").split(",");
            near = new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2])};
        }
        JSONArray pois = new JSONArray();
        JSONArray tracks = new JSONArray();
        if (!"track".equals(type)) {
            select(sPois, user, scope, near, limit, offset, pois);
        }
        if (!"poi".equals(type)) {
            select(sTracks, user, scope, near, limit, offset, tracks);
        }
        return new Object[] {200, new JSONObject().put("pois", pois).put("tracks", tracks)};
    }

    private static void select(List<JSONObject> aItems, String aUser, String aScope, double[] aNear, int aLimit,
            int aOffset, JSONArray aOut) throws JSONException {
        int skipped = 0;
        for (JSONObject item : aItems) {
            boolean inScope = "own".equals(aScope) ? aUser.equals(item.getString("user_id"))
                    : !"public".equals(aScope) || "1".equals(item.getString("public"));
            if (!inScope || (aNear != null && distanceTo(item, aNear[0], aNear[1]) > aNear[2])) {
                continue;
            }
            if (skipped++ < aOffset) {
                continue;
            }
            if (aOut.length() == aLimit) {
                return;
            }
            aOut.put(item);
        }
    }

    /** Metres from the point to the POI, or to the nearest point of the track. */
    private static double distanceTo(JSONObject aItem, double aLat, double aLon) throws JSONException {
        JSONArray points = aItem.optJSONArray("coordinates");
        if (points == null) {
            return metres(aLat, aLon, aItem.getDouble("lat"), aItem.getDouble("lon"));
        }
        double best = Double.MAX_VALUE;
        for (int i = 0; i < points.length(); i++) {
            JSONObject p = points.getJSONObject(i);
            best = Math.min(best, metres(aLat, aLon, p.getDouble("lat"), p.getDouble("lon")));
        }
        return best;
    }

    private static double metres(double aLat1, double aLon1, double aLat2, double aLon2) {
        double dLat = Math.toRadians(aLat2 - aLat1);
        double dLon = Math.toRadians(aLon2 - aLon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(aLat1))
                * Math.cos(Math.toRadians(aLat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Object[] add(Map<String, String> aForm, byte[] aFile) throws Exception {
        String user = aForm.get("username");
        List<JSONObject> pois = new ArrayList<>();
        List<JSONObject> tracks = new ArrayList<>();
        if (aFile != null) {
            readKmz(aFile, "1".equals(aForm.get("public")) ? "1" : "0", pois, tracks);
        } else {
            JSONObject data = new JSONObject(aForm.get("data"));
            JSONArray p = data.getJSONArray("pois");
            for (int i = 0; i < p.length(); i++) {
                pois.add(p.getJSONObject(i));
            }
            JSONArray t = data.getJSONArray("tracks");
            for (int i = 0; i < t.length(); i++) {
                tracks.add(t.getJSONObject(i));
            }
        }
        JSONArray existingPois = new JSONArray();
        for (int i = 0; i < pois.size(); i++) {
            for (JSONObject held : pois(user)) {
                if (held.getString("name").equals(pois.get(i).optString("name"))
                        && held.getDouble("lat") == pois.get(i).getDouble("lat")
                        && held.getDouble("lon") == pois.get(i).getDouble("lon")) {
                    existingPois.put(i);
                    break;
                }
            }
        }
        JSONArray existingTracks = new JSONArray();
        for (int i = 0; i < tracks.size(); i++) {
            String hash = hash(tracks.get(i));
            for (JSONObject held : tracks(user)) {
                if (held.getString("hash").equals(hash)) {
                    existingTracks.put(i);
                    break;
                }
            }
        }
        if (existingPois.length() > 0 || existingTracks.length() > 0) {
            return new Object[] {409, new JSONObject().put("pois", existingPois).put("tracks", existingTracks)};
        }
        JSONArray poiIds = new JSONArray();
        for (JSONObject poi : pois) {
            poiIds.put(storePoi(user, poi).getString("id"));
        }
        JSONArray trackIds = new JSONArray();
        for (JSONObject track : tracks) {
            trackIds.put(storeTrack(user, track).getString("id"));
        }
        return new Object[] {200, new JSONObject().put("pois", poiIds).put("tracks", trackIds)};
    }

    /** The POIs and tracks of a KMZ: its KML's placemarks. */
    private static void readKmz(byte[] aKmz, String aPublic, List<JSONObject> aPois, List<JSONObject> aTracks)
            throws Exception {
        Document kml = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(aKmz))) {
            for (ZipEntry e = zip.getNextEntry(); e != null && kml == null; e = zip.getNextEntry()) {
                if (e.getName().endsWith(".kml")) {
                    kml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(zip.readAllBytes()));
                }
            }
        }
        if (kml == null) {
            throw new IOException("no KML in the file");
        }
        long now = System.currentTimeMillis() / 1000;
        NodeList placemarks = kml.getElementsByTagName("Placemark");
        Set<String> linePoints = new HashSet<>();
        List<Element> points = new ArrayList<>();
        for (int i = 0; i < placemarks.getLength(); i++) {
            Element placemark = (Element) placemarks.item(i);
            String name = text(placemark, "name");
            if (placemark.getElementsByTagName("LineString").getLength() > 0) {
                JSONArray coordinates = new JSONArray();
                for (String tuple : text(placemark, "coordinates").trim().split("\\s+")) {
                    String[] v = tuple.split(",");
                    linePoints.add(v[0] + "," + v[1]);
                    coordinates.put(new JSONObject().put("lat", v[1]).put("lon", v[0])
                            .put("altitude", v.length > 2 ? v[2] : "0").put("time", "" + now).put("segment", "0"));
                }
                aTracks.add(new JSONObject().put("name", name).put("public", aPublic).put("start_time", "" + now)
                        .put("coordinates", coordinates).put("segments", new JSONArray().put(new JSONObject())));
            } else if (placemark.getElementsByTagName("Point").getLength() > 0) {
                points.add(placemark);
            }
        }
        for (Element point : points) {
            String[] v = text(point, "coordinates").trim().split(",");
            if (!linePoints.contains(v[0] + "," + v[1])) {
                aPois.add(new JSONObject().put("name", text(point, "name")).put("lat", v[1]).put("lon", v[0])
                        .put("altitude", v.length > 2 ? v[2] : "0").put("description", text(point, "description"))
                        .put("public", aPublic));
            }
        }
    }

    private static String text(Element aParent, String aTag) {
        NodeList nodes = aParent.getElementsByTagName(aTag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static JSONObject storePoi(String aUser, JSONObject aPoi) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        JSONObject poi = new JSONObject();
        poi.put("id", "" + sNextId++).put("user_id", aUser).put("name", aPoi.optString("name"))
                .put("time", aPoi.optString("time", "" + now)).put("uploaded_at", "" + now).put("ip", "127.0.0.1")
                .put("public", "1".equals(aPoi.optString("public")) ? "1" : "0")
                .put("description", aPoi.optString("description")).put("lat", aPoi.getString("lat"))
                .put("lon", aPoi.getString("lon")).put("altitude", aPoi.optString("altitude", "0"));
        sPois.add(poi);
        return poi;
    }

    /** The track with its server fields and the figures worked out from its points. */
    private static JSONObject storeTrack(String aUser, JSONObject aTrack) throws JSONException {
        String id = "" + sNextId++;
        JSONArray in = aTrack.getJSONArray("coordinates");
        JSONArray coordinates = new JSONArray();
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180, length = 0;
        double minSpeed = Double.MAX_VALUE, maxSpeed = 0, speedSum = 0;
        double minAlt = Double.MAX_VALUE, maxAlt = -Double.MAX_VALUE, ascent = 0, descent = 0;
        long start = Long.parseLong(aTrack.optString("start_time", "" + System.currentTimeMillis() / 1000));
        long end = start;
        JSONObject last = null;
        for (int i = 0; i < in.length(); i++) {
            JSONObject p = in.getJSONObject(i);
            double lat = p.getDouble("lat");
            double lon = p.getDouble("lon");
            double alt = p.optDouble("altitude", 0);
            double speed = p.optDouble("speed", 0);
            JSONObject c = new JSONObject().put("id", id + "." + i).put("track_id", id).put("lat", p.getString("lat"))
                    .put("lon", p.getString("lon")).put("altitude", "" + alt).put("speed", "" + speed)
                    .put("acceleration", p.optString("acceleration", "0")).put("heading", p.optString("heading", "0"))
                    .put("time", p.optString("time", "" + start)).put("segment", p.getString("segment"));
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
            minLon = Math.min(minLon, lon);
            maxLon = Math.max(maxLon, lon);
            minSpeed = Math.min(minSpeed, speed);
            maxSpeed = Math.max(maxSpeed, speed);
            speedSum += speed;
            minAlt = Math.min(minAlt, alt);
            maxAlt = Math.max(maxAlt, alt);
            end = Math.max(end, c.getLong("time"));
            if (last != null && last.getString("segment").equals(c.getString("segment"))) {
                length += metres(last.getDouble("lat"), last.getDouble("lon"), lat, lon);
                double climb = alt - last.getDouble("altitude");
                ascent += Math.max(climb, 0);
                descent += Math.max(-climb, 0);
            }
            coordinates.put(c);
            last = c;
        }
        int n = Math.max(in.length(), 1);
        JSONArray segments = new JSONArray();
        JSONArray inSegments = aTrack.getJSONArray("segments");
        for (int i = 0; i < inSegments.length(); i++) {
            segments.put(new JSONObject().put("id", id + "-" + i).put("track_id", id));
        }
        JSONObject first = in.length() > 0 ? in.getJSONObject(0) : new JSONObject().put("lat", "0").put("lon", "0");
        JSONObject track = new JSONObject().put("id", id).put("user_id", aUser).put("name", aTrack.optString("name"))
                .put("start_time", "" + start).put("end_time", "" + end)
                .put("uploaded_at", "" + System.currentTimeMillis() / 1000).put("ip", "127.0.0.1")
                .put("public", "1".equals(aTrack.optString("public")) ? "1" : "0").put("duration", "" + (end - start))
                .put("bound_lat1", "" + minLat).put("bound_lon1", "" + minLon).put("bound_lat2", "" + maxLat)
                .put("bound_lon2", "" + maxLon).put("lat", first.getString("lat")).put("lon", first.getString("lon"))
                .put("length", "" + length).put("min_speed", "" + (in.length() > 0 ? minSpeed : 0))
                .put("max_speed", "" + maxSpeed).put("min_altitude", "" + (in.length() > 0 ? minAlt : 0))
                .put("max_altitude", "" + (in.length() > 0 ? maxAlt : 0)).put("avg_speed", "" + speedSum / n)
                .put("total_descent", "" + descent).put("total_ascent", "" + ascent).put("type", "track")
                .put("activity", "").put("description", aTrack.optString("description")).put("calories", "0")
                .put("cph", "0").put("hash", hash(aTrack)).put("coordinates", coordinates).put("segments", segments);
        sTracks.add(track);
        return track;
    }

    /** A track's identity: its name and its points. */
    private static String hash(JSONObject aTrack) throws JSONException {
        StringBuilder sb = new StringBuilder(aTrack.optString("name"));
        JSONArray points = aTrack.getJSONArray("coordinates");
        for (int i = 0; i < points.length(); i++) {
            sb.append('|').append(points.getJSONObject(i).getDouble("lat")).append(',')
                    .append(points.getJSONObject(i).getDouble("lon"));
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
