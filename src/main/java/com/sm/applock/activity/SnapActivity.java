/*
 * Takes one photo with the first front-facing camera without showing a preview, writes the JPEG
 * bytes to a timestamped file in the files directory, and finishes. initData checks the camera
 * permission and either shoots at once or requests it; onRequestPermissionsResult then shoots or
 * finishes. Every path (no front camera, an exception, denial, or a saved photo) ends in finish,
 * and the camera is released both in the callback and in onDestroy.
 */
package com.sm.applock.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.syritec.secretphoto.R;
import com.syritec.secretphoto.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 解锁失败时用前置摄像头拍一张照片，存到应用的 files 目录，然后关闭。
 */
public class SnapActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Non-null only while the camera is open, so releaseCamera can safely be called more than
     * once.
     */
    private Camera mCamera;

    @Override
    public int getLayoutId() {
        return R.layout.activity_snap;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void initAction() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result, as when the request is interrupted, is treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                finish();
            }
        }
    }

    private void takePicture() {
        // -1 means no front camera was found; the loop stops at the first front-facing one.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            finish();
            return;
        }
        try {
            mCamera = Camera.open(cameraId);
            // 不显示预览，预览画面交给一个不上屏的 SurfaceTexture
            mCamera.setPreviewTexture(new SurfaceTexture(0));
            // The legacy Camera API only takes pictures while a preview is running.
            mCamera.startPreview();
            // The callback comes later; the activity stays open until then. Only the JPEG callback
            // is given, so data holds JPEG bytes.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    savePicture(data);
                    releaseCamera();
                    finish();
                }
            });
        } catch (Exception e) {
            // Any exception, for example from opening a camera already in use, releases whatever
            // was opened and finishes without a photo.
            Log.e("SnapActivity", "take picture failed", e);
            releaseCamera();
            finish();
        }
    }

    private void savePicture(byte[] data) {
        // Named by the current time in milliseconds, so two shots in the same millisecond would
        // share one file name.
        File file = new File(getFilesDir(), "snap_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            // Write errors are only logged; the caller still releases the camera and finishes.
            Log.e("SnapActivity", "save picture failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera if the activity is destroyed before the picture callback arrives.
        releaseCamera();
        super.onDestroy();
    }
}
