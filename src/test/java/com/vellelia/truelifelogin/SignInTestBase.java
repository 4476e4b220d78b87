/*
 * Gives each test a fresh client activity and LoginService, all talking to one SignInStandIn
 * shared by every test. await and idleFor pump the main looper, where the SDK's background work
 * delivers its results; awaitCall and arg read what ClientActivity recorded. http, form and submit
 * act as a browser on the server's pages. webSignIn chains signUp, the SDK's login,
 * answerWebDialog and a wait for onLoginSuccess, and most tests start from it.
 */
package com.vellelia.truelifelogin;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.vellelia.truelifelogin.authentication.LoginService;
import com.vellelia.truelifelogin.authentication.TrueIDSDK;
import com.vellelia.truelifelogin.constants.SDKEnvironment;
import com.vellelia.truelifelogin.dialogs.DialogVerification;
import com.vellelia.truelifelogin.utils.AAAFirebaseConfigs;
import com.vellelia.truelifelogin.utils.PreferencesTrueID;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.signin.SignInStandIn;

/**
 * The SDK as an app runs it: a client activity creates LoginService under Robolectric, and the
 * sign-in stand-in (stubs/signin) answers in-process at the hosts the SDK names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignInTestBase {
    /**
     * Client id used for sign-up and the password grant; the SDK's tokens are expected to carry it
     * as aud.
     */
    static final String CLIENT = "truewear-android";
    static final String PASSWORD = "s3cret-pass";
    /**
     * Static, so it keeps counting across test instances and every test gets a different user on
     * the shared server.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    protected SignInStandIn server;
    protected ClientActivity activity;
    protected LoginService service;
    protected PreferencesTrueID pf;
    protected String email;
    protected String mobile;

    @Before
    public void startClient() throws Exception {
        server = SignInStandIn.shared();
        // The server object is reused between tests, and a test may change these values, so each
        // test starts with a 3600 s lifetime and no clock offset.
        server.accessTokenSeconds = 3600;
        server.clockOffsetMillis = 0;
        TrueIDSDK.INSTANCE.onApplicationCreate();
        int n = SEQ.incrementAndGet();
        email = "user" + n + "-" + System.nanoTime() % 100000 + "@mail.test";
        // Ten digits: "08", then n modulo 10,000 and the microsecond clock modulo 10,000, each
        // padded to four digits; n = 3 and 512 give 0800030512.
        mobile = String.format("08%04d%04d", n % 10_000, (System.nanoTime() / 1000) % 10_000);
        activity = Robolectric.buildActivity(ClientActivity.class).setup().get();
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        service = new LoginService(activity, Arrays.asList("public_profile", "email", "mobile"), "https://app.example/callback",
                SDKEnvironment.PRODUCTION);
        pf = new PreferencesTrueID(activity);
        await("configs loaded", () -> AAAFirebaseConfigs.isConfigLoading(activity));
        idleFor(200);
    }

    /** Runs the main looper until the condition holds; background tasks post their results to it. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because the background threads run in real time.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            // Runs everything queued on the main looper before each check, so results posted since
            // the last pass are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets background tasks started now finish and delivers their results. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void awaitCall(String callback) {
        // The message is built once, so it lists the calls recorded when waiting began. contains
        // also passes at once for a callback recorded earlier.
        await(callback + " (calls so far: " + activity.calls + ")", () -> activity.calls.contains(callback));
    }

    protected Object arg(String callback, int i) {
        // Returns the latest arguments of that callback and throws NullPointerException if it was
        // never recorded.
        return activity.last.get(callback)[i];
    }

    // ------------------------------------------------------------ a browser on the stand-in's pages

    static HttpURLConnection http(String url, String form, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        if (form != null) {
            // Asking for output turns the request into a POST, even for an empty form; without a
            // form the request is a GET, sent when the response is first read.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    static String body(HttpURLConnection c) throws Exception {
        // Statuses from 400 up are read from the error stream, which may be null; in that case the
        // body is an empty string.
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static String form(Map<String, String> fields) {
        StringBuilder b = new StringBuilder();
        // Pairs are joined with & in insertion order, both sides URL-encoded: fields("a", "1",
        // "b", "x y") gives a=1&b=x+y.
        for (Map.Entry<String, String> e : fields.entrySet())
            b.append(b.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        return b.toString();
    }

    public static Map<String, String> fields(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        // Takes alternating keys and values. A repeated key keeps its first position but its last
        // value, and an odd count throws.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Opens a page, fills its form and submits it: the trueid:// redirect, or the page shown again. */
    public static String submit(String pageUrl, Map<String, String> fill) throws Exception {
        String page = body(http(pageUrl, null, null));
        Map<String, String> f = new LinkedHashMap<>();
        // Hidden inputs are picked up only when written in exactly this attribute order and
        // quoting.
        Matcher m = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
        while (m.find()) f.put(unescape(m.group(1)), unescape(m.group(2)));
        // The given fields go in after the hidden ones, so they override a hidden field of the
        // same name.
        f.putAll(fill);
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        assertTrue("page has a form: " + page, action.find());
        URL u = new URL(pageUrl);
        // The action path is appended to the page's scheme and authority, so it must start with /.
        HttpURLConnection c = http(u.getProtocol() + "://" + u.getAuthority() + action.group(1), form(f), null);
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : body(c);
    }

    private static String unescape(String s) {
        // &amp; is replaced last so each value is decoded only once: &amp;quot; becomes &quot;,
        // not a quote mark.
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** Signs a new user up at the stand-in's sign-up page, as a person would in a browser. */
    protected void signUp() throws Exception {
        String r = submit(server.base + "/signup?client_id=" + CLIENT + "&scope=public_profile",
                fields("first_name", "Anong", "last_name", "Srisuk", "email", email, "mobile", mobile, "password", PASSWORD));
        assertTrue(r, r.startsWith("trueid://register_success"));
    }

    /** The web dialog the SDK shows, answered as its WebView would: the page loads, the form is sent, the redirect is offered to its WebViewClient. */
    public static void answerWebDialog(Map<String, String> fill) throws Exception {
        // Also waits until the WebView has a loaded URL, which is the page fetched next.
        await("web dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogVerification && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getLastLoadedUrl() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.webView);
        String redirect = submit(shadowOf(web).getLastLoadedUrl(), fill);
        assertTrue(redirect, redirect.startsWith("trueid://"));
        // true means the WebViewClient took the redirect, which is how the SDK receives the flow's
        // result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
    }

    /** Signs up, then signs in through the SDK's web sign-in dialog. */
    protected void webSignIn() throws Throwable {
        signUp();
        service.login("en", "13.7", "100.5", true);
        answerWebDialog(fields("username", email, "password", PASSWORD));
        awaitCall("onLoginSuccess");
    }

    /** The HTTP status the stand-in answers (for polling its state from await). */
    static int status(String url, String form, String bearer) {
        try {
            // Checked exceptions become AssertionError so this can be called inside await's
            // BooleanSupplier, which cannot throw them.
            return http(url, form, bearer).getResponseCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A token response of the stand-in's password grant for a client, as any app of this device gets it. */
    protected JSONObject passwordGrant(String client) throws Exception {
        HttpURLConnection c = http(server.base + "/oauth/token", form(fields("grant_type", "password", "username", email,
                "password", Base64.getUrlEncoder().encodeToString(PASSWORD.getBytes(StandardCharsets.UTF_8)), "client_id", client,
                "scope", "public_profile,email,mobile", "root_token", "1")), null);
        return new JSONObject(body(c));
    }

    /** The claims of a JWT, read without checking it. */
    static JSONObject claims(String jwt) throws Exception {
        // Decodes only the middle segment, as base64url; Java's URL decoder accepts the missing
        // padding that JWT segments use.
        return new JSONObject(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8));
    }
}
