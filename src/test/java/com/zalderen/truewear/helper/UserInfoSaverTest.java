/*
 * Checks that UserInfoSaver.saveUserInfo copies the data object of a server reply into
 * preferences. With true, the reply is treated as a login, so the token is stored and isLogin is
 * set. With false, it is a profile refresh that updates member fields and leaves the session
 * untouched.
 */
package com.zalderen.truewear.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSaverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aLoginReplyLogsInAndAProfileReplyKeepsTheToken() throws Exception {
        // org.json accepts this loose form, with unquoted keys and single-quoted strings.
        UserInfoSaver.saveUserInfo(context, new JSONObject("{status:0,msg:'',data:{token:'tk',id:'42',"
                + "nickName:'Ann',photo:'p/1.png',skill:'Run',height:'170',weight:'60',target:'9000'}}"), true);
        assertEquals("tk", PreferenceUtils.getPreference(context, "token", ""));
        assertEquals(true, PreferenceUtils.getPreference(context, "isLogin", false));
        assertEquals("42", PreferenceUtils.getPreference(context, "id", ""));
        assertEquals("p/1.png", PreferenceUtils.getPreference(context, "photo", ""));
        assertEquals("9000", PreferenceUtils.getPreference(context, "target", ""));

        // A profile refresh (no token in it) updates the member but leaves the session alone.
        UserInfoSaver.saveUserInfo(context, new JSONObject("{status:0,data:{id:'42',nickName:'Anna'}}"), false);
        // The refresh overwrites nickName with "Anna".
        assertEquals("Anna", PreferenceUtils.getPreference(context, "nickName", ""));
        assertEquals("tk", PreferenceUtils.getPreference(context, "token", ""));
        assertEquals(true, PreferenceUtils.getPreference(context, "isLogin", false));
    }
}
