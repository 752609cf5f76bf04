/*
 * Stand-in for the map tile servers that assets/maps.xml names and for the map-thumbnail host
 * (www.maptiles-vendor.example). Tiles are a renderer's output, so this is a plain stand-in:
 * - any tile host (those of maps.xml, and mt0..3.google.com of the traffic, weather and cloud
 *   layers): the tile's z/x/y come from x=, y=, z= (or zoom=) in the request or else from the
 *   last three numbers of the path (/.../[z]/[x]/[y].png); the answer is a 256 px PNG
 *   showing "z/x/y" in block digits on a ground whose colour follows z/x/y, so tiles differ;
 * - the thumbnail host: /androidtest/mapthumb140/<id>.png (140 px) and .../mapthumb94/<id>.png
 *   (94 px), a plain square whose colour follows the id. Ids named in the system property
 *   stubs.mapthumb.missing (comma-separated, default none) answer 404, as a thumbnail the
 *   vendor lacks.
 * Every answered path is recorded (requests()). A test may hold tile answers: holdFrom(z)
 * keeps each tile request at zoom z or above waiting until release(), holdThumbs() each
 * thumbnail request (10 s at most); fail(true) answers every tile request with 503 until
 * fail(false).
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

public final class TileServer {
    /** The tile hosts of assets/maps.xml. */
    public static final String[] TILE_HOSTS = {
        "a.tile.openstreetmap.example", "b.tile.openstreetmap.example", "c.tile.openstreetmap.example",
        "otile1.mapquest.example", "otile2.mapquest.example", "otile3.mapquest.example", "otile4.mapquest.example",
        "mt0.google.example", "mt1.google.example", "mt2.google.example", "mt3.google.example",
        // the traffic, weather and cloud layers that GTMapTileSourceFactory names
        "mt0.google.com", "mt1.google.com", "mt2.google.com", "mt3.google.com",
    };
    public static final String THUMB_HOST = "www.maptiles-vendor.example";

    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final Pattern THUMB = Pattern.compile("/androidtest/mapthumb(94|140)/([^/]+)\\.png");
    private static final Pattern PATH_ZXY = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)(\\.\\w+)?$");
    private static final Pattern PARAM = Pattern.compile("(?:^|[?&/])(x|y|z|zoom)=(\\d+)");

    private static volatile int sHoldFrom = Integer.MAX_VALUE;
    private static volatile CountDownLatch sHeld = new CountDownLatch(0);
    private static volatile boolean sFailing;
    private static volatile boolean sHoldThumbs;

    private TileServer() { }

    /** Tile requests at zoom aZoom or above wait (recorded) until release(). */
    public static void holdFrom(int aZoom) {
        sHeld = new CountDownLatch(1);
        sHoldFrom = aZoom;
    }

    /** Thumbnail requests wait (recorded) until release(), or 10 s at most. */
    public static void holdThumbs() {
        sHeld = new CountDownLatch(1);
        sHoldThumbs = true;
    }

    /** While on, every tile request is answered 503 (server unavailable). */
    public static void fail(boolean aFailing) {
        sFailing = aFailing;
    }

    /** Answers the waiting tile requests, and every later one at once. */
    public static void release() {
        sHoldFrom = Integer.MAX_VALUE;
        sHoldThumbs = false;
        sHeld.countDown();
    }

    public static void start() {
        StubHttpServer.register(TileServer::tile, TILE_HOSTS);
        StubHttpServer.register(TileServer::thumb, THUMB_HOST);
    }

    /** Host and path (with query) of every request answered so far. */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static void tile(HttpExchange exchange) throws IOException {
        REQUESTS.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        CountDownLatch held = sHeld;
        int[] zxy = zxy(exchange.getRequestURI().toString());
        if (zxy != null && zxy[0] >= sHoldFrom) {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (sFailing) {
            StubHttpServer.respondText(exchange, 503, "tile server unavailable");
            return;
        }
        if (zxy == null) {
            StubHttpServer.respondText(exchange, 404, "no z/x/y in the request");
            return;
        }
        StubHttpServer.respond(exchange, 200, "image/png", png(tileImage(zxy[0], zxy[1], zxy[2])));
    }

    private static void thumb(HttpExchange exchange) throws IOException {
        REQUESTS.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        if (sHoldThumbs) {
            try {
                sHeld.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Matcher m = THUMB.matcher(exchange.getRequestURI().getPath());
        List<String> missing = Arrays.asList(System.getProperty("stubs.mapthumb.missing", "").split(","));
        if (!m.matches() || missing.contains(m.group(2))) {
            StubHttpServer.respondText(exchange, 404, "no thumbnail");
            return;
        }
        int size = Integer.parseInt(m.group(1));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF000000 | (m.group(2).hashCode() & 0xFFFFFF), true));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, size - 1, size - 1);
        g.dispose();
        StubHttpServer.respond(exchange, 200, "image/png", png(image));
    }

    /** z, x, y from x=, y=, z= (or zoom=) anywhere in the request, or else the path's last three numbers. */
    static int[] zxy(String aUri) {
        Map<String, String> q = new HashMap<>();
        Matcher p = PARAM.matcher(aUri);
        while (p.find()) {
            q.put(p.group(1), p.group(2));
        }
        String z = q.containsKey("z") ? q.get("z") : q.get("zoom");
        if (z != null && q.containsKey("x") && q.containsKey("y")) {
            return new int[] {Integer.parseInt(z), Integer.parseInt(q.get("x")), Integer.parseInt(q.get("y"))};
        }
        Matcher m = PATH_ZXY.matcher(aUri);
        if (m.matches()) {
            return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
        }
        return null;
    }

    /** A plain tile: ground colour from z/x/y, a dark frame and "z/x/y" in block digits. */
    static BufferedImage tileImage(int z, int x, int y) {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(120 + (z * 37) % 120, 120 + (x * 53) % 120, 120 + (y * 71) % 120));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 255, 255);
        g.setColor(Color.BLACK);
        drawText(g, z + "/" + x + "/" + y, 8, 110, 6);
        g.dispose();
        return image;
    }

    /** 3x5 block glyphs for the digits and '/', one string per row. */
    private static final String[] GLYPHS = {
        "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111",
    };
    private static final String SLASH = "001001010100100";

    private static void drawText(Graphics2D g, String text, int left, int top, int cell) {
        int scale = Math.max(1, Math.min(cell, 240 / (text.length() * 4)));
        int x = left;
        for (char c : text.toCharArray()) {
            String glyph = c == '/' ? SLASH : GLYPHS[c - '0'];
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) == '1') {
                    g.fillRect(x + (i % 3) * scale, top + (i / 3) * scale, scale, scale);
                }
            }
            x += 4 * scale;
        }
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
