/*
 * Static image helpers. Server photos are shown through the shared Universal Image Loader with the
 * app-wide sampled options. Local photos are located from uris, checked for their EXIF rotation,
 * turned upright and written out as PNG. getFileFromUri supplies the path that readPictureDegree
 * reads, and the angle it returns is what rotateBitmap takes to turn the photo upright.
 */
package com.zalderen.truewear.helper;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: server photos into views, and the local photo files (rotate, save, locate).
 */
public class ImageUtils {

    /** Shows a server image; a relative path is taken under ServerConfig.imageUrl. */
    public static void loadImage(ImageView imageView, String url) {
        // A null or empty url leaves the view as it is and makes no request.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // For example, "avatar/a.png" becomes ServerConfig.imageUrl followed directly by
            // "avatar/a.png", with no separator added.
            url = ServerConfig.imageUrl + url;
        }
        ImageLoader.getInstance().displayImage(url, imageView, SApplication.sampledImageOptions);
    }

    /** The file a file:// or media content:// uri points at. */
    public static File getFileFromUri(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // A media content uri is resolved through its DATA column, which holds the file path.
            Cursor cursor = SApplication.appContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Reached for file uris, and also whenever the query gives no cursor or no row; for a
        // content uri this path is the uri's own path, not necessarily a real file.
        return new File(uri.getPath());
    }

    /** How far the camera turned the photo (0, 90, 180 or 270), from its EXIF data. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flipped and transposed orientations fall to the default case and count as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable file or a bad path also gives 0, so callers never see an exception.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Builds a new, filtered, rotated bitmap, whose width and height swap for 90 or 270; the
        // source bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as PNG to path, creating its folder. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; write failures are only
            // printed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
