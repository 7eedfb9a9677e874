package com.example.risenstapp.view.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * 自定义相机接口
 */
public interface CameraOperation {
    /**
     * 拍照
     */
    void takePicture(Camera.PictureCallback callback, CameraContainer.TakePictureListener listener);

    /**
     * 开始录像
     */
    boolean startRecord();

    /**
     * 结束录像
     */
    Bitmap stopRecord();

    /**
     * 切换 前后置摄像头
     */
    void switchCamera();

    /**
     * 切换 闪光灯类型
     */
    void setFlashMode(CameraView.FlashMode flashMode);

    /**
     * 获取 闪光灯类型
     */
    CameraView.FlashMode getFlashMode();

    /**
     * 获取 变焦倍数
     */
    int getZoom();

    /**
     * 获取 最大变焦倍数
     */
    int getMaxZoom();

    /**
     * 设置 变焦倍数
     */
    void setZoom(int zoom);
}
