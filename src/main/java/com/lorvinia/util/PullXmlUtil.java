/*
 * Turns XML text from the server into model lists using pull parsers. parse walks a stream of user
 * elements into User objects, and getUserMsg walks a string of message elements into UserMsg
 * objects. Both loop over parser events: they start a current object when an element opens, fill
 * its fields from the text of known child tags, and add it to the result list when its closing tag
 * arrives. getUserMsg also rewrites each finished message's content and file path from its img and
 * protocol values, decoding Base64 content as GB2312.
 */
package com.lorvinia.util;

import android.util.Xml;

import com.lorvinia.model.User;
import com.lorvinia.model.UserMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import sun.misc.BASE64Decoder;

/**
 * Holds only static parsing helpers; the constructor keeps no state.
 */
public class PullXmlUtil {
    public PullXmlUtil() {
    }

    /**
     * Builds the list in document order. The list is created on the START_DOCUMENT event, which is
     * the parser's first event, and a user is added only when its closing user tag is seen. Each
     * child tag is read by advancing one event and taking that event's text, so children are
     * expected to hold plain text directly. Parser errors propagate to the caller.
     */
    public static List<User> parse(InputStream is) throws Exception {
        List<User> users = null;
        User user = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    users = new ArrayList<User>();
                    break;
                case XmlPullParser.START_TAG:
                    // A user tag starts a fresh object; the child tags below write into whichever
                    // user is current.
                    if (parser.getName().equals("user")) {
                        user = new User();
                    }
                    if (parser.getName().equals("id")) {
                        parser.next();
                        String id = parser.getText();
                        // Ids of 32 or more characters get "@linktimegroup." inserted before
                        // ServerYUMING, and shorter ones get only "@"; for example, the
                        // five-character id "abcde" becomes "abcde@" + ServerYUMING.
                        if (id.length() >= 32) {
                            user.setUserId(id + "@linktimegroup." + TCHttpUrlUtil.ServerYUMING);
                        } else {
                            user.setUserId(id + "@" + TCHttpUrlUtil.ServerYUMING);
                        }

                    } else if (parser.getName().equals("name")) {
                        parser.next();
                        user.setUserName(parser.getText());
                    } else if (parser.getName().equals("type")) {
                        parser.next();
                        user.setUserType(parser.getText());
                    } else if (parser.getName().equals("lasttime")) {
                        parser.next();
                        user.setMsgTime(parser.getText());
                    } else if (parser.getName().equals("lastmsg")) {
                        parser.next();
                        user.setUserLastMsg(parser.getText());
                    } else if (parser.getName().equals("avatarid")) {
                        parser.next();
                        user.setAvatarid(parser.getText());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("user")) {
                        // The closing user tag hands the finished object to the list and clears
                        // the current user, so the next user tag starts fresh.
                        users.add(user);
                        user = null;
                    }
            }

            event = parser.next(); // 进入下一个元素并触发相应事件

        }

        return users;
    }

    /**
     * Returns null only when the string cannot be encoded as UTF-8. Otherwise it returns the
     * messages finished so far, even when a parse, number or IO error stops the loop early. One
     * current UserMsg collects child tags and is replaced by a new one, of type 1, after each
     * closing message tag. result must be non-null.
     */
    public static List<UserMsg> getUserMsg(String result) {

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(result.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        if (is == null) {
            return null;
        }
        List<UserMsg> messagelist = new ArrayList<UserMsg>();
        try {
            UserMsg msg = null;
            XmlPullParserFactory parserFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(is, "UTF-8");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    // Read before the switch so the END_TAG branch can match the closing element's
                    // name; it is null for events without a name, such as text.
                    String tagName = parser.getName();
                    switch (eventType) {

                        case XmlPullParser.START_DOCUMENT:
                            // Type 1 is the default; the type tag or the image rule further down
                            // can change it to 2 or 3.
                            msg = new UserMsg();
                            msg.setMsgType(1);
                            break;

                        case XmlPullParser.START_TAG:
                            if ("message".equals(tagName)) {
                                // The receiver is taken from the second attribute by position,
                                // while sender and id are looked up by name; String.valueOf turns
                                // a missing attribute into the text "null".
                                msg.setReceiveUserId(String.valueOf(parser.getAttributeValue(1)));
                                String from = String.valueOf(parser.getAttributeValue("", "from"));
                                String adSend = String.valueOf(parser.getAttributeValue("", "id"));
                                msg.setSendUserId(from);
                                msg.setMsgId(adSend);
                            } else if ("body".equals(tagName)) {//body可能出现在file节点，需要在file节点获取到内容时，另排除掉
                                // Body fills the content only while it is still null or empty,
                                // whereas a later name tag overwrites the content unconditionally.
                                if (String.valueOf(msg.getMsgContent()).equals("null") | String.valueOf(msg.getMsgContent()).equals("")) {
                                    msg.setMsgContent(parser.nextText());
                                }
                            } else if ("url".equals(tagName)) {
                                msg.setFileName(parser.nextText());
                            } else if ("size".equals(tagName)) {
                                msg.setFileSize(String.valueOf(parser.nextText()));
                            } else if ("name".equals(tagName)) {
                                msg.setMsgContent(parser.nextText());
                            } else if ("type".equals(tagName)) {
                                // Maps the type text to a message type: "image" gives 3, "file"
                                // gives 2, and anything else gives 1.
                                String type = String.valueOf(parser.nextText());
                                if (type.equals("image")) {
                                    msg.setMsgType(3);
                                } else if (type.equals("file")) {
                                    msg.setMsgType(2);
                                } else {
                                    msg.setMsgType(1);
                                }
                            } else if ("fromname".equals(tagName)) {
                                // The same fromname value is stored as both the sender name and
                                // the receiver name.
                                String from = String.valueOf(parser.nextText());
                                msg.setSendUserName(from);
                                msg.setReceiveUserName(from);

                            } else if ("sendtime".equals(tagName)) {
                                // One sendtime value fills both the send time and the receive
                                // time.
                                String time = String.valueOf(parser.nextText());
                                msg.setSendTime(time);
                                msg.setReceiveTime(time);

                            } else if ("img".equals(tagName)) {
                                msg.img = String.valueOf(parser.nextText());

                            } else if ("protocol".equals(tagName)) {
                                msg.protocol = String.valueOf(parser.nextText());

                            } else if ("fromid".equals(tagName)) {
                                msg.fromid = String.valueOf(parser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("message".equals(tagName)) {
                                // Content containing "#img_1#" whose img has at least five
                                // '#'-separated fields becomes an image message. For example, img
                                // "a#b#c#d#e" gives the file name DOWNLOADURL +
                                // "ftp/tempimage/e/a".
                                if (String.valueOf(msg.getMsgContent()).contains("#img_1#")
                                        && msg.img != null && msg.img.split("#").length > 4) {
                                    msg.setMsgContent("您收到一张图片");
                                    // For the "#img_1#" marker, the download path is built from
                                    // fields 4 and 0 of img split on "#". Without such an img the
                                    // message stays a text message.
                                    msg.setFileName(TCHttpUrlUtil.DOWNLOADURL + "ftp/tempimage/" + msg.img.split("#")[4] + "/" + msg.img.split("#")[0]);
                                    msg.setMsgType(3);
                                }
                                // For the ftp and http protocols the content is Base64 text whose
                                // bytes are read as GB2312. ftp file names become paths under
                                // DOWNLOADURL's offline file folder, while http names only have
                                // their backslashes turned into slashes.
                                if (String.valueOf(msg.protocol).equals("ftp")) {
                                    BASE64Decoder decoder = new BASE64Decoder();
                                    String s = new String(decoder.decodeBuffer(msg.getMsgContent()), "GB2312");
                                    msg.setMsgContent(s);
                                    msg.setFileName(TCHttpUrlUtil.DOWNLOADURL + "ftp/offlinfile/" + msg.getFileName().replace("\\", "/"));
                                } else if (String.valueOf(msg.protocol).equals("http")) {
                                    BASE64Decoder decoder = new BASE64Decoder();
                                    String s = new String(decoder.decodeBuffer(msg.getMsgContent()), "GB2312");
                                    msg.setMsgContent(s);
                                    msg.setFileName(msg.getFileName().replace("\\", "/"));
                                }
                                // The finished message is stored, and a new default message takes
                                // its place for the next message element.
                                messagelist.add(msg);
                                msg = new UserMsg();
                                msg.setMsgType(1);
                            }
                            break;
                    }
                    eventType = parser.next();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return messagelist;
                } catch (IOException e) {
                    e.printStackTrace();
                    return messagelist;
                }
            }

            return messagelist;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return messagelist;
    }
}
