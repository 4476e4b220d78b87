/*
 * Lets the user write a new watch reminder with a time and text. onCreate first asks the server
 * whether the watch is online and shows a notice dialog if the reply status is not 0. It then
 * wires the views and builds the date picker. The chosen time is kept in reminderDate as
 * displayFormat text; the picker reads it back through inputFormat and writes it again after a
 * pick. Submitting rewrites that text in apiFormat and posts it with the content. A success reply
 * closes the screen and opens ReminderActivity, which the back controls open too.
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

/**
 * 手机端新建信息界面
 */

public class NewReminderActivity extends BaseActivity {
    @BindView(R.id.reminder_date_tv)
    TextView reminderDateTV;
    @BindView(R.id.set_date_IV)
    ImageView setDateIV;
    @BindView(R.id.reminder_content_et)
    EditText reminderContentET;
    @BindView(R.id.title_right)
    TextView newReminderTextView;
    @BindView(R.id.title_left)
    TextView backTV;

    private CustomDatePicker datePicker;

    /**
     * Holds displayFormat text. It is both shown in reminderDateTV and parsed by submitReminder,
     * so the two must stay in step.
     */
    private String reminderDate;

    private ApiClient apiClient = null;
    /**
     * displayFormat pairs 24-hour HH with an a marker, so a time reads like 14:05 PM. inputFormat
     * is the same pattern without the marker and parses the leading part of displayFormat text.
     */
    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm a", Locale.ENGLISH);
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
    /**
     * Dash-separated form sent to the server; submitReminder appends seconds to it.
     */
    SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reminder);

        apiClient = new ApiClient();
        // The reply arrives as event 1 in handleEvent.
        loadOnlineStatus();
        initViews();
        // Runs after initViews, which works because datePicker is used only from the date icon's
        // click handler.
        initDatePicker();
    }

    /**
     * 检查手表连接状态
     */
    void loadOnlineStatus() {
        List<Bean> beans = new ArrayList<>();
        apiClient.postBeanForm(this, beans, "remind/check_WatchOnline", true, 1);
    }

    private void showDialog(View rootView) {
        final CustomDialog dialog;
        // Chooses the dialog layout by ServerConfig.appVersion. Both layouts must contain
        // tv_content, btn_ok and ivClose, since each is looked up and used below.
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            dialog = new CustomDialog(getApplicationContext(), R.layout.custom_dialog);
        } else {
            dialog = new CustomDialog(getApplicationContext(), R.layout.custom_dialog_blue);
        }
        dialog.setAnimationStyle(android.R.style.Animation_Dialog);
        dialog.show(rootView, Gravity.CENTER);
        TextView tv = (TextView) dialog.findView(R.id.tv_content);
        tv.setText(getString(R.string.T0215));
        View sureView = dialog.findView(R.id.btn_ok);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View closeView = dialog.findView(R.id.ivClose);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void handleEvent(Object... args) {
        super.handleEvent(args);
        // args[0] is the request code (0 for the new-reminder reply, 1 for the online check), and
        // args[1] is the reply body string.
        switch ((int) args[0]) {
            case 0:
                if (args.length > 1 && args[1] != null && args[1] instanceof String) {
                    String data = args[1].toString();
                    Logger.info(" >>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {//新建提醒成功
                            // On success the screen closes and ReminderActivity opens. On failure
                            // the server's msg is shown and the input is kept.
                            finish();
                            startActivity(new Intent(getApplicationContext(), ReminderActivity.class));
                        } else
                            ToastUtils.showToast(getApplicationContext(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (args.length > 1 && args[1] != null && args[1] instanceof String) {
                    String data = args[1].toString();
                    Logger.info(" >>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        // Only a failed online check reacts. The dialog is anchored to the
                        // screen's root layout, and writing a reminder is still possible.
                        if (status != 0) {//手表不在线
                            showDialog(findViewById(R.id.new_reminder_main_layout));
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


    /**
     * 上传提交信息
     */
    void submitReminder(String content) {
        List<Bean> beans = new ArrayList<>();

        String time = "";

        try {
            // Drops the AM/PM part, rewrites the rest in apiFormat with ":00" seconds, then
            // converts it through DateUtils.toGmt8Time. reminderDate keeps the display form, so
            // a second submit reads it again. On ParseException no "date" field is added, but
            // the request still goes out with the content.
            String[] datas = reminderDate.split(" ");
            String date = datas[0] + " " + datas[1];
            date = apiFormat.format(this.inputFormat.parse(date)) + ":00";
            time = DateUtils.toGmt8Time(date);
            beans.add(new Bean("date", time));
            Logger.debug("____________________time4-----" + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        beans.add(new Bean("content", content));

        // The reply arrives as event 0.
        apiClient.postBeanForm(this, beans, "remind/new_remind", true, 0);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Starts with the current time, so a submit without picking still has a date.
        reminderDate = displayFormat.format(new Date());
        reminderDateTV.setText(reminderDate);
        newReminderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = reminderContentET.getText().toString();
                // Content that is empty or only whitespace is rejected with a toast, and nothing
                // is sent.
                if (content.trim().equals("")) {//输入框为空
                    ToastUtils.showToast(NewReminderActivity.this, getString(R.string.T0238));
                } else {
                    submitReminder(content);
                }
            }
        });
        setDateIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is seeded from the shown text, which holds the same value as
                // reminderDate.
                String date = reminderDateTV.getText().toString();
                parseAndSetDate(date);
            }
        });
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back text and the system back key both open ReminderActivity and close this
                // screen, instead of only returning.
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

    /**
     * 解析时间信息并显示
     */
    private void parseAndSetDate(String date) {
        // Empty text seeds the picker with the current time. Otherwise the text is parsed with
        // inputFormat, which ignores the trailing marker, and rewritten in the picker's dash
        // pattern. On a parse failure setDate is not called.
        if (!TextUtils.isEmpty(date)) {
            String s = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                Date parsedDate = inputFormat.parse(date);
                if (parsedDate != null) {
                    s = sdf.format(parsedDate);
                    datePicker.setDate(s);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            datePicker.setDate(sdf.format(new Date()));
        }
    }

    private void initDatePicker() {
        //在这里设置时间控件的显示时间
        String beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
        datePicker = new CustomDatePicker(this, new CustomDatePicker.DateSelectListener() {

            @Override
            public void onDateSelected(String time) {
                try {

                    // The picked string is turned into displayFormat so submitReminder and the
                    // date icon can parse it again. Any failure is only logged and keeps the
                    // previous date.
                    Date date = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm");
                    reminderDate = displayFormat.format(date);
                    reminderDateTV.setText(reminderDate);
                    Logger.debug(" >>>>>>>>> time " + time);
                    Logger.debug(" >>>>>>>>> reminderDate " + reminderDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, beginTime, "2100-01-01 00:00");
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(true);
    }
}
