/*
 * Edits one existing reminder: it fills the content and date fields from the ReminderBean in the
 * launching Intent, lets the user pick a new date and time, and posts the revision to
 * "remind/revise_remind". The dateText field is the state shared between initViews, the picker
 * callback and submitRevision, always kept in displayFormat. onCreate sends an online check first,
 * then binds the views, then builds the picker that the date icon's click handler uses. Server
 * replies come back through handleEvent, where a successful revision returns to ReminderActivity
 * and a failed online check shows a notice dialog.
 */
package com.zalderen.truewear.function;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.ReminderBean;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.CustomDatePicker;
import com.zalderen.truewear.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateReminderActivity extends BaseActivity {

	@BindView(R.id.title_right)
	TextView newReminderTextView;
	@BindView(R.id.reminder_content_et)
	EditText reminderContentET;

	@BindView(R.id.reminder_date_tv)
	TextView reminderDateTV;

	@BindView(R.id.set_date_IV)
	ImageView setDateIV;

	@BindView(R.id.title_left)
	TextView backTV;
	/**
	 * Display-formatted date, for example ending in "14:30 PM"; submitRevision splits it on
	 * spaces, so it must keep the date, time and marker as three space-separated parts.
	 */
	private String dateText;
	private String content ;
	private ReminderBean reminder;

	private ApiClient client = null;

	/**
	 * Four patterns for the display text, the full stored time, the display text without its
	 * marker, and the API value.
	 */
	SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm a", Locale.ENGLISH);
	SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
	SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.ENGLISH);
	SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH);

	private CustomDatePicker datePicker;

	/**
	 * Chooses the red or blue dialog layout by comparing ServerConfig.appVersion with redFlavor,
	 * then shows string T0215 centred over the given view; both the OK button and the close icon
	 * only dismiss it.
	 */
	private void showDialog(View view) {
		CustomDialog dialog = null;
		if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
			dialog = new CustomDialog(getApplicationContext(), R.layout.custom_dialog);
		} else {
			dialog = new CustomDialog(getApplicationContext(), R.layout.custom_dialog_blue);
		}
		dialog.setAnimationStyle(android.R.style.Animation_Dialog);
		dialog.show(view, Gravity.CENTER);
		TextView tv = (TextView) dialog.findView(R.id.tv_content);
		tv.setText(getString(R.string.T0215));
		final CustomDialog finalDialog = dialog;
		dialog.findView(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalDialog.dismiss();
			}
		});
		dialog.findView(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalDialog.dismiss();
			}
		});
	}

	/**
	 * DateFormat.parse reads from the start and ignores trailing text, so "yyyy/MM/dd 14:30 PM"
	 * parses as 14:30 and the picker is set in its dash format. Empty text falls back to the
	 * current time; a parse failure leaves the picker as it was.
	 */
	private void setPickerDate(String defaultTime){
		if(!TextUtils.isEmpty(defaultTime)){
			try {
				Date mDate=inputFormat.parse(defaultTime);
				if(mDate!=null){
					defaultTime= new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH).format(mDate);
					datePicker.setDate(defaultTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else {
			defaultTime= new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH).format(new Date());
			datePicker.setDate(defaultTime);
		}

	}

	/**
	 * The picker range runs from the current minute up to the fixed upper bound; a selection
	 * arrives as "yyyy-MM-dd HH:mm", is reformatted with displayFormat into dateText and the date
	 * label, and a bad string is only printed.
	 */
	private void initDatePicker() {
		String todayTime= new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH).format(new Date());
		datePicker = new CustomDatePicker(this, new CustomDatePicker.DateSelectListener() {

			@Override
			public void onDateSelected(String time) {

                try {
                    Date date = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm");
                    dateText = displayFormat.format(date);
					reminderDateTV.setText(dateText);
                    Logger.info(" >>>>>>>>> time " + time);
                    Logger.info(" >>>>>>>>> date " + date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}, todayTime, "2100-01-01 00:00");
		datePicker.setIsLoop(true);
		datePicker.showSpecificTime(true);
	}


	@Override
	public void handleEvent(Object... params) {
		super.handleEvent(params);
		switch ((Integer) params[0]) {
			case 0:
				//响应数据
				if (params.length > 1 && params[1] != null && params[1] instanceof String) {
					String data = params[1].toString();
					Logger.debug(" >>>>>> data = " + data);
					try {
						JSONObject obj = new JSONObject(data);
						int status = obj.optInt("status");
						String msg = obj.optString("msg");
						// Status 0 closes this screen and opens the reminder list; any other
						// status shows the server's "msg" as a toast.
						if (status == 0) {
							finish();
							startActivity(new Intent(getApplicationContext(), ReminderActivity.class));
						} else {
							ToastUtils.showToast(getApplicationContext(), msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				if (params.length > 1 && params[1] != null && params[1] instanceof String) {
					String data = params[1].toString();
					Logger.debug(" >>>>>> data = " + data);
					try {
						JSONObject obj = new JSONObject(data);
						int status = obj.optInt("status");
						String msg = obj.optString("msg");
						// Any non-zero status, including a missing one read as 0 by optInt, is
						// decided here: only non-zero shows the dialog.
						if(status != 0){
							showDialog(findViewById(R.id.new_reminder_main_layout));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		// Expects the launching Intent to carry a ReminderBean under "Reminder"; its stored remind
		// date goes through DateUtils.toLocalTime, is parsed with fullFormat and shown with
		// displayFormat.
		reminder = (ReminderBean) getIntent().getSerializableExtra("Reminder");
		try {
			dateText = displayFormat.format(fullFormat.parse(DateUtils.toLocalTime(reminder.getRemindDate()))) ;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		content =  reminder.getContent();
		reminderContentET.setText(content);
		reminderDateTV.setText(dateText);

		newReminderTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = reminderContentET.getText().toString();

				// Trimming means whitespace-only content is rejected with toast T0238 and nothing
				// is sent.
				if(content.trim().equals("")){
					ToastUtils.showToast(UpdateReminderActivity.this, getString(R.string.T0238));
				}else{
					submitRevision();
				}

			}
		});

		setDateIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeds the picker from the label text, which setPickerDate parses.
				setPickerDate(reminderDateTV.getText().toString());
			}
		});
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back in the title bar and the system back key both reopen ReminderActivity
				// before finishing.
				startActivity(new Intent(getApplicationContext(), ReminderActivity.class));
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(getApplicationContext(), ReminderActivity.class));
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_reminder);
		client = new ApiClient();
		requestOnlineCheck();
		// initViews must run before initDatePicker finishes setup only in the sense that the date
		// icon click needs datePicker, which is created right after.
		initViews();
		initDatePicker();
	}

	void requestOnlineCheck() {
		List<Bean> params = new ArrayList<>();
		client.postBeanForm(this, params, "remind/check_WatchOnline", true, 1);
	}

	/**
	 * Sends id, date, content and the reminder's existing synchronize value; if the date cannot be
	 * parsed the "date" entry is left out and the request still goes.
	 */
	void submitRevision(){
		List<Bean> params = new ArrayList<>();
		params.add(new Bean("id", reminder.getId()));

		try {
			// drop the trailing AM/PM marker before parsing
			String[] datetime = dateText.split(" ");
			String date = datetime[0] + " " + datetime[1];
			date = apiFormat.format(inputFormat.parse(date));
			date += ":00";
			params.add(new Bean("date", DateUtils.toGmt8Time(date)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		params.add(new Bean("content", content));
		params.add(new Bean("synchronize", reminder.getSynchronize()));
		client.postBeanForm(this, params, "remind/revise_remind", true, 0);
	}
}
