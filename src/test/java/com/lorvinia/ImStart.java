package com.lorvinia;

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
 * The IM jobs' start: prosody and the group component with the stand-in, the chat service started
 * for zhangsan (as the login does where the flavour turns it on), and lisi, logged in with Smack, as
 * the other side of a conversation.
 */
public abstract class ImStart extends StartApp {
    protected XMPPConnection lisi;
    /** What lisi received. */
    protected final List<Message> lisiGot = Collections.synchronizedList(new ArrayList<Message>());

    {
        with = "standin.Prosody";
        service = "com.lorvinia.service.ChatService";
        extras.put("userName", "zhangsan");
    }

    /** Logs lisi in; what she receives goes to lisiGot. */
    protected XMPPConnection lisi() throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "gsqzf");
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
                        lisiGot.add(m);
                    }
                });
            }
        });
        return lisi;
    }

    /** Lets the app run until the condition holds (20 s at most). */
    protected void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
    }

    @After
    public void lisiOff() {
        if (lisi != null) {
            lisi.disconnect();
        }
    }
}
