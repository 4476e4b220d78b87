/*
 * Sets a new password for the account whose email arrives as the "email" extra. A tap on the
 * update button checks both password fields and sends the email and password to login/forgetpwd as
 * request 0. A status 0 reply shows T0142 and closes the screen; any other status shows the
 * server's message.
 */
package com.zalderen.truewear.function.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Member;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity {

	@BindView(R.id.new_pwd_et) EditText newPwdEt;
	@BindView(R.id.confirm_pwd_et) EditText confirmPwdEt;

	private ApiClient httpRequester = null;
	private Gson gson;

	@OnClick(R.id.update_btn)
	public void updatePwdMethod(View view) {
		Intent intent = getIntent();
		// Read on each tap; getStringExtra returns null when no email extra was passed, and that
		// value goes into the request as it is.
		String email = intent.getStringExtra("email");
		String newPwd = newPwdEt.getText().toString().trim();
		String confirmPwd = confirmPwdEt.getText().toString().trim();

		// Values are trimmed, so fields holding only spaces count as empty.
		if (newPwd.equals("") || confirmPwd.equals("")) {
			ToastUtils.showToast(this, getString(R.string.T0019));
			return;
		}

		if (!newPwd.equals(confirmPwd)) {
			ToastUtils.showToast(this, getString(R.string.T0029));
			return;
		}

		Member regParams = new Member();
		regParams.setEmail(email);
		// The confirm value is sent, and it equals newPwd at this point.
		regParams.setPassword(confirmPwd);
		httpRequester.postJsonObject(this, regParams, gson, "login/forgetpwd", true, 0);
	}

	@Override
	public void handleEvent(Object... args) {
		super.handleEvent(args);
		switch ((int) args[0]) {
		case 0:
			if (args.length > 0 && args[1] != null && args[1] instanceof String) {
				String data = args[1].toString();
				Logger.debug("-------------------" + data);
				try {
					JSONObject json = new JSONObject(data);
					// A missing status reads as 0 and counts as success.
					int status = json.optInt("status");
					String msg = json.optString("msg");
					if (status == 0) {
						ToastUtils.showToast(this, getString(R.string.T0142));
						finish();
					} else {
						ToastUtils.showToast(this, msg);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		httpRequester = new ApiClient();
		gson = new Gson();
		initViews();
	}

	@Override
	public void initViews() {
		// Only defers to BaseActivity here.
		super.initViews();
	}

}
