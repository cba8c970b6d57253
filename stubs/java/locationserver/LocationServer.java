/*
 * Runs two servers bound to localhost: an Apache XML-RPC WebServer on port 18080 that maps
 * "ypservice" to YellowPages and "ddservice" to Directions, and a JDK HttpServer on port 18081
 * whose /map context decodes the request query, places it through Directory, and answers 200 with
 * a drawn PNG, or 404 when the place is unknown. The image is 160 by 120 pixels unless W and H are
 * given. Both servers live in static fields that start sets and stop reads, so start must come
 * first.
 */
package locationserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the location server, on localhost only: XML-RPC "ypservice" and "ddservice" (the
 * JAD's oracle-j2me-server-url, port 18080) and a map image for a location (the JAD's
 * oracle-j2me-map-url, port 18081). No map renderer: the map is a plain field with a marker and
 * the place's address.
 */
public final class LocationServer {
    public static final int XMLRPC_PORT = 18080;
    public static final int MAP_PORT = 18081;

    private static WebServer xmlrpc;
    private static HttpServer maps;

    private LocationServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Location server stand-in: XML-RPC on http://localhost:" + XMLRPC_PORT
                + "/RPC2, maps on http://localhost:" + MAP_PORT + "/map");
    }

    public static synchronized void start() throws Exception {
        InetAddress localhost = InetAddress.getByName("localhost");
        xmlrpc = new WebServer(XMLRPC_PORT, localhost);
        PropertyHandlerMapping handlers = new PropertyHandlerMapping();
        handlers.addHandler("ypservice", YellowPages.class);
        handlers.addHandler("ddservice", Directions.class);
        xmlrpc.getXmlRpcServer().setHandlerMapping(handlers);
        xmlrpc.start();

        maps = HttpServer.create(new InetSocketAddress(localhost, MAP_PORT), 0);
        maps.createContext("/map", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] png = map(query(exchange.getRequestURI().getRawQuery()));
                exchange.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
                if (png != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(png);
                    out.close();
                }
                exchange.close();
            }
        });
        maps.start();
    }

    public static synchronized void stop() {
        xmlrpc.shutdown();
        maps.stop(0);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String field(Map<String, String> fields, String key) {
        String value = fields.get(key);
        return value == null ? "" : value.trim();
    }

    /**
     * The PNG map of the location in FL, SL, CI, ST, PC, CO, W by H pixels (160 by 120 when not
     * given), or null if it can't be placed.
     */
    static byte[] map(Map<String, String> fields) throws IOException {
        Directory.Place place = Directory.locate(field(fields, "CI"), field(fields, "ST"), field(fields, "PC"));
        if (place == null) {
            return null;
        }
        int w = field(fields, "W").isEmpty() ? 160 : Integer.parseInt(field(fields, "W"));
        int h = field(fields, "H").isEmpty() ? 120 : Integer.parseInt(field(fields, "H"));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEE, 0xEB, 0xE0));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(5));
        g.drawLine(0, h / 2, w, h / 2);
        g.drawLine(w / 2, 0, w / 2, h);
        g.setColor(Color.RED);
        g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
        g.setColor(Color.BLACK);
        g.drawString(field(fields, "FL"), 4, 14);
        g.drawString(place.city + ", " + place.state, 4, h - 6);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
