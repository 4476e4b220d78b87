/*
 * Tests setting a watch dial picture from DialbackdropActivity. On the camera path the test writes
 * a 64x64 PNG where the camera intent pointed and feeds back RESULT_OK. It then runs
 * ImageCropActivity from the intent the dial page started and relays the cropper's result back.
 * Finally it checks that the watch was sent a dial message and that member/get_dial reports a
 * photo under dial/. On the gallery path two picked content URIs that give no file are fed back,
 * one that no provider answers and one served by NoPath, and neither may start a crop.
 */
package com.zalderen.truewear.function;

import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DialbackdropActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void takesCropsAndUploadsTheDial() throws Exception {
        String imei = "864000000000401";
        String token = StandIns.signIn(app, "dial1", imei).getJSONObject("data").getString("token");
        // Both permissions are granted up front so that neither the storage write nor the camera
        // entry stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // the path is fixed once a JVM, while each test gets its own external storage
        ServerConfig.imageStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/truewear/images/";
        // imageStoragePath is set before the page is built, so the page and the file written below
        // use the same directory.
        DialbackdropActivity dial = Robolectric.buildActivity(DialbackdropActivity.class).setup().get();

        // the photo popup's camera entry, answered by a picture at the path it gave
        tap(dial.findViewById(R.id.title_right_img));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photograph));
        // The camera is started for a result, so its reply is delivered with receiveResult against
        // this same intent.
        ShadowActivity.IntentForResult camera = shadowOf(dial).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture has to exist before the result is delivered, because the camera's reply
        // carries no data intent and the page can only read the file.
        try (FileOutputStream out = new FileOutputStream(ServerConfig.imageStoragePath + "dial.png")) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data intent is null, as a camera that wrote to a given path may return it.
        shadowOf(dial).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // ImageCropActivity: the tick crops and hands the picture back
        ShadowActivity.IntentForResult crop = shadowOf(dial).getNextStartedActivityForResult();
        // The cropper is built from the exact intent the dial page started, so it gets whatever
        // extras the page put there.
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        tap(cropper.findViewById(R.id.top_right_linear));
        // The tick finishes the cropper, which is what makes its result code and intent available
        // to the shadow.
        assertTrue(cropper.isFinishing());
        Intent cropped = shadowOf(cropper).getResultIntent();
        // The cropped picture comes back as bytes under the bitmap extra, and an empty array would
        // mean nothing was cropped.
        assertTrue(cropped.getByteArrayExtra("bitmap").length > 0);
        // The cropper's own result code and intent are passed to the dial page, as the framework
        // would do when the cropper finishes.
        shadowOf(dial).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);

        standin.server.StandInWatch watch = StandIns.server().watch(imei);
        // The upload runs asynchronously, so the wait ends once the watch has received any message
        // starting with "dial ".
        StandIns.waitFor(() -> watch.received().stream().anyMatch(m -> m.startsWith("dial ")), 10);
        String photo = StandIns.post("member/get_dial", token).getJSONObject("data").getString("photo");
        // The photo value doubles as the assertion message, so a failure shows what the server
        // returned.
        assertTrue(photo, photo.startsWith("dial/"));
    }

    /** A picker's provider whose row has no file path. */
    public static class NoPath extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets one row whose only value is null, so a column lookup finds no path; the
         * single value matches a query for one column.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(columns);
            row.addRow(new Object[]{null});
            return row;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void aGalleryPickWithoutAFileGivesNothingToCrop() throws Exception {
        StandIns.signIn(app, "dial2", null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(NoPath.class).create("nopath");
        DialbackdropActivity dial = Robolectric.buildActivity(DialbackdropActivity.class).setup().get();
        // no provider answers the first pick; the second's row has no file path
        for (String picked : new String[]{"content://nobody/1", "content://nopath/1"}) {
            tap(dial.findViewById(R.id.title_right_img));
            tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_albums));
            Intent pick = shadowOf(dial).getNextStartedActivityForResult().intent;
            // RESULT_OK with a data URI is the normal shape of a gallery reply; only the URI
            // differs between the two rounds.
            shadowOf(dial).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
            // Null means nothing further was started for a result, so no crop began.
            assertNull(shadowOf(dial).getNextStartedActivityForResult());
        }
    }
}
