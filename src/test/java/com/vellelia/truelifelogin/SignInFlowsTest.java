package com.vellelia.truelifelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.vellelia.truelifelogin.activities.QRScannerActivity;
import com.vellelia.truelifelogin.dialogs.DialogConfirmQR;
import com.vellelia.truelifelogin.dialogs.DialogVerification;
import com.vellelia.truelifelogin.dialogs.DialogVerificationNative;
import com.vellelia.truelifelogin.interfaces.QRScanListener;
import com.vellelia.truelifelogin.utils.LanguageConfig;
import com.vellelia.truelifelogin.utils.UtilsSDK;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SignInFlowsTest extends SignInTestBase {

    @Test
    public void webSignInDeliversTheTokenClaimsTheAppReads() throws Throwable {
        webSignIn();
        JSONObject info = new JSONObject((String) arg("onLoginSuccess", 0));
        JSONObject profile = info.getJSONObject("profile");
        assertEquals("Anong", profile.getString("first_name"));
        assertEquals(email, profile.getString("account_email"));
        assertEquals(mobile, info.getJSONObject("trueid").getString("mobile"));
        assertEquals(profile.getString("uid"), info.getString("sub"));
        assertEquals(CLIENT, info.getString("aud"));
        // The second argument is the lifetime in seconds, the 3600 the base setup gives the
        // server.
        assertEquals(3600, arg("onLoginSuccess", 1));
        assertTrue(service.isLogin());
    }

    @Test
    public void aSignInPageThatAnswersAnErrorOrStallsIsReported() throws Throwable {
        service.login("en", "13.7", "100.5", true);
        await("web dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogVerification && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.webView);
        // The page returns an error object instead of a code: the app is told.
        String error = URLEncoder.encode("{\"error\":{\"code\":\"1400038\"}}", StandardCharsets.UTF_8);
        // true means the client handled the URL itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "trueid://code_success?" + error));
        awaitCall("onLoginError");
        assertTrue(((String) arg("onLoginError", 0)).contains("1400038"));
        // The failing page closes the dialog as well as reporting the error.
        assertFalse(dialog.isShowing());
        // The next page starts and has not finished 30 s later: the native sign-in is offered.
        service.login("en", "13.7", "100.5", true);
        // The previous dialog object is excluded, so the wait cannot pass on the one just closed.
        await("second web dialog", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof DialogVerification);
        WebView stalled = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        // Only onPageStarted is called, never onPageFinished, so the page counts as still loading.
        shadowOf(stalled).getWebViewClient().onPageStarted(stalled, shadowOf(stalled).getLastLoadedUrl(), null);
        await("native sign-in", () -> ShadowDialog.getLatestDialog() instanceof DialogVerificationNative);
    }

    @Test
    public void registerSignsTheNewUserIn() throws Throwable {
        service.register("en", "13.7", "100.5", "A", true);
        // The form gets a different first name from the one signUp uses, so the assertion below
        // shows the account came from this registration.
        answerWebDialog(fields("first_name", "Somchai", "last_name", "Dee", "email", email, "mobile", mobile, "password", PASSWORD));
        awaitCall("onLoginSuccess");
        JSONObject profile = new JSONObject((String) arg("onLoginSuccess", 0)).getJSONObject("profile");
        assertEquals("Somchai", profile.getString("first_name"));
        assertEquals(email, profile.getString("account_email"));
        assertTrue(service.isLogin());
    }

    @Test
    public void recoverySetsANewPasswordAndSignsInAgain() throws Throwable {
        webSignIn();
        String uid = claims(pf.getAccess_token_client()).getString("sub");
        String oldRefresh = pf.getRefresh_token_client();
        // webSignIn already recorded onLoginSuccess; clearing makes awaitCall wait for the new one
        // instead of passing at once.
        activity.calls.clear();
        service.recovery();
        answerWebDialog(fields("email", email, "password", "new-" + PASSWORD));
        awaitCall("onLoginSuccess");
        // Recovery signs the same user back in, with a new refresh token.
        assertEquals(uid, new JSONObject((String) arg("onLoginSuccess", 0)).getString("sub"));
        assertFalse(oldRefresh.equals(pf.getRefresh_token_client()));
    }

    @Test
    public void verifyingAnIdCardMapsTheAccountOnce() throws Throwable {
        webSignIn();
        service.verifyThaiId();
        answerWebDialog(fields("id_card", "1101700230708"));
        awaitCall("onMappingSuccess");
        // The first mapping shows in the stored access token as an id_card_verified claim.
        assertTrue(claims(pf.getAccess_token_client()).getJSONObject("trueid").getBoolean("id_card_verified"));
        service.verifyThaiId();
        answerWebDialog(fields("id_card", "1101700230708"));
        // The same card a second time gives onMappingAlready instead of another success; the names
        // differ, so the earlier success in calls cannot satisfy this wait.
        awaitCall("onMappingAlready");
    }

    @Test
    public void nativeLoginWithAWrongPasswordShowsTheServersError() throws Throwable {
        signUp();
        // English is set so the error text can be compared with LanguageConfig for "en" below.
        pf.setLanguage("en");
        service.loginNative();
        await("native dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogVerificationNative);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editUser)).setText(email);
        ((EditText) d.findViewById(R.id.editPass)).setText("not-" + PASSWORD);
        d.findViewById(R.id.btnLogin).performClick();
        TextView error = d.findViewById(R.id.txtErrorPass);
        // The stand-in answers 1400038 (wrong id or password); the dialog shows the text for that code.
        await("server error shown", () -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0);
        assertEquals(new LanguageConfig(activity, "en").getError_server_wrong_id_1(), error.getText().toString());
        // A rejected password keeps the dialog open, and the app neither signs in nor gets a
        // success callback.
        assertTrue(d.isShowing());
        assertFalse(service.isLogin());
        assertFalse(activity.calls.contains("onLoginSuccess"));
        // The password goes out base64url-encoded on one line.
        assertEquals("czOqqkK1RACmv3G=", UtilsSDK.encode(PASSWORD));
    }

    @Test
    public void backingOutOfTheQrScannerCancels() {
        List<String> results = new ArrayList<>();
        service.openQRScanner(new QRScanListener() {
            @Override public void onSuccess(String result) { results.add("success " + result); }
            @Override public void onError(String error) { results.add("error " + error); }
            @Override public void onCancel() { results.add("cancel"); }
        });
        // The scanner screen is built from the intent openQRScanner started, and it in turn starts
        // another activity for a result.
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Answering that request with RESULT_CANCELED and no data must give exactly one cancel
        // callback and finish the scanner.
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("cancel"), results);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void qrLoginConfirmSignsTheOtherScreenIn() throws Throwable {
        webSignIn();
        // Asks the server for a new QR code for another client id, as a second screen would before
        // showing it.
        String qrData = new JSONObject(body(http(server.base + "/qr/new?client_id=tv-screen", null, null))).getString("qr_data");
        List<String> results = new ArrayList<>();
        service.openQRScanner(new QRScanListener() {
            @Override public void onSuccess(String result) { results.add("success " + result); }
            @Override public void onError(String error) { results.add("error " + error); }
            @Override public void onCancel() { results.add("cancel"); }
        });
        Intent open = shadowOf(activity).getNextStartedActivity();
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, open).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(scanner).getNextStartedActivityForResult();
        // The scanned code goes back to the scanner under the SCAN_RESULT extra.
        shadowOf(scanner).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qrData));
        await("confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogConfirmQR);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        await("QR result", () -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("success ") && results.get(0).contains(qrData));
        // Reads the QR code's status from the server, which now carries an access token for the
        // other screen.
        JSONObject status = new JSONObject(body(http(server.base + "/qr/status?qr_data=" + qrData, null, null)));
        JSONObject other = claims(status.getString("access_token"));
        assertEquals("tv-screen", other.getString("aud"));
        // That token is issued to tv-screen but has the same subject as this app's session, so the
        // other screen is signed in as this user.
        assertEquals(claims(pf.getAccess_token_client()).getString("sub"), other.getString("sub"));
    }
}
