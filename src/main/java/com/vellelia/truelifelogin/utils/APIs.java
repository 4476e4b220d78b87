/*
 * A process-wide holder for endpoint settings: three constants fixed here and mutable statics
 * filled at run time. Every field is static, so all SDK objects read the same values. The mutable
 * ones return to null or 0 whenever the process restarts, which is why the copies in
 * PreferencesTrueID matter.
 */
package com.vellelia.truelifelogin.utils;

/**
 * The service URLs and settings of the current environment. AAAFirebaseConfigs fills the
 * fields from the downloaded configuration; until then they are null (or 0) and callers fall
 * back to the copies kept in PreferencesTrueID.
 */
public class APIs {

    /** Package of the sign-in app that callTrueIDApp opens in the store. */
    public static final String ACCOUNT_TYPE = "com.vellelia.trueidapp";
    /** Answers 204 with an empty body when the internet is reachable. */
    public static final String url_google_204 = "https://clients3.google.com/generate_204";
    /** NTP host used when the configuration names none. */
    public static final String external_ntp_google = "time.google.com";

    public static String web_signin_url;
    public static String web_signup_url;
    public static String web_verify_thaiid_url;
    public static String web_recovery_url;
    public static String jwk_url;
    public static String kid_android;
    public static String api_get_token_url;
    public static String api_get_user_info_url;
    public static String api_get_root_token_credential;
    public static String api_auth_qrcode;
    public static String api_server_time;
    public static String api_server_ntp;
    public static String revoke_url;
    public static String tmn_binding_url;
    public static String policy_th_url;
    public static String policy_en_url;
    public static String term_th_url;
    public static String term_en_url;
    public static String default_scope;
    /**
     * Primitive ints default to 0 rather than null, so an unfilled value cannot be told apart from
     * a configured zero.
     */
    public static int timeout;
    public static int time_refresh_token;
}
