/*
 * A start screen that applies the saved language, then routes the user onward and finishes itself.
 * In the red flavor the route is taken when a three-second zoom on the guide image ends; otherwise
 * it is taken straight from onCreate. A stored login together with a bound watch leads to
 * MainActivity; anything else goes to a login screen.
 */
package com.zalderen.truewear.function.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.helper.LanguageUtils;
import com.zalderen.truewear.helper.PreferenceUtils;

import java.util.Locale;

public class GuideActivity extends BaseActivity implements Animation.AnimationListener {
    private void setLanguage() {
        Locale locale = ServerConfig.locale;
        // -1 is passed on when no language has been chosen yet.
        int index = (int) PreferenceUtils.getPreference(this, "setlanguage", -1);
        LanguageUtils.setLanguage(this, index);
    }

    private void navigateNext() {
        // 判断是否从登陆界面进入首页
        boolean isLogin = (boolean) PreferenceUtils.getPreference(this, "isLogin", false);
        // Being logged in is not enough: without ISBINDWATCH the user is sent back to log in.
        if (isLogin == true) {
            boolean isBindWatch = (boolean) PreferenceUtils.getPreference(this, "ISBINDWATCH", false);
            if (isBindWatch == true) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                navigateToLogin();
            }
        } else {
            navigateToLogin();
        }
        finish();
    }

    /**
     * 跳转到登录界面
     */
    private void navigateToLogin() {
        // The red flavor uses LoginActivity, and every other build uses SignInUpActivity.
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SignInUpActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        navigateNext();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        //设置语言
        setLanguage();
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            ImageView imageView = (ImageView) findViewById(R.id.image_guide);

            // Scales from 100% to 105% around the image centre. setFillAfter keeps it at 105% when
            // done, and onAnimationEnd then navigates.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(3 * 1000);
            scaleAnimation.setFillAfter(true);
            imageView.setAnimation(scaleAnimation);
            scaleAnimation.setAnimationListener(this);
        } else {
            navigateNext();
        }
    }
}
