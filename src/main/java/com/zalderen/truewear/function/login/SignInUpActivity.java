/*
 * Serves as the sign-in screen, with links to registration and password reset. A login tap sends
 * the trimmed email and password, together with the device brand, model and Android release, as
 * request 0. A successful reply clears stored preferences, saves the user info, remembers the name
 * and then queries line/isbindwatch as request 1. That reply opens MainActivity and sets
 * ISBINDWATCH, or opens IsBindWatchActivity, and this screen finishes either way. Replies reach
 * handleEvent with the request code in args[0] and the body text in args[1].
 */
package com.zalderen.truewear.function.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.Member;
import com.zalderen.truewear.function.IsBindWatchActivity;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.helper.UserInfoSaver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInUpActivity extends BaseActivity {

  @BindView(R.id.username_et) EditText usernameEt;
  @BindView(R.id.password_et) EditText passwordEt;

  private ApiClient httpRequester = null;
  private Gson gson;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView; the platform rejects the request
    // once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_sign_in_up);
    // Binding runs after setContentView so the annotated fields and click handlers find their
    // views.
    ButterKnife.bind(this);

    httpRequester = new ApiClient();
    gson = new Gson();
  }

  @OnClick(R.id.login_btn)
  public void loginMethod(View view) {
    login();
  }

  @OnClick(R.id.login_sign_up_btn)
  public void signUpMethod(View view) {
    Intent i = new Intent(SignInUpActivity.this, RegisterActivity.class);
    startActivity(i);
  }

  @OnClick(R.id.forgetpwd_tv)
  public void forgetPassword(View view) {
    Intent i = new Intent(SignInUpActivity.this, ForgetPwdActivity.class);
    startActivity(i);
  }

  private void login() {

    String name = usernameEt.getText().toString().trim();
    String password = passwordEt.getText().toString().trim();

    // Values are trimmed first, so fields holding only spaces are rejected with T0019.
    if (name.equals("") || password.equals("")) {
      ToastUtils.showToast(this, getString(R.string.T0019));
      return;
    }

    Member loginParams = new Member();
    loginParams.setEmail(name);
    loginParams.setPassword(password);
    // Device details travel with the login: brand and model joined by '_', plus the OS release
    // string.
    loginParams.setPhoneModel(Build.BRAND + "_" + Build.MODEL);
    loginParams.setPhoneOs("Android");
    loginParams.setPhoneOsVersion(Build.VERSION.RELEASE);
    httpRequester.postJsonObject(this, loginParams, gson, "login/userlogin", true, 0);
  }

  @Override
  public void handleEvent(Object... args) {
    super.handleEvent(args);
    // args[0] selects the reply: 0 for login, 1 for the bind check.
    switch ((int) args[0]) {
      case 0:
        if (args.length > 0 && args[1] != null && args[1] instanceof String) {
          String data = args[1].toString();
          Logger.debug("-----------------data=" + data);
          try {
            JSONObject json = new JSONObject(data);
            // optInt returns 0 when status is missing, and that takes the success branch.
            int code = json.optInt("status");
            String msg = json.optString("msg");
            if (code == 0) {
              /** 保存个人信息 */
              PreferenceUtils.clearAll(this);
              // Preferences were cleared just before, so only the new account's data and the
              // remembered name remain.
              UserInfoSaver.saveUserInfo(this, json, true);
              PreferenceUtils.putPreference(
                  this, "login", usernameEt.getText().toString().trim());
              // This screen stays open until the bind check reply decides where to go.
              checkBindWatch();
            } else {
              ToastUtils.showToast(this, msg);
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        break;
      case 1:
        if (args.length > 0 && args[1] != null && args[1] instanceof String) {
          String data = args[1].toString();
          try {
            JSONObject json = new JSONObject(data);
            int code = json.optInt("status");
            String message = json.optString("msg");
            if (code == 0) {
              // 已经绑定
              Intent i = new Intent(this, MainActivity.class);
              startActivity(i);
              finish();
              // finish() only schedules the close, so this write still runs; a non-zero status
              // leaves the flag untouched.
              PreferenceUtils.putPreference(this, "ISBINDWATCH", true);
            } else {
              // 提示绑定手表
              Intent i = new Intent(this, IsBindWatchActivity.class);
              startActivity(i);
              finish();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        break;

      default:
        break;
    }
  }

  public void checkBindWatch() {
    ArrayList<Bean> list = new ArrayList<Bean>();
    // Empty list as the form body; the reply is matched by request code 1.
    httpRequester.postBeanForm(this, list, "line/isbindwatch", true, 1);
  }

  public void initView(View view) {
    // Reads the name saved at the last successful login; the empty default leaves the field
    // unchanged.
    String login = (String) PreferenceUtils.getPreference(this, "login", "");
    if (!login.equals("")) {
      usernameEt.setText(login);
    }
  }
}
