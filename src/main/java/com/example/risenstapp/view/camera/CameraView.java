package com.example.risenstapp.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvinia.util.TimeUtile;

import java.io.File;
import java.io.IOException;

/**
 * 相机预览：预览界面创建时打开相机，销毁时释放相机（竖屏使用）
 */
public class CameraView extends SurfaceView implements CameraOperation, SurfaceHolder.Callback {

    /** 闪光灯类型 */
    public enum FlashMode {
        ON(Camera.Parameters.FLASH_MODE_ON), OFF(Camera.Parameters.FLASH_MODE_OFF),
        AUTO(Camera.Parameters.FLASH_MODE_AUTO), TORCH(Camera.Parameters.FLASH_MODE_TORCH);

        final String value;

        FlashMode(String value) {
            this.value = value;
        }
    }

    private Camera mCamera;
    private int mCameraId = 0;
    private FlashMode mFlashMode = FlashMode.OFF;
    private MediaRecorder mMediaRecorder;
    private String mRecordPath;
    String mRootPath;// 录像保存目录，由CameraContainer设置

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaRecorder != null) {// 录像中离开或切换摄像头：先结束录像
            stopRecord();
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void openCamera() {
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {// 相机被其他应用占用：不预览
            e.printStackTrace();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        mCamera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(info.orientation);// 照片方向与竖屏一致
        mCamera.setParameters(parameters);
        setFlashMode(mFlashMode);
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    @Override
    public void takePicture(final Camera.PictureCallback callback, CameraContainer.TakePictureListener listener) {
        if (mCamera == null) {// 预览界面还没创建，相机未打开
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                camera.startPreview();// 拍照后预览会停止，重新开始以便继续拍照
                callback.onPictureTaken(data, camera);
            }
        });
    }

    @Override
    public boolean startRecord() {
        mRecordPath = new File(mRootPath, TimeUtile.getYyyyMMddHHmmssDate() + ".mp4").getPath();
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
        mMediaRecorder.setOutputFile(mRecordPath);
        mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();
            return false;
        }
    }

    @Override
    public Bitmap stopRecord() {
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {// 刚开始就停止，没有录到数据：文件不完整，删除
            new File(mRecordPath).delete();
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        mCamera.lock();
        return ThumbnailUtils.createVideoThumbnail(mRecordPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    @Override
    public void switchCamera() {
        mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        surfaceDestroyed(getHolder());
        openCamera();
    }

    @Override
    public void setFlashMode(FlashMode flashMode) {
        mFlashMode = flashMode;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // 前置摄像头等没有闪光灯时不设置
            if (parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(flashMode.value)) {
                parameters.setFlashMode(flashMode.value);
                mCamera.setParameters(parameters);
            }
        }
    }

    @Override
    public FlashMode getFlashMode() {
        return mFlashMode;
    }

    @Override
    public int getZoom() {
        return mCamera.getParameters().getZoom();
    }

    @Override
    public int getMaxZoom() {
        return mCamera.getParameters().getMaxZoom();
    }

    @Override
    public void setZoom(int zoom) {
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.min(zoom, parameters.getMaxZoom()));
            mCamera.setParameters(parameters);
        }
    }
}
