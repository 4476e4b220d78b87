/*
 * Opens MainActivity for members signed in through StandIns and checks its tabs, the forced
 * sign-out, the binding replies that come over the WebSocket, and the tourpal push dialogs. Each
 * test signs members in on the shared StandInServer, opens the screen with open(), which also
 * waits for the binding socket, then drives the server or the app and waits for the dialog, toast
 * or started activity that follows. Pushes are delivered by hand: pushed() takes the newest
 * payload the server recorded for a member, broadcasts it and runs the started GcmIntentService
 * itself. Member names and IMEIs differ per test because the server and its data live for the
 * whole JVM.
 */
package com.zalderen.truewear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderen.truewear.dialog.ConfirmDialog;
import com.zalderen.truewear.dialog.PromptDialog;
import com.zalderen.truewear.fragment.ElectronicFenceFragment;
import com.zalderen.truewear.fragment.ElectronicFenceoJoinedFragment;
import com.zalderen.truewear.fragment.MainFragment;
import com.zalderen.truewear.fragment.MessageFragment;
import com.zalderen.truewear.fragment.PersonalFragment;
import com.zalderen.truewear.fragment.TourpalFragment;
import com.zalderen.truewear.function.DeviceBindingActivity;
import com.zalderen.truewear.function.IsBindWatchActivityTest;
import com.zalderen.truewear.function.googlegcm.GcmIntentService;
import com.zalderen.truewear.function.login.LoginActivity;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.entity.SaveWatchInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start and resume; the wait then lasts until
     * IsBindWatchActivityTest.socketOpen holds, at most 10 seconds.
     */
    private MainActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(IsBindWatchActivityTest::socketOpen, 10);
        return main;
    }

    /**
     * Selects each page in turn and checks the class of the fragment at the same index of the
     * static MainActivity.fragments list, so the list must hold at least as many entries as
     * classes are given.
     */
    private static void tabs(MainActivity main, Class<?>... expected) throws Exception {
        ViewPager pager = main.findViewById(R.id.viewPager);
        for (int i = 0; i < expected.length; i++) {
            pager.setCurrentItem(i);
            Fragment f = MainActivity.fragments.get(i);
            // The pager creates fragment views lazily, so each page's view is waited for after it
            // is selected.
            StandIns.waitFor(() -> f.getView() != null, 5);
            assertEquals(expected[i], f.getClass());
        }
    }

    @Test
    public void fiveTabsOpenAndTheFenceTabFollowsJoining() throws Exception {
        StandIns.signIn(app, "main1", "864000000051101");
        tabs(open(), TourpalFragment.class, ElectronicFenceFragment.class, MainFragment.class, MessageFragment.class,
                PersonalFragment.class);
        // The flag is read when the activity builds its pages, so only a newly opened MainActivity
        // shows the joined-fence page at index 1.
        PreferenceUtils.putPreference(app, "JOINFENCE", true);
        tabs(open(), TourpalFragment.class, ElectronicFenceoJoinedFragment.class);
    }

    @Test
    public void signingInElsewhereEndsTheSession() throws Exception {
        StandIns.signIn(app, "main2", "864000000051202");
        open();
        // A second sign-in of the same trueid from outside the app; the open app must react with a
        // PromptDialog showing T0160.
        StandIns.post("login/truelogin", null, "trueid", "main2", "email", "main2@mail.test");
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.T0160), ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
        // Even the cancel button ends the session: LoginActivity starts and the saved token is
        // emptied.
        d.findViewById(R.id.txt_cancel).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceUtils.getPreference(app, "token", ""));
    }

    @Test
    public void bindAnswersOverTheSocketShowTheirTexts() throws Exception {
        StandIns.signIn(app, "main4a", "864000000051401");
        // main4b signs in last, so the app now holds main4b's saved user; main4a's watch
        // 864000000051401 therefore belongs to another account, which gives T0221 below.
        String token = StandIns.signIn(app, "main4b", null).getJSONObject("data").getString("token");
        // The watch is online but answers nothing itself, so the test chooses each answer.
        StandInWatch watch = StandIns.server().watch("864000000051402").online().autoAnswer(false);
        open();
        DeviceBindingActivity page = Robolectric.buildActivity(DeviceBindingActivity.class).setup().get();
        StandIns.waitFor(IsBindWatchActivityTest::socketOpen, 10);
        // the watch refuses: binding failed
        page.bindWatch(watch.imei);
        // Waits until the bind request reached the watch; answering earlier would have nothing to
        // answer.
        StandIns.waitFor(() -> !watch.received().isEmpty(), 10);
        watch.refuseBind();
        StandIns.waitFor(() -> app.getString(R.string.T0222).equals(ShadowToast.getTextOfLatestToast()), 10);
        // a watch bound to another account
        page.bindWatch("864000000051401");
        StandIns.waitFor(() -> app.getString(R.string.T0221).equals(ShadowToast.getTextOfLatestToast()), 10);
        // the bound watch declines a request: the app says so and the watch stays bound
        page.bindWatch(watch.imei);
        // The third request goes to the same watch as the first, so its count of received messages
        // reaches two.
        StandIns.waitFor(() -> watch.received().size() == 2, 10);
        watch.acceptBind().decline();
        StandIns.waitFor(() -> app.getString(R.string.T0255).equals(ShadowToast.getTextOfLatestToast()), 10);
        // Reads main4b's binding state from the server with the token kept from its sign-in.
        assertEquals(0, StandIns.post("line/isbindwatch", token).getInt("status"));
    }

    /** Hands the member's newest push to the app as the push service does, and returns the dialog it opens. */
    private ConfirmDialog pushed(String memberId) throws Exception {
        // The newest payload is the last in the list; a member with no pushes makes get throw
        // IndexOutOfBoundsException.
        List<String> p = StandIns.server().pushes(memberId);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", p.get(p.size() - 1)));
        // A one-element array lets the lambda hand the found intent back.
        Intent[] service = new Intent[1];
        // Each poll consumes one started service, so services started without the push payload are
        // passed over.
        StandIns.waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null && service[0].hasExtra("default"), 5);
        // handleIntent runs the service's work at once on the test thread, not on a worker.
        Robolectric.buildIntentService(GcmIntentService.class, service[0]).handleIntent();
        // found among the shown dialogs: a loading dialog of a page's request may be shown after it
        ConfirmDialog[] shown = new ConfirmDialog[1];
        StandIns.waitFor(() -> {
            // Scans every shown dialog and keeps the last showing ConfirmDialog in the list.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ConfirmDialog && d.isShowing()) shown[0] = (ConfirmDialog) d;
            return shown[0] != null;
        }, 5);
        return shown[0];
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_title)).getText().toString();
    }

    private JSONObject lastPush(String memberId) throws Exception {
        List<String> p = StandIns.server().pushes(memberId);
        return new JSONObject(p.get(p.size() - 1));
    }

    @Test
    public void tourpalInvitationsAreAnsweredAndAnAcceptanceOffersTheMaps() throws Exception {
        JSONObject a = StandIns.signIn(app, "main3a", "864000000051303").getJSONObject("data");
        StandIns.server().watch("864000000051303").position(22.30, 114.17);
        String b = StandIns.signIn(app, "main3b", "864000000051304").getJSONObject("data").getString("id");
        StandIns.server().watch("864000000051304").position(22.31, 114.18);
        open();
        // The saved watch info shows MainActivity finished loading before any push is sent.
        StandIns.waitFor(() -> SaveWatchInfo.readObject(app, "WATCHINFO") != null, 10);
        // The message receiver takes only the app's own broadcasts.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Checks only the flag bit, so other flags on the same receiver do not matter.
            if (w.intentFilter.hasAction("respone")) assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
        }

        // Runs twice: agree is 1 on the first pass, then 0; the reply pushed to the inviter must
        // carry msgType 2 and the same isagree.
        for (int agree = 1; agree >= 0; agree--) {
            StandIns.post("message/requestmessage", a.getString("token"), "recipientsID", b, "message", "walk?", "distance", "1.5");
            ConfirmDialog invite = pushed(b);
            assertEquals(app.getString(R.string.T0219), title(invite));
            // T0253 is formatted with the inviter's nickname and the distance sent, here main3a
            // and 1.5.
            assertEquals(app.getString(R.string.T0253, "main3a", "1.5"), ((TextView) invite.findViewById(R.id.tv_content)).getText().toString());
            (agree == 1 ? invite.getSureView() : invite.getCancelView()).performClick();
            StandIns.waitFor(() -> app.getString(R.string.T0063).equals(ShadowToast.getTextOfLatestToast()), 10);
            // Reset so the next pass does not match the toast of this one.
            ShadowToast.reset();
            JSONObject reply = lastPush(a.getString("id"));
            assertEquals(2, reply.getInt("msgType"));
            assertEquals(agree, reply.getInt("isagree"));
        }

        // the inviter's acceptance shows its own dialog; going there offers the map apps
        String token = (String) PreferenceUtils.getPreference(app, "token", "");
        StandIns.post("message/requestmessage", token, "recipientsID", a.getString("id"), "message", "run?");
        // main3a accepts the invitation whose messageID is in the newest push it received, sending
        // its position with the reply.
        StandIns.post("message/replytourpal", a.getString("token"), "messageID", lastPush(a.getString("id")).getString("messageID"),
                "isagree", "1", "longitude", "114.17", "latitude", "22.30");
        ConfirmDialog accepted = pushed(b);
        assertEquals(app.getString(R.string.T0233), title(accepted));
        // GPS is enabled and the location permission granted before the tap, so the tap can open
        // the map choice.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        accepted.getSureView().performClick();
        PopupWindow maps = shadowOf(app).getLatestPopupWindow();
        assertTrue(maps.isShowing());
        View google = maps.getContentView().findViewById(R.id.tv_googlemap);
        assertNotNull(google);
        // The id is spelled as in the layout.
        maps.getContentView().findViewById(R.id.tv_cancal_map).performClick();
        assertFalse(maps.isShowing());
    }
}
