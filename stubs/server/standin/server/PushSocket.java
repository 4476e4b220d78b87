// Stands in for the app's server's WebSocket (ServerConfig.websocketUrl?language=..&token=..): it takes
// the app's messages (5 register, 2 bind request, 10 fence page re-register) and pushes the types
// WebSocketManager handles, each {"messageType":N,"content":...}.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class PushSocket extends WebSocketServer {

    private final StandInServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    PushSocket(StandInServer server, InetSocketAddress address) {
        super(address);
        this.server = server;
        setReuseAddr(true);
        setDaemon(true);
    }

    void begin() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failure != null)
            throw new IllegalStateException("WebSocket did not start on " + getAddress(), failure);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String query = handshake.getResourceDescriptor();
        int at = query.indexOf("token=");
        if (at >= 0) {
            String token = query.substring(at + 6).split("&")[0];
            register(conn, URLDecoder.decode(token, StandardCharsets.UTF_8));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject o;
        try {
            o = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String token = o.has("token") ? o.get("token").getAsString() : null;
        int type = o.has("messageType") ? o.get("messageType").getAsInt() : -1;
        if (type == 5 || type == 10 || type == 2) register(conn, token);
        if (type == 2 && o.has("watchImei")) server.api.bindRequest(token, o.get("watchImei").getAsString());
    }

    /** Ties the connection to the token's member, in place of the member's older one (one live connection a member,
     *  the newest, as the app never closes the older); a token replaced by a login elsewhere gets 17. */
    private void register(WebSocket conn, String token) {
        if (token == null || token.isEmpty()) return;
        synchronized (server.store) {
            Store.Member m = server.store.memberByToken(token);
            if (m != null) for (WebSocket c : getConnections())
                if (c.getAttachment() != null && ((String[]) c.getAttachment())[0].equals(m.id)) c.setAttachment(null);
            if (m != null) conn.setAttachment(new String[]{m.id, token});
            else if (server.store.oldTokens.containsKey(token)) send(conn, 17, "logged in elsewhere");
        }
    }

    /** Sends messageType to the member's live connection. */
    void push(String memberId, int type, String content) {
        for (WebSocket c : getConnections()) {
            String[] a = c.getAttachment();
            if (a != null && a[0].equals(memberId)) send(c, type, content);
        }
    }

    /** Tells the connections still holding a replaced token that the account logged in elsewhere (17). */
    void loggedInElsewhere(String oldToken) {
        for (WebSocket c : getConnections()) {
            String[] a = c.getAttachment();
            if (a != null && a[1].equals(oldToken)) {
                send(c, 17, "logged in elsewhere");
                c.setAttachment(null);
            }
        }
    }

    private static void send(WebSocket c, int type, String content) {
        if (!c.isOpen()) return;
        JsonObject o = new JsonObject();
        o.addProperty("messageType", type);
        o.addProperty("content", content);
        c.send(o.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
