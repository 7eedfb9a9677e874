package com.lorvinia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.risenstapp.StartApp;
import com.lorvinia.service.ChatService;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The IM jobs' start: prosody and the group component with the stand-in; the services that the app's
 * home and login start (contacts copied from the assets, the chat service for zhangsan, which this
 * flavour's login leaves off); lisi, logged in with Smack, as the other side of a conversation.
 */
public abstract class ImStart extends StartApp {
    /**
     * Null until lisi() runs; lisiOff disconnects only when it is set.
     */
    protected XMPPConnection lisi;
    /** What lisi received. */
    protected final List<Message> lisiGot = Collections.synchronizedList(new ArrayList<Message>());

    {
        // start() reads these fields, so a test that changes them must do it before calling
        // start().
        activity = "com.lorvinia.mainfun.msg.activity.MActivity"; // the module's own entry
        with = "standin.Prosody";
        service = "com.example.risenstapp.utils.ContactsSqliteCopyService,com.lorvinia.service.ChatService";
        extras.put("userName", "zhangsan");
    }

    /** Logs lisi in; what she receives goes to lisiGot. */
    protected XMPPConnection lisi() throws Exception {
        // Integer.getInteger gives null when xmpp.port is unset, and unboxing it to the int port
        // then throws NullPointerException.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", Integer.getInteger("xmpp.port"), "gsqzf");
        // The local server is reached without TLS.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        lisi = new XMPPConnection(config);
        lisi.connect();
        lisi.login("lisi", ChatService.password, "Smack");
        lisi.getChatManager().addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean local) {
                chat.addMessageListener(new MessageListener() {
                    @Override
                    public void processMessage(Chat c, Message m) {
                        // This runs on Smack's thread while the test polls, which is why lisiGot
                        // is a synchronized list.
                        lisiGot.add(m);
                    }
                });
            }
        });
        return lisi;
    }

    /** Starts and opens the chat of the group 办公室工作群 (zhangsan manages it, lisi is in it). */
    protected void officeGroup() throws Exception {
        start();
        step("click:群组");
        step("click:办公室工作群");
    }

    /** Lets the app run until the condition holds (20 s at most). */
    protected void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The condition is checked before the deadline, so one that already holds passes
            // without any settle.
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
    }

    /** The texts shown inside one view of the top screen (a list, say). */
    protected List<String> texts(int id) {
        List<String> out = new ArrayList<String>();
        // When the id is missing, the null view adds nothing and the list stays empty.
        texts(top().findViewById(id), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        // A TextView counts only when shown and non-empty, and its children are never scanned; the
        // walk is depth-first, so texts come in layout order.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Runs after every test, failed ones included, so lisi's session never outlives its test.
     */
    @After
    public void lisiOff() {
        if (lisi != null) {
            lisi.disconnect();
        }
    }
}
