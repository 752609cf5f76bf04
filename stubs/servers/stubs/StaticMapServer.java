/*
 * Stand-in for Google's static map images (http://maps.google.com/maps/api/staticmap, which
 * map.SGTGoogleStaticMap asks for the e-mail pictures of POIs and tracks). A renderer, so a plain
 * stand-in: it answers a plain PNG of the size that size=WxH asks (a light green ground in a dark
 * frame), and records every request (requests()) so tests can tell which maps were asked for.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

public final class StaticMapServer {
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final Pattern SIZE = Pattern.compile("(?:^|&)size=(\\d+)x(\\d+)");

    private StaticMapServer() { }

    public static void start() {
        REQUESTS.clear();
        StubHttpServer.register(StaticMapServer::map, "maps.google.com");
    }

    /** Path and query of every request answered since start(), oldest first. */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static void map(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher m = SIZE.matcher(query == null ? "" : query);
        if (!exchange.getRequestURI().getPath().equals("/maps/api/staticmap") || !m.find()) {
            StubHttpServer.respondText(exchange, 400, "size=WxH missing");
            return;
        }
        REQUESTS.add(exchange.getRequestURI().toString());
        int w = Integer.parseInt(m.group(1));
        int h = Integer.parseInt(m.group(2));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xC8E6C9));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        StubHttpServer.respond(exchange, 200, "image/png", out.toByteArray());
    }
}
