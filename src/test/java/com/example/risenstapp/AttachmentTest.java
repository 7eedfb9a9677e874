package com.example.risenstapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.example.pdfviewerdemo.ScanPDFActivity;
import com.example.risenstapp.activity.CreateQRCodeActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.activity.ZalteroOFDActivity;
import com.lorvinia.zxing.TCMipcaActivityCapture;
import com.risen.tclibrary.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attachments and codes: a record's attachments open by type, openRSAttachment, the QR scanner and createQRCode. */
public class AttachmentTest extends StartApp {

    private static byte[] seed(String name) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/server/data/files/demo", name));
    }

    /** A record's attachments download from the stand-in and open by type: PDF, OFD and picture viewers. */
    @Test
    @Override
    public void run() throws Exception {
        start();
        Activity pdf = follow(FormTest.LOGIN + ";click:我的表单;click:关于召开年度工作会议的通知;click:notice.pdf");
        assertTrue(pdf instanceof ScanPDFActivity);
        assertArrayEquals(seed("notice.pdf"), Files.readAllBytes(Paths.get(pdf.getIntent().getStringExtra("filePaths"))));
        Activity ofd = follow("back;click:doc.ofd");
        assertTrue(ofd instanceof ZalteroOFDActivity);
        assertArrayEquals(seed("doc.ofd"), Files.readAllBytes(Paths.get(ofd.getIntent().getStringExtra("filePaths"))));
        Activity pictures = follow("back;click:site.png");
        assertTrue(pictures instanceof ScanPicActivity);
        assertEquals(1, ((ViewPager) pictures.findViewById(com.example.risenstapp.R.id.Layout_Login1)).getAdapter().getCount());
    }

    /** openRSAttachment: type 0 downloads the file and hands it to an app for its type, type 1 shows the list's pictures. */
    @Test
    public void openRSAttachment() throws Exception {
        start();
        follow(FormTest.LOGIN + ";click:通知原文");
        Intent view = elsewhere.get(elsewhere.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().getPath().endsWith("/通知.pdf"));
        assertArrayEquals(seed("notice.pdf"), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
        Activity pictures = follow("click:现场照片");
        assertTrue(pictures instanceof ScanPicActivity);
        assertTrue(show(pictures).contains("1/1"));
    }

    /** Opening 通知原文 again after coming back from the viewer downloads it again and hands it to the viewer once more, once. */
    @Test
    public void openRSAttachmentAgain() throws Exception {
        start();
        follow(FormTest.LOGIN + ";click:通知原文");
        int opened = elsewhere.size();
        follow("away;click:通知原文");
        assertEquals(opened + 1, elsewhere.size());
        Intent view = elsewhere.get(elsewhere.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(seed("notice.pdf"), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
    }

    /**
     * openQRCodeView decodes the picture handed to the scanner, calls the tile's address with the text and shows
     * the answer; a picture without a code gives the code's message.
     */
    @Test
    public void scanCode() throws Exception {
        start();
        Activity scanner = follow(FormTest.LOGIN + ";click:扫一扫;click:btnAlbum;pick:stubs/data/photo.png");
        assertTrue(scanner instanceof TCMipcaActivityCapture);
        assertEquals(scanner.getString(R.string.tssmsb), ShadowToast.getTextOfLatestToast());
        assertTrue(follow("click:btnAlbum;pick:stubs/data/qr.png") instanceof HomePageActivity);
        assertEquals("SB-2026-0001", shadowOf(scanner).getResultIntent().getStringExtra("title"));
        assertEquals("已登记巡检：一号会议室投影仪（市政府大楼）", ShadowToast.getTextOfLatestToast());
        assertEquals("SB-2026-0001", server.rows("scans").get(0).get("code"));
    }

    /** createQRCode on a record shows a code that decodes back to the record's id. */
    @Test
    public void createQRCode() throws Exception {
        start();
        Activity qr = follow(FormTest.LOGIN + ";click:我的表单;click:关于召开年度工作会议的通知;click:二维码");
        assertTrue(qr instanceof CreateQRCodeActivity);
        ImageView code = qr.findViewById(com.example.risenstapp.R.id.ivQRCode);
        assertEquals("1", TCMipcaActivityCapture.decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }
}
