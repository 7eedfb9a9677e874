/*
 * Holds one open SQLite handle and performs row operations on the contact directory and
 * message-list tables. The constructor registers a new DBOpenHelper with DatabaseManager and keeps
 * the database it opens, and every later method works on that handle. Directory rows move between
 * ActAndXiHUOrg objects and columns: the insert and update methods map fields to columns, and
 * getActAndOrgList maps the rows of a caller's query back. Message-list rows are built from User
 * objects, and the account id comes from the Context. Callers supply the table names and most of
 * the query text.
 */
package com.lorvinia.db.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.model.User;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {

    /**
     * Database opened through DatabaseManager in the constructor; every method below runs on it.
     */
    SQLiteDatabase db;

    /**
     * Used only by insertUserMsgList, which casts it to TCComActivity.
     */
    Context mcontext;

    public DBHelper(Context context) {
        // initializeInstance runs before getInstance on each construction, so the manager is set
        // up before the open.
        DatabaseManager.initializeInstance(new DBOpenHelper(context));
        db = DatabaseManager.getInstance().openDatabase();
        mcontext = context;
    }

    // 插入用户活动及组织数据
    public int insertUserDepartment(ActAndXiHUOrg table, String db_table) {
        // Each field goes to the column of the same name; a null getter result is stored as SQL
        // NULL.
        ContentValues cv = new ContentValues();
        cv.put("uuid", table.getUuid());
        cv.put("crorgLevelCode", table.getCrorgLevelCode());
        cv.put("crorgFullName", table.getCrorgFullName());
        cv.put("cmmNodeType", table.getCmmNodeType());
        cv.put("cractName", table.getCractName());
        cv.put("cractMobile", table.getCractMobile());
        cv.put("cractEmail", table.getCractEmail());
        cv.put("cractdepartment", table.getCractdepartment());
        cv.put("cractFullName", table.getCractFullName());
        cv.put("cractVirtualNum", table.getCractVirtualNum());
        cv.put("cractOfficeNum", table.getCractOfficeNum());
        cv.put("relevanceOrgPath", table.getRelevanceOrgPath());
        cv.put("cractCode", table.getCractCode());
        cv.put("cractCrorgUuid", table.getCractCrorgUuid());
        cv.put("addTime", table.getAddTime());
        // insert returns the new row id, or -1 if the insert fails; the cast keeps the low 32 bits
        // of the long.
        int id = (int) db.insert(db_table, null, cv);
        return id;
    }

    // 插入我的消息列表
    public int insertUserMsgList(User userTable, String db_table) {
        ContentValues cv = new ContentValues();
        cv.put("userId", userTable.getUserId());
        cv.put("userLastMsg", userTable.getUserLastMsg());
        cv.put("userLastTime", userTable.getMsgTime());
        // Throws ClassCastException unless the helper was built with a TCComActivity, whose
        // sendUserId tags the row as the current account's.
        cv.put("userMyId", ((TCComActivity) mcontext).sendUserId);
        cv.put("userAvatar", userTable.getAvatarid());
        cv.put("userName", userTable.getUserName());
        int id = (int) db.insert(db_table, null, cv);
        return id;
    }

    public void isDelete(String uuid) {
    }

    // 删除对应数据
    public boolean isDel(String uuid, String db_table) {
        boolean flag = false;
        // Matches the parent organization column, not uuid. It returns true if at least one row
        // was removed and false if none matched.
        int delete = db.delete(db_table, "cractCrorgUuid=?", new String[]{uuid});
        if (delete > 0)
            flag = true;
        return flag;

    }

    // 获取最新通讯录的添加的时间
    public String getAddTime(String crUuid) {
        String addTime = "";
        // Sorting by addTime descending with limit 0,1 keeps only the newest row, in text order:
        // "9" sorts after "10". A null crUuid becomes the text "null" through String.valueOf.
        Cursor cursor = db.rawQuery("select * from UserDepartment where " + "cractCrorgUuid=? " + "order by " + "addTime desc " + "limit " + "0,1", new String[]{String.valueOf(crUuid)});
        // Returns the empty string when no row matches.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            addTime = cursor.getString(cursor.getColumnIndex("addTime"));
        }
        return addTime;
    }

    public void deleteTable(String db_table) {
        // Removes all rows but keeps the table; the name is joined into the SQL unquoted, so it
        // must be a bare table name.
        db.execSQL("delete from " + db_table);
    }

    // 更新通讯录数据/组织机构
    public boolean updataDepart(String crUuid, ActAndXiHUOrg actAndOrg, String db_table) {
        boolean flag = false;
        // cractCrorgUuid and addTime are not set, so an update keeps a row's parent link and add
        // time.
        ContentValues cv = new ContentValues();
        cv.put("uuid", actAndOrg.getUuid());
        cv.put("crorgLevelCode", actAndOrg.getCrorgLevelCode());
        cv.put("crorgFullName", actAndOrg.getCrorgFullName());
        cv.put("cmmNodeType", actAndOrg.getCmmNodeType());
        cv.put("cractName", actAndOrg.getCractName());
        cv.put("cractMobile", actAndOrg.getCractMobile());
        cv.put("cractEmail", actAndOrg.getCractEmail());
        cv.put("cractdepartment", actAndOrg.getCractdepartment());
        cv.put("cractFullName", actAndOrg.getCractFullName());
        cv.put("cractVirtualNum", actAndOrg.getCractVirtualNum());
        cv.put("cractOfficeNum", actAndOrg.getCractOfficeNum());
        cv.put("relevanceOrgPath", actAndOrg.getRelevanceOrgPath());
        cv.put("cractCode", actAndOrg.getCractCode());
        // Matches on the uuid column; update returns the count of changed rows, so the result is
        // true when any row changed.
        int id = db.update(db_table, cv, "uuid=?", new String[]{crUuid});
        if (id > 0) {
            flag = true;
        }
        return flag;

    }

    // 获取活动、组织机构列表
    public List<ActAndXiHUOrg> getActAndOrgList(String[] args, String sql) {

        // The query must select every column read below under these names; an empty result gives
        // an empty list.
        List<ActAndXiHUOrg> list = new ArrayList<ActAndXiHUOrg>();

        Cursor cursor = db.rawQuery(sql, args);
        // The cursor starts before the first row, so the loop visits each result row once.
        while (cursor.moveToNext()) {
            ActAndXiHUOrg forumTable = new ActAndXiHUOrg();
            forumTable.setCractCode(cursor.getString(cursor.getColumnIndex("cractCode")));

            forumTable.setCmmNodeType(cursor.getString(cursor.getColumnIndex("cmmNodeType")));

            forumTable.setCractdepartment(cursor.getString(cursor.getColumnIndex("cractdepartment")));

            forumTable.setCractEmail(cursor.getString(cursor.getColumnIndex("cractEmail")));

            // Falls back to cractName when cractFullName is null, empty or the text "null"; for
            // example, cractFullName "null" with cractName "A" sets the full name to "A".
            if (cursor.getString(cursor.getColumnIndex("cractFullName")) == null) {
                forumTable.setCractFullName(cursor.getString(cursor.getColumnIndex("cractName")));
            } else if (cursor.getString(cursor.getColumnIndex("cractFullName")).equals("")
                    | cursor.getString(cursor.getColumnIndex("cractFullName")).equals("null")) {
                forumTable.setCractFullName(cursor.getString(cursor.getColumnIndex("cractName")));
            } else {
                forumTable.setCractFullName(cursor.getString(cursor.getColumnIndex("cractFullName")));
            }
            forumTable.setCractMobile(cursor.getString(cursor.getColumnIndex("cractMobile")));

            forumTable.setCractName(cursor.getString(cursor.getColumnIndex("cractName")));

            forumTable.setCractOfficeNum(cursor.getString(cursor.getColumnIndex("cractOfficeNum")));

            forumTable.setCractVirtualNum(cursor.getString(cursor.getColumnIndex("cractVirtualNum")));

            forumTable.setCrorgFullName(cursor.getString(cursor.getColumnIndex("crorgFullName")));

            forumTable.setCrorgLevelCode(cursor.getString(cursor.getColumnIndex("crorgLevelCode")));

            forumTable.setRelevanceOrgPath(cursor.getString(cursor.getColumnIndex("relevanceOrgPath")));

            forumTable.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));

            list.add(forumTable);

        }
        return list;
    }

    // 获取我的消息列表
    public List<User> getUserList(String[] args, String sql) {
        List<User> list = new ArrayList<User>();
        // The query must select userAvatar, userLastTime, userId and userLastMsg; userName and
        // userMyId are not read back.
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            User table = new User();
            table.setAvatarid(cursor.getString(cursor.getColumnIndex("userAvatar")));
            table.setMsgTime(cursor.getString(cursor.getColumnIndex("userLastTime")));
            table.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            table.setUserLastMsg(cursor.getString(cursor.getColumnIndex("userLastMsg")));
            table.setUserMseCount(cursor.getString(cursor.getColumnIndex("userAvatar")));
            table.setAvatarid(cursor.getString(cursor.getColumnIndex("userAvatar")));
            table.setAvatarid(cursor.getString(cursor.getColumnIndex("userAvatar")));
            list.add(table);
        }
        return list;
    }

}
