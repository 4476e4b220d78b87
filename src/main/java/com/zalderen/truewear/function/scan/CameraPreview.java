/*
 * Drives a camera it does not own. Once its surface exists, it attaches the surface, turns the
 * preview to portrait, registers the frame callback, starts the preview and requests one
 * auto-focus. When the surface goes, it detaches the callback and stops the preview, but it never
 * releases the camera.
 */
package com.zalderen.truewear.function.scan;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera picture on screen (portrait): starts the preview with its frame callback and the
 * first auto-focus once the surface exists, and stops it when the surface goes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                         Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // A rotation of 90 shows the landscape sensor upright in portrait; it does not rotate
            // the frames passed to the callback.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // Auto-focus is valid only after startPreview, hence this order.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            // Clearing the callback first keeps frames from arriving during and after stopPreview.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
