package com.example.risenstapp.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.risenstapp.R;
import com.lorvinia.util.TimeUtile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 自定义相机容器：相机预览 + 拍照后照片淡出的动画。
 * 照片保存到 setRootPath 设置的目录，保存后回调 onTakePictureEnd，动画结束回调 onAnimtionEnd
 */
public class CameraContainer extends FrameLayout implements CameraOperation {
    private final CameraView mCameraView;
    private final ImageView mPhotoView;
    private String mRootPath;
    private TakePictureListener mListener;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.camera_container, this);
        mCameraView = (CameraView) findViewById(R.id.camera_view);
        mPhotoView = (ImageView) findViewById(R.id.camera_photo);
    }

    /** 设置照片、录像的保存目录 */
    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
        mCameraView.mRootPath = rootPath;
    }

    /** 拍照并保存到保存目录 */
    public void takePicture(TakePictureListener listener) {
        takePicture(pictureCallback, listener);
    }

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File file = new File(mRootPath, TimeUtile.getYyyyMMddHHmmssDate() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;// 只用作缩略图
            final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            mListener.onTakePictureEnd(bm, file.getPath());
            mPhotoView.setImageBitmap(bm);
            mPhotoView.setVisibility(VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPhotoView.setVisibility(GONE);
                    mListener.onAnimtionEnd(bm, false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mPhotoView.startAnimation(animation);
        }
    };

    @Override
    public void takePicture(Camera.PictureCallback callback, TakePictureListener listener) {
        mListener = listener;
        mCameraView.takePicture(callback, listener);
    }

    @Override
    public boolean startRecord() {
        return mCameraView.startRecord();
    }

    @Override
    public Bitmap stopRecord() {
        return mCameraView.stopRecord();
    }

    @Override
    public void switchCamera() {
        mCameraView.switchCamera();
    }

    @Override
    public void setFlashMode(CameraView.FlashMode flashMode) {
        mCameraView.setFlashMode(flashMode);
    }

    @Override
    public CameraView.FlashMode getFlashMode() {
        return mCameraView.getFlashMode();
    }

    @Override
    public int getZoom() {
        return mCameraView.getZoom();
    }

    @Override
    public int getMaxZoom() {
        return mCameraView.getMaxZoom();
    }

    @Override
    public void setZoom(int zoom) {
        mCameraView.setZoom(zoom);
    }

    /**
     * 拍照回调
     */
    public interface TakePictureListener {
        /** 照片已保存 */
        void onTakePictureEnd(Bitmap bm, String filePath);

        /** 拍照（或录像结束）后的动画结束 */
        void onAnimtionEnd(Bitmap bm, boolean isVideo);
    }
}
