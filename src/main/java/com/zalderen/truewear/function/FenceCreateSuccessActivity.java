/*
 * Confirmation screen after an electronic fence is created or joined. It shows the fence's join
 * code from the "fence" intent extra. The enter button and the back key both set the JOINFENCE
 * preference to true and restart MainActivity as a new task, each with its own extras. Back also
 * finishes every activity in SApplication.activityStack first. The layout is chosen by the app
 * flavor before the views are bound.
 */
package com.zalderen.truewear.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.ElectronicFence;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ToastUtils;

public class FenceCreateSuccessActivity extends BaseActivity {
    @BindView(R.id.electronic_fence_enter)
    Button electronicFenceEnter;
    @BindView(R.id.randomCode)
    TextView randomCode;
    @BindView(R.id.activity_fence_create_success)
    RelativeLayout activityFenceCreateSuccess;
    private Activity activity;

    @Override
    public void initViews() {
        //填充数据
        ElectronicFence fence = (ElectronicFence) this.getIntent().getSerializableExtra("fence");
        // Requires the "fence" extra; without it, fence is null here.
        this.randomCode.setText(fence.getJionCode());
    }


    /**
     * Clicks on the root layout also arrive here but match no case, so nothing happens.
     */
    @OnClick({R.id.electronic_fence_enter, R.id.activity_fence_create_success})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.electronic_fence_enter://进入后 弹出页面
                PreferenceUtils.putPreference(FenceCreateSuccessActivity.this, "JOINFENCE", true);//加入电子围栏成功
                ToastUtils.showToast(activity, getString(R.string.T0297));
                Intent jumpIntent = new Intent(FenceCreateSuccessActivity.this, MainActivity.class);//跳转到主页面
                // NEW_TASK with CLEAR_TASK removes the current task's activities, so MainActivity
                // starts alone and back cannot return here.
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                jumpIntent.putExtra("JoinedElectronicFenceo","JoinedElectronicFenceo");
                jumpIntent.putExtra("index", 1);
                jumpIntent.putExtra("exitORcreate","exitORcreate");
                FenceCreateSuccessActivity.this.startActivity(jumpIntent);

                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_create_success);
        activity = this;
        // The later setContentView replaces the one above, so the flavor check decides the layout
        // that is shown.
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {// 红色版本
            setContentView(R.layout.activity_fence_create_success);//电子围栏加入或创建成功页面
        }else {
            setContentView(R.layout.activity_fence_create_success_blue);//蓝色版本
        }
        // Must follow the final setContentView so the bound ids resolve in the layout actually
        // shown.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is consumed; other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Finishes every tracked activity, including this one, before MainActivity is started.
            for (Activity activity : SApplication.activityStack) {//关闭所有activity
                activity.finish();
            }
            PreferenceUtils.putPreference(FenceCreateSuccessActivity.this, "JOINFENCE", true);//加入电子围栏成功
            //跳转到主页面
            Intent jumpIntent = new Intent(this, MainActivity.class);
            jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // These extras differ from the enter button's: "pageIndex" instead of "index", plus
            // "isfence".
            jumpIntent.putExtra("pageIndex", 1);
            jumpIntent.putExtra("exitORcreate", "exitORcreate");
            jumpIntent.putExtra("isfence", 1); //电子围栏
            this.startActivity(jumpIntent);

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
