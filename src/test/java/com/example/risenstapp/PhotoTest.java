package com.example.risenstapp;

import android.app.Activity;

import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.ReportEvaluationActivity;
import com.example.risenstapp.activity.ScanningPictureActivity;
import com.example.risenstapp.activity.SecondFromListActivity;
import com.example.risenstapp.activity.ShowImagActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pictures: the photo sign-in, the head photo and the survey with its pictures. */
public class PhotoTest extends StartApp {

    /** openScanningPhoto takes a picture by itself, uploads it and calls the sign-in URL with its path, then closes. */
    @Test
    @Override
    public void run() throws Exception {
        start();
        assertTrue(follow(FormTest.LOGIN + ";click:拍照签到") instanceof ScanningPictureActivity);
        // No user step is needed: three seconds on the looper clock let the screen take the
        // picture, upload it and close by itself.
        assertTrue(follow("wait:3") instanceof HomePageActivity);
        // The file name carries a 14-digit timestamp, so only its shape is checked.
        assertTrue(server.rows("scansign").get(0).get("file").matches("\\d+/\\d{14}\\.jpg"));
    }

    /** An upload that fails (server down) makes the screen take and upload another picture until one goes through. */
    @Test
    public void scanningRetries() throws Exception {
        start();
        follow(FormTest.LOGIN + ";click:拍照签到");
        // Stopped after the screen opened, so its first upload fails.
        server.stop();
        assertTrue(follow("wait:3") instanceof ScanningPictureActivity);
        // The same port as in start(), so the address the app uses reaches the new server.
        server = new StandInServer(Integer.getInteger("stub.port", 18080), new File("stubs/server/data")).start();
        assertTrue(follow("wait:1") instanceof HomePageActivity);
        // Exactly one row, because the failed tries left none.
        assertEquals(1, server.rows("scansign").size());
    }

    /** The head photo: camera, crop, upload, then the photo URL with the upload's path; the settings list shows it. */
    @Test
    public void headPhoto() throws Exception {
        start();
        // Two picks: first the camera's picture, then the crop's.
        Activity settings = follow(FormTest.LOGIN + ";click:个人设置;click:头像;click:拍照;pick:stubs/data/photo.png;pick:stubs/data/photo.png");
        assertTrue(settings instanceof SecondFromListActivity);
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> photo = server.rows("photo").get(0);
        assertEquals("U0001", photo.get("user"));
        assertTrue(photo.get("path").matches("\\d+/PNG_\\d{8}_\\d{6}\\.png"));
    }

    /** The survey: required questions first, then answers with pictures (one deleted in the picture viewer) are kept by the stand-in. */
    @Test
    public void survey() throws Exception {
        start();
        follow(FormTest.LOGIN + ";click:问卷调查;click:提交问卷");
        assertEquals("1. 您对食堂饭菜是否满意？不能为空!", ShadowToast.getTextOfLatestToast());
        follow("click:满意;click:提交问卷");
        assertEquals("2. 您希望增加哪些菜品？不能为空!", ShadowToast.getTextOfLatestToast());
        Activity viewer = follow("click:面食;click:水果;type:请输入意见=希望延长供应时间;click:tvAddPicture;pick:stubs/data/photo.png"
                + ";click:tvAddPicture;pick:stubs/data/qr.png;click:llPictures");
        assertTrue(viewer instanceof ShowImagActivity);
        // Deleting one of two pictures leaves one of one.
        assertTrue(show(follow("click:iv_delete")).contains("1/1"));
        assertTrue(follow("back") instanceof ReportEvaluationActivity);
        assertTrue(follow("click:提交问卷") instanceof HomePageActivity);
        Map<String, String> answers = server.rows("survey").get(0);
        assertEquals("1", answers.get("q1"));
        assertEquals("a@c", answers.get("q2"));
        assertEquals("希望延长供应时间", answers.get("q3"));
        // Only the remaining picture is sent with the answers.
        assertTrue(answers.get("tp"), answers.get("tp").matches("\\d+/qr.png"));
        assertEquals("U0001", answers.get("user"));
    }
}
