/*
 * Runs one pick-or-capture round. onCreate launches the gallery picker or the camera, and
 * onActivityResult decodes the returned image. crop trims it to the aspect ratio, save writes it
 * as a JPEG, and the activity then finishes with the file Uri or a cancel. The camera target path
 * is kept in cameraFile and carried across recreation by onSaveInstanceState. If no app can handle
 * the request, the activity cancels at once.
 */
package com.solbevik.mooc.ui.cropimage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.solbevik.mooc.support.util.CacheDirManager;
import com.solbevik.mooc.support.util.SMLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选图，按需裁剪，存成缓存目录里的 JPEG 文件后返回。
 * Extras: "chosePhoto" (true 相册, false 拍照), optional "measurable" Bundle with "aspectX"/"aspectY".
 * Returns RESULT_OK with data = file:// Uri of the JPEG, or RESULT_CANCELED.
 */
public class BasePhotoActivity extends Activity {

    private static final String TAG = "BasePhotoActivity";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String KEY_CAMERA_FILE = "camera_file";

    /**
     * Where the camera writes its photo; it stays null in gallery mode.
     */
    private File cameraFile;
    /**
     * Zero when no ratio was passed, which makes crop return the bitmap unchanged.
     */
    private int aspectX, aspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle measurable = getIntent().getBundleExtra("measurable");
        if (measurable != null) {
            // Read before the recreation check, so a restored activity still crops.
            aspectX = measurable.getInt("aspectX");
            aspectY = measurable.getInt("aspectY");
        }
        if (savedInstanceState != null) {
            // 重建时相册或相机已经打开，只恢复拍照文件
            String path = savedInstanceState.getString(KEY_CAMERA_FILE);
            if (path != null) {
                cameraFile = new File(path);
            }
            return;
        }
        Intent intent;
        int requestCode;
        if (getIntent().getBooleanExtra("chosePhoto", false)) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            requestCode = REQUEST_PICK;
        } else {
            // The millisecond timestamp gives each capture its own file name.
            cameraFile = new File(CacheDirManager.getInstance().getAppCacheDir(),
                    "camera_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is told to write straight into cameraFile, and onActivityResult reads the
            // photo from there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            requestCode = REQUEST_CAMERA;
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            SMLogger.e(TAG, "no activity for " + intent.getAction(), e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, the path would be lost if the activity were recreated while the camera was
        // in front, and the photo could not be found.
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File result = null;
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            // An empty or missing camera file falls through to the Uri in data, if the returned
            // Intent carries one.
            if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.length() > 0) {
                bitmap = decode(Uri.fromFile(cameraFile));
            } else if (data != null && data.getData() != null) {
                bitmap = decode(data.getData());
            }
            if (bitmap != null) {
                result = save(crop(bitmap));
            }
        }
        // Any failure along the way (result not OK, nothing decoded, write failed) ends as
        // RESULT_CANCELED.
        if (result != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(result)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 读不出图片时返回 null
     */
    private Bitmap decode(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                // decodeStream returns null for data it cannot decode, which the caller treats the
                // same as a read error.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            SMLogger.e(TAG, "can not read " + uri, e);
            return null;
        }
    }

    /**
     * 按 aspectX:aspectY 居中裁剪，没给比例时原样返回。例如 1:1 时 400x300 裁成中间的 300x300。
     */
    private Bitmap crop(Bitmap bitmap) {
        if (aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        // Starts at full width and derives the height; if that is too tall, it uses full height
        // and derives the width. At 16:9 on 1600x1200 the height is 900, which fits, so the y
        // offset is 150.
        int cropHeight = width * aspectY / aspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectX / aspectY;
        }
        // The image already has the ratio, so no new bitmap is made.
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
    }

    /**
     * 写到应用缓存目录，失败时返回 null
     */
    private File save(Bitmap bitmap) {
        File file = new File(CacheDirManager.getInstance().getAppCacheDir(),
                "photo_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90. If compress returns false, the code falls through to the null return.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return file;
            }
        } catch (IOException e) {
            SMLogger.e(TAG, "can not write " + file, e);
        } finally {
            // The stream is closed whether or not writing worked. A close error is only logged and
            // does not change the returned file.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    SMLogger.e(TAG, "close error", e);
                }
            }
        }
        return null;
    }
}
