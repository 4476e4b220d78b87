/*
 * Opens the default camera once, sets its preview size to the supported size nearest the screen,
 * and exposes both the camera and that size. open must run first: until then getCamera and
 * getCameraResolution return null.
 */
package com.zalderen.truewear.function.scan;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the scanner and picks the preview size closest to the screen's.
 */
public class CameraHelper {
    private final Activity activity;
    private Camera camera;
    private Point cameraResolution;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    public void open() throws IOException {
        // A second call keeps the camera and size that are already open.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or unavailable, and
            // returns null on a device with no back camera; both cases become an IOException.
            camera = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("camera not available", e);
        }
        if (camera == null) {
            throw new IOException("no back camera");
        }
        Camera.Parameters parameters = camera.getParameters();
        cameraResolution = bestPreviewSize(parameters);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
    }

    public Camera getCamera() {
        return camera;
    }

    /** The preview size (x = width, y = height, in the camera's landscape orientation). */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    private Point bestPreviewSize(Camera.Parameters parameters) {
        // Preview sizes are listed in landscape, so the width is matched against the screen's long
        // side and the height against its short side.
        int screenLong = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        int screenShort = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        Camera.Size current = parameters.getPreviewSize();
        // Without a supported-size list, the current preview size is kept, or the screen size if
        // there is none.
        Point best = current == null ? new Point(screenLong, screenShort) : new Point(current.width, current.height);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // For a 1080x1920 screen, 1920x1080 scores 0 and 1280x720 scores 640+360=1000; the
                // strict less-than keeps the first of equal scores.
                long diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = new Point(size.width, size.height);
                }
            }
        }
        return best;
    }
}
