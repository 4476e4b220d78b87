/*
 * Typed getters and setters over a private SharedPreferences file, with one key per value. Every
 * setter writes through edit().apply(), which changes the in-memory value at once and writes to
 * disk in the background. A value set just before the process dies can therefore be lost. Getters
 * fall back to "" for strings, 0 for numbers and false for booleans when a key was never written.
 * Because putString with null removes the key, a string set to null reads back as "".
 */
package com.vellelia.truelifelogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and session, kept in one SharedPreferences file. Every instance reads and
 * writes the same file, so a value set through one is seen by all.
 */
public class PreferencesTrueID {

    /**
     * Looked up by file name. Android returns the same object for the same name within a process,
     * which is how separate instances share state.
     */
    private final SharedPreferences prefs;

    public PreferencesTrueID(Context context) {
        // MODE_PRIVATE limits the file to this app. The file name and key strings are fixed, so
        // renaming any of them leaves stored sessions and settings unread.
        prefs = context.getSharedPreferences("PreferencesTrueID", Context.MODE_PRIVATE);
    }

    public String getAccess_token_client() {
        return prefs.getString("access_token_client", "");
    }

    public void setAccess_token_client(String value) {
        // Each setter opens its own editor for one key. Setting several values in a row issues
        // several separate applies, so a reader running between them can see a partial update.
        prefs.edit().putString("access_token_client", value).apply();
    }

    public String getRefresh_token_client() {
        return prefs.getString("refresh_token_client", "");
    }

    public void setRefresh_token_client(String value) {
        prefs.edit().putString("refresh_token_client", value).apply();
    }

    public String getAccess_token_root() {
        return prefs.getString("access_token_root", "");
    }

    public void setAccess_token_root(String value) {
        prefs.edit().putString("access_token_root", value).apply();
    }

    public String getRefresh_token_root() {
        return prefs.getString("refresh_token_root", "");
    }

    public void setRefresh_token_root(String value) {
        prefs.edit().putString("refresh_token_root", value).apply();
    }

    /**
     * root_refresh_token is a different key from refresh_token_root; the two are stored
     * independently.
     */
    public String getRoot_refresh_token() {
        return prefs.getString("root_refresh_token", "");
    }

    public void setRoot_refresh_token(String value) {
        prefs.edit().putString("root_refresh_token", value).apply();
    }

    /**
     * Endpoint copies like this one survive process restarts, unlike the APIs statics.
     */
    public String getApiGetTokenUrl() {
        return prefs.getString("apiGetTokenUrl", "");
    }

    public void setApiGetTokenUrl(String value) {
        prefs.edit().putString("apiGetTokenUrl", value).apply();
    }

    public String getJwtUrl() {
        return prefs.getString("jwtUrl", "");
    }

    public void setJwtUrl(String value) {
        prefs.edit().putString("jwtUrl", value).apply();
    }

    public String getKidAndroid() {
        return prefs.getString("kidAndroid", "");
    }

    public void setKidAndroid(String value) {
        prefs.edit().putString("kidAndroid", value).apply();
    }

    /**
     * LoginService.bindRequest writes this on every login or register.
     */
    public String getLanguage() {
        return prefs.getString("language", "");
    }

    public void setLanguage(String value) {
        prefs.edit().putString("language", value).apply();
    }

    public String getPackage_name() {
        return prefs.getString("package_name", "");
    }

    public void setPackage_name(String value) {
        prefs.edit().putString("package_name", value).apply();
    }

    public String getEnvironment() {
        return prefs.getString("environment", "");
    }

    public void setEnvironment(String value) {
        // bindClient stores SDKEnvironment.getValue() here.
        prefs.edit().putString("environment", value).apply();
    }

    public String getClient_id() {
        return prefs.getString("client_id", "");
    }

    public void setClient_id(String value) {
        prefs.edit().putString("client_id", value).apply();
    }

    public String getClient_flow() {
        return prefs.getString("client_flow", "");
    }

    public void setClient_flow(String value) {
        prefs.edit().putString("client_flow", value).apply();
    }

    public String getClient_scheme_for_sdk() {
        return prefs.getString("client_scheme_for_sdk", "");
    }

    public void setClient_scheme_for_sdk(String value) {
        prefs.edit().putString("client_scheme_for_sdk", value).apply();
    }

    public String getClient_class() {
        return prefs.getString("client_class", "");
    }

    public void setClient_class(String value) {
        prefs.edit().putString("client_class", value).apply();
    }

    public String getAndroid_id() {
        return prefs.getString("android_id", "");
    }

    public void setAndroid_id(String value) {
        prefs.edit().putString("android_id", value).apply();
    }

    public String getAndroid_model() {
        return prefs.getString("android_model", "");
    }

    public void setAndroid_model(String value) {
        prefs.edit().putString("android_model", value).apply();
    }

    /**
     * Holds the "latitude,longitude" text joined by bindRequest.
     */
    public String getLocation() {
        return prefs.getString("location", "");
    }

    public void setLocation(String value) {
        prefs.edit().putString("location", value).apply();
    }

    public String getIp_address() {
        return prefs.getString("ip_address", "");
    }

    public void setIp_address(String value) {
        prefs.edit().putString("ip_address", value).apply();
    }

    public String getReDirectUrl() {
        return prefs.getString("reDirectUrl", "");
    }

    public void setReDirectUrl(String value) {
        prefs.edit().putString("reDirectUrl", value).apply();
    }

    /**
     * The comma-joined scope list written by bindClient.
     */
    public String getScope() {
        return prefs.getString("scope", "");
    }

    public void setScope(String value) {
        prefs.edit().putString("scope", value).apply();
    }

    /**
     * Reads 0 until a timestamp is first written.
     */
    public long getCache_timestamp() {
        return prefs.getLong("cache_timestamp", 0L);
    }

    public void setCache_timestamp(long value) {
        prefs.edit().putLong("cache_timestamp", value).apply();
    }

    /**
     * Reads 0 until a token lifetime is stored.
     */
    public int getToken_expires_second() {
        return prefs.getInt("token_expires_second", 0);
    }

    public void setToken_expires_second(int value) {
        prefs.edit().putInt("token_expires_second", value).apply();
    }

    public boolean isCameraIgnore() {
        return prefs.getBoolean("isCameraIgnore", false);
    }

    public void setCameraIgnore(boolean value) {
        prefs.edit().putBoolean("isCameraIgnore", value).apply();
    }

    /**
     * bindRequest writes this on each login or register.
     */
    public boolean isAutoLogin() {
        return prefs.getBoolean("isAutoLogin", false);
    }

    public void setAutoLogin(boolean value) {
        prefs.edit().putBoolean("isAutoLogin", value).apply();
    }

    public boolean isRunService() {
        return prefs.getBoolean("isRunService", false);
    }

    public void setRunService(boolean value) {
        prefs.edit().putBoolean("isRunService", value).apply();
    }

    public boolean isSelf() {
        return prefs.getBoolean("isSelf", false);
    }

    public void setSelf(boolean value) {
        prefs.edit().putBoolean("isSelf", value).apply();
    }

    /**
     * Boolean accessors use a get prefix from here on and an is prefix above; all of them default
     * to false.
     */
    public boolean getAlertDateTime() {
        return prefs.getBoolean("alertDateTime", false);
    }

    public void setAlertDateTime(boolean value) {
        prefs.edit().putBoolean("alertDateTime", value).apply();
    }

    /**
     * Defaults to false, so a fresh install reads false until something sets it.
     */
    public boolean getIsFirstInstall() {
        return prefs.getBoolean("isFirstInstall", false);
    }

    public void setIsFirstInstall(boolean value) {
        prefs.edit().putBoolean("isFirstInstall", value).apply();
    }
}
