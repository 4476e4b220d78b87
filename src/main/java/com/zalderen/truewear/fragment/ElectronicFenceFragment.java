/*
 * Runs the electronic-fence screen. On view creation it asks the server whether the user is
 * already in a fence. If so it jumps to MainActivity; if not, it loads the allowed radii. Every
 * server call goes through ApiClient with a request code, and handleEvent dispatches each reply by
 * that code. Creating a fence chains two calls: it first fetches the watch position (code 4) and
 * only then posts the fence (code 1). The radius picker and the fixed/moving radio group set
 * fenceRange and fenceType, which that post reads. A broadcast receiver re-runs the membership
 * query when JOINED_FENCE arrives.
 */
package com.zalderen.truewear.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.dialog.FenceAddDialog;
import com.zalderen.truewear.dialog.SelectDialog;
import com.zalderen.truewear.common.BaseFragment;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.ElectronicFence;
import com.zalderen.truewear.entity.WatchInfo;
import com.zalderen.truewear.function.FenceCreateSuccessActivity;
import com.zalderen.truewear.view.CustomDialog;
import com.zalderen.truewear.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//电子围栏创建
public class ElectronicFenceFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.electronic_fence_radiusof)
    RelativeLayout electronicFenceRadiusof;
    @BindView(R.id.electronic_fence_radiusof_text)
    TextView electronicFenceRadiusofText;
    @BindView(R.id.electronic_fence_create)
    Button electronicFenceCreate;
    //固定围栏
    @BindView(R.id.fenceFixed)
    RadioButton fenceFixed;
    //移动围栏
    @BindView(R.id.fenceMoving)
    RadioButton fenceMoving;
    @BindView(R.id.fenceRadioGroup)
    RadioGroup fenceRadioGroup;
    /**
     * The radius picker looks up its own WheelView inside its dialog and does not use this one.
     */
    @BindView(R.id.wv)
    WheelView wv;
    //加入电子围栏
    private FenceAddDialog joinDialog;
    //选择半径警告框
    private SelectDialog selectDialog;
    /**
     * Radius sent in the create request. Case 0 sets it to the first server value, and then it
     * takes the item the wheel is on when the picker is confirmed.
     */
    private String fenceRange;
    /**
     * This type is sent with a new fence. onCreateView sets it to fenceTypeFixed (0), and checking
     * the moving button switches it to fenceTypeMoving (1).
     */
    private int fenceType;
    private int fenceTypeFixed = 0;
    private int fenceTypeMoving = 1;
    /**
     * Holds the radii as strings, filled by the reply to request code 0 and handed to the picker
     * wheel. The same instance is cleared and refilled, never replaced.
     */
    private List<String> radiusList;
    private ApiClient requestManager = null;
    /**
     * Registered in onCreateView and unregistered in onDestroy(). Stays null until the view has been
     * created.
     */
    BroadcastReceiver wsReceiver = null;
    /**
     * context, rootView and activity are captured once in onCreateView. Reply handling and
     * onDestroy use them later.
     */
    private Context context;
    private View rootView;
    private Activity activity;
    private Gson gson;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both values are set only in onCreateView, so this check skips unregistering when the
        // view was never created.
        if (wsReceiver != null && activity != null)
            activity.unregisterReceiver(wsReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_electronic_fence, container, false);
        // Binding must run before any bound view is touched, such as the radio group listener set
        // below.
        ButterKnife.bind(this, root);
        fenceType = fenceTypeFixed;
        context = root.getContext();
        requestManager = new ApiClient();
        gson = new Gson();
        rootView = root;
        activity = getActivity();
        //半径
        radiusList = new ArrayList<>();

        // This starts the chain. The reply to request code 3 either opens MainActivity or calls
        // initViews with rootView. requestManager and rootView are therefore set above, before
        // this call.
        queryJoinedFence();
        IntentFilter intentFilter = new IntentFilter("WSREGISTERSUCCESS");
        intentFilter.addAction("JOINED_FENCE");
        wsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only JOINED_FENCE triggers a new membership query. WSREGISTERSUCCESS passes the
                // filter but causes nothing here.
                if (!action.equals("WSREGISTERSUCCESS") && action.equals("JOINED_FENCE")) {
                    queryJoinedFence();
                }
            }
        };
        // The receiver is registered on the host activity. That is why onDestroy unregisters
        // through the activity captured earlier.
        getActivity().registerReceiver(wsReceiver, intentFilter);

        fenceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (fenceFixed.getId() == checkedId) {
                    fenceType = fenceTypeFixed;
                }
                if (fenceMoving.getId() == checkedId) {
                    fenceType = fenceTypeMoving;
                }
            }
        });
        return root;
    }

    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);
        // params[0] is the request code given as the last argument of postBeanForm or postJsonObject.
        // params[1] is the raw JSON reply.
        switch ((Integer) params[0]) {
            case 0:  //半径
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    Logger.debug(" >>>>>> data = " + data);
                    try {
                        JSONObject object = new JSONObject(data);
                        int status = object.optInt("status");
                        String msg = object.optString("msg");
                        if (status == 0) {
                            String radii = object.getString("data");
                            // "data" holds the radii as one comma-separated string. For example,
                            // "100,200,500" becomes ["100","200","500"], and fenceRange becomes
                            // "100".
                            String[] numArr = radii.split(",");
                            // Clearing makes a repeated reply replace the old radii instead of
                            // appending to them.
                            if (radiusList.size() != 0) {
                                radiusList.clear();
                            }
                            for (String radius : numArr) {
                                radiusList.add(radius);
                            }
                            // split always returns at least one element, so index 0 exists here.
                            if (radiusList.size() >= 0) {
                                fenceRange = radiusList.get(0);
                            }
                        } else {
                            ToastUtils.showToast(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:  //创建围栏
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    Logger.debug(" >>>>>> data = " + data);
                    try {
                        JSONObject object = new JSONObject(data);
                        int status = object.optInt("status");
                        String msg = object.optString("msg");
                        if (status == 0) {
                            // A success without a data key opens no screen.
                            if (object.has("data")) {
                                String fenceJson = object.getString("data");
                                ElectronicFence fence = gson.fromJson(fenceJson, ElectronicFence.class);
                                // The fence parsed by Gson is stored by id in preferences and then
                                // passed whole to FenceCreateSuccessActivity.
                                PreferenceUtils.putPreference(context, "fenceId", fence.getId());
                                Logger.debug(" >>>>>>>> ElectronicFence = " + fence.getJionCode());
                                Intent intent = new Intent(context, FenceCreateSuccessActivity.class);
                                intent.putExtra("fence", fence);
                                startActivity(intent);
                            }
                        } else {
                            ToastUtils.showToast(context, msg);
                            // fenceCreating is set true in case 4 just before the post. Both
                            // failure paths here, a bad status and unparsable JSON, set it back to
                            // false.
                            ServerConfig.fenceCreating = false;
                        }
                    } catch (JSONException e) {
                        ServerConfig.fenceCreating = false;
                        e.printStackTrace();
                    }
                }
                break;
            case 2:  //加入电子围栏
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    Logger.debug(" >>>>>> data = " + data);
                    try {
                        JSONObject object = new JSONObject(data);
                        int status = object.optInt("status");
                        String msg = object.optString("msg");
                        if (status == 0) {
                            // This relies on joinDialog still being the dialog whose confirm sent
                            // the join.
                            joinDialog.dismiss();
                            PreferenceUtils.putPreference(getActivity(), "JOINFENCE", true);
                            ToastUtils.showToast(context, getActivity().getString(R.string.T0297));
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh
                            // task with the existing activities removed. finish() then closes the
                            // host activity as well. index 1 and the two string extras are passed
                            // along to MainActivity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("JoinedElectronicFenceo", "JoinedElectronicFenceo");
                            intent.putExtra("index", 1);
                            intent.putExtra("exitORcreate", "exitORcreate");
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            ToastUtils.showToast(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 3:  //查询是否已经加入加入电子围栏
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    Logger.info(" >>>>>> data = " + data);
                    try {
                        JSONObject object = new JSONObject(data);
                        int status = object.optInt("status");
                        String msg = object.optString("msg");
                        // Status 0 here means the user already belongs to a fence. The flag is
                        // stored and MainActivity opens with index 0. Any other status falls
                        // through to loading the radii for creating a fence.
                        if (status == 0) {
                            PreferenceUtils.putPreference(getActivity(), "JOINFENCE", true);
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("JoinedElectronicFenceo", "JoinedElectronicFenceo");
                            intent.putExtra("index", 0);
                            startActivity(intent);
                        } else {
                            //未加入围栏，加载创建围栏所需的半径
                            initViews(rootView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:  //获取手表信息，经纬度
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String data = params[1].toString();
                    Logger.debug(" >>>>>> data = " + data);
                    try {
                        JSONObject object = new JSONObject(data);
                        int status = object.optInt("status");
                        String msg = object.optString("msg");
                        if (status == 0) {
                            String watchJson = object.getString("data");
                            WatchInfo watchInfo = gson.fromJson(watchJson, WatchInfo.class);
                            // A latitude or longitude of exactly 0.0 counts as no position, so no
                            // fence is posted and the R.string.T0185 toast is shown. For example,
                            // longitude 0.0 with latitude 31.2 still stops here.
                            if (watchInfo.getLongitude() != 0.0 && watchInfo.getLatitude() != 0.0) {
                                ElectronicFence fence = new ElectronicFence();
                                // The fence name is the stored nickName preference followed by "
                                // watch".
                                String name = PreferenceUtils.getPreference(context, "nickName", "") + " watch";
                                ServerConfig.fenceCreating = true;
                                Logger.debug(" >>>>>> name " + name
                                        + " >>>>>> fenceRange " + fenceRange
                                        + " >>>>>> fenceType " + fenceType
                                        + " >>>>>> getLatitude " + watchInfo.getLatitude()
                                        + " >>>>>> getLongitude " + watchInfo.getLongitude());
                                fence.setName(name);
                                fence.setType(fenceType);
                                fence.setFenceRange(fenceRange);
                                fence.setLatitude(watchInfo.getLatitude());
                                fence.setLongitude(watchInfo.getLongitude());
                                // The fence is posted with request code 1. fenceRange is the last
                                // radius confirmed in the picker, or otherwise the first radius
                                // from the server.
                                requestManager.postJsonObject(this, fence, gson, "fence/created", true, 1);
                            } else {
                                ToastUtils.showToast(context, getActivity().getString(R.string.T0185));
                            }
                        } else {
                            ToastUtils.showToast(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    //检查是否已经加入过电子围栏
    public void queryJoinedFence() {
        Logger.debug(" >>>>>> 查询是否已经加入电子围栏");
        ArrayList<Bean> listValues = new ArrayList<Bean>();
        // The form is empty. Request code 3 routes the reply to handleEvent.
        requestManager.postBeanForm(this, listValues, "fence/is_join_fence", false, 3);
    }

    //创建围栏
    public void createFence() {
        ArrayList<Bean> listValues = new ArrayList<Bean>();
        // Creating a fence starts by fetching the watch info (code 4). The fence itself is posted
        // only from that reply, using the watch's current coordinates.
        requestManager.postBeanForm(this, listValues, "watch/getwatchinfo", true, 4);
    }

    @Override
    public void initViews(View root) {
        Logger.debug(" >>>>>> 获取电子围栏半径");
        //半径
        ArrayList<Bean> listValues = new ArrayList<Bean>();
        // Request code 0. In this class it is called only from the code-3 branch, so radii load
        // only once the user is known not to be in a fence.
        requestManager.postBeanForm(this, listValues, "fence/fenceRadius", true, 0);
    }

    public void joinFence(String code) {
        Logger.debug(" >>>>>> 加入电子围栏");
        ElectronicFence fence = new ElectronicFence();
        fence.setCode(code);
        // Only the code is set on the fence object sent. The reply comes back as request code 2.
        requestManager.postJsonObject(this, fence, gson, "fence/jion_fence", true, 2);
    }

    @OnClick({R.id.electronic_fence_radiusof, R.id.electronic_fence_join, R.id.electronic_fence_create})
    @Override
    public void onClick(View v) {
        // @OnClick wires only three ids. The ivClose, btn_confirm and select_* branches run only
        // when some other view hands its clicks to this method; the join dialog, for one, receives
        // this fragment as an argument.
        switch (v.getId()) {
            case R.id.ivClose: //加入电子围栏——弹框
                joinDialog.dismiss();
                break;

            case R.id.electronic_fence_radiusof: // 半径
                Logger.debug(" >>>>>>>> radiusData,size = " + radiusList.size());
                showRadiusPicker(v);
                break;

            case R.id.electronic_fence_join: //加入
                joinDialog = new FenceAddDialog(context, R.style.dialog_style, this);
                joinDialog.show();//显示对话框
                break;

            case R.id.electronic_fence_create: //创建电子围栏
                Logger.debug(" >>>>>> 创建电子围栏");
                // The label changes only when a radius is confirmed. While it still shows the
                // R.string.T0091 text, creation is refused with the R.string.T0106 toast.
                if (electronicFenceRadiusofText.getText().toString().equals(context.getString(R.string.T0091))) {
                    ToastUtils.showToast(context, context.getString(R.string.T0106));
                } else {
                    createFence();
                }
                break;

            case R.id.btn_confirm: //加入电子围栏——弹框
                Logger.debug(" >>>>>>>>> fenceJoinDialog.getCode() = " + joinDialog.getCode());
                // A code equal to FenceAddDialog.emptyCode is rejected with the R.string.T0107
                // toast instead of being sent.
                if (FenceAddDialog.emptyCode.equals(joinDialog.getCode())) {
                    ToastUtils.showToast(context, context.getString(R.string.T0107));
                } else {
                    joinFence(joinDialog.getCode());
                }
                break;
            case R.id.select_no:
                selectDialog.dismiss(); //关闭对话框
                break;
            case R.id.select_yes:
                electronicFenceRadiusofText.setText(fenceRange);
                selectDialog.dismiss();
                break;
        }
    }

    private void showRadiusPicker(View view) {
        //自定义布局的Dialog
        CustomDialog cDialog;
        // The red flavor uses popup_radis_dialog, and every other value of appVersion uses the
        // blue layout.
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            cDialog = new CustomDialog(getActivity(), R.layout.popup_radis_dialog);
        } else {
            cDialog = new CustomDialog(getActivity(), R.layout.popup_radis_dialog_blue);
        }

        cDialog.setAnimationStyle(android.R.style.Animation_Dialog);
        cDialog.show(view, Gravity.CENTER);
        // This local wheel lives inside the dialog and hides the bound field of the same name.
        WheelView wv = (WheelView) cDialog.findView(R.id.wheelView);
        // A one-element array lets the listener below write the choice. It starts at the current
        // fenceRange, so confirming without any selection event keeps the old radius.
        final String[] picked = {fenceRange};
        wv.setSelectTextColor(ResourceUtils.getColor(R.color.theme_color));
        ImageView ivClose = (ImageView) cDialog.findView(R.id.ivClose);
        Button btnConfirm = (Button) cDialog.findView(R.id.btn_ok);

        wv.setItems(radiusList);
        wv.setOffset(1);
        // The wheel opens on the first radius, whatever fenceRange currently holds.
        wv.setSelection(0);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                // The wheel's item is kept for confirm; closing with ivClose leaves fenceRange and
                // the label as they were.
                picked[0] = item;
                Logger.info(selectedIndex + "-----radis------" + item);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                // Confirm updates both the field and the label. The label change is what lets the
                // create button pass its placeholder check.
                fenceRange = picked[0];
                electronicFenceRadiusofText.setText(fenceRange);
            }
        });
    }

}
