/*
 * Runs a portrait-locked barcode scanner: each camera preview frame is turned upright, cut to the
 * on-screen crop box and decoded with a ZBar ImageScanner, and the first text found ends the
 * activity with that text as its result under "userid". initCamera opens the camera from onCreate,
 * and again from onResume after onPause has released it; a null camera field marks the released
 * state. While isScanning is set, an autofocus loop refocuses every second. The scanned flag lets
 * the restart button resume after a hit, and the title bar's right item toggles the torch.
 */
package com.zalderen.truewear.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalderen.truewear.R;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.function.scan.CameraHelper;
import com.zalderen.truewear.function.scan.CameraPreview;
import com.zalderen.truewear.helper.Logger;

import java.io.IOException;
import java.lang.reflect.Field;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    static {
        // Loads the native library named iconv when the class is first used, before any ZBar
        // scanning runs.
        System.loadLibrary("iconv");
    }

    /**
     * Only request code 1 is handled; if its first permission was denied, a long toast is shown
     * and the screen closes.
     */
    private void handleCameraPermission(int requestCode, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(ScanActivity.this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    public static int resultCode = 110;

    private FrameLayout previewFrame;
    private CameraPreview cameraPreview;
    private Rect scanRect = null;    //扫描区域
    private boolean scanned = false;    //是否已经扫描
    private boolean isScanning = true;    //是否正在扫描
    private Camera camera;
    private ImageScanner imageScanner = null;    //声明扫描器
    private ImageView scanLine;
    private CameraHelper cameraHelper;
    private RelativeLayout cropView;
    private Button restartButton;
    private RelativeLayout scanContainer;
    private Camera.Parameters cameraParams;
    private Handler handler;
    // Mimic continuous auto-focusing
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Refocusing happens only while scanning, so clearing isScanning ends the loop that
            // autoFocusCallback keeps posting.
            if (isScanning)
                camera.autoFocus(autoFocusCallback);
        }
    };
    /**
     * Called for each preview frame while it is attached: the frame is turned upright, cropped to
     * the scan box and decoded, and a found code stops the preview and ends the activity with the
     * result.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Rotates the luminance plane 90 degrees clockwise: pixel (x, y) of a width-by-height
            // frame goes to row x, column height-1-y. With width 4 and height 2, pixel (0,0) lands
            // at index 1 and pixel (3,1) at index 6; bytes past width×height stay zero.
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++)
                    rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
            }

            int t = size.height; // 旋转后宽高互换
            size.height = size.width;
            size.width = t;

            updateScanRect();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(rotatedData);
            barcode.setCrop(scanRect.left, scanRect.top, scanRect.width(), scanRect.height());    //设置扫描范围

            int result = imageScanner.scanImage(barcode);    //扫描条码(图像)

            String resultStr = null;
            if (result != 0) {
                SymbolSet symSet = imageScanner.getResults();    //获取扫描结果

                // When several symbols are found, the text of the last one in the set is kept.
                for (Symbol sym : symSet) {
                    resultStr = sym.getData();
                }
            }

            if (resultStr != null && !TextUtils.isEmpty(resultStr)) {
                // The flag is cleared first so the autofocus loop stops, and the callback is
                // removed before stopPreview so no further frame is decoded.
                isScanning = false;
                ScanActivity.this.camera.setPreviewCallback(null);
                ScanActivity.this.camera.stopPreview();
                scanned = true;

                // When the launching intent's "scan" extra equals "scan", the code is put on that
                // same intent; otherwise it goes on a new intent addressed to
                // PersonalSettingActivity. Both paths return result code 110.
                String scan = intent.getStringExtra("scan");
                if (scan != null && scan.equals("scan")) {
                    Intent i = getIntent();
                    i.putExtra("userid", resultStr);
                    setResult(resultCode, i);
                    finish();

                } else {
                    Intent returnIntent = new Intent(ScanActivity.this, PersonalSettingActivity.class);

                    returnIntent.putExtra("userid", resultStr);
                    ScanActivity.this.setResult(110, returnIntent);

                    finish();
                }

                finish();
            }
        }
    };
    boolean flashOff = true;
    /**
     * After each focus pass, whether it succeeded or not, the next one is scheduled one second
     * later on the main handler.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };
    private Intent intent;

    private void bindViews() {
        previewFrame = (FrameLayout) findViewById(R.id.capture_preview);
        restartButton = (Button) findViewById(R.id.capture_restart_scan);
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
    }

    /**
     * Acts only after a hit: the callback and preview come back, and isScanning is set before
     * autoFocus so the refocus loop runs again.
     */
    private void setListeners() {
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanned) {
                    scanned = false;
                    camera.setPreviewCallback(previewCallback);
                    camera.startPreview();
                    isScanning = true;
                    camera.autoFocus(autoFocusCallback);
                }
            }
        });
    }

    /**
     * Everything here is rebuilt on every call, including the call from onResume: scanner,
     * handler, camera, preview view and scan line animation, and initViews runs again too.
     */
    private void initCamera() {
        imageScanner = new ImageScanner();    //创建扫描器
        imageScanner.setConfig(0, Config.X_DENSITY, 3);    //初始化扫描器
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);

        handler = new Handler();

        //创建相机助手对象
        cameraHelper = new CameraHelper(this);
        // A failure to open is only logged; the camera is still asked for and used below.
        try {
            //开启相机
            cameraHelper.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //获取相机对象
        camera = cameraHelper.getCamera();
        cameraPreview = new CameraPreview(this, camera, previewCallback,
                autoFocusCallback);
        previewFrame.addView(cameraPreview); //添加预览view

        // The line slides from the top to 91% of the parent's height in 3 seconds, reverses, and
        // repeats forever.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.91f);
        mAnimation.setDuration(3000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(mAnimation);

        initViews();
    }

    /**
     * Clearing isScanning first makes a pending autofocus runnable do nothing; the null camera
     * then tells onResume to reopen.
     */
    private void releaseCamera() {
        if (camera != null) {
            isScanning = false;
            camera.setPreviewCallback(null);    //取消回调
            camera.release();    //释放相机资源
            camera = null;
        }
    }

    /**
     * Maps the crop view's box from screen pixels into the upright frame, whose width and height
     * are the resolution's y and x. With a 1280×720 resolution, a 1080×1920 container and an
     * 800-pixel box at left 140, top 400: x = 140·720/1080 = 93 and y = 400·1280/1920 = 266, and
     * width and height are both 533, giving Rect(93, 266, 626, 799).
     */
    private void updateScanRect() {
        int cameraWidth = cameraHelper.getCameraResolution().y;
        int cameraHeight = cameraHelper.getCameraResolution().x;

        int[] location = new int[2];
        cropView.getLocationInWindow(location);    //获取在当前窗口内的绝对坐标

        int left = location[0];
        // Window coordinates include the status bar, so its height is removed to measure top from
        // just below it.
        int top = location[1] - getStatusBarHeight();
        int right = left + cropView.getWidth();
        int bottom = top + cropView.getHeight();

        int containerWidth = scanContainer.getWidth();        //横向的y轴 宽
        int containerHeight = scanContainer.getHeight();    //纵向的x轴 高

        // Integer division truncates each value; a container of zero width or height, as before
        // layout, would make these divisions throw.
        int x = (left * cameraWidth) / containerWidth;
        int y = (top * cameraHeight) / containerHeight;
        int width = (cameraWidth * (right - left)) / containerWidth;
        int height = (cameraHeight * (bottom - top)) / containerHeight;

        //用于切图时的截取图片范围
        scanRect = new Rect(x, y, width + x, height + y);
    }

    /**
     * Reads the platform's internal status_bar_height resource id by reflection and converts it to
     * pixels; any failure is printed and 0 is returned.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int id = Integer.parseInt(field.get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle(getString(R.string.T0003));
        leftTitle.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left: {
                finish();
            }
            break;
            case R.id.title_right: {
                toggleFlash();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(" >>>>>>>>>ScanActivity");
        intent = getIntent();
        setContentView(R.layout.activity_capture);    //设置主页面
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //绑定控件
        bindViews();
        setListeners();
        //初始化相机
        initCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * On the first resume after onCreate the camera is already open, so only a resume that follows
     * onPause reopens it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The camera released on pause is opened again, with a new preview for it.
        if (camera == null) {
            previewFrame.removeView(cameraPreview);
            isScanning = true;
            initCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleCameraPermission(requestCode, grantResults);
    }

    /**
     * flashOff records the torch state; each call flips it and sets the torch mode to match, which
     * is skipped when no camera is open.
     */
    protected void toggleFlash() {
        if (flashOff) {
            flashOff = false;
            turnOnFlash();
        } else {
            flashOff = true;
            turnOffFlash();
        }
    }

    public void turnOnFlash() {
        if (camera != null) {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
        }
    }

    public void turnOffFlash() {
        if (camera != null) {
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
        }
    }
}
