/*
 * A two-step password reset screen. sendMethod validates the email and posts it to
 * "message/send_vcode" tagged 0, and nextMethod posts email and code to "message/rec_vcode" tagged
 * 1. handleEvent receives the result with that tag in params[0] and the response text in
 * params[1]. For status 0, the first case starts the resend countdown, and the second cancels it,
 * opens UpdatePasswordActivity with the email and finishes. Any other status shows the server's
 * msg as a toast.
 */
package com.zalderen.truewear.function.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.entity.ValidationCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {
    //忘记密码用户名输入框
    @BindView(R.id.username_et) EditText usernameEt;
    //忘记密码验证码输入框
    @BindView(R.id.password_et)
    EditText passwordEt;
    /**
     * Replaced on every send click, and started only after the server confirms the code was sent.
     */
    private ResendCountdown countdown;
    /**
     * Set only by nextMethod, since sendMethod's local email shadows it. It therefore holds the
     * address whose code was checked.
     */
    private String email;
    private Gson gson;
    private ApiClient apiClient = null;

    /**
     * 处理忘记密码
     */
    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);
        // params[0] must be an Integer; the cases match the tag passed to postJsonObject.
        switch ((Integer) params[0]) {
            case 0:
                //发送验证码
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String result = params[1].toString();
                    Logger.debug("-------------------" + result);
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result);
                        int status = jsonObj.optInt("status");
                        String msg = jsonObj.optString("msg");
                        if (status == 0) {
                            countdown.start();
                            ToastUtils.showToast(this,getString(R.string.T0023));
                            Logger.debug("-------------------验证码发送成功");

                        } else {
                            ToastUtils.showToast(this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                //验证验证码
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String result = params[1].toString();
                    Logger.debug("-------------------" + result);
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result);
                        int status = jsonObj.optInt("status");
                        String msg = jsonObj.optString("msg");
                        if (status == 0) {
                            if(countdown != null){
                                countdown.cancel();
                            }
                            Logger.debug("-------------------验证码正确");
                            //进入修改密码页
                            Intent intent = new Intent(this,UpdatePasswordActivity.class);
                            intent.putExtra("email",email);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showToast(this, msg);
                            Logger.debug("-------------------验证码不正确");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 邮箱验证正则表达式
     *
     */
    public boolean isValidEmail(String email) {
        String check = "^[a-zA-Z0-9]+([._\\\\-]*[a-zA-Z0-9])*@([a-zA-Z0-9]+[-a-zA-Z0-9]*[a-zA-Z0-9]+.){1,63}[a-zA-Z0-9]+$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    /**
     * 发送验证码按钮点击事件
     * @param view
     */
    @OnClick(R.id.send_btn) public void sendMethod(View view)
    {
        //点击按钮后开始倒数
        countdown = new ResendCountdown((Button) view, 60000, 1000);
        // Blank input stops with T0015 and a malformed address with T0024, before any request is
        // made. The countdown built above is then left unused.
        String email = usernameEt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(this, getString(R.string.T0015));
            return;
        }else if(!isValidEmail(email)){
            ToastUtils.showToast(this,getString(R.string.T0024));
            return;
        }
        ValidationCode bean = new ValidationCode();
        bean.setEmail(email);
        // The final 0 is the tag handled by handleEvent's case 0.
        apiClient.postJsonObject(ForgetPwdActivity.this, bean, gson, "message/send_vcode", true, 0);

    }

    /**
     * 下一步验证验证码
     * @param view
     */
    @OnClick(R.id.next_btn) public void nextMethod(View view)
    {
        // Reads the field again rather than reusing the address the code was sent to. Whatever is
        // in the field now is checked and later handed to UpdatePasswordActivity.
        email = usernameEt.getText().toString().trim();
        String code = passwordEt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(this, getString(R.string.T0018));
            return;
        } else if(TextUtils.isEmpty(code)){
            ToastUtils.showToast(this, getString(R.string.T0019));
            return;
        }
        ValidationCode bean = new ValidationCode();
        bean.setEmail(email);
        bean.setCode(code);
        apiClient.postJsonObject(ForgetPwdActivity.this, bean, gson, "message/rec_vcode", true, 1);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // ApiClient and Gson are created here, before any click handler can use them.
        loadActivity();
    }

    /**
     * 加载忘记密码界面
     */
    private void loadActivity() {
        apiClient = new ApiClient();
        gson = new Gson();
        initViews();
    }

    /**
     * 使用自定义的倒计时
     *
     */
    class ResendCountdown extends CountDownTimer {
        private Button button;

        /**
         * Built with 60000 ms in total and a tick every 1000 ms, which gives about sixty ticks.
         */
        public ResendCountdown(Button button, long millisInFuture, long countDownInterval) {
            // 参数millisInFuture表示以毫秒为单位倒计时的总数

            // 例如 millisInFuture=1000 表示1秒

            // 参数countDownInterval表示间隔多少毫秒调用一次 onTick() 方法

            // 例如：countDownInterval =1000; 表示每1000毫秒调用一次onTick()

            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onFinish() {
            // 如果计时器正常结束，则执行此方法
            // 设置按钮为可用，并恢复按钮文字
            button.setText(getString(R.string.B0006));
            // Restores text B0006 and clickability once the minute is over. cancel() in
            // handleEvent skips this, and the activity finishes right after.
            button.setClickable(true);
        }

        @Override
        public void onTick(long mls) {
            // 计时过程显示
            button.setClickable(false);
            // Shows whole seconds left, truncated: 42500 ms shows "-42". The button stays
            // unclickable from the first tick on.
            button.setText("-" + mls / 1000);

        }
    }
}
