package com.example.risenstapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.view.HeadBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码(createQRCode)：把传入的itemId画成二维码显示
 */
public class CreateQRCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_qrcode);
        HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle("二维码");
        headBar.setLeftText("返回");
        headBar.setBackIsHide(false);
        headBar.setRightIsHide(true);
        headBar.setHeadBarOnclick(this);

        // A missing extra is encoded as the text "null".
        String itemId = String.valueOf(getIntent().getStringExtra("itemId"));
        ((TextView) findViewById(R.id.tvContent)).setText(itemId);
        // 二维码边长取屏幕宽度的2/3
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 is set so non-ASCII text such as Chinese encodes as UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(itemId, BarcodeFormat.QR_CODE, size, size, hints);
            // The pixel array is row-major with index y*size+x. On a 1080 px wide screen size is
            // 720, giving 518400 ints.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Fully opaque ARGB black for set modules and white for the background.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The stride equals the width because rows are packed with no padding.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            ((ImageView) findViewById(R.id.ivQRCode)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            // Only encoding failures land here, and the image view is then left empty.
            toast("二维码生成失败");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvBack) {
            finish();
        }
    }
}
