/*
 * Screen for editing an existing emergency contact, which arrives as a serializable intent extra
 * and prefills the form. The title bar's right button posts the edited fields to
 * member/contacts_update with request code 0. submitBtn toggles authorization through
 * member/authorized with request code 1, and asks for input in an InputDialog when granting. Both
 * replies return through handleEvent, which closes the screen on a zero status and otherwise shows
 * the server message. The country picker and the form share selectedIndex, and submitUpdate reads
 * the country from the displayed text.
 */
package com.zalderen.truewear.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.dialog.InputDialog;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.EmergencyContact;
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

/**
 * 緊急聯絡人編輯
 */

public class EmergencyContactEditActivity extends BaseActivity implements View.OnClickListener{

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
     * This same instance typed as BaseActivity; it is used as the Context and passed to ApiClient
     * and the toast calls.
     */
    private BaseActivity activity = EmergencyContactEditActivity.this;
    private Context context;
    private TextView title,titleRight;
    private ImageView titleRightImg;//表头两个按钮
    private Gson gson;


    /*获取国家对应的名字*/
    private String[]  countryCodes = ResourceUtils.getStringArray(R.array.countryCodeList);
    /**
     * Position i must correspond to countryCodes[i], because one index reads both arrays.
     */
    private List<String> countryNames = Arrays.asList(ResourceUtils.getStringArray(R.array.countryNameList));
    /**
     * An index into both countryCodes and countryNames; -1 means no wheel pick has been reported.
     * Each picker opening sets it to the shown country, when that is listed.
     */
    private int selectedIndex = -1;
    private InputDialog dialog;

    /**
     * Last text read from the InputDialog; it is sent as the "email" field of the authorization
     * request.
     */
    private String verifyCode;

    /**
     * The contact being edited, taken from the intent in onCreate. initViews and every request
     * read from it, so the activity must be started with an EmergencyContact under the
     * "emergencyContact" key.
     */
    private EmergencyContact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact_edit);
        api = new ApiClient();
        gson = new Gson();
        context = activity;
        contact = (EmergencyContact) getIntent().getSerializableExtra("emergencyContact");

        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        title = activity.findViewById(R.id.tvTitle);
        titleRight = activity.findViewById(R.id.title_right);
        titleRightImg = activity.findViewById(R.id.title_right_img);
        // Shows the hook image on the title bar's right; a click on top_right_linear saves the
        // edits.
        titleRightImg.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),R.mipmap.hook));
        titleRightImg.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.GONE);
        title.setText(getResources().getString(R.string.T0275));

        tvContact.setText(contact.getName());
        tvNumber.setText(contact.getPhone());
        tvNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        tvDict.setText(contact.getCountryCode());
        tvContactEmail.setText(contact.getContactEmail());
        // The button text holds the authorization state that onClick later reads back: B0014 when
        // authorized is nonzero, and B0013 when it is 0.
        if (contact.getAuthorized() != 0) {
            submitBtn.setText(getString(R.string.B0014));
        } else {
            submitBtn.setText(getString(R.string.B0013));
        }

        // Shows the name of the first country whose code equals the contact's. If none matches,
        // the name view keeps the layout's text; a null country code from the contact would throw
        // here.
        for (int i = 0;i<countryCodes.length;i++) {
            if (contact.getCountryCode().equals(countryCodes[i])) {
                tvCountryName.setText(countryNames.get(i));
                break;
            }
        }
    }

    @Override
    @OnClick({R.id.top_left_linear,R.id.top_right_linear,R.id.rel_dict,R.id.submitBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_linear:
                overridePendingTransition( R.anim.slide_in_left,  R.anim.slide_out_right);
                finish();
                break;
            case R.id.top_right_linear:
                submitUpdate();
                break;
            case R.id.submitBtn:
                //判断授权
                if (submitBtn.getText().equals(getString(R.string.B0013))) {
                    dialog = new InputDialog(context, R.style.dialog_style,this);
                    dialog.show();
                } else {
                    sendAuthorization(contact.getEmail(),contact.getId(),String.valueOf(0));
                }
                break;
            case R.id.rel_dict:
                showCountryPicker(v);
                break;
            case R.id.ivClose:
                dialog.dismiss();
                break;
            case R.id.btn_ok:
                // The input is read before dismissing. auth is 1 while the label is still B0013;
                // for example, a contact loaded with authorized 0 is sent authorized "1" here.
                verifyCode = dialog.getInput();
                boolean result = submitBtn.getText().equals(getString(R.string.B0013));
                int auth = result ? 1 : 0;
                sendAuthorization(verifyCode,contact.getId(),String.valueOf(auth));
                dialog.dismiss();
                break;
        }
    }

    /**
     * 初始化popupWindow
     */

    private void showCountryPicker(View v) {
        CustomDialog popupWindow = new CustomDialog(this, R.layout.popup_radis_dialog);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.show(v, Gravity.CENTER);
        //初始化
        WheelView wheelView = (WheelView) popupWindow.findView(R.id.wheelView);
        ImageView ivClose = (ImageView) popupWindow.findView(R.id.ivClose);
        Button btnOK = (Button) popupWindow.findView(R.id.btn_ok);
        //初始化设置
        wheelView.setItems(countryNames);
        wheelView.setOffset(1);
        wheelView.setSelection(0);
        // No break, so with duplicate names the last match wins; if nothing matches, selectedIndex
        // keeps whatever it held before.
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
                // Reported index minus the wheel offset of 1 gives the list position; for example,
                // a report of 5 selects countryNames.get(4) and countryCodes[4].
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
                popupWindow.dismiss();
                // With no listed country shown and no reported pick, OK falls back to the first
                // country.
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                // Only the shown name and code change here; submitUpdate later reads both from
                // these views.
                tvCountryName.setText(countryNames.get(selectedIndex));
                tvDict.setText(countryCodes[selectedIndex]);
            }
        });
    }

    /**提交授权*/
    private void sendAuthorization(String verifyCode,String id, String auth) {
        // The first parameter is sent as "email": the dialog text when granting, or the contact's
        // own email when revoking. Request code 1 routes the reply to case 1 of handleEvent.
        List<Bean> beanList = new ArrayList<>();
        beanList.add(new Bean("id",id));
        beanList.add(new Bean("email",verifyCode));
        beanList.add(new Bean("authorized",auth));
        beanList.add(new Bean("name",tvContact.getText().toString().trim()));
        beanList.add(new Bean("phone",tvNumber.getText().toString().trim()));
        beanList.add(new Bean("contactEmail",tvContactEmail.getText().toString()));
        api.postBeanMap(activity,beanList,"member/authorized",1);
    }

    /**提交修改*/
    private void submitUpdate() {
            // The country is taken from tvCountryName, so it matches whatever initViews or the
            // picker last displayed. Request code 0 routes the reply to case 0.
            List<Bean> beanList = new ArrayList<>();
            Logger.debug(" >>>>>>>> id = " + contact.getId());
            Logger.debug(" >>>>>>>> name = " + tvContact.getText().toString().trim());
            Logger.debug(" >>>>>>>> phone = " + tvNumber.getText().toString().trim());
            Logger.debug(" >>>>>>>> countryCode = " + tvDict.getText().toString().trim());
            Logger.debug(" >>>>>>>> country = " + tvCountryName.getText().toString());
            beanList.add(new Bean("id", contact.getId()));
            beanList.add(new Bean("name",tvContact.getText().toString().trim()));
            beanList.add(new Bean("phone",tvNumber.getText().toString().trim()));
            beanList.add(new Bean("countryCode",tvDict.getText().toString().trim()));
            beanList.add(new Bean("country",tvCountryName.getText().toString()));
            beanList.add(new Bean("contactEmail",tvContactEmail.getText().toString()));
            api.postBeanMap(activity, beanList, "member/contacts_update", 0);
    }

    /**
     * <h1>联网回调</h1>
     *
     * @param message message[0] 请求码，message[1] 返回的 json 字符串，其中 status 为 0 表示成功。
     */
    @Override
    public void handleEvent(Object... message) {
        super.handleEvent(message);
        int apiId = (int) message[0];
        switch (apiId) {

            case 0:
                // instanceof also rules out null; any other payload is ignored and the screen
                // stays open.
                if (message.length > 1 && message[1] != null && message[1] instanceof String) {
                    String data = message[1].toString();
                    Logger.debug(" ---->>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing or non-numeric status reads as 0 through optInt, so it is
                        // treated as success and closes the screen.
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            finish();
                        } else {
                            ToastUtils.showToast(activity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:
                if (message.length > 1 && message[1] != null && message[1] instanceof String) {
                    String data = message[1].toString();
                    Logger.info(" >>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            // Flips the local flag and label to the opposite state: authorized 1
                            // becomes 0 with label B0008, and authorized 0 becomes 1 with label
                            // B0013. The screen then closes.
                            if (contact.getAuthorized() != 0) {
                                submitBtn.setText(getString(R.string.B0008));
                                contact.setAuthorized(0);
                            } else {
                                submitBtn.setText(getString(R.string.B0013));
                                contact.setAuthorized(1);
                            }
                            finish();
                        } else {
                            ToastUtils.showToast(activity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

}
