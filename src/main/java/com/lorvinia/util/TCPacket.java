/*
 * Acts as a Smack IQ provider: it reads group elements from an incoming IQ and stores each group
 * not yet known in the UserGroup table. The constructor must run first to set up the shared
 * DatabaseManager. parseIQ then opens the database, walks tags until the closing iq tag, and
 * closes it again. It returns no IQ object, so its only effect is the database write.
 */
package com.lorvinia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TCPacket implements IQProvider {
    /**
     * Both fields are set during parseIQ; id holds the last group id read, so the closing group
     * tag can look that group up.
     */
    SQLiteDatabase db;
    String id;

    public TCPacket(Context context) {
        // 初始化数据库操作类
        DatabaseManager.initializeInstance(new DBOpenHelper(context));
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {// 将群组信息写入数据库
        // Opens the shared database for each packet; it is closed again after the packet.
        db = DatabaseManager.getInstance().openDatabase();
        // One ContentValues is shared by all groups in a packet; each group start overwrites the
        // same three keys.
        ContentValues cv = new ContentValues();
        while (true) {
            // nextTag moves to the next start or end tag and expects only whitespace between tags.
            int eventType = parser.nextTag();
            if (eventType == XmlPullParser.START_TAG) {
                if ("member".equals(parser.getName())) {
                } else if ("group".equals(parser.getName())) {

                    // Attributes are read by position: 0 is the id, 1 the description and 2 the
                    // manager; the id gets a fixed group suffix.
                    id = parser.getAttributeValue(0) + "@linktimegroup.risenmobile";
                    String desc = parser.getAttributeValue(1);
                    String manager = parser.getAttributeValue(2);
                    cv.put("groupId", id);
                    cv.put("groupDesc", desc);
                    cv.put("groupManager", manager);

                }

            } else {
                if (eventType == XmlPullParser.END_TAG) {
                    if ("member".equals(parser.getName())) {

                    } else if ("group".equals(parser.getName())) {
                        // 群组不存在时插入数据库
                        Cursor cursor = db
                                .rawQuery(
                                        "select * from UserGroup where groupId=?",
                                        new String[]{id});
                        // Inserts only when no row already has this groupId, so a stored group is
                        // left unchanged and no duplicates are added.
                        int count = cursor.getCount();
                        if (count < 1) {
                            int i = (int) db
                                    .insert("UserGroup", null, cv);
                        }

                    } else if ("iq".equals(parser.getName())) {

                        // The closing iq tag is the only normal exit from the loop; otherwise only
                        // an exception ends it.
                        break;
                    }
                }

            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return null;
    }

}
