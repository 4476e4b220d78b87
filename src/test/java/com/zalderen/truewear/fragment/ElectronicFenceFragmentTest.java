/*
 * Walks a fence from creation to joining through the fence tab of MainActivity: one member picks a
 * radius on the wheel popup, creates a moving fence and reads its four-digit code from the success
 * screen, then a second member on the same app enters that code in the join dialog. The last
 * checks read the fence back from the server with the joiner's token. fenceTab and radiusPopup
 * wrap the steps the test repeats, and all waits go through StandIns so network replies are
 * delivered on the main looper.
 */
package com.zalderen.truewear.fragment;

import static com.zalderen.truewear.StandIns.started;
import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.dialog.FenceAddDialog;
import com.zalderen.truewear.dialog.LoadingDialog;
import com.zalderen.truewear.function.FenceCreateSuccessActivity;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ElectronicFenceFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity for a member in no fence: tab 1 is the fence screen. */
    private View fenceTab() {
        // Every call builds a new activity; MainActivity.fragments is static, so index 1 holds the
        // fence fragment of the latest one.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return MainActivity.fragments.get(1).getView();
    }

    /** Opens the radius popup once the server's radius choices have arrived. */
    private PopupWindow radiusPopup(View tab) throws Exception {
        PopupWindow[] popup = new PopupWindow[1];
        // Each poll taps the radius field and inspects the wheel; with two rows or fewer the popup
        // is dismissed and tried again, since the test takes more than two rows to mean the
        // server's choices have arrived.
        StandIns.waitFor(() -> {
            tap(tab.findViewById(R.id.electronic_fence_radiusof));
            popup[0] = shadowOf(app).getLatestPopupWindow();
            WheelView wheel = popup[0].getContentView().findViewById(R.id.wheelView);
            if (((LinearLayout) wheel.getChildAt(0)).getChildCount() > 2) return true;
            popup[0].dismiss();
            return false;
        }, 10);
        // Idles once more so the returned popup has finished showing.
        shadowOf(Looper.getMainLooper()).idle();
        return popup[0];
    }

    @Test
    public void createAMovingFenceAndJoinItByItsCode() throws Exception {
        StandIns.signIn(app, "fenceowner1", "864000000003101");
        StandIns.server().watch("864000000003101").position(22.5431, 114.0579);
        View tab = fenceTab();
        TextView radius = tab.findViewById(R.id.electronic_fence_radiusof_text);
        // The radius choices asked twice at once on the screen's one api: each loading dialog closes.
        int before = ShadowDialog.getShownDialogs().size();
        ((ElectronicFenceFragment) MainActivity.fragments.get(1)).initViews(tab);
        ((ElectronicFenceFragment) MainActivity.fragments.get(1)).initViews(tab);
        // Passes only after both calls showed their dialogs and none of the loading dialogs is
        // still showing.
        StandIns.waitFor(() -> ShadowDialog.getShownDialogs().size() >= before + 2 && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof LoadingDialog && d.isShowing()), 10);
        // Creating before a radius is chosen is refused.
        tap(tab.findViewById(R.id.electronic_fence_create));
        assertEquals(app.getString(R.string.T0106), ShadowToast.getTextOfLatestToast());

        // The wheel lists the server's choices 100,200,500,...; rolled down two rows it stops on 500.
        PopupWindow popup = radiusPopup(tab);
        WheelView wheel = popup.getContentView().findViewById(R.id.wheelView);
        LinearLayout rows = (LinearLayout) wheel.getChildAt(0);
        // Row 0 sits above the first choice, so the first choice is at row 1.
        assertEquals("100", ((TextView) rows.getChildAt(1)).getText().toString());
        // Two row heights move the selection from 100 past 200 to 500; the ACTION_UP then lets the
        // wheel settle, which the 300 ms of looper time allow.
        wheel.scrollTo(0, rows.getChildAt(0).getHeight() * 2);
        wheel.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        tap(popup.getContentView().findViewById(R.id.btn_ok));
        assertEquals("500", radius.getText().toString());
        // Rolled one row and closed without confirming, the picker leaves the radius at 500.
        popup = radiusPopup(tab);
        wheel = popup.getContentView().findViewById(R.id.wheelView);
        // One row down would select 200, but closing with ivClose must leave the confirmed 500.
        wheel.scrollTo(0, ((LinearLayout) wheel.getChildAt(0)).getChildAt(0).getHeight());
        wheel.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        tap(popup.getContentView().findViewById(R.id.ivClose));
        assertEquals("500", radius.getText().toString());

        // The moving choice is what the server later stores as fence type 1.
        tap(tab.findViewById(R.id.fenceMoving));
        tap(tab.findViewById(R.id.electronic_fence_create));
        Intent success = started(FenceCreateSuccessActivity.class);
        // Built again from the started intent so the code it carries can be read from its view.
        FenceCreateSuccessActivity shown = Robolectric.buildActivity(FenceCreateSuccessActivity.class, success).setup().get();
        String code = ((TextView) shown.findViewById(R.id.randomCode)).getText().toString();
        assertTrue(code.matches("\\d{4}"));

        // A second member joins with that code through the join dialog.
        StandIns.signIn(app, "fencejoiner1", "864000000003102");
        PreferenceUtils.putPreference(app, "JOINFENCE", false);   // the owner's flag, on this shared device
        tab = fenceTab();
        tap(tab.findViewById(R.id.electronic_fence_join));
        // Takes the last FenceAddDialog shown, whatever dialogs come after it.
        FenceAddDialog join = (FenceAddDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof FenceAddDialog).reduce((a, b) -> b).get(); // a loading dialog may follow it
        // Confirming with all four fields empty must be refused with T0107.
        tap(join.findViewById(R.id.btn_confirm));
        assertEquals(app.getString(R.string.T0107), ShadowToast.getTextOfLatestToast());
        int[] fields = {R.id.mEditTextOne, R.id.mEditTextTwo, R.id.mEditTextThree, R.id.mEditTextFour};
        // One digit per field in order, so code 1234 puts 1, 2, 3 and 4 into fields one to four.
        for (int i = 0; i < 4; i++) ((EditText) join.findViewById(fields[i])).setText(code.substring(i, i + 1));
        while (shadowOf(app).getNextStartedActivity() != null) ; // screens the owner's creation still started
        tap(join.findViewById(R.id.btn_confirm));
        // The join starts MainActivity with the extra JoinedElectronicFenceo whose value is its
        // own name.
        assertEquals("JoinedElectronicFenceo", started(MainActivity.class).getStringExtra("JoinedElectronicFenceo"));
        // The joined flag is saved after the request returns, so it is waited for before the
        // server is asked.
        StandIns.waitFor(() -> (boolean) PreferenceUtils.getPreference(app, "JOINFENCE", false), 10);
        JSONObject fence = StandIns.post("fence/is_join_fence", (String) PreferenceUtils.getPreference(app, "token", ""))
                .getJSONObject("data");
        assertEquals(2, fence.getJSONArray("array").length());
        // The range the owner confirmed on the wheel, and type 1 for the moving fence chosen
        // before creating.
        assertEquals("500", fence.getString("fenceRange"));
        assertEquals(1, fence.getJSONObject("fence").getInt("type"));
        // The name is the owner's nickname, which signIn set to the trueid, followed by watch.
        assertEquals("fenceowner1 watch", fence.getString("name"));
    }
}
