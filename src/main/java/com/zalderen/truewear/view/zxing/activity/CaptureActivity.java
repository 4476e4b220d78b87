package com.zalderen.truewear.view.zxing.activity;

import com.zalderen.truewear.function.ScanActivity;

/**
 * The bind screens' scanner: ScanActivity under the name they start (extra "userid", result 110).
 */
public class CaptureActivity extends ScanActivity {
}
