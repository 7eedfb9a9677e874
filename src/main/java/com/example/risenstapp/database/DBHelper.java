/*
 * Manages a local SQLite database holding two app lists, each with a name, icon string, sort order
 * and optional package, URL and description. On first creation it builds both tables and seeds
 * them with fixed rows. The helper methods take an already opened SQLiteDatabase from the caller
 * and act only on the first table, using bound parameters for every value. The second table is
 * only created and seeded here.
 */
package com.example.risenstapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Callers obtain the database through the inherited getWritableDatabase or getReadableDatabase,
 * then pass it to the helper methods below.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String TABLENAME="app";
    public static final String TABLENAME2="app2";
    public static final String DATABASENAME="apps.db";
    public static final int DATABASEVERSION=1;
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }
    /**
     * Chains to version 1 with no cursor factory; the database file name comes from the caller.
     */
    public DBHelper(Context context,String name){
        this(context,name,1);
    }
    public DBHelper(Context context,String name,int version){
        this(context, name, null,version);
    }
    public DBHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,
                    int version,DatabaseErrorHandler errorHandler){
        super(context, name, factory, version,errorHandler);
    }
    /**
     * SQLiteOpenHelper runs this only when the database file is first created. Dropping both
     * tables first ensures the seed rows go into empty tables. appId is left out of every insert,
     * so SQLite assigns it as the row id: 1 to 12 here, and 1 to 5 in the second table.
     */
    public void onCreate(SQLiteDatabase db) {
        String sql0="DROP TABLE IF EXISTS "+TABLENAME;
        String sql1="DROP TABLE IF EXISTS "+TABLENAME2;
        db.execSQL(sql0);
        db.execSQL(sql1);
        String sql="create table if not exists "+TABLENAME+
                "(appId integer primary key," +
                "appName text not null," +
                "appIcon text not null," +
                "appPackageName text," +
                "appType integer not null," +
                "appSort integer not null," +
                "appUrl text," +
                "describe text)";
        db.execSQL(sql);
        // appIcon holds text such as 'R.drawable.icon_xxdt', not a numeric resource ID, so readers
        // must turn that string into an icon themselves.
        String sqlInsert="insert into "+TABLENAME+"('appName','appIcon','appType','appSort','describe') values" +
                "('信息动态','R.drawable.icon_xxdt',0,0,'动态信息管理,包括部分应用管理'),"+
                "('事务管理','R.drawable.icon_swgl',0,1,'事物管理类型app,可用来管理事物'),"+
                "('头脑风暴','R.drawable.icon_tnfb',0,2,'挑战您的大脑,让脑力开发无处不在'),"+
                "('创建文档','R.drawable.icon_ztzl',0,3,'暂无简介'),"+
                "('协同工作','R.drawable.icon_xtgz',0,4,'暂无简介'),"+
                "('云记事','R.drawable.icon_yjs',0,5,'暂无简介'),"+
                "('邮箱','R.drawable.icon_yx',0,6,'暂无简介'),"+
                "('奇迹清单','R.drawable.icon_qjqd',0,7,'暂无简介'),"+
                "('待办事项','R.drawable.icon_dbsx',0,8,'暂无简介'),"+
                "('快速提醒','R.drawable.icon_kstx',0,9,'暂无简介'),"+
                "('微活动','R.drawable.icon_whd',0,10,'暂无简介'),"+
                "('全能王','R.drawable.icon_qnw',0,11,'暂无简介')";
        db.execSQL(sqlInsert);
        String sql2="create table if not exists "+TABLENAME2+
                "(appId integer primary key," +
                "appName text not null," +
                "appIcon text not null," +
                "appPackageName text," +
                "appType integer not null," +
                "appSort integer not null," +
                "appUrl text," +
                "describe text)";
        db.execSQL(sql2);
        String sqlInsert2="insert into "+TABLENAME2+"('appName','appIcon','appType','appSort','describe') values" +
                "('公文处理','R.drawable.icon_gwcl',0,0,'公文处理系统'),"+
                "('交流探讨','R.drawable.icon_jltt',0,1,'交流探讨系统'),"+
                "('工作安排','R.drawable.icon_gzap',0,2,'领导日程安排'),"+
                "('会议通知','R.drawable.icon_hytz',0,3,'会议通知系统'),"+
                "('通讯录','R.drawable.icon_txl',0,4,'全区通讯录')";
        db.execSQL(sqlInsert2);
    }
    /**
     * Empty, so raising the version number leaves the existing schema and rows untouched.
     */
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
    }
    /**
     * Drops only the first table. Until it is recreated, select, insert, delete and update will
     * fail with a missing-table error.
     */
    public void droptable(SQLiteDatabase db){
        String sql="DROP TABLE IF EXISTS "+TABLENAME;
        db.execSQL(sql);
    }
    /**
     * Returns every row whose name matches exactly; the caller owns the Cursor and must close it.
     * A null name is bound as the text "null".
     */
    public Cursor select(SQLiteDatabase db,String name){
        String sqlselect="select * from "+TABLENAME+" where appName=?";
        return db.rawQuery(sqlselect, new String[]{String.valueOf(name)});
    }
    // values are bound as arguments; String.valueOf keeps null stored as "null"
    public void insert(SQLiteDatabase db,String name,String icon,String describe,int type,int sort){
        String sqlInsert="insert into "+TABLENAME+"('appName','appIcon','appType','appSort','describe') values" +
                "(?,?,?,?,?)";
        db.execSQL(sqlInsert, new Object[]{String.valueOf(name), String.valueOf(icon), type, sort, String.valueOf(describe)});
    }
    public void insert(SQLiteDatabase db,String name,String icon,String PackageName,String describe,int type,int sort){
        String sqlInsert="insert into "+TABLENAME+"('appName','appIcon','appPackageName','appType','appSort','describe') values" +
                "(?,?,?,?,?,?)";
        db.execSQL(sqlInsert, new Object[]{String.valueOf(name), String.valueOf(icon), String.valueOf(PackageName), type, sort, String.valueOf(describe)});
    }
    /**
     * This overload stores a URL but leaves describe null.
     */
    public void insert(SQLiteDatabase db,String name,String icon,String PackageName,int type,int sort,String appUrl){
        String sqlInsert="insert into "+TABLENAME+"('appName','appIcon','appPackageName','appType','appSort','appUrl') values" +
                "(?,?,?,?,?,?)";
        db.execSQL(sqlInsert, new Object[]{String.valueOf(name), String.valueOf(icon), String.valueOf(PackageName), type, sort, String.valueOf(appUrl)});
    }
    /**
     * Deletes every row with that name, so all duplicates are removed at once.
     */
    public void delete(SQLiteDatabase db,String name){
        String sql="delete from "+TABLENAME+" where appName=?";
        db.execSQL(sql, new Object[]{String.valueOf(name)});
    }
    /**
     * Sets appSort only on rows with that name. The sort values of other rows are not shifted, so
     * two apps can end up with the same sort value.
     */
    public void update(SQLiteDatabase db,String name,int sort){
        String sql="update "+TABLENAME+" set appSort=? where appName=?";
        db.execSQL(sql, new Object[]{sort, String.valueOf(name)});
    }
}
