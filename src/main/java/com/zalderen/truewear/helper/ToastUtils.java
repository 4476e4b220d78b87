/*
 * Shows short toasts in one of two ways: from a given context on the calling thread, or from any
 * thread by posting to the main looper with the app context.
 */
package com.zalderen.truewear.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalderen.truewear.SApplication;

/**
 * Short toasts; an empty or null text shows nothing.
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Usable from any thread: the toast is posted to the main thread with the app context. */
    public static void showToastWithAppContext(final String text) {
        // The checks in showToast run later on the main thread, so a null app context or empty
        // text at that point shows nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(SApplication.appContext, text);
            }
        });
    }
}
