/*
 * Shows the signed-in member's profile screen: avatar, nickname, skill, watch binding state, app
 * version, and a menu that opens other screens, the share flow and the logout flow. Every server
 * call goes through ApiClient.postBeanForm with this fragment and a request code, and each reply
 * returns to handleEvent with that code in args[0] and the body text in args[1] (0 user info, 2
 * watch data, 3 logout, 4 bind check). A successful user-info reply starts the bind check. Sharing
 * runs as a chain: the dialog records a platform in sharePlatform, confirming loads watch data,
 * that reply opens a place picker, its result sets locationText, and shareWeatherInfo builds the
 * text and sends it through ShareSDK. A successful logout finishes the app's activities, clears
 * preferences except the saved login and pwd, and opens a login screen.
 */
package com.zalderen.truewear.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseFragment;
import com.zalderen.truewear.helper.ImageUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.Member;
import com.zalderen.truewear.entity.WatchInfo;
import com.zalderen.truewear.function.CheckTheListActivity;
import com.zalderen.truewear.function.DeviceBindingActivity;
import com.zalderen.truewear.function.DialbackdropActivity;
import com.zalderen.truewear.function.LanguageActivity;
import com.zalderen.truewear.function.MyRouteActivity;
import com.zalderen.truewear.function.PersonalSettingActivity;
import com.zalderen.truewear.function.ReminderActivity;
import com.zalderen.truewear.function.login.LoginActivity;
import com.zalderen.truewear.function.login.SignInUpActivity;
import com.zalderen.truewear.view.CustomDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated layout that every findViewById in initViews() reads from, so it must be assigned
     * before initViews() runs.
     */
    private View rootView;
    /**
     * Package-private so PersonalFragment_ViewBinding can assign it; it must already be bound when
     * initViews(View) attaches its click listener, or that call fails on null.
     */
    @BindView(R.id.ivSettings)
    ImageView ivSettings;
    private TextView usernameView;
    private TextView skillView;//技能
    private TextView unboundView;//是否未绑定
    /*对话框*/
    private CustomDialog logoutDialog;
    /**
     * Rebuilt on every showShareDialog call; shareClickListener looks its buttons up in whichever
     * instance is current at click time.
     */
    private CustomDialog shareDialog;//分享弹窗
    private LinearLayout titleLeftLayout;
    private LinearLayout titleRightLayout;
    private TextView versionView;
    private Activity activity;
    private RelativeLayout reminderLayout;//提醒
    /**
     * 0 selects LINE, 1 Facebook and 2 WeChat, as read by the switch in shareWeatherInfo; each
     * share resets it to 0, so LINE is the default for the next dialog.
     */
    private int sharePlatform = 0;//分享平台
    private ApiClient apiClient;
    private Gson gson;
    /**
     * Last watch data parsed in handleEvent case 2; onActivityResult passes it to shareWeatherInfo
     * for the readings in the share text.
     */
    private WatchInfo watchInfo;



    private CircleImageView headPortrait;
    /**
     * Taken from rootView in initViews(); used for preferences, toasts and intents.
     */
    private Context context;

    private TextView titleText;
    /**
     * Localized "place" prefix plus the picked place's name, set in onActivityResult and put at
     * the start of the share text.
     */
    private String locationText;

    /**
     * Static so other screens can set it. onResume() reads it once and clears it, so each request
     * triggers one refresh.
     */
    public static boolean needRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            // Reads only cached preferences, so no network request is made on resume.
            refreshProfile();
        }
    }

    /*震触을 누르거나 기능을 선택할시 호출되는 listener*/
    @Override
    public void onClick(View view) {
        // Handles both the menu rows and the logout dialog's btn_ok and ivClose, because
        // showLogoutDialog registers this fragment as their listener; the share dialog's ivClose
        // goes to shareClickListener instead.
        switch (view.getId()) {
            case R.id.setMenu_btnLogout:
                showLogoutDialog(view);//退出登录
                break;
            case R.id.ivClose:
                logoutDialog.dismiss();
                break;
            case R.id.btn_ok:
                logoutDialog.dismiss();
                // The dialog is dismissed first; the outcome of the logout request arrives later
                // in handleEvent case 3.
                logout();
                break;
            case R.id.rel_reminder:
                startActivity(new Intent(context, ReminderActivity.class));
                break;
            case R.id.setMenu_Dial:
                Intent dialIntent = new Intent(context, DialbackdropActivity.class);
                getActivity().startActivity(dialIntent);
                break;
            case R.id.setMenu_language:
                Intent languageIntent = new Intent(context, LanguageActivity.class);
                getActivity().startActivity(languageIntent);
                break;
            case R.id.setMenu_equipment:
                Intent bindingIntent = new Intent(context, DeviceBindingActivity.class);
                getActivity().startActivity(bindingIntent);
                break;
            case R.id.setMenu_route:
                Intent routeIntent = new Intent(context, MyRouteActivity.class);
                getActivity().startActivity(routeIntent);
                break;
            case R.id.setMenu_share:
                showShareDialog(view);
                break;
            case R.id.setMenu_AUNlist:
                Intent listIntent = new Intent(context, CheckTheListActivity.class);
                getActivity().startActivity(listIntent);
                break;
            case R.id.rel_updateApp:
                // The flavor picks both the app id and the store package; the red flavor opens
                // com.zalderen.truewear restricted to com.android.vending, any other opens
                // com.app.welltech restricted to com.qihoo.appstore.
                if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
                openMarket("com.zalderen.truewear", "com.android.vending");
                } else {
                    openMarket("com.app.welltech", "com.qihoo.appstore");
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters. activity must be set before initViews(), which passes it to
        // getVersionText. initViews() must run before initViews(rootView), which writes to
        // titleText. apiClient is created inside initViews(), so requestUserInfo() must come
        // last.
        rootView = inflater.inflate(R.layout.fragment_personal, container, false);
        rootView.findViewById(R.id.tvTitle);
        activity = getActivity();
        initViews();
        initViews(rootView);
        // The reply is handled in handleEvent case 0, which fills the profile views and then
        // starts the bind check.
        requestUserInfo();
        return rootView;
    }

    private void requestUserInfo() {
        ArrayList<Bean> list = new ArrayList<>();
        // Request code 0 routes the reply to handleEvent case 0; no form fields are added here.
        apiClient.postBeanForm(PersonalFragment.this, list, "member/userinfo", true, 0);
    }

    /*实例化视图空间*/
    public void initViews() {
        // context must be set first; the preference read at the end of this method uses it.
        context = rootView.getContext();
        headPortrait = (CircleImageView) rootView.findViewById(R.id.imageView_HeadPortrait);
        reminderLayout = (RelativeLayout) rootView.findViewById(R.id.rel_reminder);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        usernameView = (TextView) rootView.findViewById(R.id.username);
        skillView = (TextView) rootView.findViewById(R.id.skill);
        unboundView = (TextView) rootView.findViewById(R.id.Tv_settingUnbound);
        titleLeftLayout = (LinearLayout) rootView.findViewById(R.id.top_left_linear);
        titleRightLayout = (LinearLayout) rootView.findViewById(R.id.top_right_linear);
        versionView = (TextView) rootView.findViewById(R.id.version_name);// 当前版本号
        // Needs the activity field, which onCreateView sets before calling this method.
        versionView.setText(getVersionText(activity));
        // Hides both side areas of the title bar, leaving only the centred title.
        titleLeftLayout.setVisibility(View.GONE);
        titleRightLayout.setVisibility(View.GONE);

        rootView.findViewById(R.id.setMenu_AUNlist).setOnClickListener(this);
        rootView.findViewById(R.id.setMenu_btnLogout).setOnClickListener(this);
        rootView.findViewById(R.id.setMenu_Dial).setOnClickListener(this);
        rootView.findViewById(R.id.setMenu_equipment).setOnClickListener(this);
        rootView.findViewById(R.id.setMenu_language).setOnClickListener(this);
        rootView.findViewById(R.id.setMenu_route).setOnClickListener(this);
        rootView.findViewById(R.id.setMenu_share).setOnClickListener(this);
        rootView.findViewById(R.id.rel_reminder).setOnClickListener(this);
        rootView.findViewById(R.id.rel_updateApp).setOnClickListener(this);

        // Created here, so requestUserInfo, logout, checkWatchBind and loadWatchInfo may only run
        // after initViews().
        apiClient = new ApiClient();
        gson = new Gson();

        // Shows the cached photo URL ("" when none is stored) right away; a successful user-info
        // reply later replaces it with the server photo.
        String url = (String) PreferenceUtils.getPreference(context, "photo", "");
        ImageUtils.loadImage(headPortrait, url);
    }

    /**
     * Reads the language from the application context's configuration rather than the fragment's,
     * and returns its code, such as "zh" or "en". The share text and the place prefix compare
     * against these two codes, and any other language gets the third text variant.
     */
    private String getLanguage() {
        Context context = SApplication.appContext;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        return locale.getLanguage();
    }


    /**
     * Builds a fresh dialog each time from the flavor's layout and wires all five controls to
     * shareClickListener. No check mark is drawn at first, while sharePlatform keeps whatever
     * value the last selection or share left.
     */
    private void showShareDialog(View view) {
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            shareDialog = new CustomDialog(getActivity(), R.layout.popup_share_layout);
        } else {
            shareDialog = new CustomDialog(getActivity(), R.layout.popup_share_layout_blue);
        }
        shareDialog.setAnimationStyle(android.R.style.Animation_Dialog);
        shareDialog.show(view, Gravity.CENTER);
        Button shareWithFacebook = (Button) shareDialog.findView(R.id.share_with_facebook);
        Button shareWithWechat = (Button) shareDialog.findView(R.id.share_with_wechat);
        Button shareWithLine = (Button) shareDialog.findView(R.id.share_with_line);
        Button ok = (Button) shareDialog.findView(R.id.btn_sure);
        ImageView close = (ImageView) shareDialog.findView(R.id.ivClose);
        close.setOnClickListener(shareClickListener);
        shareWithFacebook.setOnClickListener(shareClickListener);
        shareWithWechat.setOnClickListener(shareClickListener);
        shareWithLine.setOnClickListener(shareClickListener);
        ok.setOnClickListener(shareClickListener);
    }

    /**
     * Builds "<locationText>,<localized readings>-<yyyy-MM-dd HH:mm:ss>" and sends it to the
     * platform in sharePlatform. For example, in English, with temperature 25, altitude 12.34,
     * pressure 1013 and UV 3, the readings read "the ambience temperature of 25 degrees ℃,
     * altitude of 12.3 meters, Air pressure 1013hPa, UV index value of 3". The Chinese branch
     * prints the UV value as it is, while the other two call intValue() on it.
     */
    private void shareWeatherInfo(WatchInfo watchInfo) {
        StringBuffer shareText = new StringBuffer();
        shareText.append(locationText + ",");
        String language = getLanguage();
        // The pattern always gives exactly one decimal and at least one integer digit, for example
        // 1234.56 becomes "1234.6" and 0 becomes "0.0".
        DecimalFormat myformat = new DecimalFormat("######0.0");
        String altitude = myformat.format(watchInfo.getAltitude());
        Logger.debug(altitude + "=================language=" + language);
        if (getLanguage().equals("zh")) {
            shareText.append("当前温度" + watchInfo.getTemperature() + "℃、海拔" + altitude + "米、气压" + watchInfo.getPressure() + "hPa、紫外线指数值" + watchInfo.getUltravioletRays());
        } else if (getLanguage().equals("en")) {
            shareText.append("the ambience temperature of " + watchInfo.getTemperature() + " degrees ℃, altitude of " + altitude + " meters, Air pressure " + watchInfo.getPressure() + "hPa, UV index value of " + watchInfo.getUltravioletRays().intValue());
        } else {
            shareText.append("ปัจจุบันอุณหภูมิของ " + watchInfo.getTemperature() + " องศา ℃, ความสูงของ " + altitude + " เมตร, ความดัน " + watchInfo.getPressure() + "hPa, ค่าดัชนีของยูวี " + watchInfo.getUltravioletRays().intValue());
        }
        // Locale.ENGLISH keeps the timestamp digits ASCII whatever the device language is.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);//设置日期格式
        String time = df.format(new Date());
        shareText.append("-" + time);

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setText(shareText.toString());
        oks.setUrl("http://sharesdk.cn");
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.showToast(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.T0078));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showToast(getActivity().getApplicationContext(), throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // LINE and WeChat go through OnekeyShare with a fixed platform, so the callback above
        // applies to them. Facebook bypasses OnekeyShare and shares the plain text through
        // shareToFacebook. Any value other than 0, 1 or 2 shares nothing.
        switch (sharePlatform) {
            case 0://line
                oks.setPlatform(Line.NAME);
                sharePlatform = 0;
                oks.show(getActivity());
                break;
            case 1://facebook
                sharePlatform = 0;
                shareToFacebook(shareText.toString());
                break;
            case 2: //wechat
                oks.setPlatform(Wechat.NAME);
                sharePlatform = 0;
                oks.show(getActivity());
                break;
        }
    }

    /*方法分享平台点击(Facebook,wechat,line)*/
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button facebook = (Button) shareDialog.findView(R.id.share_with_facebook);
            Button wechat = (Button) shareDialog.findView(R.id.share_with_wechat);
            Button line = (Button) shareDialog.findView(R.id.share_with_line);
            Drawable selectedMark = getActivity().getResources().getDrawable(R.mipmap.end);
            // setCompoundDrawables draws nothing for a drawable without bounds, so each drawable
            // is given bounds from its minimum size.
            selectedMark.setBounds(0, 0, selectedMark.getMinimumWidth(), selectedMark.getMinimumHeight());

            Drawable facebookIcon = getActivity().getResources().getDrawable(R.mipmap.facebook_share);
            facebookIcon.setBounds(0, 0, facebookIcon.getMinimumWidth(), facebookIcon.getMinimumHeight());
            Drawable wechatIcon = getActivity().getResources().getDrawable(R.mipmap.wechat_share);
            wechatIcon.setBounds(0, 0, wechatIcon.getMinimumWidth(), wechatIcon.getMinimumHeight());
            Drawable lineIcon = getActivity().getResources().getDrawable(R.mipmap.line_share);
            lineIcon.setBounds(0, 0, lineIcon.getMinimumWidth(), lineIcon.getMinimumHeight());
            switch (v.getId()) {
                case R.id.ivClose:
                    shareDialog.dismiss();
                    break;
                case R.id.share_with_facebook:
                    sharePlatform = 1;
                    facebook.setCompoundDrawables(null, facebookIcon, null, selectedMark);
                    wechat.setCompoundDrawables(null, wechatIcon, null, null);
                    line.setCompoundDrawables(null, lineIcon, null, null);
                    break;
                case R.id.share_with_wechat:
                    sharePlatform = 2;
                    facebook.setCompoundDrawables(null, facebookIcon, null, null);
                    wechat.setCompoundDrawables(null, wechatIcon, null, selectedMark);
                    line.setCompoundDrawables(null, lineIcon, null, null);
                    break;
                case R.id.share_with_line:
                    sharePlatform = 0;
                    facebook.setCompoundDrawables(null, facebookIcon, null, null);
                    wechat.setCompoundDrawables(null, wechatIcon, null, null);
                    line.setCompoundDrawables(null, lineIcon, null, selectedMark);
                    break;
                case R.id.btn_sure:
                    shareDialog.dismiss();
                    loadWatchInfo();
                    break;
            }
        }
    };

    /*刷新个人主页信息*/
    private void refreshProfile() {
        // Missing keys default to "", which leaves the name and skill views blank and passes an
        // empty URL to ImageUtils.
        String url = (String) PreferenceUtils.getPreference(getActivity(), "photo", "");
        String nickName = (String) PreferenceUtils.getPreference(getActivity(), "nickName", "");
        String skill = (String) PreferenceUtils.getPreference(getActivity(), "skill", "");
        usernameView.setText(nickName);
        skillView.setText(skill);

        ImageUtils.loadImage(headPortrait, url);
    }

    /**
     * Returns "versionName ( versionCode suffix ) " with the suffix taken from R.string.ver, and
     * omits the suffix when that string is "P". For example, name 1.2.0, code 15 and suffix "T"
     * give "1.2.0 ( 15 T ) ". If the package lookup fails, both parts stay "" and the result is "
     * (  ) ".
     */
    public static String getVersionText(Context context) {
        String versionName = "";
        String versionNo = "";
        try {
            //获取package manager的实例
            PackageManager packageManager = context.getPackageManager();
            //getPackageName()是你当前类的包名，代表是获取当前包的版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
            versionNo = String.valueOf(packageManager.getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getVerCode", e.getMessage());
        }
        String str = ResourceUtils.getString(R.string.ver);
        if (!str.equals("P")) {
            versionName = versionName + " ( " + versionNo + " " + str + " ) ";
        } else {
            versionName = versionName + " ( " + versionNo + " ) ";
        }
        return versionName;
    }

    /*
    * 分享路线
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the place picker started in handleEvent case 2. Any other result code
        // skips the share, so backing out of the picker cancels it.
        if (requestCode == 1) {
            // This result is sent after the user selects a place in PlacePicker.
            if (resultCode == Activity.RESULT_OK) {
                Logger.info(" >>>>>>>>> resultCode = " + resultCode);
                /* User has picked a place, extract data.
                   Data is extracted from the returned intent by retrieving a Place object from
                   the PlacePicker. */
                final Place place = PlacePicker.getPlace(context, intent);
                if (getLanguage().equals("zh")) {
                    // A null place name becomes an empty string after the localized prefix.
                    locationText = String.format("地点: %s", place.getName() == null ? "" : place.getName().toString());
                } else if (getLanguage().equals("en")) {
                    locationText = String.format("Place: %s", place.getName() == null ? "" : place.getName().toString());
                } else {
                    locationText = String.format("สถานที่: %s", place.getName() == null ? "" : place.getName().toString());
                }

                /*使用sharesdk进行分享*/
                shareWeatherInfo(watchInfo);
            }
        }
    }

    /*更新版本*/
    public void openMarket(String packageName, String marketPackage/*may be null*/) {

        try {
            if (TextUtils.isEmpty(packageName)) { //empty string
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            // Starts the store in its own task, separate from this app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initViews(View view) {
        super.initViews(view);
        titleText.setText(getActivity().getString(R.string.T0087));
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PersonalSettingActivity.class));
            }
        });

    }

    /*
    * 设置设备是否绑定
    *true(true为绑定)
    * */
    public void setBindStatus(boolean bindStatus) {
        // true shows R.string.T0072 and false shows R.string.B0016; handleEvent case 4 calls it
        // with the server's answer.
        if (bindStatus) {
            unboundView.setText(getActivity().getString(R.string.T0072));
        } else {
            unboundView.setText(getActivity().getString(R.string.B0016));
        }
    }

    /**
     * Builds a new dialog each time from the flavor's layout, sets the message from
     * R.string.T0043, and routes btn_ok and ivClose to this fragment's onClick.
     */
    private void showLogoutDialog(View view) {
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            logoutDialog = new CustomDialog(getActivity(), R.layout.custom_dialog);
        } else {
            logoutDialog = new CustomDialog(getActivity(), R.layout.custom_dialog_blue);
        }
        logoutDialog.setAnimationStyle(android.R.style.Animation_Dialog);
        logoutDialog.show(view, Gravity.CENTER);
        TextView title = (TextView) logoutDialog.findView(R.id.tv_title);
        TextView content = (TextView) logoutDialog.findView(R.id.tv_content);
        content.setText(context.getString(R.string.T0043));

        logoutDialog.findView(R.id.btn_ok).setOnClickListener(this);
        logoutDialog.findView(R.id.ivClose).setOnClickListener(this);
    }

    /*LOGOUT的onClick()*/
    private void logout() {
        List<Bean> list = new ArrayList<>();
        // Sends the stored token, or "" when none is stored; request code 3 routes the reply to
        // handleEvent case 3.
        list.add(new Bean("token", (String) PreferenceUtils.getPreference(activity, "token", "")));
        apiClient.postBeanForm(this, list, "login/logout", true, 3);
    }

    /*handleEvent返回的值*/
    @Override
    public void handleEvent(Object... args) {
        super.handleEvent(args);
        // Each case parses args[1] as JSON and treats status 0 as success. On another status it
        // toasts msg, and a JSONException is only printed, which leaves the screen unchanged.
        switch ((int) args[0]) {
            /*查询会员信息返回的值*/
            case 0://用户查询
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String resultString = args[1].toString();
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(resultString);
                        int status = json.optInt("status");
                        String msg = json.optString("msg");
                        if (status == 0) {
                            // getString throws JSONException when "data" is absent, which the
                            // catch below absorbs.
                            String memberJson = json.getString("data");
                            Member member = gson.fromJson(memberJson, Member.class);
                            // The photo path from the server is relative and gets
                            // ServerConfig.imageUrl as its prefix.
                            ImageLoader.getInstance().displayImage(ServerConfig.imageUrl + member.getPhoto(), headPortrait, SApplication.sampledImageOptions);
                            skillView.setText(member.getSkill());
                            usernameView.setText(member.getNickName());
                            PreferenceUtils.putPreference(context, "member_username", member.getNickName());
                            // The bind check starts only after a successful profile load, so a
                            // failed user-info call also leaves the bind status text unset.
                            checkWatchBind();
                        } else {
                            ToastUtils.showToast(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String resultString = args[1].toString();
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(resultString);
                        int status = json.optInt("status");
                        String msg = json.optString("msg");
                        if (status == 0) {
                            // Status 0 here starts the same watch-data request as the share
                            // dialog's confirm button.
                            loadWatchInfo();
                        } else {
                            ToastUtils.showToast(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2://设备当前数据
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String dataString = args[1].toString();
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(dataString);
                        int status = json.optInt("status");
                        String msg = json.optString("msg");
                        if (status == 0) {
                            String watchJson = json.getString("data");
                            watchInfo = gson.fromJson(watchJson, WatchInfo.class);
                            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                            try {
                                if (watchInfo != null && watchInfo.getLongitude() != null) {
                                    // Sets a rectangle whose two corners are the watch's own
                                    // coordinate, which centres the picker on the watch. It is
                                    // skipped when watchInfo is null or its longitude is null.
                                    builder.setLatLngBounds(new LatLngBounds(new LatLng(watchInfo.getLatitude(), watchInfo.getLongitude()), new LatLng(watchInfo.getLatitude(), watchInfo.getLongitude())));
                                }
                                // Request code 1 matches the check in onActivityResult. If Play
                                // services throw, the exception is only printed, no picker opens
                                // and the share stops here.
                                startActivityForResult(builder.build(getActivity()), 1);
                            } catch (GooglePlayServicesRepairableException e) {
                                e.printStackTrace();
                            } catch (GooglePlayServicesNotAvailableException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String dataString = args[1].toString();
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(dataString);
                        int status = json.optInt("status");
                        String msg = json.optString("msg");
                        if (status == 0) {
                            // Uses the application context so the toast still shows while the
                            // activities below are finishing.
                            Toast.makeText(SApplication.appContext, getActivity().getString(R.string.T0132), Toast.LENGTH_SHORT).show();
                            PreferenceUtils.putPreference(SApplication.appContext, "isLogin", false);
                            PreferenceUtils.putPreference(SApplication.appContext, "member_username", "0");
                            PreferenceUtils.putPreference(SApplication.appContext, "member_skill", "0");
                            //清空所有activity的堆栈
                            for (Activity activity : SApplication.activityStack) {
                                activity.finish();
                            }
                            //跳转登录界面
                            Intent intent;
                            if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
                                intent = new Intent(context, LoginActivity.class);
                            } else {
                                intent = new Intent(context, SignInUpActivity.class);
                            }
                            getActivity().startActivity(intent);
                            //保存用户名密码
                            String username = (String) PreferenceUtils.getPreference(SApplication.appContext, "login", "");
                            String password = (String) PreferenceUtils.getPreference(SApplication.appContext, "pwd", "");
                            // The loop variable is out of scope here, so activity means the
                            // fragment's field again.
                            PreferenceUtils.clearAll(activity);
                            PreferenceUtils.putPreference(SApplication.appContext, "login", username);
                            PreferenceUtils.putPreference(SApplication.appContext, "pwd", password);
                            activity.finish();
                            // Clears both image caches so the next user sees no avatar from this
                            // account.
                            ImageLoader.getInstance().clearMemoryCache();
                            ImageLoader.getInstance().clearDiskCache();
                        } else {
                            ToastUtils.showToast(SApplication.appContext, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4://手机是否绑定手表
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String resultString = args[1].toString();
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(resultString);
                        int status = json.optInt("status");
                        String msg = json.optString("msg");
                        if (status == 0) {
                            // Stores ISBINDWATCH for later reads; any nonzero status counts as not
                            // bound.
                            PreferenceUtils.putPreference(context, "ISBINDWATCH", true);
                            setBindStatus(true);
                        } else {
                            PreferenceUtils.putPreference(context, "ISBINDWATCH", false);
                            setBindStatus(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /*手机是否绑定手表*/
    public void checkWatchBind() {
        Logger.info(" >>>>>>> 手机是否绑定手表 ");
        ArrayList<Bean> list = new ArrayList<>();
        // Request code 4 routes the reply to handleEvent case 4.
        apiClient.postBeanForm(PersonalFragment.this, list, "line/isbindwatch", false, 4);
    }


    /**
     * Shares text only, straight through ShareSDK's Facebook platform. Success shows the
     * R.string.T0078 toast, while an error or a cancel is only logged.
     */
    private void shareToFacebook(String str) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(str);

        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        facebook.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.showToast(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.T0078));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("1234", throwable.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.v("1234", "onCancel");
            }
        });
        facebook.share(sp);
    }

    /**
     * Request code 2 routes the reply to handleEvent case 2, which on success opens the place
     * picker, so every successful call leads into the share flow.
     */
    public void loadWatchInfo() {
        Logger.info(" >>>>>> 根据设备ID获取获取设备当前的各种数据");
        ArrayList<Bean> list = new ArrayList<>();
        // No form fields are added here.
        apiClient.postBeanForm(PersonalFragment.this, list, "watch/getwatchinfo", true, 2);
    }


}
