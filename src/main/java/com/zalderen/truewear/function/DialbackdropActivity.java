/*
 * Lets the user replace the watch-dial backdrop image. On start it posts a request for the current
 * dial and shows the returned photo, and the top-right button opens a camera/album chooser. Camera
 * shots are written to dialImagePath, album picks are resolved to a file path, and both go to
 * ImageCropActivity under request code 3. When the crop returns, the cropped bytes are shown at
 * once and the file at dialImagePath is uploaded. The upload reply reaches handleEvent as event 0
 * and the load reply as event 1, while request codes 1, 2 and 3 select the branches of
 * onActivityResult.
 */
package com.zalderen.truewear.function;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.helper.FileUtils;
import com.zalderen.truewear.helper.ImageUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 皮肤显示页面
 */
public class DialbackdropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate before initViews runs, because initViews calls loadDial, which posts
     * through this client.
     */
    private ApiClient apiClient;
    private ImageView dialImageView;
    /**
     * One fixed file shared by the camera capture, the crop step and the upload, so each new photo
     * overwrites the previous one.
     */
    private String dialImagePath = ServerConfig.imageStoragePath + "dial.png";
    /**
     * Kept as a field so the option listeners, which run after show returns, can dismiss the
     * dialog that was opened.
     */
    private CustomDialog popup;
    /**
     * Request code for the storage permission request; the camera permission request uses 2
     * instead.
     */
    private final int permissionRequestCode = 10001;

    /**
     * 选择显示相册与相机的对话框
     */
    private void showSelectPhotoPopup(View view) {
        // On API 23 and above storage access must be granted at run time; when it is missing the
        // request is fired and the method returns without showing the chooser.
        if (Build.VERSION.SDK_INT > 22) {//6.0才用动态权限x
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {// 没有授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                return;
            }
        }
        // The image directory must exist before the camera app is told to write dialImagePath
        // inside it.
        File file = new File(ServerConfig.imageStoragePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The chooser layouts differ only by flavour: the red flavour gets popup_select_photo and
        // any other flavour gets the blue variant.
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            popup = new CustomDialog(this, R.layout.popup_select_photo);
        } else {
            popup = new CustomDialog(this, R.layout.popup_select_photo_blue);
        }
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.show(view, Gravity.CENTER);

        ((TextView) popup.findView(R.id.tv_photograph)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Starts at 0, the value of PERMISSION_GRANTED, so below API 23 the camera is
                // opened without a check.
                int permission = 0;
                if (Build.VERSION.SDK_INT > 22) {//6.0才用动态权限x
                    permission = ContextCompat.checkSelfPermission(DialbackdropActivity.this, Manifest.permission.CAMERA);
                }
                if (permission != PackageManager.PERMISSION_GRANTED) {// 没有授权
                    // Only asks for the permission; the camera is not launched on this path.
                    ActivityCompat.requestPermissions(DialbackdropActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    // The camera app gets a FileProvider content Uri for dialImagePath as
                    // EXTRA_OUTPUT, so it writes the full photo to that file; onActivityResult
                    // case 2 reads the same file back.
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //通过FileProvider创建一个 content类型的 Uri
                    Uri photoUri = FileProvider.getUriForFile(DialbackdropActivity.this, "com.zalderen.truewear.fileProvider", new File(dialImagePath));
                    intentCamera.putExtra("orientation", 0);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intentCamera, 2);
                }
            }

        });

        ((TextView) popup.findView(R.id.tv_albums)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The album pick answers with a content Uri under request code 1, which
                // onActivityResult turns into a file path through the DATA column.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });

        ((ImageView) popup.findView(R.id.ivCancal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);
        // The event id equals the last argument of the apiClient call: 0 from uploadPhoto and 1
        // from loadDial. params[1] carries the reply body as a JSON string.
        int eventType = (int) params[0];
        switch (eventType) {
            case 0: // 上传照片
                if (params.length > 1) {
                    if (params[1] != null && params[1] instanceof String) {
                        String data = params[1].toString();
                        Logger.debug("--------------------------data=" + data);
                        try {
                            JSONObject object = new JSONObject(data);
                            int status = object.optInt("status");
                            String msg = object.optString("msg");

                            // On status 0 the photo path from data.photo is appended to imageUrl
                            // and displayed; any other status shows nothing, not even msg.
                            if (status == 0) {
                                JSONObject jsonObject = object.getJSONObject("data");
                                String photo = jsonObject.getString("photo");
                                ImageLoader.getInstance().displayImage(ServerConfig.imageUrl + photo, dialImageView, SApplication.displayOptions);
                            }
                            // The local image directory is emptied after every parsed upload
                            // reply, success or not. A reply that throws JSONException, including
                            // one with no data.photo, skips this cleanup.
                            File file = new File(ServerConfig.imageStoragePath);
                            if (file.exists()) {
                                FileUtils.deleteFiles(file);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 1: // 加载表盘
                if (params.length > 1) {
                    if (params[1] != null && params[1] instanceof String) {
                        String data = params[1].toString();
                        try {
                            JSONObject object = new JSONObject(data);
                            int status = object.optInt("status");
                            String msg = object.optString("msg");

                            // Unlike the upload reply, the load reply is shown only when msg is
                            // also exactly "success"; a missing photo key throws and leaves the
                            // view unchanged.
                            if (status == 0 && msg.equals("success")) {
                                JSONObject jsonObject = object.getJSONObject("data");
                                String photo = jsonObject.getString("photo");
                                ImageLoader.getInstance().displayImage(ServerConfig.imageUrl + photo, dialImageView, SApplication.displayOptions);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传照片
     */
    public void uploadPhoto(String path) {
        // Sends no form fields and exactly one file part named photo; the trailing 0 routes the
        // reply to event 0 in handleEvent.
        List<Bean> params = new ArrayList<>();
        File file = new File(path);
        Bean bean = new Bean("photo", file);
        List<Bean> files = new ArrayList<>();
        files.add(bean);
        apiClient.postBeanFiles(this, params, files, "member/update_dial", true, 0);
    }

    /**
     * Bound to the title-bar right image through DialbackdropActivity_ViewBinding.
     */
    @OnClick(R.id.title_right_img)
    public void selectDialPhoto(View view) {
        showSelectPhotoPopup(view);
    }

    @Override
    public void initViews() {
        super.initViews();
        showRightImage();
        setTitle(getString(R.string.T0034));
        // Swaps the title-bar right icon for the add image, which is the button that opens the
        // chooser.
        rightImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.add));
        topLeftLayout.setOnClickListener(this);
        dialImageView = (ImageView) findViewById(R.id.imageView);
        // Fetches the current dial right away, so the image view is filled as soon as the event 1
        // reply arrives.
        loadDial();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No branch reads resultCode. A cancel is detected only by a null Intent for codes 1 and
        // 3, or by a missing or undecodable file for code 2.
        String path = "";
        switch (requestCode) {
            // 打开相册选择回调
            case 1:
                if (data != null) {
                    Uri selectedImage = data.getData();// 选取的相片的URI
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // managedQuery ties the cursor to this activity's lifecycle, which is why it
                    // is not closed here.
                    Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null,
                            null);
                    // A provider that answers no cursor, no row or no file path gives nothing to crop.
                    if (cursor == null) return;
                    int colu_idx = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (!cursor.moveToFirst() || cursor.isNull(colu_idx)) return;
                    path = cursor.getString(colu_idx);
                } else {
                    return;
                }
                //裁剪图片  传给裁剪界面
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("path", path);
                // The crop screen receives a plain file path, not a Uri, and answers under request
                // code 3.
                startActivityForResult(intent, 3);
                break;
            case 2://调用相机返回
                // Decoding the file is what detects a cancelled or failed capture, because the
                // camera app only writes dialImagePath when a photo was taken.
                Uri imageUri = Uri.fromFile(new File(dialImagePath));
                if (imageUri == null || BitmapFactory.decodeFile(dialImagePath) == null) {
                    return;
                }
                path = dialImagePath;
                //裁剪图片  传给裁剪界面
                Intent cropIntent = new Intent(this, ImageCropActivity.class);
                cropIntent.putExtra("path", path);
                startActivityForResult(cropIntent, 3);
                break;
            case 3://裁剪成功 返回
                if (data == null) {
                    return;
                } else {
                    // The crop result must carry the "bitmap" byte extra. It is decoded only for
                    // the preview, and undecodable bytes leave the view as it was.
                    byte[] bitmap = data.getByteArrayExtra("bitmap"); // 从Intent中获取图片
                    Bitmap img = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
                    if (img != null) {
                        dialImageView.setImageBitmap(img);
                    }
                    //上传图片文件
                    try {
                        // The upload sends the file at dialImagePath rather than the returned
                        // bytes; if the resolved file is missing the raw path is posted anyway,
                        // and any exception skips the upload.
                        File file = ImageUtils.getFileFromUri(Uri.fromFile(new File(dialImagePath)));
                        if (file.exists()) {
                            uploadPhoto(file.getAbsolutePath());
                        } else {
							uploadPhoto(dialImagePath);
						}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        // Reached only when no branch returned early; each early return also skips the base class
        // handler.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_left_linear:
                // The back area in the title bar closes the screen; initViews registers this
                // listener on topLeftLayout.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialbackdrop);
        // The client has to exist before initViews, which triggers loadDial.
        apiClient = new ApiClient();
        initViews();
    }

    /**
     * 加载表盘
     */
    public void loadDial() {
        List<Bean> params = new ArrayList<>();
        // Posts an empty form; the reply arrives in handleEvent as event 1.
        apiClient.postBeanForm(this, params, "member/get_dial", true, 1);
    }
}
