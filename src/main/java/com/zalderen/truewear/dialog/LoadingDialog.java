/*
 * A progress dialog built only through createDialog, with its style and layout taken from app
 * resources.
 */
package com.zalderen.truewear.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zalderen.truewear.R;

/**
 * The spinner shown while a request or the WebSocket connection is under way.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.dialog_loading);
        // Touches outside are ignored, but the back key can still cancel, since a Dialog is
        // cancelable by default.
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog createDialog(Context context) {
        return new LoadingDialog(context);
    }
}
