/*
 * Shows nearby tourpals in a list and lets the user send one of them a request. onCreate asks for
 * the watch's info (tag 2); that reply is saved under "WATCHINFO" and triggers an unfiltered
 * tourpal query (tag 0), whose reply fills the list, and the gender choices in the sliding drawer
 * rerun the query. Tapping a row while the drawer is closed opens a confirm dialog, and confirming
 * posts a request message (tag 1). All replies arrive in handleEvent, routed by the tag that was
 * passed to ApiClient, which comes back as the first data item.
 */
package com.zalderen.truewear.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.adapter.CommonAdapter;
import com.zalderen.truewear.adapter.ViewHolder;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.Message;
import com.zalderen.truewear.entity.SaveWatchInfo;
import com.zalderen.truewear.entity.TourpalBean;
import com.zalderen.truewear.entity.WatchInfo;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.CustomDialog;
import com.zalderen.truewear.view.WrappingSlidingDrawer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourpalListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared client for the filter and request-message calls; requestWatchInfo uses its own.
     */
    private ApiClient requestHelper = null;
    @BindView(R.id.listView)
    ListView mListView;
    private List<TourpalBean> tourpals;
    /**
     * Row chosen in onItemClick, kept so the dialog's confirm button knows whom to message.
     */
    private TourpalBean selectedTourpal;
    private Intent intent;
    private CustomDialog dialog;
    private Gson gson;
    private WatchInfo watchInfo;
    private Activity activity;
    /**
     * Kept current by the drawer listeners so that a row tap while the drawer is open only closes
     * it.
     */
    private Boolean drawerOpen = false;

    @BindView(R.id.slidingdrawer)
    WrappingSlidingDrawer slidingDrawer;

    @BindView(R.id.tv_all_tourpal)
    TextView tv_all_tourpal;

    @BindView(R.id.linear_girl)
    LinearLayout linear_girl;

    @BindView(R.id.linear_boy)
    LinearLayout linear_boy;


    //设置性别 图标
    private void setGenderIcon(TextView t, TourpalBean tourpal) {
        // Gender "1" gets the man icon and any other value the woman icon, each drawn at its
        // natural size; the texts set along the way are replaced at the end, so the view shows the
        // skills.
        String text = getString(R.string.T0013);
        String femaleText = getString(R.string.T0014);

        if (tourpal.getGender().equals("1")) {
            Drawable drawable = getResources().getDrawable(R.mipmap.man);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            t.setCompoundDrawables(drawable, null, null, null);
        } else {
            text = femaleText;
            t.setText(text);
            Drawable drawable = getResources().getDrawable(R.mipmap.woman);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            t.setCompoundDrawables(drawable, null, null, null);
        }
        t.setText(tourpal.getSkills());
    }

    /**
     * Fills each row from a TourpalBean: name, gender icon with skills, formatted range, and
     * photo.
     */
    private class TourpalAdapter extends CommonAdapter<TourpalBean> {

        public TourpalAdapter(Context context, List<TourpalBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, TourpalBean t) {
            holder.setText(R.id.username_tv, t.getUsername());
            TextView genderTV = (TextView) holder.findView(R.id.gender_tv);
            setGenderIcon(genderTV, t);
            holder.setText(R.id.range_tv, String.format(getString(R.string.T0256), t.getRange()));
            ImageView image = (ImageView) holder.findView(R.id.img_touxiang);
            // A missing photo shows the empty placeholder; otherwise the path is appended to the
            // image base URL and loaded with the application's sampled options.
            if (t.getPhotos() == null) {
                image.setImageResource(R.mipmap.icon_empty);
            } else {
                ImageLoader.getInstance().displayImage(ServerConfig.imageUrl + t.getPhotos(), image, SApplication.sampledImageOptions);
            }
        }
    }


    /**
     * Remembers the tapped tourpal and shows the allow/refuse dialog centred over the tapped view,
     * in the red or blue layout by app flavor; its views are looked up only after show.
     */
    private void showConfirmDialog(TourpalBean tourpal, View view) {
        selectedTourpal = tourpal;
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            dialog = new CustomDialog(this, R.layout.custom_allow_refuse_dialog);
        } else {
            dialog = new CustomDialog(this, R.layout.custom_allow_refuse_dialog_blue);
        }
        dialog.setAnimationStyle(android.R.style.Animation_Dialog);
        dialog.show(view, Gravity.CENTER);
        TextView titleTV = (TextView) dialog.findView(R.id.tv_title);
        TextView contentTV = (TextView) dialog.findView(R.id.tv_content);
        ImageView ivClose = (ImageView) dialog.findView(R.id.ivClose);
        Button btnSure = (Button) dialog.findView(R.id.btn_sure);
        titleTV.setText(ResourceUtils.getString(R.string.T0096));
        contentTV.setText(ResourceUtils.getString(R.string.T0097));
        ivClose.setOnClickListener(dialogClickListener);
        btnSure.setOnClickListener(dialogClickListener);
    }

    /**
     * Both buttons dismiss the dialog; only confirm sends the request, with the remembered
     * tourpal's range parsed to a Double.
     */
    public View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivClose: {
                    dialog.dismiss();
                }
                break;

                case R.id.btn_sure: {
                    dialog.dismiss();
                    sendTourpalRequest(selectedTourpal.getUserID(), selectedTourpal.getUsername(), Double.valueOf(selectedTourpal.getRange()));
                }
                break;
            }
        }
    };


    /**
     * Sends the stored nickname followed by a fixed text, together with the distance, to the
     * recipient; the reply returns to handleEvent with tag 1.
     */
    private void sendTourpalRequest(String recipientsID, String recipientsNick, Double range) {
        String nickName = (String) PreferenceUtils.getPreference(this, "nickName", "");
        Message message = new Message();
        message.setRecipientsID(recipientsID);
        message.setMessage(nickName + " " + ResourceUtils.getString(R.string.T0187));
        message.setDistance(range);
        requestHelper.postJsonObject(this, message, gson, "message/requestmessage", true, 1);
    }

    /*
     * gender 空过滤全部
     * */
    private void filterTourpals(String gender) {
        // The last saved watch location supplies the coordinates; with none saved, 0 and 0 are
        // sent. The reply arrives with tag 0.
        WatchInfo info = (WatchInfo) SaveWatchInfo.readObject(this, "WATCHINFO");
        List<Bean> list = new ArrayList<Bean>();
        if (gender != null && !TextUtils.isEmpty(gender))
            list.add(new Bean("gender", gender));
        if (info != null) {
            list.add(new Bean("lng", String.valueOf(info.getLongitude())));
            list.add(new Bean("lat", String.valueOf(info.getLatitude())));
        } else {
            list.add(new Bean("lng", "0"));
            list.add(new Bean("lat", "0"));
        }
        requestHelper.postBeanForm(this, list, "tourpal/filtertourpal", true, 0);
    }

    /**
     * datas[0] is the tag given when the request was made and datas[1] the raw JSON reply, which
     * is handled only when it is a non-null String; a status of 0 means success, and any other
     * status shows the server's msg.
     */
    @Override
    public void handleEvent(Object... datas) {
        super.handleEvent(datas);
        switch ((Integer) datas[0]) {
            case 0: {
                if (datas.length > 0 && datas[1] != null && datas[1] instanceof String) {
                    String result = datas[1].toString();
                    Logger.debug("------------data=" + result);
                    JSONObject object = null;

                    try {
                        object = new JSONObject(result);
                        int status = object.optInt("status");
                        String msg = object.optString("msg");
                        if (status == 0) {
                            // The list is rebuilt on each success, leaving out any entry whose
                            // userID equals the stored "id" preference, so the user does not see
                            // themselves.
                            tourpals = new ArrayList<>();
                            if (object.has("data")) {
                                JSONArray array = object.getJSONArray("data");
                                Gson gson = new Gson();
                                String id = (String) PreferenceUtils.getPreference(this, "id", "");
                                for (int i = 0; i < array.length(); i++) {
                                    TourpalBean tourpal = gson.fromJson(array.getJSONObject(i).toString(), TourpalBean.class);
                                    Logger.debug("entity=" + tourpal.toString());
                                    String userID = tourpal.getUserID();
                                    Logger.debug(id + "-------id------" + userID);
                                    if (!userID.equals(id)) {
                                        tourpals.add(tourpal);
                                    }
                                }
                                // List and drawer are made visible only when at least one tourpal
                                // remains, but the adapter is replaced in either case, so an empty
                                // reply clears earlier rows.
                                if (tourpals.size() > 0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    slidingDrawer.setVisibility(View.VISIBLE);
                                }
                            }

                            TourpalAdapter adapter = new TourpalAdapter(this, tourpals, R.layout.tourpal_list_item);
                            mListView.setAdapter(adapter);

                        } else {
                            ToastUtils.showToast(this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case 1: {
                if (datas.length > 0 && datas[1] != null && datas[1] instanceof String) {
                    String result = datas[1].toString();
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        int status = object.optInt("status");
                        String msg = object.optString("msg");
                        if (status == 0) {
                            ToastUtils.showToast(this, getString(R.string.T0063));
                        } else {
                            ToastUtils.showToast(this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case 2: {
                if (datas.length > 0 && datas[1] != null && datas[1] instanceof String) {
                    String result = datas[1].toString();
                    Logger.debug("----------------------------watchInfo=" + result);
                    JSONObject object = null;

                    try {
                        object = new JSONObject(result);
                        int status = object.optInt("status");
                        String msg = object.optString("msg");

                        if (status == 0) {
                            // The watch info is saved for filterTourpals to read its coordinates,
                            // and the unfiltered query runs even when the data parsed to null.
                            String data = object.getString("data");
                            watchInfo = gson.fromJson(data, WatchInfo.class);
                            if (watchInfo != null) {
                                SaveWatchInfo.saveObject(activity, "WATCHINFO", watchInfo);
                            }
                            filterTourpals("");
                        } else {
                            ToastUtils.showToast(activity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle(getString(R.string.T0083));
        hideTopRight();
        topLeftLayout.setOnClickListener(this);

        mListView.setOnItemClickListener(this);
        tv_all_tourpal.setOnClickListener(this);
        linear_boy.setOnClickListener(this);
        linear_girl.setOnClickListener(this);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                drawerOpen = true;
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                drawerOpen = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_linear: {
                finish();
            }
            break;

            case R.id.tv_all_tourpal: {
                slidingDrawer.close();
                filterTourpals("");
            }
            break;

            case R.id.linear_boy: {
                slidingDrawer.close();
                filterTourpals("1");
            }
            break;

            case R.id.linear_girl: {
                slidingDrawer.close();
                filterTourpals("0");
            }
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourpal_list);
        activity = this;
        intent = getIntent();
        requestHelper = new ApiClient();
        gson = new Gson();
        initViews();
        requestWatchInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug("===============" + drawerOpen);
        if (drawerOpen) {
            slidingDrawer.close();
        } else {
            showConfirmDialog(tourpals.get(position), view);
        }
    }

    /**
     * Posts an empty form with a fresh ApiClient; the reply comes back as tag 2.
     */
    public void requestWatchInfo() {
        List<Bean> list = new ArrayList<Bean>();
        ApiClient client = new ApiClient();
        client.postBeanForm(this, list, "watch/getwatchinfo", true, 2);
    }
}
