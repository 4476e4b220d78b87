// Stands in for the app's own server on this machine: its HTTP API under /api/, the uploaded images
// under /images/, its WebSocket pushes and its mails; it also hosts the watch stand-in (StandInWatch),
// which a run plays through the Java API or the HTTP paths under /watch/.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** The app turns the server's times from GMT+8 to local time (DateUtils.toLocalTime). */
    static final ZoneId SERVER_ZONE = ZoneId.of("GMT+8");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(SERVER_ZONE);

    final Store store = new Store();
    final Api api = new Api(this);
    private int httpPort, wsPort;
    private final Path mailDir;
    private HttpServer http;
    PushSocket socket;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, daemon("stand-in http"));
    private final ExecutorService watchThread = Executors.newSingleThreadExecutor(daemon("stand-in watch"));
    private final Map<String, List<String>> mails = new LinkedHashMap<>();
    private final Map<String, List<String>> pushes = new LinkedHashMap<>();
    private volatile BiConsumer<String, String> pushListener;

    private StandInServer(int httpPort, int wsPort, Path mailDir) {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        this.mailDir = mailDir;
    }

    /** Starts on 127.0.0.1 with the ports of truewear.server.port (8090) and truewear.ws.port (8091). */
    public static StandInServer start() throws IOException, InterruptedException {
        return start(Integer.getInteger("truewear.server.port", 8090), Integer.getInteger("truewear.ws.port", 8091));
    }

    /** Port 0 takes a free port; apiUrl(), imageUrl() and websocketUrl() give the ones bound. */
    public static StandInServer start(int httpPort, int wsPort) throws IOException, InterruptedException {
        StandInServer s = new StandInServer(httpPort, wsPort,
                Paths.get(System.getProperty("truewear.server.mail", "target/server-mail")));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.socket = new PushSocket(s, new InetSocketAddress("127.0.0.1", wsPort));
        s.socket.begin();
        s.httpPort = s.http.getAddress().getPort(); // the ports bound, where 0 asked for any free one
        s.wsPort = s.socket.getPort();
        return s;
    }

    public void stop() {
        http.stop(0);
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
        watchThread.shutdownNow();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + httpPort + "/api/";
    }

    public String imageUrl() {
        return "http://127.0.0.1:" + httpPort + "/images/";
    }

    public String websocketUrl() {
        return "ws://127.0.0.1:" + wsPort + "/ws";
    }

    /** The watch with this IMEI, made known to the server (as a device that has reported once). */
    public StandInWatch watch(String imei) {
        synchronized (store) {
            return store.watches.computeIfAbsent(imei, i -> new StandInWatch(this, i));
        }
    }

    /** The id of the member with this email, or null. */
    public String memberId(String email) {
        synchronized (store) {
            Store.Member m = store.memberByEmail(email);
            return m == null ? null : m.id;
        }
    }

    /** The radius choices fence/fenceRadius offers, metres comma-separated (default "100,200,500,1000,2000"). */
    public void radiusOptions(String csv) {
        synchronized (store) {
            store.radiusOptions = csv;
        }
    }

    /** How far tourpal/filtertourpal looks, in km (default 10). */
    public void tourpalRange(double km) {
        synchronized (store) {
            store.tourpalKm = km;
        }
    }

    /** The mails sent to this address, oldest first (each also appended to target/server-mail/ADDRESS.txt). */
    public List<String> mails(String email) {
        synchronized (mails) {
            return new ArrayList<>(mails.getOrDefault(email.toLowerCase(), List.of()));
        }
    }

    /** The code in the newest mail to this address, or null. */
    public String lastCode(String email) {
        List<String> m = mails(email);
        if (m.isEmpty()) return null;
        Matcher c = Pattern.compile("Code: (\\S+)").matcher(m.get(m.size() - 1));
        return c.find() ? c.group(1) : null;
    }

    /** The push notifications (Message JSON, as the push service's "default" extra) sent to a member. */
    public List<String> pushes(String memberId) {
        synchronized (pushes) {
            return new ArrayList<>(pushes.getOrDefault(memberId, List.of()));
        }
    }

    /** Called with (member id, Message JSON) for each push notification, e.g. to hand it to a push stand-in. */
    public void onPush(BiConsumer<String, String> listener) {
        pushListener = listener;
    }

    /**
     * Unlike the real server, which delivers the mail, this only keeps the text in memory under
     * the lower-cased address and appends it to a file named after that address; a failed file
     * write is only printed, and the in-memory copy still counts for mails() and lastCode().
     */
    void mail(String to, String subject, String code) {
        String text = "To: " + to + "\nSubject: " + subject + "\nCode: " + code + "\n";
        synchronized (mails) {
            mails.computeIfAbsent(to.toLowerCase(), k -> new ArrayList<>()).add(text);
        }
        try {
            Files.createDirectories(mailDir);
            Files.write(mailDir.resolve(to.toLowerCase().replaceAll("[^a-z0-9@._-]", "_") + ".txt"),
                    (text + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the real server, which hands the notification to a push service, this only records it
     * for pushes() and passes it to the listener set by onPush; with no listener set, nothing
     * beyond the record happens.
     */
    void push(String memberId, String messageJson) {
        synchronized (pushes) {
            pushes.computeIfAbsent(memberId, k -> new ArrayList<>()).add(messageJson);
        }
        BiConsumer<String, String> l = pushListener;
        if (l != null) l.accept(memberId, messageJson);
    }

    /** Runs a watch's own answer after the current request, as a device would answer a little later. */
    void later(Runnable r) {
        watchThread.execute(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    static String now() {
        return STAMP.format(Instant.now());
    }

    static String stamp(long ms) {
        return STAMP.format(Instant.ofEpochMilli(ms));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/images/")) {
                byte[] img;
                synchronized (store) {
                    img = store.images.get(path.substring("/images/".length()));
                }
                String type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                send(ex, img == null ? 404 : 200, img == null ? new byte[0] : img, type);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), params, files);
            } else if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject().entrySet()) {
                    if (!e.getValue().isJsonNull())
                        params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            JsonObject reply;
            if (path.startsWith("/api/")) {
                reply = api.handle(path.substring("/api/".length()), params, files, ex.getRequestHeaders().getFirst("authorization"));
            } else if (path.startsWith("/watch/")) {
                reply = api.watchPath(path.substring("/watch/".length()), params);
            } else if (path.equals("/mail")) {
                String code = lastCode(String.valueOf(params.get("email")));
                reply = code == null ? Api.err(1005, "no mail") : Api.ok(new com.google.gson.JsonPrimitive(code));
            } else {
                reply = null;
            }
            int code = reply == null ? 404 : reply.get("status").getAsInt() == 401 ? 401 : 200;
            if (reply == null) reply = Api.err(404, "no such path: " + path);
            send(ex, code, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Api.err(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params; file parts go to files under their file name. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) files.put(file.isEmpty() ? String.valueOf(name) : file, data);
            else if (name != null) params.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?<![a-zA-Z])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** Starts the stand-in and keeps it running; ports by -Dtruewear.server.port and -Dtruewear.ws.port. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        for (String imei : System.getProperty("truewear.server.watches", "").split(",")) {
            if (!imei.trim().isEmpty()) s.watch(imei.trim()).online();
        }
        System.out.println("Stand-in server: api " + s.apiUrl() + ", images " + s.imageUrl() + ", websocket "
                + s.websocketUrl() + ", watch paths http://127.0.0.1:" + s.httpPort + "/watch/IMEI/ACTION");
        Thread.currentThread().join();
    }
}
