/*
 * Simulates scanning a watch code. IsBindWatchActivity starts the capture screen for a result, the
 * capture screen goes through pause and resume, and the test creates its preview surface. The test
 * then builds a camera frame holding a QR code for an IMEI and passes it through the preview
 * callback. It expects the screen to finish with result code 110 and the decoded text in the
 * "userid" extra.
 */
package com.zalderen.truewear.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.view.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void readsTheWatchCodeFromTheCameraAndHandsItBack() throws Exception {
        StandIns.signIn(RuntimeEnvironment.getApplication(), "scan1", null);
        IsBindWatchActivity caller = Robolectric.buildActivity(IsBindWatchActivity.class).setup().get();
        caller.findViewById(R.id.btn_scan).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity scanner = c.get();
        // leaving the screen briefly and coming back opens the camera again
        c.pause().resume();

        // the platform creates the preview surface, then the camera sends a frame showing the code
        SurfaceView preview = (SurfaceView) ((FrameLayout) scanner.findViewById(R.id.capture_preview)).getChildAt(0);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric creates no surface by itself, so every registered callback is told that the
        // surface exists.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
        // The field is declared on ScanActivity and read from a CaptureActivity, which works
        // because CaptureActivity extends ScanActivity.
        Field f = ScanActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A luminance plane of width × height bytes followed by half as many chroma bytes, as in
        // the camera's default NV21 layout: 640×480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // The code takes a third of the shorter side and is centred: for 640×480, side 160, left
        // 240, top 160.
        int side = Math.min(size.width, size.height) / 3;
        BitMatrix qr = new QRCodeWriter().encode("864000000041101", BarcodeFormat.QR_CODE, side, side);
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (qr.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
        shadowOf(camera).invokePreviewCallback(frame);

        // The decode and finish() happen inside the preview callback, so no waiting is needed
        // before the checks.
        assertTrue(scanner.isFinishing());
        assertEquals(110, shadowOf(scanner).getResultCode());
        assertEquals("864000000041101", shadowOf(scanner).getResultIntent().getStringExtra("userid"));
    }
}
