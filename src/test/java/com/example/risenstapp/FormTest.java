package com.example.risenstapp;

import android.app.Activity;
import android.os.Environment;

import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.model.ConfigModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forms (FT_STR_001 / FTD_STR_001 in FromActivity): fill and submit, required fields, edit, delete and restore, speech. */
public class FormTest extends StartApp {
    static final String LOGIN = "type:edtUserName=zhangsan;type:edtPassword=123456;click:btnLogin";

    private boolean called(String path) {
        for (String c : server.calls) {
            if (c.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new form filled with each kind of input, a voice, a photo and a scanned code is posted and kept as a
     * record; its map shows where the device is.
     */
    @Test
    @Override
    public void run() throws Exception {
        start();
        follow(LOGIN + ";click:表单填报;type:请输入标题=请假申请;click:请选择日期;click:确定;click:紧急;click:人事;click:财务"
                + ";click:请选择地点;click:二号会议室;type:请输入内容=家中有事;hold:按住录音;click:添加附件;click:拍照"
                + ";pick:stubs/data/photo.png;click:二维码:;click:btnAlbum;pick:stubs/data/qr.png");
        List<String> texts = show(top());
        assertTrue(texts.contains("SB-2026-0001"));
        assertTrue(texts.contains("上传成功"));
        assertTrue(texts.contains("北京市东城区东长安街"));
        assertTrue(follow("click:提交") instanceof HomePageActivity);
        Map<String, String> row = server.rows("form").get(0);
        assertEquals("3", row.get("id"));
        assertEquals("请假", row.get("lb"));
        assertEquals("请假申请", row.get("bt"));
        assertTrue(row.get("rq").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("2", row.get("jj"));
        assertEquals("rs@cw", row.get("fl"));
        assertEquals("B", row.get("dd"));
        assertEquals("SB-2026-0001", row.get("ewm"));
        assertEquals("家中有事", row.get("nr"));
        assertTrue(row.get("fj"), row.get("fj").matches("\\d+/IMG_\\d+_\\d+\\.jpg"));
        assertTrue(row.get("yy"), row.get("yy").matches("\\d+/\\d+\\.mp3"));
        assertEquals("0", row.get("deleted"));
    }

    /** Each empty required field (requireField "bt,rq") stops the submit with its own message; empty optional fields go as "". */
    /** Asking for a code twice keeps one receiver for picked values; the closed form listens no more. */
    @Test
    public void formReceivers() throws Exception {
        start();
        follow(LOGIN);
        int before = listening("com.jsr");
        follow("click:表单填报;click:二维码:;back;click:二维码:;back");
        assertEquals(before + 1, listening("com.jsr"));
        follow("back");
        assertEquals(before, listening("com.jsr"));
    }

    private static int listening(String action) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += w.getIntentFilter().hasAction(action) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void requiredFields() throws Exception {
        start();
        follow(LOGIN + ";click:表单填报;click:提交");
        assertTrue(ShadowToast.showedToast("标题不能为空!"));
        assertTrue(ShadowToast.showedToast("日期不能为空!"));
        ShadowToast.reset();
        assertTrue(follow("type:请输入标题=调休;click:提交") instanceof FromActivity);
        assertFalse(ShadowToast.showedToast("标题不能为空!"));
        assertTrue(ShadowToast.showedToast("日期不能为空!"));
        assertFalse(called("/rsmas2/form/save"));
        assertTrue(follow("click:请选择日期;click:确定;click:提交") instanceof HomePageActivity);
        Map<String, String> row = server.rows("form").get(0);
        assertEquals("调休", row.get("bt"));
        assertEquals("", row.get("sj"));
        assertEquals("", row.get("nr"));
        assertEquals("1", row.get("jj"));
    }

    /** A record opens from the list with its values; a file chosen in the file list is uploaded and saving adds it to the record's attachments. */
    @Test
    public void editRecord() throws Exception {
        start();
        Files.copy(Paths.get("stubs/data/photo.png"), new File(Environment.getExternalStorageDirectory(), "议程.png").toPath());
        Activity form = follow(LOGIN + ";click:我的表单;click:关于召开年度工作会议的通知");
        assertTrue(show(form).containsAll(Arrays.asList("关于召开年度工作会议的通知", "2026-12-01", "2026-12-20 09:00",
                "SB-2026-0001", "notice.pdf", "doc.ofd", "site.png")));
        List<String> texts = show(follow("click:添加附件;click:文件;click:议程.png;click:确定"));
        assertTrue(texts.containsAll(Arrays.asList("议程.png", "上传成功")));
        Activity list = follow("type:关于召开年度工作会议的通知=年度工作会议通知;click:保存");
        assertTrue(list instanceof FromListActivity);
        assertTrue(show(list).contains("年度工作会议通知"));
        Map<String, String> row = server.rows("form").get(0);
        assertEquals("年度工作会议通知", row.get("bt"));
        assertTrue(row.get("fj"), row.get("fj").matches("demo/notice.pdf@@@demo/doc.ofd@@@demo/site.png@@@\\d+/议程.png"));
    }

    /** A file over 10 MB chosen for a new form is refused with its message, and the form then submits without it. */
    @Test
    public void oversizedAttachment() throws Exception {
        start();
        try (RandomAccessFile big = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "录像.mp4"), "rw")) {
            big.setLength(11 * 1048576);
        }
        follow(LOGIN + ";click:表单填报;type:请输入标题=出差报告;click:请选择日期;click:确定;click:添加附件;click:文件;click:录像.mp4;click:确定");
        assertTrue(ShadowToast.showedToast("录像.mp4该文件太大，无法上传"));
        assertTrue(follow("click:提交") instanceof HomePageActivity);
        assertEquals("出差报告", server.rows("form").get(0).get("bt"));
    }

    /** Deleting moves a record to the recycle bin, whose FTD_STR_001 form restores it or deletes it for good. */
    @Test
    public void deleteAndRestore() throws Exception {
        start();
        assertTrue(show(follow(LOGIN + ";click:我的表单;click:关于召开年度工作会议的通知;click:删除")).contains("暂无数据"));
        assertEquals("1", server.rows("form").get(0).get("deleted"));
        Activity bin = follow("back;click:回收站;click:调休申请");
        assertEquals("FTD_STR_001", new Gson().fromJson(bin.getIntent().getStringExtra("model"), ConfigModel.class).viewTemplate.id);
        List<String> texts = show(follow("click:恢复"));
        assertFalse(texts.contains("调休申请"));
        assertEquals("0", server.rows("form").get(1).get("deleted"));
        assertTrue(show(follow("click:关于召开年度工作会议的通知;click:彻底删除")).contains("暂无数据"));
        assertEquals(1, server.rows("form").size());
        assertTrue(show(follow("back;click:我的表单")).contains("调休申请"));
    }

    /** With formView.isSpeech the dictated text goes into the field being typed in, at its cursor; when nothing is said the field stays. */
    @Test
    public void speechInput() throws Exception {
        System.setProperty("stub.speech", "今天下午请假半天");
        try {
            start();
            assertTrue(show(follow(LOGIN + ";click:表单填报;type:请输入内容=原因：;click:xfyun_voice")).contains("原因：今天下午请假半天"));
            System.setProperty("stub.speech", "");
            List<String> texts = show(follow("click:xfyun_voice"));
            assertTrue(texts.contains("原因：今天下午请假半天"));
            assertEquals(1, windows().size());
        } finally {
            System.clearProperty("stub.speech");
        }
    }

    /** The speech button tapped before any field has focus closes the dictation and leaves the form as it was; a field then chosen takes the text. */
    @Test
    public void speechBeforeFocus() throws Exception {
        System.setProperty("stub.speech", "今天下午请假半天");
        try {
            start();
            List<String> texts = show(follow(LOGIN + ";click:表单填报;click:xfyun_voice"));
            assertTrue(top() instanceof FromActivity);
            assertFalse(texts.contains("今天下午请假半天"));
            assertEquals(1, windows().size());
            assertTrue(show(follow("type:请输入内容=原因：;click:xfyun_voice")).contains("原因：今天下午请假半天"));
        } finally {
            System.clearProperty("stub.speech");
        }
    }
}
