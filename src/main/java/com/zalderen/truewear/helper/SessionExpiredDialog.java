/*
 * Shows a non-cancelable notice on the given PromptDialog as soon as it is constructed, and its
 * one button logs the user out. Pressing it clears stored preferences, opens a login screen chosen
 * by ServerConfig.appVersion, then finishes the current activity and all others through
 * SApplication. The context must be an Activity, because the button handler casts it for the
 * transition and finish.
 */
package com.zalderen.truewear.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;

import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.dialog.PromptDialog;
import com.zalderen.truewear.function.login.LoginActivity;
import com.zalderen.truewear.function.login.SignInUpActivity;

public class SessionExpiredDialog {
    private Context context;
    private PromptDialog dialog;
    private ApiClient apiClient;

    public SessionExpiredDialog(Context context, PromptDialog dialog) {
        this.context = context;
        this.dialog = dialog;
        apiClient = new ApiClient();
        showDialog();
    }


    /**
     * Runs on the caller's thread and blocks it for 500 ms before showing; an interrupt skips the
     * show and all the setup that follows.
     */
    public void showDialog() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The dialog's cancel button is wired to the logout handler, and its label is set to
            // B0004 below.
            dialog.setCancelListener(confirmListener);
            try {
                new Thread();
                Thread.sleep(500);
                // Content is set after show(), so the dialog is already visible when its text and
                // key handling are applied.
                dialog.show();
                dialog.setTitle("");
                dialog.setContent(context.getResources().getString(R.string.T0160));
                dialog.setCancelText(context.getResources().getString(R.string.B0004));
                dialog.setOnKeyListener(keyListener);
                dialog.setCancelable(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
        public void onClick(View v) {
            dialog.dismiss();
            // Preferences are cleared before the login screen starts, so it opens with no stored
            // preferences.
            PreferenceUtils.clearAll(context);
            Intent intent;
            if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
                intent = new Intent(SessionExpiredDialog.this.context, LoginActivity.class);
            } else {
                intent = new Intent(SessionExpiredDialog.this.context, SignInUpActivity.class);
            }
            // The new activity is started before the current one and the rest are finished;
            // failures while finishing are only printed.
            SessionExpiredDialog.this.context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            try {
                ((Activity) SessionExpiredDialog.this.context).finish();
                SApplication.getInstance().finishAllActivities();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Consumes the first back key press so the dialog cannot be dismissed
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Repeated back events and other keys are left to default handling;
            // setCancelable(false) also keeps back from closing the dialog.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
                return false;
            }
            return true;
        }
    };
}
