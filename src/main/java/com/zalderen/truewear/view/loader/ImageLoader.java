/*
 * Shows pictures fetched over HTTP in ImageViews, with one in-memory cache and one three-thread
 * download pool shared by every loader. displayImage tags the view with the URL and answers from
 * the cache when it can. Otherwise it downloads on the pool, puts the result in the cache and
 * posts it to the main thread. There the picture replaces the blank one only if the view still
 * carries the same tag.
 */
package com.zalderen.truewear.view.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL into ImageViews for the map markers. displayImage always leaves a
 * BitmapDrawable in the view before it returns: the cached picture, or a blank one that the
 * downloaded picture replaces once it arrives.
 */
public class ImageLoader {
    /**
     * Sized in bytes of pixel data rather than entry count, so about 4 MiB of bitmaps stay; a
     * 100×100 ARGB_8888 picture counts 40,000 bytes.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void displayImage(final String url, final ImageView imageView) {
        // Tagging first lets a later call on the same view with another URL win: the result posted
        // for this call checks the tag and is dropped if it changed.
        imageView.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), cached));
            return;
        }
        // A blank 1×1 picture hides whatever the view showed before while the download runs, and
        // it stays there if the download fails.
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // Cached before posting, so a call for this URL made before the main thread shows
                // it already hits the cache.
                cache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any failure, including a 10 s connect or read timeout, ends in null, which
            // displayImage treats as nothing to show.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
