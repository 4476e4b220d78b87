/*
 * Lets a logged-in user bind a watch by scanning a code, then shows the bound IMEI. A scan result
 * goes to checkBind, and its reply either pairs the watch through a GPS tracker request or sends
 * bind messages over the shared WebSocket behind a loading dialog with a 90-second timeout. Both
 * paths end in queryBindStatus, which runs after the pairing reply or after the BINDWTCHSUCCESS
 * broadcast. Its reply stores the IMEI and shows the success dialog. Server replies arrive in
 * handleEvent, keyed by the same number passed as the last argument of postBeanForm, and
 * scannedUserId carries the scanned ID from the scan to the checkBind reply.
 */
package com.zalderen.truewear.function;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.dialog.LoadingDialog;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.function.login.LoginActivity;
import com.zalderen.truewear.function.login.SignInUpActivity;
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

/**
 * 扫描绑定结果判读页
 */
public class IsBindWatchActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    private Button authListButton;
    private LinearLayout backLayout;
    private Activity activity;
    private String flag;
    private ApiClient request;

    /**
     * Filled from a successful isbindwatch reply and also saved as the watchImei preference.
     */
    private String watchImei;
    /**
     * Set by sendBindMessages to the ID it sends over the WebSocket.
     */
    private String boundWatchId;
    /**
     * The userid from the last scan. The checkBind reply reads it to choose how to bind, and a
     * leading "T," is removed from it there.
     */
    private String scannedUserId;

    private Gson gson;
    /**
     * Set once the success dialog is shown; after that, onResume moves on to MainActivity.
     */
    private boolean dialogShown = false;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;

    private CustomDialog dialog; /* 绑定成功的对话框 */

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives the broadcast only
     * while this page exists.
     */
    BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BINDWTCHSUCCESS")) {
                Logger.debug("-----------bind success");
                handler.removeMessages(1); // bound: no timeout toast
                // The stored IMEI, the ISBINDWATCH flag and the success dialog all come from the
                // isbindwatch reply that this request triggers, not from the broadcast itself.
                queryBindStatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = new ApiClient();
        gson = new Gson();
        activity = this;
        intent = getIntent();
        flag = intent.getStringExtra("flag");
        setContentView(R.layout.activity_bind_watch);

        authListButton = (Button) findViewById(R.id.btn_auth_list);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        authListButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        // Logs only whether a token is stored, never the token itself.
        Logger.info("  >>>>>>>>> TOKEN set =  " + !TextUtils.isEmpty((String) PreferenceUtils.getPreference(activity, "token", "")));

        // Connects the shared WebSocket that sendBindMessages later sends on.
        WebSocketManager.getInstance().connect(activity, false);

        IntentFilter intentFilter = new IntentFilter("BINDWTCHSUCCESS");
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(bindReceiver, intentFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A press more than 2000 ms after the last toast shows the toast again; a
                    // quicker press leaves. For example, presses at 0 ms and 1500 ms leave on the
                    // second press, while a second press at 2500 ms only shows the toast again.
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        Toast.makeText(getApplicationContext(), getString(R.string.T0239), Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        Intent intent;
                        // The app flavor decides which login screen opens.
                        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
                            intent = new Intent(this, LoginActivity.class);
                        } else {
                            intent = new Intent(this, SignInUpActivity.class);
                        }
                        // Clearing the task means back cannot return to this page after leaving.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onScan(View v) {
        // Reuses the intent field. Request code 110 goes to CaptureActivity, and onActivityResult
        // checks the result code.
        intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("scan", "scan");
        startActivityForResult(intent, 110);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                Logger.info(">>>>>>>>>>> 用户退出登录");
                // The logout reply is handled in handleEvent case 3.
                logout();
                break;
            case R.id.btn_auth_list:
                startActivity(new Intent(this, CheckTheListActivity.class));
                break;
            case R.id.top_left_linear:
                finish();
                break;
        }
    }

    /**
     * 显示绑定成功对话框
     *
     * @param imei
     * @param v
     */
    private void showBindSuccessDialog(String imei, View v) {
        // The flavor picks the dialog layout, either the plain custom_dialog or its blue variant.
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            dialog = new CustomDialog(this, R.layout.custom_dialog);
        } else {
            dialog = new CustomDialog(this, R.layout.custom_dialog_blue);
        }
        dialog.setAnimationStyle(android.R.style.Animation_Dialog);
        dialog.show(v, Gravity.CENTER);
        dialog.findView(R.id.dialog_bg).setBackgroundResource(R.drawable.bg_white_round);
        ((TextView) dialog.findView(R.id.tv_title)).setText(getString(R.string.T0254));
        ((TextView) dialog.findView(R.id.tv_content)).setText(getString(R.string.T0257) + imei);
        // With the close icon hidden, the OK button is the dialog's own control for going on to
        // MainActivity.
        dialog.findView(R.id.ivClose).setVisibility(View.GONE);
        Button btnOk = (Button) dialog.findView(R.id.btn_ok);
        btnOk.setText(getString(R.string.B0004));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(IsBindWatchActivity.this, MainActivity.class));
                finish();
                finish();
            }
        });
        // Lets onResume tell that the dialog has been shown.
        dialogShown = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the page returns to the front after the dialog was shown, it closes the dialog and
        // opens MainActivity, the same way the OK button does.
        if (dialogShown) {
            dialog.dismiss();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bindReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 110 with a non-null userid extra starts the bind check; the request
        // code is not checked.
        if (110 == resultCode) {
            if (data != null) {
                String userid = data.getStringExtra("userid");
                Logger.debug(" >>>>>>>> userid = " + userid);
                if (userid != null) {
                    scannedUserId = userid;
                    // The userid goes into checkBind, which sends it as the deviceId form field.
                    checkBind(userid);
                }
            }
        }
    }

    /**
     * 检查扫描到的设备的绑定状态
     *
     * @param imei
     */
    private void checkBind(String imei) {
        List<Bean> parameters = new ArrayList<Bean>();
        Bean bean = new Bean("deviceId", imei);
        parameters.add(bean);
        // The trailing 2 is the number that handleEvent's case 2 switches on.
        request.postBeanForm(this, parameters, "member/checkBind", true, 2);
    }

    /**
     * 退出登录
     */
    private void logout() {
        List<Bean> parameters = new ArrayList<Bean>();
        // Sends the stored token, or an empty string when none is stored.
        Bean bean = new Bean("token", (String) PreferenceUtils.getPreference(activity, "token", ""));
        parameters.add(bean);
        request.postBeanForm(this, parameters, "login/logout", true, 3);
    }

    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);
        // params[0] matches the last argument given to postBeanForm: 0 is isbindwatch, 2 is
        // checkBind, 3 is logout and 4 is GPS tracker pairing.
        switch ((int) params[0]) {
            // Reply to pairWatchByGpsTracker. On success it asks for the bind status, which leads
            // to case 0.
            case 4:
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    Logger.debug("----------------data=" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt gives 0 when status is absent, so a reply without a status field
                        // takes the success branch.
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            queryBindStatus();
                        } else {
                            ToastUtils.showToast(SApplication.appContext, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 0:
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            // getString throws if data is missing. The catch below then skips
                            // every preference write and the dialog.
                            watchImei = jsonObject.getString("data");
                            PreferenceUtils.putPreference(this, "watchImei", watchImei);
                            PreferenceUtils.putPreference(this, "ISBINDWATCH", true);
                            // The dialog is anchored on the page's tv_content view.
                            showBindSuccessDialog(watchImei, findViewById(R.id.tv_content));
                        } else {
                            ToastUtils.showToast(activity, msg);
                            // A failed status clears the bound flag, so a previous true value is
                            // overwritten.
                            PreferenceUtils.putPreference(this, "ISBINDWATCH", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    Logger.debug("----------------data=" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            // 以"T,"开头的编号按GPS定位器配对
                            if ((scannedUserId != null ? scannedUserId.substring(0, 2) : "").equals("T,")) {
                                scannedUserId = scannedUserId.substring(2, scannedUserId.length());
                                pairWatchByGpsTracker(scannedUserId);
                            } else {
                                // sendBindMessages can throw JSONException while building its
                                // messages; the catch below handles it.
                                sendBindMessages(scannedUserId);
                            }
                        } else {
                            ToastUtils.showToast(this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    try {
                        JSONObject json = new JSONObject(data);
                        int status = json.optInt("status");
                        String message = json.optString("msg");
                        // A successful logout clears the login state and opens the login screen.
                        if (status == 0) {
                            Toast.makeText(SApplication.appContext, getString(R.string.T0132), Toast.LENGTH_SHORT).show();
                            PreferenceUtils.putPreference(SApplication.appContext, "isLogin", false);
                            PreferenceUtils.putPreference(SApplication.appContext, "member_username", "0");
                            PreferenceUtils.putPreference(SApplication.appContext, "member_skill", "0");

                            // Finishes every activity in the application's stack, not only this
                            // one.
                            for (Activity act : SApplication.activityStack) {
                                act.finish();
                            }
                            // The login and pwd values are read and written back unchanged, so
                            // they survive logout. isLogin becomes false, and the username and
                            // skill become "0".
                            String login = (String) PreferenceUtils.getPreference(SApplication.appContext, "login", "");
                            String pwd = (String) PreferenceUtils.getPreference(SApplication.appContext, "pwd", "");
                            PreferenceUtils.putPreference(SApplication.appContext, "login", login);
                            PreferenceUtils.putPreference(SApplication.appContext, "pwd", pwd);
                            // Both the memory and disk image caches are emptied, so cached images
                            // do not carry over to the next login.
                            ImageLoader.getInstance().clearMemoryCache();
                            ImageLoader.getInstance().clearDiskCache();

                            Intent intent;
                            if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
                                intent = new Intent(this, LoginActivity.class);
                            } else {
                                intent = new Intent(this, SignInUpActivity.class);
                            }
                            // The new task replaces whatever remains, so back cannot return into
                            // the logged-out session.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showToast(SApplication.appContext, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 通过GPS定位器编号配对手表
     *
     * @param imei
     */
    public void pairWatchByGpsTracker(String imei) {
        // Sends the ID, already stripped of its "T," prefix, as watchImei. The reply arrives in
        // handleEvent case 4.
        List<Bean> parameters = new ArrayList<Bean>();
        Bean bean = new Bean("watchImei", imei);
        parameters.add(bean);
        request.postBeanForm(this, parameters, "watch/pair_by_gps_tracker", true, 4);
    }

    /**
     * 通过websocket发送绑定消息
     *
     * @param wid
     */
    public void sendBindMessages(String wid) throws JSONException {

        boundWatchId = wid;
        String token = (String) PreferenceUtils.getPreference(activity, "token", "");
        String uid = (String) PreferenceUtils.getPreference(activity, "id", "");

        List<Bean> params = new ArrayList<Bean>();
        params.add(new Bean("watchId", wid));
        params.add(new Bean("token", wid));
        params.add(new Bean("uid", uid));

        JSONObject bindJson = new JSONObject();
        // Message type 2 carries the stored token and the scanned ID as watchImei.
        bindJson.put("messageType", 2);
        bindJson.put("token", PreferenceUtils.getPreference(activity, "token", ""));
        bindJson.put("watchImei", wid);
        WebSocketManager.getInstance().sendMessage(bindJson.toString());
        Logger.debug("成功发送websocket类型为2");

        JSONObject json = new JSONObject();
        // Message type 5 carries the token and the stored user id as content. Both messages go out
        // before the loading dialog appears.
        json.put("messageType", 5);
        json.put("token", PreferenceUtils.getPreference(activity, "token", ""));
        json.put("content", PreferenceUtils.getPreference(activity, "id", ""));
        WebSocketManager.getInstance().sendMessage(json.toString());
        Logger.debug("--------------成功发送websocket类型为5");
        try {
            // Stored on WebSocketManager so code outside this page, and DismissHandler, can close
            // it; failures while showing it are ignored. Without an answer within 90 s (as the
            // watch's answer on the tourpal tab) message 1 closes it.
            (WebSocketManager.loadingDialog = LoadingDialog.createDialog(this)).show();
            // Removing any pending message first restarts the 90 s countdown on a repeat send, so
            // only one timeout is ever pending.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 90000);
        } catch (Exception e) {
        }
    }

    /**
     * 查询是否已绑定手表
     */
    public void queryBindStatus() {
        ArrayList<Bean> list = new ArrayList<Bean>();
        // Sends an empty parameter list. The reply arrives in handleEvent case 0.
        request.postBeanForm(this, list, "line/isbindwatch", true, 0);
    }

    /**
     * Message 1 is the only message it acts on: it is queued by sendBindMessages and removed when
     * the broadcast arrives.
     */
    private final DismissHandler handler = new DismissHandler();

    /** 关闭加载对话框并提示 */
    private static final class DismissHandler extends android.os.Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    // The timeout toast appears only if the dialog is still showing, so a dialog
                    // already closed elsewhere brings no toast.
                    if (WebSocketManager.loadingDialog != null && WebSocketManager.loadingDialog.isShowing()) {
                        WebSocketManager.loadingDialog.dismiss();
                        ToastUtils.showToast(SApplication.appContext, ResourceUtils.getString(R.string.T0240));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
