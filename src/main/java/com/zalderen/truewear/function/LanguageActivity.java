/*
 * Lets the user pick the app language on a wheel and saves the choice on the server before
 * applying it locally. initWheel reads the stored choice to decide which language the wheel's
 * names are shown in and where the wheel starts. The wheel listener records the new choice in
 * selectedLanguage, and the save button maps it to a server code and posts member/updateinfo. On a
 * success reply, handleEvent applies the language, stores the choice and restarts MainActivity in
 * a fresh task.
 */
package com.zalderen.truewear.function;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.helper.LanguageUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.LanguageWheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多语言设置
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rightLayout, backLayout;
    private TextView titleView;
    private LanguageWheelView languageWheel;
    /**
     * The choice that onClick turns into a server code and handleEvent stores. initWheel sets it
     * back to 1 (follow system), and it changes only when the wheel reports a selection.
     */
    private int selectedLanguage = 1;
    /**
     * Set in initViews, which onCreate runs before initWheel reads preferences through it.
     */
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setlanguage);
        initViews();
        initWheel();
    }

    /**
     * Posts the language code as the val of column language; the reply arrives in handleEvent case
     * 0.
     */
    private void updateLanguage(String val) {
        ApiClient apiClient = new ApiClient();
        List<Bean> parameters = new ArrayList<Bean>();
        parameters.add(new Bean("col", "language"));
        parameters.add(new Bean("val", val));
        apiClient.postBeanForm(this, parameters, "member/updateinfo", true, 0);
    }

    private void initWheel() {
        // -1 means no choice has been stored yet.
        selectedLanguage = (int) PreferenceUtils.getPreference(appContext, "setlanguage", -1);
        Logger.debug("---------------x=16842924");
        languageWheel = (LanguageWheelView) findViewById(R.id.wheelView);
        List<String> languageNames = null;
        // Picks which language the names are written in. Choice 1 follows the system locale,
        // choosing Chinese if systemLocale is Chinese, else Thai if the default locale is Thai,
        // else English. Choice 2 gives Chinese names and choice 4 gives Thai names.
        switch (selectedLanguage) {
            case 1:
                if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(ServerConfig.systemLocale.getLanguage())) {
                    languageNames = Arrays.asList(ResourceUtils.getStringArray(R.array.languages_zh));
                } else if ("th".equals(Locale.getDefault().getLanguage())) {
                    languageNames = Arrays.asList(ResourceUtils.getStringArray(R.array.languages_th));
                } else {
                    languageNames = Arrays.asList(ResourceUtils.getStringArray(R.array.languages_en));
                }
                break;
            case 2:
                languageNames = Arrays.asList(ResourceUtils.getStringArray(R.array.languages_zh));
                break;
            case 4:
                languageNames = Arrays.asList(ResourceUtils.getStringArray(R.array.languages_th));
                break;
            // Covers -1, 3 and any other value, all of which get English names.
            default:
                languageNames = Arrays.asList(ResourceUtils.getStringArray(R.array.languages_en));
                break;
        }
        languageWheel.setItems(languageNames);
        languageWheel.setOffset(1);
        Logger.debug("---------------x2=" + selectedLanguage);
        // A stored choice n selects wheel position n - 1, and no stored choice selects 1. For
        // example, a stored 3 calls setSelection(2).
        if (selectedLanguage != -1) {
            languageWheel.setSelection(selectedLanguage - 1);
        } else {
            languageWheel.setSelection(1);
        }
        // Reset after positioning the wheel, so pressing save without moving it sends the
        // follow-system code.
        selectedLanguage = 1;

        languageWheel.setOnWheelViewListener(new LanguageWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                Logger.debug(selectedIndex + "---------------" + item);
                getResources().getConfiguration();
                // The index the wheel reports is stored as is and later mapped by onClick.
                selectedLanguage = selectedIndex;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_linear:
                finish();
                break;
            case R.id.setMenu_btnLogout:
                // Values outside 1 to 4 send nothing, so the screen stays as it is.
                switch (selectedLanguage) {
                    case 1: // Follow System
                        updateLanguage(currentLanguageCode());
                        break;
                    case 2:
                        updateLanguage("1"); // Chinese Simplified
                        break;
                    case 3:
                        updateLanguage("2"); // English
                        break;
                    case 4:
                        updateLanguage("3"); // Thailand
                        break;
                }
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        appContext = getApplicationContext();
        titleView = (TextView) findViewById(R.id.tvTitle);
        backLayout = (LinearLayout) findViewById(R.id.top_left_linear);
        rightLayout = (LinearLayout) findViewById(R.id.top_right_linear);
        findViewById(R.id.setMenu_btnLogout).setOnClickListener(this);
        titleView.setText(getString(R.string.T0035));
        rightLayout.setVisibility(View.INVISIBLE);
        backLayout.setOnClickListener(this);
    }

    /**
     * Maps the application's current locale to a server code: "zh" gives "1", "th" gives "3", and
     * any other language gives "2", the same codes that onClick uses for the fixed choices.
     */
    private String currentLanguageCode() {
        Context context = SApplication.appContext;
        Configuration configuration = context.getResources().getConfiguration();
        String lang = configuration.locale.getLanguage();
        Logger.debug(" >>> >>> local language: " + lang);
        if (lang.equals("zh")) {
            return "1";
        } else if (lang.equals("th")) {
            return "3";
        } else {
            return "2";
        }
    }

    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);
        switch ((int) params[0]) {
            case 0:
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    Logger.debug(" >>>>>> language = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String message = jsonObject.optString("msg");
                        if (status == 0) {
                            // Applies and stores the wheel choice, not the server code, so the
                            // next initWheel starts from it.
                            LanguageUtils.setLanguage(this, selectedLanguage);
                            PreferenceUtils.putPreference(appContext, "setlanguage", selectedLanguage);
                            Intent intent = new Intent(this, MainActivity.class);
                            // Clearing the task drops the existing screens so they are rebuilt
                            // after the change, and the update_language extra marks the restart as
                            // coming from here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("update_language", "update_language");
                            startActivity(intent);
                        } else {
                            ToastUtils.showToast(this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
