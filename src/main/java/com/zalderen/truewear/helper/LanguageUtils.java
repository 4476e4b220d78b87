/*
 * Switches the app's display language by rewriting the Resources configuration of both the given
 * context and the application context.
 */
package com.zalderen.truewear.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Codes: 1 uses ServerConfig.systemLocale, 2 Simplified Chinese, 3 English, 4 Thai (th_TH with
     * variant TH); any other value changes nothing.
     */
    public static void setLanguage(Context context, int languageType) {
        switch (languageType) {
            case 1:
                applyLocale(context, ServerConfig.systemLocale);
                break;
            case 2:
                applyLocale(context, Locale.SIMPLIFIED_CHINESE);
                break;
            case 3:
                applyLocale(context, Locale.ENGLISH);
                break;
            case 4:
                Locale locale = new Locale("th", "TH", "TH");
                applyLocale(context, locale);
                break;
            default:
                break;
        }
    }

    public static void applyLocale(Context context, Locale locale) {
        Log.d("Languages", "*** config ***: " + locale);
        // Applies to the application context first; the recursive call stops because its context
        // then equals SApplication.appContext.
        if (context != SApplication.appContext) {
            applyLocale(SApplication.appContext, locale);
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // From Android N the locale list is also set as the process default; earlier versions set
        // only the single locale and layout direction, printing any failure from the latter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.locale = locale;
            try {
                configuration.setLayoutDirection(locale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Pushes the changed configuration, with the current display metrics, into these Resources
        // so later string lookups use the new locale.
        resources.updateConfiguration(configuration, displayMetrics);
    }


}
