// Stands in for Google's reverse geocoder that MyRouteActivity asks for a route's place names
// (http://maps.google.cn/maps/api/geocode/json?latlng=LAT,LNG&sensor=false&language=..). A plain stand-in
// written for this project: it answers in the Geocoding JSON shape the app reads (results[0].formatted_address)
// with an address made from the asked point, and with an empty result list for a point it cannot parse. It
// listens on a loopback address, port 80, and points maps.google.cn at it in the hosts file (jdk.net.hosts.file),
// as the sign-in stand-in does for its names; the app's URL stays as written.
package standin.geocoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.signin.SignInStandIn;

public final class GeocoderStandIn {

    public static final String HOST = "maps.google.cn";
    private static final Pattern LATLNG = Pattern.compile("(?:^|&)latlng=([^,&]*),([^&]*)");
    private static HttpServer shared;

    /**
     * The one instance of this JVM, on port 80 (-Dgeocoder.port) of -Dgeocoder.address or else a loopback address
     * of its own (so parallel test JVMs do not collide); maps.google.cn is pointed at it before it returns.
     */
    public static synchronized InetSocketAddress shared() throws IOException {
        for (int attempt = 0; shared == null; attempt++) {
            SecureRandom r = new SecureRandom();
            String ip = System.getProperty("geocoder.address", "127." + (1 + r.nextInt(250)) + "." + r.nextInt(250) + ".3");
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(ip, Integer.getInteger("geocoder.port", 80)), 0);
                s.createContext("/maps/api/geocode/json", GeocoderStandIn::answer);
                s.start();
                SignInStandIn.pointHosts(s.getAddress().getAddress(), HOST);
                shared = s;
            } catch (BindException e) {
                if (attempt == 4 || System.getProperty("geocoder.address") != null) throw e;
            }
        }
        return shared.getAddress();
    }

    /** The address it gives for a point: the point's coordinates. */
    public static String address(double lat, double lng) {
        // Gives the point itself to six decimals, so (1.5, 2) gives "1.500000, 2.000000", where
        // Google's geocoder gives a street address.
        return String.format(Locale.ROOT, "%.6f, %.6f", lat, lng);
    }

    private static void answer(HttpExchange x) throws IOException {
        String address = null;
        // Only latlng is read here and language is ignored, where Google's geocoder names the
        // place in the language asked for.
        Matcher m = LATLNG.matcher(String.valueOf(x.getRequestURI().getQuery()));
        if (m.find()) try {
            double lat = Double.parseDouble(m.group(1)), lng = Double.parseDouble(m.group(2));
            if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) address = address(lat, lng);
        } catch (NumberFormatException e) {
            // not a point: no results
        }
        byte[] body = (address == null ? "{\"results\":[],\"status\":\"INVALID_REQUEST\"}"
                : "{\"results\":[{\"formatted_address\":\"" + address + "\"}],\"status\":\"OK\"}").getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
