/*
 * Shows whether a watch is bound and runs the bind and unbind flows. Each resume posts
 * line/isbindwatch, and the answer sets the status text and the saved watchImei and ISBINDWATCH
 * preferences. Binding goes from the bind dialog to the QR capture screen, then member/checkBind,
 * then bindWatch, which sends two web socket messages and shows a loading dialog with a 90-second
 * timeout; a BINDWTCHSUCCESS broadcast cancels the timeout and reloads the status. Unbinding posts
 * member/unbundling with the saved id, and on success resets the preferences and restarts the task
 * at IsBindWatchActivity. Server answers arrive in handleEvent, told apart by event id.
 */
package com.zalderen.truewear.function;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.dialog.ConfirmDialog;
import com.zalderen.truewear.dialog.LoadingDialog;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.WebSocketData;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.helper.WebSocketManager;
import com.zalderen.truewear.view.CustomDialog;
import com.zalderen.truewear.view.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout bindLayout, unbindLayout;
    private ApiClient requester;
    private Gson gson;
    private TextView statusText, bindNoText;
    private Context context;
    /**
     * userId is the id returned by the capture screen; checkBind sends it, and a passed check
     * hands it to bindWatch.
     */
    private String userId, watchImei;
    private Activity activity;
    private int bindState = -1;
    private Intent intent;
    private ConfirmDialog confirmDialog;

    /**
     * Being a static class, it holds no reference to the activity and reaches the dialog only
     * through WebSocketManager's shared loadingDialog. Message 1 is the bind timeout: if the
     * loading dialog is still showing it is closed and a toast appears; if the dialog was already
     * closed, nothing happens.
     */
    private static final class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (WebSocketManager.loadingDialog != null && WebSocketManager.loadingDialog.isShowing()) {
                        WebSocketManager.loadingDialog.dismiss();
                        ToastUtils.showToast(SApplication.appContext, ResourceUtils.getString(R.string.T0240));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created on the main thread along with the activity, so the timeout is handled on the UI
     * thread, where the dialog can be touched.
     */
    private final MessageHandler handler = new MessageHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicebinding);
        context = this;
        activity = this;
        initViews();
        intent = getIntent();
        initBindViews();
        // bindWatch sends over this connection, so it is opened when the screen is created.
        WebSocketManager.getInstance().connect(activity, false);
        IntentFilter intentFilter = new IntentFilter("BINDWTCHSUCCESS");
        // The receiver stays registered for the life of the screen and is removed in onDestroy;
        // this action string must match the one checked in onReceive.
        registerReceiver(bindReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bindReceiver != null) {
            // Matches the registration in onCreate; a receiver left registered would outlive the
            // activity and leak it.
            activity.unregisterReceiver(bindReceiver);
        }
    }

    BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action && action.equals("BINDWTCHSUCCESS")) {
                Logger.debug(" >>>>>>>>>>> BINDWTCHSUCCESS ");
                handler.removeMessages(1); // bound: no timeout toast
                // Asks the server again so the status text shows the newly bound id.
                loadBindStatus();
            }
        }
    };

    private void showBindDialog(View view) {
        CustomDialog dialog;
        // The red flavor uses one dialog layout and every other flavor uses the blue one; both
        // layouts must provide tv_content, btn_ok and ivClose.
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            dialog = new CustomDialog(this, R.layout.custom_dialog);
        } else {
            dialog = new CustomDialog(this, R.layout.custom_dialog_blue);
        }

        dialog.setAnimationStyle(android.R.style.Animation_Dialog);
        dialog.show(view, Gravity.CENTER);
        TextView contentTv = (TextView) dialog.findView(R.id.tv_content);
        contentTv.setText(getString(R.string.T0075));
        dialog.findView(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(context, CaptureActivity.class);
                // The capture screen's answer comes back through onActivityResult.
                startActivityForResult(i, 110);
            }
        });
        dialog.findView(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showUnbindDialog(View view) {
        CustomDialog dialog;
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            dialog = new CustomDialog(this, R.layout.custom_dialog);
        } else {
            dialog = new CustomDialog(this, R.layout.custom_dialog_blue);
        }

        dialog.setAnimationStyle(android.R.style.Animation_Dialog);
        dialog.show(view, Gravity.CENTER);
        TextView titleTv = (TextView) dialog.findView(R.id.tv_title);
        TextView contentTv = (TextView) dialog.findView(R.id.tv_content);
        contentTv.setText(getString(R.string.T0074));
        dialog.findView(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // This is empty when no bound id has been stored, or after a successful unbind
                // cleared it; in that case no request is sent and the dialog just closes.
                String watchImei = (String) PreferenceUtils.getPreference(DeviceBindingActivity.this, "watchImei", "");
                if (!watchImei.equals("")) {
                    unbindWatch(watchImei);
                }
            }
        });
        dialog.findView(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Creates requester, which every request method uses; it runs in onCreate, so it is ready
     * before onResume calls loadBindStatus.
     */
    private void initBindViews() {
        requester = new ApiClient();
        gson = new Gson();
        context = this;
        statusText = (TextView) findViewById(R.id.devicebind_tv_bindstatus);
        bindNoText = (TextView) findViewById(R.id.devicebind_tv_bindNO);
        findViewById(R.id.devicebind_BTN).setOnClickListener(this);
        findViewById(R.id.deviceunbind_BTN).setOnClickListener(this);
    }

    @Override
    public void handleEvent(Object... value) {
        super.handleEvent(value);
        int eventId = (Integer) value[0];
        // 0: bind status, 1: unbind result, 2: bind check result
        if (eventId == 0) {
            String data = value[1].toString();
            try {
                Logger.info(" ->>>>>>> data = " + data);
                JSONObject jsonObject = new JSONObject(data);
                // A missing status reads as 0 through optInt and takes the bound branch.
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    String msg = jsonObject.optString("data");
                    PreferenceUtils.putPreference(context, "watchImei", msg); // the unbind dialog reads it
                    if (msg != null && !msg.equals("")) {
                        // Only the last 12 characters are shown; for example, a 15-character id
                        // shows characters 3 to 14. A non-empty id must have at least 12
                        // characters, because a shorter one makes substring throw.
                        msg = msg.substring(msg.length() - 12, msg.length());
                    }
                    PreferenceUtils.putPreference(context, "ISBINDWATCH", true);
                    statusText.setText(getString(R.string.T0072));
                    bindNoText.setText(msg);
                    bindNoText.setVisibility(View.VISIBLE);
                } else {
                    // Any nonzero status counts as not bound: the flag is saved as false and the
                    // id line is hidden, while the stored watchImei is left as it was.
                    PreferenceUtils.putPreference(context, "ISBINDWATCH", false);
                    // these layouts are never assigned in this screen
                    if (unbindLayout != null) {
                        unbindLayout.setVisibility(View.INVISIBLE);
                    }
                    if (bindLayout != null) {
                        bindLayout.setOnClickListener(this);
                    }
                    statusText.setText(getString(R.string.B0016));
                    bindNoText.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (eventId == 1) {
            String data = value[1].toString();
            try {
                Logger.debug(" >>>>>>> data = " + data);
                JSONObject jsonObject = new JSONObject(data);
                int status = jsonObject.optInt("status");
                String msg = jsonObject.optString("msg");
                // On success the response's data replaces the saved token, and the bound id and
                // flag are cleared so the next screen sees no watch.
                if (status == 0) {
                    PreferenceUtils.putPreference(context, "token", jsonObject.optString("data"));
                    PreferenceUtils.putPreference(this, "watchImei", "");
                    PreferenceUtils.putPreference(this, "ISBINDWATCH", false);
                    WebSocketManager.getInstance().connect(activity, false);
                    Intent intent = new Intent(this, IsBindWatchActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the current task, so this screen and those
                    // under it are finished and Back cannot return to them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // A nonzero status shows the server's msg text and changes no state.
                    ToastUtils.showToast(this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (eventId == 2) {
            String data = value[1].toString();
            try {
                Logger.info(" >>>>>>> data = " + data);
                JSONObject jsonObject = new JSONObject(data);
                int status = jsonObject.optInt("status");
                String msg = jsonObject.optString("msg");

                msg = jsonObject.optString("msg");

                // A passed check hands the scanned id straight to bindWatch; any JSONException it
                // throws lands in the catch below.
                if (status == 0) {
                    bindWatch(userId);
                } else {
                    ToastUtils.showToast(this, msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Event id 1 routes the answer to the unbind branch of handleEvent.
     */
    public void unbindWatch(String imei) {
        Logger.info(" >>>>>>>>>> 解绑手表=" + imei);
        List<Bean> param = new ArrayList<>();
        param.add(new Bean("deviceId", imei));
        requester.postBeanForm(this, param, "member/unbundling", true, 1);
    }

    public void closeClick(View view) {
        finish();
    }

    /**
     * Sends a type 2 message carrying the saved token and the id, then a type 5 message carrying
     * the token and the saved member id, over the shared web socket. Completion is watched through
     * the BINDWTCHSUCCESS receiver and the message 1 timeout.
     */
    public void bindWatch(String imei) throws JSONException {
        Logger.debug(" >>>>>>>>>> 绑定手表操作 bindwatch  = " + imei);
        watchImei = imei;
        String token = (String) PreferenceUtils.getPreference(context, "token", "");
        String uid = (String) PreferenceUtils.getPreference(context, "id", "");
        List<Bean> beans = new ArrayList<>();
        beans.add(new Bean("watchId", imei));
        beans.add(new Bean("token", imei));
        beans.add(new Bean("uid", uid));
        WebSocketData messageObject = new WebSocketData();
        // bind request over the web socket
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("messageType", 2);
        jsonObject.put("token", PreferenceUtils.getPreference(context, "token", ""));
        jsonObject.put("watchImei", imei);
        WebSocketManager.getInstance().sendMessage(jsonObject.toString());

        JSONObject memberJson = new JSONObject();
        memberJson.put("messageType", 5);
        memberJson.put("token", PreferenceUtils.getPreference(context, "token", ""));
        memberJson.put("content", PreferenceUtils.getPreference(context, "id", ""));
        WebSocketManager.getInstance().sendMessage(memberJson.toString());

        // A failure showing the dialog is ignored; the messages were already sent. Without an
        // answer within 90 s (as the watch's answer on the tourpal tab) message 1 closes it.
        try {
            (WebSocketManager.loadingDialog = LoadingDialog
                    .createDialog(DeviceBindingActivity.this)).show();
            // Removing any pending timeout first restarts the 90-second window, so an earlier
            // attempt's timer cannot close this new dialog early.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 90000);
        } catch (Exception e) {
        }
    }

    @Override
    public void initViews() {
        super.initViews();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying data goes on; its userid extra holds the scanned id, and an empty
        // or missing one is ignored.
        if (110 == resultCode && null != data) {
            userId = data.getStringExtra("userid");
            Logger.info(" >>>>>>>> userid = " + userId);
            if (!TextUtils.isEmpty(userId)) {
                checkBind(userId);
            }
        }
    }

    private void checkBind(String userId) {
        List<Bean> beans = new ArrayList<>();
        beans.add(new Bean("deviceId", userId));
        // Event id 2 routes the answer to the check branch, which starts bindWatch when status is
        // 0.
        requester.postBeanForm(this, beans, "member/checkBind", true, 2);
    }

    @Override
    public void onClick(View v) {
        // The two buttons are wired in initBindViews, and the clicked view anchors the dialog that
        // opens.
        switch (v.getId()) {
            case R.id.deviceunbind_BTN:
                showUnbindDialog(v);
                break;
            case R.id.devicebind_BTN:
                showBindDialog(v);
                break;
            default:

        }
    }

    public View.OnClickListener dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancal:
                    confirmDialog.dismiss();
                    break;
                case R.id.tv_sure:
                    confirmDialog.dismiss();
                    Intent intent = new Intent(context, CaptureActivity.class);
                    startActivityForResult(intent, 110);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the capture screen closes, so the
        // status text is refreshed each time.
        loadBindStatus();
    }

    public void loadBindStatus() {
        Logger.debug(" >>>>>>> 手机是否绑定手表 ");
        List<Bean> beans = new ArrayList<>();
        // Sends no fields; event id 0 routes the answer to the status branch of handleEvent.
        requester.postBeanForm(this, beans, "line/isbindwatch", false, 0);
    }
}
