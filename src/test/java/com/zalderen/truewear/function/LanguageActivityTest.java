package com.zalderen.truewear.function;

import static com.zalderen.truewear.function.PersonalSettingActivityTest.scroll;
import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savesTheChosenLanguageAndRestartsTheMainScreen() throws Exception {
        String token = StandIns.signIn(app, "language1", null).getJSONObject("data").getString("token");
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        WheelView wheel = a.findViewById(R.id.wheelView);
        scroll(wheel, 2); // English
        tap(a.findViewById(R.id.setMenu_btnLogout));
        StandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("update_language", main.getStringExtra("update_language"));
        assertEquals(3, PreferenceUtils.getPreference(app, "setlanguage", -1));
        assertEquals("2", StandIns.post("member/userinfo", token).getJSONObject("data").getString("language"));
    }
}
