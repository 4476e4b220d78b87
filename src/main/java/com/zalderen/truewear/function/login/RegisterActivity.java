/*
 * Runs sign-up as two screens of one activity, picked by the "flag" extra. Without the flag, the
 * code screen asks the server to email a code (request 0, which starts a 60 s countdown on the
 * send button) and then checks the typed code (request 1). A correct code relaunches this activity
 * with flag "1" and the email, and closes the current instance. The form screen posts nickname,
 * password and gender (request 2). On success, autoLogin reuses the kept email and password
 * (request 3), saves the user info and opens IsBindWatchActivity. All replies reach handleEvent
 * keyed by the request code.
 */
package com.zalderen.truewear.function.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Member;
import com.zalderen.truewear.entity.ValidationCode;
import com.zalderen.truewear.function.IsBindWatchActivity;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.helper.UserInfoSaver;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private ApiClient httpRequester = null;
	/**
	 * Comes from the intent extra on the form screen, or from the field when the code is checked;
	 * it is sent with both the register and the login requests.
	 */
	private String email;
	/**
	 * Kept in a field so autoLogin can reuse it after the register reply.
	 */
	private String password;
	private Gson gson;

	/**
	 * Views of the code screen only; they stay null while the form screen is shown.
	 */
	EditText emailEt;
	EditText codeEt;
	Button nextBtn;
	Button sendBtn;

	/**
	 * Views of the form screen only; they stay null on the code screen.
	 */
	private EditText pwdEt;
	private EditText pwdConfirmEt;
	private EditText usernameEt;
	private RadioGroup sexRadioGroup;

	/**
	 * A new timer is created on each send tap, and it is started only once the server confirms the
	 * code was sent.
	 */
	private CodeCountDownTimer countDownTimer;

	@OnClick(R.id.next_btn)
	public void nextMethod(View view) {
	}

	private void submitRegister() {
		String name = usernameEt.getText().toString().trim();
		password = pwdEt.getText().toString().trim();
		String confirmPwd = pwdConfirmEt.getText().toString().trim();

		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPwd)) {
			ToastUtils.showToast(this, getString(R.string.T0019));
			return;
		}
		// Both values were trimmed, so passwords that differ only in leading or trailing spaces
		// still match.
		if (!password.equals(confirmPwd)) {
			ToastUtils.showToast(this, getString(R.string.T0029));
			return;
		}
		Member regParams = new Member();
		regParams.setEmail(email);
		regParams.setNickName(name);
		regParams.setPassword(password);

		int count = sexRadioGroup.getChildCount();
		// 选中项的序号作为性别
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) sexRadioGroup.getChildAt(i);
			// When no button is checked, setGender is never called and the Member keeps whatever
			// gender it starts with; every child is cast to RadioButton, so the group must hold
			// only radio buttons.
			if (rb.isChecked()) {
				regParams.setGender(i);
			}
		}
		// Request code 2; a status 0 reply calls autoLogin.
		httpRequester.postJsonObject(this, regParams, gson, "login/register", true, 2);
	}

	private void autoLogin() {
		Logger.debug(email + "---------");
		Member loginParams = new Member();
		loginParams.setEmail(email);
		loginParams.setPassword(password);
		// Brand and model are joined with an underscore, so brand "A" with model "B" is sent as
		// "A_B".
		loginParams.setPhoneModel(Build.BRAND + "_" + Build.MODEL);
		loginParams.setPhoneOs("Android");
		loginParams.setPhoneOsVersion(Build.VERSION.RELEASE);
		// Request code 3, handled by the last case of handleEvent.
		httpRequester.postJsonObject(this, loginParams, gson, "login/userlogin", true, 3);
	}

	@Override
	public void handleEvent(Object... args) {
		super.handleEvent(args);
		switch ((int) args[0]) {
		case 0:
			if (args.length > 0 && args[1] != null && args[1] instanceof String) {
				String data = args[1].toString();
				Logger.info("-------------------" + data);
				try {
					JSONObject jsonObj = new JSONObject(data);
					int code = jsonObj.optInt("status");
					String msg = jsonObj.optString("msg");
					if (code == 0) {
						// The countdown starts only after a confirmed send, so a failed send
						// leaves the button clickable.
						countDownTimer.start();
						ToastUtils.showToast(this, getString(R.string.T0023));
						Logger.info("-------------------验证码发送成功");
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
				Logger.info("-------------------" + data);
				try {
					JSONObject jsonObj = new JSONObject(data);
					int code = jsonObj.optInt("status");
					String msg = jsonObj.optString("msg");
					if (code == 0) {
						// Null when no send tap happened in this instance, for example when the
						// code was typed from an earlier email.
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						Logger.info("-------------------验证码正确");
						// Relaunching with flag "1" brings up the form screen; the email travels
						// as an extra because the new instance starts with empty fields.
						Intent intent = new Intent(RegisterActivity.this, RegisterActivity.class);
						intent.putExtra("flag", "1");
						intent.putExtra("email", email);
						startActivity(intent);
						finish();
					} else {
						ToastUtils.showToast(this, msg);
						Logger.info("-------------------验证码不正确");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (args.length > 0 && args[1] != null && args[1] instanceof String) {

				String data = args[1].toString();
				try {
					JSONObject json = new JSONObject(data);
					int status = json.optInt("status");
					String msg = json.optString("msg");
					if (status == 0) {
						// Registration saves no user info itself; that happens on the login reply
						// in case 3.
						autoLogin();
					} else {
						ToastUtils.showToast(this, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (args.length > 0 && args[1] != null && args[1] instanceof String) {
				String data = args[1].toString();
				try {
					JSONObject json = new JSONObject(data);
					int code = json.optInt("status");
					String message = json.optString("msg");
					if (code == 0) {
						// Preferences are not cleared first and no bind check is made, so a new
						// account always goes on to IsBindWatchActivity.
						UserInfoSaver.saveUserInfo(this, json, true);
						Intent i = new Intent(RegisterActivity.this, IsBindWatchActivity.class);
						startActivity(i);
						finish();
					} else {
						ToastUtils.showToast(RegisterActivity.this, message);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpRequester = new ApiClient();
		gson = new Gson();
		// getStringExtra returns null when the extra is missing, which overwrites this "0"; the
		// null check below is what picks the code screen on first launch.
		String flag = "0";
		Intent intent = getIntent();
		if (intent != null) {
			flag = intent.getStringExtra("flag");
			email = intent.getStringExtra("email");
		}

		if (flag != null && flag.equals("1")) {

			setContentView(R.layout.activity_register_blue);
			pwdEt = (EditText) findViewById(R.id.pwd_et);
			pwdConfirmEt = (EditText) findViewById(R.id.pwd_confirm_Et);
			usernameEt = (EditText) findViewById(R.id.username_et);
			sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);

			nextBtn = (Button) findViewById(R.id.next_btn);
			// On this screen next_btn submits the form, while on the code screen the same id
			// verifies the code.
			nextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					submitRegister();
				}
			});
		} else {
			setContentView(R.layout.layout_send_code);

			emailEt = (EditText) findViewById(R.id.email_et);
			codeEt = (EditText) findViewById(R.id.code_et);

			nextBtn = (Button) findViewById(R.id.next_btn);
			nextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					email = emailEt.getText().toString().trim();
					String code = codeEt.getText().toString().trim();
					if (TextUtils.isEmpty(email)) {
						ToastUtils.showToast(RegisterActivity.this, getString(R.string.T0015));
						return;
					}
					if (TextUtils.isEmpty(code)) {
						ToastUtils.showToast(RegisterActivity.this, getString(R.string.T0020));
						return;
					}
					ValidationCode params = new ValidationCode();
					params.setEmail(email);
					params.setCode(code);
					// Request code 1; the email saved into the field here is what the form screen
					// later receives.
					httpRequester.postJsonObject(RegisterActivity.this, params, gson, "message/rec_vcode", true, 1);
				}
			});

			sendBtn = (Button) findViewById(R.id.send_btn);
			sendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 60 * 1000 ms in total with a tick every 1000 ms, tied to the tapped button.
					countDownTimer = new CodeCountDownTimer((Button) v, 60 * 1000, 1000);

					// This local shadows the email field, so sending a code leaves the stored
					// email unchanged; only the verify tap sets it.
					String email = emailEt.getText().toString().trim();
					if (TextUtils.isEmpty(email)) {
						ToastUtils.showToast(RegisterActivity.this, getString(R.string.T0015));
						return;
					}
					if (!isValidEmail(email)) {
						ToastUtils.showToast(RegisterActivity.this, getString(R.string.T0024));
						return;
					}
					ValidationCode params = new ValidationCode();
					params.setEmail(email);
					httpRequester.postJsonObject(RegisterActivity.this, params, gson, "message/send_vcode", true, 0);
				}
			});
		}

	}

	/**
	 * Countdown for the send button: it keeps the button unclickable while running, then restores
	 * the B0006 label and clickability.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		private Button button;

		public CodeCountDownTimer(Button button, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.button = button;
		}

		@Override
		public void onFinish() {
			button.setText(getString(R.string.B0006));
			button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is turned off on each tick rather than at start, so only onFinish turns
			// it back on.
			button.setClickable(false);
			// Integer division truncates: 59,400 ms left shows as "-59".
			button.setText("-" + millisUntilFinished / 1000);
		}

	}

	public boolean isValidEmail(String strEmail) {
		// matches() requires the whole string to fit: an alphanumeric local part that may use '.',
		// '_', '\' or '-' separators and must end alphanumeric, then '@', one to 63 domain groups,
		// and a final alphanumeric run.
		Pattern p = Pattern.compile("^[a-zA-Z0-9]+([._\\\\-]*[a-zA-Z0-9])*"
				+ "@([a-zA-Z0-9]+[-a-zA-Z0-9]*[a-zA-Z0-9]+.){1,63}"
				+ "[a-zA-Z0-9]+$");
		return p.matcher(strEmail).matches();
	}

}
