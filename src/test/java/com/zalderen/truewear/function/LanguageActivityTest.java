/*
 * Tests the language choice in LanguageActivity. choose builds the page, scrolls its wheel to a
 * row with PersonalSettingActivityTest's scroll helper, confirms, and returns the MainActivity
 * intent that the page fires. One test checks the saved preference, the restart extra and the
 * language the server reports. Another rebuilds MainActivity from the returned intents and reads
 * its tab titles in Thai, then Chinese. The last runs under a Thai system locale and reads the
 * wheel's own labels.
 */
package com.zalderen.truewear.function;

import static com.zalderen.truewear.function.PersonalSettingActivityTest.scroll;
import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savesTheChosenLanguageAndRestartsTheMainScreen() throws Exception {
        String token = StandIns.signIn(app, "language1", null).getJSONObject("data").getString("token");
        Intent main = choose(2); // English
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("update_language", main.getStringExtra("update_language"));
        // Row 2 is saved locally as setlanguage 3 but reported by the server as language "2", so
        // the two numberings differ for this row.
        assertEquals(3, PreferenceUtils.getPreference(app, "setlanguage", -1));
        assertEquals("2", StandIns.post("member/userinfo", token).getJSONObject("data").getString("language"));
    }

    @Test
    public void theRestartedMainScreenShowsItsTabsInTheChosenLanguage() throws Exception {
        StandIns.signIn(app, "language2", null);
        // Each choose call builds a new LanguageActivity, so Chinese can be picked right after
        // Thai without any reset.
        assertEquals("[เพื่อนร่วมทาง, รั้ว, สุขภาพ, ข้อความ, ฉัน]", tabTitles(choose(3))); // Thai
        assertEquals("[驴友, 围栏, 健康, 消息, 我的]", tabTitles(choose(1))); // Chinese
    }

    @Test
    @Config(qualifiers = "th-rTH")
    public void followingAThaiSystemShowsTheWheelInThai() {
        // setlanguage is set before the page is built; with this value, the labels checked below
        // must come out in Thai under th-rTH.
        PreferenceUtils.putPreference(app, "setlanguage", 1);
        ViewGroup rows = (ViewGroup) ((WheelView) Robolectric.buildActivity(LanguageActivity.class).setup().get()
                .findViewById(R.id.wheelView)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        // Each child of the wheel's first child is one row's TextView, read in order.
        for (int i = 0; i < rows.getChildCount(); i++) labels.add(((TextView) rows.getChildAt(i)).getText().toString());
        // The wheel pads its list with an empty row at each end, so four choices give six
        // children.
        assertEquals("[, ตามระบบ, ภาษาจีน (ตัวย่อ), ภาษาอังกฤษ, ภาษาไทย, ]", labels.toString());
    }

    /** Picks the wheel row (0 follows the system, 1 Chinese, 2 English, 3 Thai), confirms, and returns the intent the app fires. */
    private Intent choose(int row) throws Exception {
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // The scroll must settle the selection before the confirm tap reads it.
        scroll((WheelView) a.findViewById(R.id.wheelView), row);
        tap(a.findViewById(R.id.setMenu_btnLogout));
        return StandIns.started(MainActivity.class);
    }

    private static String tabTitles(Intent intent) {
        // Each tab's label is read from tv_name in its custom view, not from the tab's own text.
        TabLayout tabs = Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_name)).getText().toString());
        return titles.toString();
    }
}
