/*
 * Runs once per process before any activity. It stores itself and the app context in statics,
 * copies the device locale to ServerConfig, starts the login SDK, and sets up the image loader
 * with three display presets. The activity list is a plain static ArrayList open to all code.
 * Activities join it elsewhere, leave it here when destroyed, and are closed together by
 * finishAllActivities.
 */
package com.zalderen.truewear;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellelia.truelifelogin.authentication.TrueIDSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application: keeps the app context, the open activities and the image loader settings.
 */
public class SApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null if called before then.
     */
    private static SApplication instance;
    public static Context appContext;
    /** Every activity opened (BaseActivity adds each class once); finishAllActivities closes them. */
    public static List<Activity> activityStack = new ArrayList<Activity>();
    public static ActivityManager activityManager;

    public static ImageLoader imageLoader;
    public static DisplayImageOptions displayOptions;
    public static DisplayImageOptions roundedImageOptions;
    public static DisplayImageOptions sampledImageOptions;

    /**
     * An instance field reached through getInstance(); within this class only setForeground
     * changes it.
     */
    public boolean isForeground = false;

    public static SApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the value ServerConfig took when its class loaded with the locale in effect at
        // application start.
        ServerConfig.systemLocale = Locale.getDefault();
        TrueIDSDK.INSTANCE.onApplicationCreate();

        imageLoader = ImageLoader.getInstance();
        // ImageLoader must be initialised before its first display call; createDefault uses the
        // library's default cache and thread settings.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 1000×1000 image takes about 2 MB
        // rather than 4 MB, at the cost of transparency.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The same as displayOptions, except that it draws corners rounded with a radius of 20
        // pixels.
        roundedImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(20)).build();
        // IN_SAMPLE_INT decodes large images at a whole-number fraction of their size, such as a
        // half or a third, to save memory.
        sampledImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

        // A destroyed activity leaves the stack, so findActivity does not answer with it.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {
                // remove matches by equals, which for activities is identity; an activity that was
                // never added is simply ignored.
                activityStack.remove(activity);
            }
        });
    }

    /** The open activity of that class name, or null. */
    public Activity findActivity(String className) {
        // A linear scan that returns the first match, so with two open instances of one class the
        // one added earlier is returned.
        for (Activity activity : activityStack) {
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public void finishAllActivities() {
        // Iterates over a copy so that removals from the list during the loop, such as by the
        // destroy callback, cannot throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Activities that are already finishing are skipped so that finish is not called on
            // them twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once rather than waiting for each destroy callback; the later removals then
        // find nothing.
        activityStack.clear();
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }
}
