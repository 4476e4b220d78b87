/*
 * Keeps one StandInServer per JVM and gives tests the calls they share: signing a member in the
 * way the app does, form posts to the API, binding a watch over the WebSocket, taps, and waits
 * driven by the main looper. server() starts the server on first use and points ServerConfig's
 * static URLs at it, so every helper that posts or connects calls it first, directly or through
 * signIn. waitFor is the loop the rest build on: it runs the main looper between polls so work
 * posted from network threads gets done.
 */
package com.zalderen.truewear;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.os.Looper;

import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.UserInfoSaver;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.geocoder.GeocoderStandIn;
import standin.server.StandInServer;

/** Test helper: the app's server stand-in, started once per test JVM on free ports that ServerConfig is pointed at (with the
 *  geocoder stand-in the route list asks), and members signed in through it. */
public final class StandIns {
    /**
     * Shared by every test in the JVM; only set inside the synchronized server().
     */
    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick free ports.
            server = StandInServer.start(0, 0);
            // Only reads of ServerConfig made after this point go to the new server.
            ServerConfig.apiUrl = server.apiUrl();
            ServerConfig.imageUrl = server.imageUrl();
            ServerConfig.websocketUrl = server.websocketUrl();
            GeocoderStandIn.shared();
        }
        return server;
    }

    /** Signs in as LoginActivity does (login/truelogin), saves the reply as the app does, and binds the watch when imei is given. */
    public static JSONObject signIn(Context context, String trueid, String imei) throws Exception {
        server();
        JSONObject reply = post("login/truelogin", null, "trueid", trueid, "email", trueid + "@mail.test", "nickName", trueid);
        // Each call overwrites the app's saved user, so the member signed in last is the one the
        // app uses.
        UserInfoSaver.saveUserInfo(context, reply, true);
        if (imei != null) {
            server.watch(imei).online();
            bind(reply.getJSONObject("data").getString("token"), imei);
            PreferenceUtils.putPreference(context, "ISBINDWATCH", true);
        }
        return reply;
    }

    /** Form POST to the stand-in's API path; pairs are field, value, ... */
    public static JSONObject post(String path, String token, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // Names and values alternate, so an odd count throws ArrayIndexOutOfBoundsException;
        // values are URL-encoded and names are not, so field a with value x y becomes a=x+y.
        for (int i = 0; i < pairs.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        // The path is appended to apiUrl as it is, with no separator added.
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.apiUrl + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The token goes into the header as it is, with no scheme before it.
        if (token != null) c.setRequestProperty("authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Error bodies are read too, so an error reply is still returned as JSON; a body that is
        // not JSON throws JSONException.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Binds the watch as IsBindWatchActivity does: WebSocket message 2, answered by push 1 once the watch accepts. */
    private static void bind(String token, String imei) throws Exception {
        CountDownLatch bound = new CountDownLatch(1);
        // The token is sent in the socket URL's query as well as in the bind message.
        WebSocketClient ws = new WebSocketClient(new URI(ServerConfig.websocketUrl + "?token=" + token)) {
            @Override public void onOpen(ServerHandshake h) {
                send("{\"messageType\":2,\"token\":\"" + token + "\",\"watchImei\":\"" + imei + "\"}");
            }
            @Override public void onMessage(String m) {
                // Requiring a comma or closing brace after the 1 keeps messageType 10 or 12 from
                // counting as the bind answer.
                if (m.contains("\"messageType\":1,") || m.contains("\"messageType\":1}")) bound.countDown();
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        // The connect result is not checked; a connection that fails shows up as the 10 second
        // wait below running out.
        ws.connectBlocking(5, TimeUnit.SECONDS);
        try {
            if (!bound.await(10, TimeUnit.SECONDS)) throw new AssertionError("watch " + imei + " not bound");
        } finally {
            // Closed whether binding succeeded or timed out.
            ws.close();
        }
    }

    /** Taps a view, then lets the main looper run (ButterKnife's click debouncing re-arms there). */
    public static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last started activity of this class, passing over others started meanwhile (a push may start MainActivity too). */
    public static Intent started(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        // Drains every queued started activity on each poll and keeps the last one of the class
        // asked for; the others are discarded.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        }, 10);
        return found[0];
    }

    /** Runs the main looper until the condition holds (replies arrive on worker threads), or fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The condition is tested before any idling, so one that already holds returns at once;
        // otherwise it is polled every 20 ms plus the time idle takes.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
