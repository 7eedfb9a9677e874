package com.lorvinia.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lorvinia.TCComActivity;
import com.lorvinia.util.CrameUtils;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;
import com.risen.tclibrary.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * 扫描二维码：从相册选取含二维码的图片解码（设备相机取景不在此实现）。
 * 解出的文本放在返回 Intent 的 title 中；由表单（FromQRCode）打开时同时广播 com.jsr；
 * 配置的动作（action）带地址时先提交到该地址。
 */
public class TCMipcaActivityCapture extends TCComActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_capture);
		TCHeadBar headBar = (TCHeadBar) findViewById(R.id.headBar);
		headBar.setTitle(getString(R.string.tc_scan_title));
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.getBtnResh().setVisibility(View.GONE);
		headBar.getBtnSend().setVisibility(View.GONE);
		headBar.setWidgetClickListener(this);
		if ("red".equals(getIntent().getStringExtra("headbar"))) {
			headBar.setHeadBarBackground(getResources().getColor(R.color.red01));
		}
		findViewById(R.id.btnAlbum).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Btn_Back06) {
			finish();
		} else if (v.getId() == R.id.btnAlbum) {
			new CrameUtils().album(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a request-code-4 result with data is handled; a cancelled pick shows nothing.
		if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
			Bitmap bitmap = null;
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A picture that cannot be read and one without a code both give the same failure
			// toast.
			String text = bitmap == null ? null : decode(bitmap);
			if (text == null) {
				Toast.makeText(this, R.string.tssmsb, Toast.LENGTH_LONG).show();
			} else {
				handleResult(text);
			}
		}
	}

	/** 解出图片中的条码文本，没有条码时返回 null */
	public static String decode(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// One int per pixel, so a 1000 by 1000 picture needs a million ints, about 4 MB.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	/**
	 * 把扫描结果交回打开本界面的一方并关闭。配置的动作带地址时（openQRCodeView('地址')），
	 * 先以扫描结果调用该地址（结果接在地址后），显示其答复的 msg
	 */
	void handleResult(String text) {
		// The text goes into the intent this screen was opened with, and that intent is returned
		// as the result.
		final Intent intent = getIntent();
		intent.putExtra("title", text);
		if (intent.hasExtra("FromQRCode")) {
			Intent broadcast = new Intent("com.jsr");
			broadcast.putExtra("FromQRCode", text);
			sendBroadcast(broadcast);
		}
		// Without an action extra this splits the text "null" into one piece, so the result is
		// returned at once. An action with a quoted address gives that address as the second
		// piece.
		String[] args = String.valueOf(intent.getStringExtra("action")).split("'");
		if (args.length < 2 || args[1].equals("")) {
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		// The scanned text is URL-encoded and appended as is, so the address must end where the
		// value goes.
		final String url = args[1] + Uri.encode(text);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request runs off the main thread; the screen closes only after an answer
				// arrives.
				final String answer = new TCHttpUtil().httpGet(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// An answer that is not JSON, or that has no msg, shows the failure
							// toast instead; the result is set either way.
							Toast.makeText(TCMipcaActivityCapture.this, new JSONObject(answer).getString("msg"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							Toast.makeText(TCMipcaActivityCapture.this, R.string.tssmsb, Toast.LENGTH_LONG).show();
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		}).start();
	}
}
