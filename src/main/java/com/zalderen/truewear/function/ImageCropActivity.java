/*
 * Lets the user crop the image named by the "path" extra and returns the crop to the caller.
 * onCreate decodes the file, turns it upright by the angle ImageUtils reads from it, and shows it
 * in ClipImageLayout. The right title button clips the image and saves it as a PNG under
 * ServerConfig.imageStoragePath. It also puts a JPEG copy into the result as bytes under "bitmap",
 * with result code 3. The left button closes without setting a result.
 */
package com.zalderen.truewear.function;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.helper.ImageUtils;
import com.zalderen.truewear.view.crop.ClipImageLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
    private ClipImageLayout clipImageLayout;
    private Intent intent;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        intent = getIntent();
        String imagePath = intent.getStringExtra("path");
        type = intent.getStringExtra("type");
        // decodeFile yields null for a missing or unreadable file; a null bitmap is not set on the
        // layout, so the crop area stays empty.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        int degree = ImageUtils.readPictureDegree(imagePath);
        if (degree != 0) {
            bitmap = ImageUtils.rotateBitmap(bitmap, degree);
        }
        if (bitmap != null) clipImageLayout.setImage(bitmap);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // topLeftLayout and topRightLayout are inherited title views whose ids are matched in
        // onClick.
        this.topLeftLayout.setOnClickListener(this);
        this.topRightLayout.setOnClickListener(this);
        setRightTitle(getString(R.string.B0018));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_linear:
                finish();
                break;
            case R.id.top_right_linear:
                Bitmap bitmap = clipImageLayout.clip();
                // The storage folder is created first, because FileOutputStream cannot create
                // missing parent folders.
                File savePath = new File(ServerConfig.imageStoragePath);
                if(!savePath.exists()){
                    savePath.mkdirs();
                }
                // Only type "photo" writes photo.png. Any other value, null included, writes
                // dial.png, so each save replaces the previous file of the same name.
                if (type != null && type.equals("photo")) {
                    saveBitmap(bitmap, ServerConfig.imageStoragePath + "photo.png");
                } else {
                    saveBitmap(bitmap, ServerConfig.imageStoragePath + "dial.png");
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] cutBitmaps = baos.toByteArray();
                // The incoming intent is reused as the result, so the caller also gets back its
                // own extras, such as "path" and "type".
                Intent data = getIntent();
                data.putExtra("bitmap", cutBitmaps);
                // 设置结果，并进行传送
                this.setResult(3, data);
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 保存图片
     * @param mBitmap
     * @param mPath
     */
    public static void saveBitmap(Bitmap mBitmap, String mPath) {
        try {
            FileOutputStream fOut = new FileOutputStream(mPath);
            if (fOut != null) {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
