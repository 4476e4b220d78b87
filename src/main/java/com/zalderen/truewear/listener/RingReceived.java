/*
 * Turns an alarm broadcast into a fresh launch of MainActivity and passes along the broadcast's
 * "message" extra. Broadcasts with any other action are ignored.
 */
package com.zalderen.truewear.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.helper.Logger;

/**
 * 功能描述：闹钟接收广播<br/>
 */

public class RingReceived extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zalderen.wristwatch.activity.alarm".equals(action)) {
            String message = intent.getStringExtra("message");
            Logger.debug("=========================================" + message);
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("message", message);
            // A receiver's context is not an activity, so NEW_TASK is needed to start one.
            // CLEAR_TASK also drops the activities already in that task, so MainActivity starts on
            // its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
