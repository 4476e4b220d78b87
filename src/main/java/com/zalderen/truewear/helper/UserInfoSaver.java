/*
 * Copies the fields of a reply's data object into preferences through PreferenceUtils, one key per
 * field, and adds the token and login flag only for login replies.
 */
package com.zalderen.truewear.helper;

import android.content.Context;

import org.json.JSONObject;

/**
 * Saves the member in a login or profile reply ({status, msg, data: {...}}) to the preferences the
 * other screens read.
 */
public class UserInfoSaver {

    /**
     * @param isLogin true for a login reply: its token is kept and the user counts as logged in;
     *                false for a profile reply, which carries no token.
     */
    public static void saveUserInfo(Context context, JSONObject reply, boolean isLogin) {
        JSONObject data = reply.optJSONObject("data");
        // A reply without a data object saves nothing, not even the login flag.
        if (data == null) {
            return;
        }
        if (isLogin) {
            PreferenceUtils.putPreference(context, "token", data.optString("token"));
            PreferenceUtils.putPreference(context, "isLogin", true);
        }
        // optString stores an empty string for a missing field, so a missing field replaces
        // whatever was saved under that key before.
        PreferenceUtils.putPreference(context, "id", data.optString("id"));
        PreferenceUtils.putPreference(context, "nickName", data.optString("nickName"));
        PreferenceUtils.putPreference(context, "photo", data.optString("photo"));
        PreferenceUtils.putPreference(context, "skill", data.optString("skill"));
        PreferenceUtils.putPreference(context, "height", data.optString("height"));
        PreferenceUtils.putPreference(context, "weight", data.optString("weight"));
        PreferenceUtils.putPreference(context, "target", data.optString("target"));
    }
}
