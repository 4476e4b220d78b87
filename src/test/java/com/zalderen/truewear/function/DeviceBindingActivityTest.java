/*
 * Tests DeviceBindingActivity on both sides of a watch binding. The first test signs in with a
 * watch and checks that the page shows the IMEI's last 12 characters and the bound status text. It
 * then unbinds through the confirmation popup and checks that the app moves to
 * IsBindWatchActivity, that the binding flag is cleared and that the stored token has changed. The
 * second test signs in without a watch and scans an IMEI whose watch is online but never answers.
 * It then advances the main looper past the wait, so the loading dialog closes and the timeout
 * toast appears.
 */
package com.zalderen.truewear.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.WebSocketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceBindingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheBoundWatchAndUnbindsIt() throws Exception {
        String imei = "864000000021101";
        String token = StandIns.signIn(app, "devbind1", imei).getJSONObject("data").getString("token");
        DeviceBindingActivity page = Robolectric.buildActivity(DeviceBindingActivity.class).setup().get();
        TextView number = page.findViewById(R.id.devicebind_tv_bindNO);
        // The number is filled in after a server reply, so the test polls until the text is
        // non-empty.
        StandIns.waitFor(() -> number.getText().length() > 0, 10);
        // For 864000000021101 the shown number is 000000021101, the last 12 of the 15 characters.
        assertEquals(imei.substring(imei.length() - 12), number.getText().toString());
        assertEquals(page.getString(R.string.T0072), ((TextView) page.findViewById(R.id.devicebind_tv_bindstatus)).getText().toString());

        page.findViewById(R.id.deviceunbind_BTN).performClick();
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertEquals(page.getString(R.string.T0074), ((TextView) dialog.getContentView().findViewById(R.id.tv_content)).getText().toString());
        dialog.getContentView().findViewById(R.id.btn_ok).performClick();
        Intent[] next = new Intent[1];
        // The start comes after the unbind reply, so it is polled; the assignment inside the
        // lambda keeps the intent that ended the wait.
        StandIns.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10);
        assertEquals(IsBindWatchActivity.class.getName(), next[0].getComponent().getClassName());
        // Each default is the opposite of the expected value, so a missing key fails the assertion
        // instead of passing by default.
        assertEquals(false, PreferenceUtils.getPreference(app, "ISBINDWATCH", true));
        // Passing the old token as the default means an absent token key also fails, so this
        // proves that a different token was stored.
        assertNotEquals(token, PreferenceUtils.getPreference(app, "token", token));
        // The newly stored token is sent to line/isbindwatch, and the reply must carry status
        // 1066.
        assertEquals(1066, StandIns.post("line/isbindwatch", (String) PreferenceUtils.getPreference(app, "token", ""))
                .getInt("status"));
    }

    @Test
    public void aBindRequestTheWatchLeavesUnansweredTimesOut() throws Exception {
        StandIns.signIn(app, "devbind2", null);
        String imei = "864000000021202";
        // autoAnswer(false) keeps the online watch from replying to the bind request, which forces
        // the timeout path.
        StandIns.server().watch(imei).online().autoAnswer(false);
        // Clearing the static dialog first means the wait below can only be satisfied by a dialog
        // that this bind request shows.
        WebSocketManager.loadingDialog = null;
        DeviceBindingActivity page = Robolectric.buildActivity(DeviceBindingActivity.class).setup().get();
        // Scanning only starts once the app's socket is open, using the same reflective check as
        // IsBindWatchActivityTest.
        StandIns.waitFor(IsBindWatchActivityTest::socketOpen, 10);
        page.findViewById(R.id.devicebind_BTN).performClick();
        // OK on the prompt that the bind button opens is what leads the page to start the scanner
        // for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
        Intent scanner = shadowOf(page).getNextStartedActivityForResult().intent;
        // The IMEI comes back under userid with result code 110, the same form the IsBindWatch
        // tests use.
        shadowOf(page).receiveResult(scanner, 110, new Intent().putExtra("userid", imei));
        StandIns.waitFor(() -> WebSocketManager.loadingDialog != null && WebSocketManager.loadingDialog.isShowing(), 10);
        // Ninety seconds of main-looper time pass at once, so the pending timeout runs without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertFalse(WebSocketManager.loadingDialog.isShowing());
        assertEquals(app.getString(R.string.T0240), ShadowToast.getTextOfLatestToast());
    }
}
