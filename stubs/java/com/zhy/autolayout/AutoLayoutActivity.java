// Stand-in for AutoLayout (com.zhy.autolayout, a screen-size scaling library no registry here
// serves): the base activity. Layouts here give sizes in dp, so nothing is rescaled as they are
// inflated; a view given in design pixels is scaled by AutoUtils.autoSize.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * The body is empty, unlike the real AutoLayoutActivity, which inflates FrameLayout, LinearLayout
 * and RelativeLayout as its Auto layouts.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
