package com.example.risenstapp.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

/**
 * 录音：MediaRecorder录到文件，录音中定时回调音量（分贝）和已录时长，停止时回调文件路径
 */
public class AudioRecoderUtils {

	// 音量回调间隔（毫秒）
	private static final int SPACE = 100;

	private String folderPath = Environment.getExternalStorageDirectory() + "/record/";
	private String filePath;
	private MediaRecorder mMediaRecorder;
	private long startTime;
	private OnAudioStatusUpdateListener audioStatusUpdateListener;
	private Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
		this.audioStatusUpdateListener = audioStatusUpdateListener;
	}

	public void startRecord() {
		new File(folderPath).mkdirs();
		// 文件名带".mp3"：上传（UploadFile）按它把文件归为语音
		filePath = folderPath + System.currentTimeMillis() + ".mp3";
		mMediaRecorder = new MediaRecorder();
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setOutputFile(filePath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			startTime = System.currentTimeMillis();
			updateMicStatus();
		} catch (Exception e) {
			// 没有录音权限或麦克风被占用
			e.printStackTrace();
			// The recorder is released and set to null, so stopRecord returns 0 and no volume
			// updates are scheduled.
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 停止录音，回调onStop(文件路径)，返回录音时长（毫秒）；没有在录音时返回0
	 */
	public long stopRecord() {
		if (mMediaRecorder == null) {
			return 0;
		}
		// The timer is stopped before the recorder is released.
		mHandler.removeCallbacks(mUpdateMicStatusTimer);
		long time = System.currentTimeMillis() - startTime;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录音太短，没有录到数据
			time = 0;
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
		// With time 0, or with no listener, the file is deleted and onStop is not called.
		if (time > 0 && audioStatusUpdateListener != null) {
			audioStatusUpdateListener.onStop(filePath);
		} else {
			new File(filePath).delete();
		}
		return time;
	}

	private void updateMicStatus() {
		if (mMediaRecorder == null) {
			return;
		}
		// 分贝 = 20 * lg(振幅)
		int amplitude = mMediaRecorder.getMaxAmplitude();
		// Amplitudes of 0 and 1 are skipped, because log10 gives -infinity and 0 for them. An
		// amplitude of 1000 gives 60 dB.
		if (amplitude > 1 && audioStatusUpdateListener != null) {
			audioStatusUpdateListener.onUpdate(20 * Math.log10(amplitude), System.currentTimeMillis() - startTime);
		}
		// Runs again every 100 ms until stopRecord removes it or the recorder becomes null.
		mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
	}

	public interface OnAudioStatusUpdateListener {
		/**
		 * @param db   当前音量（分贝）
		 * @param time 已录时长（毫秒）
		 */
		void onUpdate(double db, long time);

		/**
		 * @param filePath 录音文件路径
		 */
		void onStop(String filePath);
	}
}
