package com.example.risenstapp.activity;

import android.app.Activity;

import com.lorvinia.ImStart;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main app's message screens, from the login: the IM nav entry and the 消息碰撞 tile (XXPP). */
public class MessageScreensTest extends ImStart {
    {
        activity = null; // the launcher
    }

    /** Nav 消息 lists the conversations; a chat shows the history and a typed text reaches lisi. */
    @Test
    @Override
    public void run() throws Exception {
        start();
        lisi();
        step("type:edtUserName=zhangsan");
        step("type:edtPassword=123456");
        step("click:btnLogin");
        assertTrue(show(step("click:消息")).contains("好的，我准时参加"));
        Activity chat = step("click:lisi");
        assertTrue(chat instanceof OtherToChatActivity);
        until(() -> show(top()).contains("明天上午九点开会"));
        step("type:etContent=今天的会改到下午");
        step("click:btnSend");
        until(() -> !lisiGot.isEmpty());
        assertEquals("今天的会改到下午", lisiGot.get(0).getBody());
    }

    /** The 消息碰撞 tile opens the message screen with the conversation list. */
    @Test
    public void messageTileOpensConversationList() throws Exception {
        start();
        step("type:edtUserName=zhangsan");
        step("type:edtPassword=123456");
        show(step("click:btnLogin"));
        Activity messages = step("click:消息碰撞");
        assertTrue(messages instanceof MessageActivity);
        List<String> texts = show(messages);
        assertTrue(texts.contains("办公室工作群"));
        assertTrue(texts.contains("lisi"));
    }
}
