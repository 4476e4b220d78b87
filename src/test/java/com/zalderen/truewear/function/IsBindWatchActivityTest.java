/*
 * Tests IsBindWatchActivity, the page for an account with no bound watch. scan builds the page,
 * waits until WebSocketManager's socket is open, taps scan and returns the code with result code
 * 110. successDialog then waits for the popup and checks the stored IMEI and the bound flag. The
 * tests cover an online watch that answers, a watch that never answers and so times out, an
 * unknown code, a code in the form T,<imei>, the authorised-list button, and back logging out.
 * socketOpen is public static so that DeviceBindingActivityTest can wait on the same socket.
 */
package com.zalderen.truewear.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neovisionaries.ws.client.WebSocket;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.function.login.LoginActivity;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.WebSocketManager;
import com.zalderen.truewear.view.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IsBindWatchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Whether the app's WebSocket (WebSocketManager's latest) is open. */
    public static boolean socketOpen() {
        try {
            // The socket is held in a private static field, so it is read by reflection and get
            // takes null as its instance.
            Field f = WebSocketManager.class.getDeclaredField("webSocket");
            f.setAccessible(true);
            WebSocket ws = (WebSocket) f.get(null);
            return ws != null && ws.isOpen();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving waitFor to spin
            // until its limit.
            throw new AssertionError(e);
        }
    }

    /** Opens the page, waits for its socket, and scans the code as CaptureActivity hands it back. */
    private IsBindWatchActivity scan(String code) throws Exception {
        IsBindWatchActivity page = Robolectric.buildActivity(IsBindWatchActivity.class).setup().get();
        StandIns.waitFor(IsBindWatchActivityTest::socketOpen, 10);
        page.findViewById(R.id.btn_scan).performClick();
        Intent scanner = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanner must be started with the extra scan set to "scan".
        assertEquals("scan", scanner.getStringExtra("scan"));
        shadowOf(page).receiveResult(scanner, 110, new Intent().putExtra("userid", code));
        return page;
    }

    private PopupWindow successDialog(String imei) throws Exception {
        // This wait allows 15 where the file's other waits allow 10.
        StandIns.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null, 15);
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        String text = ((TextView) dialog.getContentView().findViewById(R.id.tv_content)).getText().toString();
        // The popup text must end with the bound IMEI, and the text is also the assertion message
        // on failure.
        assertTrue(text, text.endsWith(imei));
        assertEquals(imei, PreferenceUtils.getPreference(app, "watchImei", ""));
        // The preference defaults are the opposite of the expected values, so a key that was never
        // saved fails.
        assertEquals(true, PreferenceUtils.getPreference(app, "ISBINDWATCH", false));
        return dialog;
    }

    @Test
    public void scannedWatchIsBoundOverTheSocketThenMainOpens() throws Exception {
        StandIns.signIn(app, "isbind1", null);
        String imei = "864000000011101";
        // autoAnswer is left untouched here, unlike the timeout tests, so the watch replies to the
        // bind.
        StandIns.server().watch(imei).online();
        IsBindWatchActivity page = scan(imei);
        PopupWindow dialog = successDialog(imei);
        // Starts made earlier are cleared so that the next started activity checked is the one
        // fired by OK.
        shadowOf(app).clearNextStartedActivities();
        dialog.getContentView().findViewById(R.id.btn_ok).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Pressing OK both opens MainActivity and finishes the binding page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aBindRequestTheWatchLeavesUnansweredTimesOut() throws Exception {
        StandIns.signIn(app, "isbind3", null);
        String imei = "864000000011303";
        StandIns.server().watch(imei).online().autoAnswer(false);
        // Resetting the static dialog stops one left by an earlier test from satisfying the wait
        // below.
        WebSocketManager.loadingDialog = null;
        scan(imei);
        StandIns.waitFor(() -> WebSocketManager.loadingDialog != null && WebSocketManager.loadingDialog.isShowing(), 10);
        // Ninety seconds of looper time pass instantly, beyond the bind wait, after which the
        // dialog must be hidden and T0240 toasted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertFalse(WebSocketManager.loadingDialog.isShowing());
        assertEquals(app.getString(R.string.T0240), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackerCodesUnknownCodesAuthorisedListAndLogout() throws Exception {
        StandIns.signIn(app, "isbind2", null);
        String imei = "864000000011202";
        // The watch exists on the server, but online() is never called for it.
        StandIns.server().watch(imei);
        scan("864000000019999");
        // An IMEI with no watch behind it makes the page toast the server's message "device not
        // found".
        StandIns.waitFor(() -> "device not found".equals(ShadowToast.getTextOfLatestToast()), 10);

        // The same IMEI with a "T," prefix still binds to that watch.
        IsBindWatchActivity page = scan("T," + imei);
        successDialog(imei);

        // A fresh page is built for the two button checks that follow.
        page = Robolectric.buildActivity(IsBindWatchActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        page.findViewById(R.id.btn_auth_list).performClick();
        assertEquals(CheckTheListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Logging out reaches LoginActivity after an async step, so the start is polled; isLogin
        // must then be false, with true as the failing default.
        page.findViewById(R.id.ll_back).performClick();
        Intent[] next = new Intent[1];
        StandIns.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(false, PreferenceUtils.getPreference(app, "isLogin", true));
    }
}
