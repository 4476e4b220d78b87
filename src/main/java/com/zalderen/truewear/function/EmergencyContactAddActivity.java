/*
 * Screen for adding an emergency contact. The user types a name, phone number and contact email,
 * and picks a country from a wheel dialog. Submitting posts these fields to member/contacts_add.
 * The country picker writes the chosen name and code into the form and into selectedIndex and
 * selectedCountry, which submitContact reads later. The server's JSON reply comes back through
 * handleEvent, keyed by the request code given to postBeanMap, and a zero status closes the
 * screen. onCreate must bind the views before initViews runs, because initViews writes to the
 * bound fields.
 */
package com.zalderen.truewear.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.dialog.InputDialog;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.CustomDialog;
import com.zalderen.truewear.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 緊急聯絡人添加
 */

public class EmergencyContactAddActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.rel_dict)
    RelativeLayout relDict;
    @BindView(R.id.tv_countryName)
    TextView tvCountryName;
    @BindView(R.id.tv_contact_email)
    TextView tvContactEmail;
    @BindView(R.id.tv_contact)
    EditText tvContact;
    @BindView(R.id.tv_number)
    EditText tvNumber;
    @BindView(R.id.tv_dict)
    TextView tvDict;
    @BindView(R.id.submitBtn)
    Button submitBtn;

    private ApiClient api = null;
    /**
     * This same instance typed as BaseActivity; it is passed to ApiClient and the toast calls and
     * is also used as the Context.
     */
    private BaseActivity activity = EmergencyContactAddActivity.this;
    private Context context;
    private TextView title,titleRight;
    private ImageView titleRightImg;//表头两个按钮
    private LinearLayout rightLayout;
    private InputDialog dialog;

    private Gson gson;
    /**
     * selectedIndex indexes both countryCodes and countryNames. A value of -1 means the wheel has
     * not reported a pick yet. Each picker opening sets it to the shown country, when that is listed.
     */
    private int unusedIndex = 0, selectedIndex = -1;
    /*获取国家对应的名字*/
    private String[]  countryCodes = ResourceUtils.getStringArray(R.array.countryCodeList);
    /**
     * Read from resources once per instance. Position i here must correspond to countryCodes[i],
     * because one index reads both.
     */
    private List<String> countryNames = Arrays.asList(ResourceUtils.getStringArray(R.array.countryNameList));
    /**
     * Name sent as the "country" field. initViews starts it at the first listed country and only
     * the picker's OK button changes it, so it can differ from the shown name until a pick is
     * confirmed.
     */
    private String selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact_add);
        // Fills the @BindView fields, so it has to run before initViews, which sets text on
        // submitBtn and tvNumber.
        ButterKnife.bind(this);
        api = new ApiClient();
        gson = new Gson();
        context = activity;

        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        title = activity.findViewById(R.id.tvTitle);
        titleRight = activity.findViewById(R.id.title_right);
        titleRightImg = activity.findViewById(R.id.title_right_img);
        rightLayout=activity.findViewById(R.id.top_right_linear);
        // Shows the add icon in the shared title bar and hides the right-hand text; the whole
        // right layout is then made invisible, so the top_right_linear click target is not
        // visible.
        Drawable startDrawable = getResources().getDrawable(R.mipmap.ic_add);
        titleRightImg.setBackground(startDrawable);
        titleRightImg.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.GONE);
        rightLayout.setVisibility(View.INVISIBLE);

        title.setText(getResources().getString(R.string.T0039));

        selectedCountry = countryNames.get(0);
        submitBtn.setText(getString(R.string.B0012));
        tvNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    @OnClick({R.id.rel_dict,R.id.submitBtn,R.id.top_left_linear,R.id.top_right_linear})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_linear:
                // Sets the slide transition, then closes the screen without sending anything.
                overridePendingTransition( R.anim.slide_in_left,  R.anim.slide_out_right);
               finish();
                break;
            case R.id.submitBtn:
                submitContact();
                break;
            case R.id.rel_dict:
                showCountryPicker(v);
                break;
            case R.id.ivClose:
                dialog.dismiss();
                break;
            case R.id.btn_ok:
                dialog.dismiss();
                submitContact();
                break;
            case R.id.select_yes:
                // Same fallback as the picker's OK button: -1 becomes the first country, so the
                // list and array reads stay in range.
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                tvCountryName.setText(countryNames.get(selectedIndex));
                tvDict.setText(countryCodes[selectedIndex]);
                break;
        }
    }
    /**
     * 初始化popupWindow
     */

    private void showCountryPicker(View view) {
        // Views inside the dialog layout are looked up through the dialog itself, not through the
        // activity.
        CustomDialog popupWindow = new CustomDialog(this, R.layout.popup_radis_dialog);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.show(view, Gravity.CENTER);
        //初始化
        WheelView wheelView = (WheelView) popupWindow.findView(R.id.wheelView);
        ImageView ivClose = (ImageView) popupWindow.findView(R.id.ivClose);
        Button btnOK = (Button) popupWindow.findView(R.id.btn_ok);
        //初始化设置
        wheelView.setItems(countryNames);
        // Offset 1 is paired with the i - 1 in onSelected below. The selection starts at the first
        // country and the loop then moves it to the shown one.
        wheelView.setOffset(1);
        wheelView.setSelection(0);
        // Matches the displayed name against the list. There is no break, so with duplicate names
        // the last match wins; with no match, selectedIndex keeps its earlier value.
        for (int i = 0; i < countryNames.size(); i++) {
            if (countryNames.get(i).equals(tvCountryName.getText().toString())) {
                wheelView.setSelection(i);
                selectedIndex = i;
            }
        }
        //选择回调
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int i, String item) {
                super.onSelected(i,item);
                Logger.debug(item + " >>>>>>>> selectedIndex = " + i);
                // Turns the wheel's reported index into a list position under offset 1. For
                // example, a report of 3 gives selectedIndex 2, which reads countryNames.get(2)
                // and countryCodes[2].
                selectedIndex =  i - 1;
            }
        });
        //关闭弹出框
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then copies the chosen name and code into the form.
                // selectedCountry is updated too, so submitContact sends the confirmed name.
                popupWindow.dismiss();
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                tvCountryName.setText(countryNames.get(selectedIndex));
                tvDict.setText(countryCodes[selectedIndex]);
                selectedCountry = countryNames.get(selectedIndex);
            }
        });
    }

    /**添加緊急聯絡人*/
    private void submitContact() {
        // Posts five fields in this order, as typed, including empty strings. The country comes
        // from selectedCountry rather than the shown text. Request code 0 routes the reply to case
        // 0 of handleEvent.
        List<Bean> beanList = new ArrayList<>();
        beanList.add(new Bean("name",tvContact.getText().toString().trim()));
        beanList.add(new Bean("phone",tvNumber.getText().toString().trim()));
        beanList.add(new Bean("countryCode",tvDict.getText().toString().trim()));
        beanList.add(new Bean("country",selectedCountry));
        beanList.add(new Bean("contactEmail",tvContactEmail.getText().toString()));
        api.postBeanMap(activity,beanList,"member/contacts_add",0);
    }

    /**
     * <h1>联网回调</h1>
     *
     * @param message message[0] 请求码，message[1] 返回的 json 字符串，其中 status 为 0 表示成功。
     */
    @Override
    public void handleEvent(Object... message) {
        super.handleEvent(message);
        // The request code given to postBeanMap; the cast assumes message[0] is an Integer.
        int apiId = (int) message[0];
        switch (apiId) {

            case 0:
                // instanceof already rules out null. A missing, null or non-string payload is
                // ignored and the screen stays open.
                if (message.length > 1 && message[1] != null && message[1] instanceof String) {
                    String data = message[1].toString();
                    Logger.debug(" >>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt returns 0 when status is absent or not numeric, and this counts
                        // as success. For example, a reply of {"msg":"x"} closes the screen.
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        String dat = jsonObject.optString("data");
                        if (status == 0) {
                            //設置成功
                            finish();
                        } else {
                            ToastUtils.showToast(activity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Code 1 shows a toast either way (the T0102 string on success, the server msg
            // otherwise) and then closes the screen; a parse failure skips finish.
            case 1:
                if (message.length > 1 && message[1] != null && message[1] instanceof String) {
                    String data = message[1].toString();
                    Logger.info(" >>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            ToastUtils.showToast(activity, getString(R.string.T0102));
                        } else {
                            ToastUtils.showToast(activity, msg);
                        }
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

}
