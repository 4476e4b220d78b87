/*
 * Handles Google Cloud Messaging pushes on the IntentService worker thread. The JSON payload in
 * the "default" extra becomes a Message, which is stamped and stored. It is then either broadcast
 * to the running app or posted as a system notification. isAppInForeground picks the route, and
 * showNotification, used only in the background, parses the raw payload a second time. Any
 * exception along the way is logged and the message is dropped.
 */
package com.zalderen.truewear.function.googlegcm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.MessageRepository;
import com.zalderen.truewear.entity.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * google gcm消息服务
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * 应用在前台返回 true，应用在后台返回false
     *
     * @param context Context
     * @return true/false
     */
    private boolean isAppInForeground(Context context) {
        // Only this package's own process at IMPORTANCE_FOREGROUND counts. A null context, a null
        // process list or no match all give false, which sends the message to a notification.
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals(context.getPackageName())
                            && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Types 3 and 0 return early, so onHandleIntent stores them but they are never shown in the
     * background. Every other type, type 4 included, is posted.
     */
    public void showNotification(String message) {
        Message bean = new Gson().fromJson(message, Message.class);

        int type = bean.getMsgType();
        if (type == 3 || type == 0) {
            return;
        }

        NotificationManager mNotificationManager =  (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(GcmIntentService.this);
            Intent intent = new Intent();
            intent.setAction("com.zalderen.wristwatch.activity.alarm");
            intent.putExtra("message",message);
            // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one
            // PendingIntent, whose "message" extra is replaced by the newest payload.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(GcmIntentService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri pushSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder
                    .setSmallIcon(R.mipmap.ic_app)
                    .setContentTitle(getString(R.string.T0226))
                    .setContentText(bean.getMessage())
                    .setAutoCancel(true)
                    .setSound(pushSound)
                    .setContentIntent(mPendingIntent);
            Notification notification = builder.build();
            // The sender ID is the notification ID. Two messages from sender "17" both post under
            // ID 17, so the second replaces the first. A non-numeric ID throws
            // NumberFormatException.
            int notyID = Integer.valueOf(bean.getSenderID());
            mNotificationManager.notify(notyID, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("GCM Demo","Service handle message");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            try {
                if (!extras.isEmpty()) {
                    // Send-error and deleted-message notices are ignored; only normal messages are
                    // processed.
                    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                        Log.i("GCM Demo", "Received: " + extras.toString());
                        String message = extras.getString("default");
                        Log.i("GCM Demo", "--------------------------message=" + message);
                        Message bean = new Gson().fromJson(message, Message.class);
                        bean.setStatus("1");
                        // Markup is stripped for storage, e.g. "<b>Low battery</b>" is saved as
                        // "Low battery". The raw payload that is broadcast or notified later keeps
                        // it.
                        bean.setMessage(Html.fromHtml(bean.getMessage()).toString());
                        // The English locale keeps the digits ASCII whatever the device language.
                        // DateUtils.toGmt8Time then converts this local time string.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        String date = format.format(new Date());
                        bean.setCreateDate(DateUtils.toGmt8Time(date));
                        // Type 4 is never saved; in the foreground it only fires the "Reminder"
                        // broadcast.
                        if (bean.getMsgType() != 4) {
                            new MessageRepository(this).saveMessage(bean);
                        }
                        if (isAppInForeground(SApplication.appContext)) {
                            if (bean.getMsgType() == 4) {
                                Intent cgIntent = new Intent("Reminder");
                                SApplication.appContext.sendBroadcast(cgIntent);
                            } else {
                                // setAction below replaces the "message" action, so this intent
                                // goes out as "respone" and carries the raw payload.
                                Intent broadCase = new Intent("message");
                                broadCase.setAction("respone");
                                broadCase.putExtra("message", message);
                                broadCase.setPackage(getPackageName()); // stays inside the app
                                sendBroadcast(broadCase);
                                sendBroadcast(new Intent("message")); // the inbox reloads
                            }
                        } else {
                            showNotification(message);
                        }
                    }
                }
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }catch (Exception e){
                Logger.debug("捕抓服务器发送推送格式不正确导致的异常信息");
                Logger.debug(e.toString());
            }
        }
    }
}
