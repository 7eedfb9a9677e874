/*
 * Defines the schema of the local SQLite file tcdatabase.db at version 1 through SQLiteOpenHelper.
 * The first time the framework opens the file, onCreate runs seven CREATE TABLE statements in a
 * fixed order: chat users, chat messages, groups, group members, organization and activity
 * entries, the message list and departments. onUpgrade just calls onCreate again. DBHelper passes
 * an instance to DatabaseManager and opens the database through it.
 */
package com.lorvinia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "tcdatabase.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases still at the lower
	 * version.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The null cursor factory selects the default cursor; the file is only opened or created when
	 * a database is first requested.
	 */
	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 当数据库创建时调用的方法
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so if any statement throws, none of
		// the tables is committed.
		CreateTableUserInfo(db);
		CreateTableUserMsg(db);
		CreateTableUserGroup(db);
		CreateTableUserMember(db);
		CreateTableActAndOrg(db);
		CreateTableUserMsgList(db);

		CreateTableDepartment(db);
	}

	// 当数据库升级时调用的方法：重新执行建表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	private void CreateTableUserInfo(SQLiteDatabase db) {// 单聊天
		// userId is plain text with no uniqueness constraint, so the same user may appear in
		// several rows; id is the autoincrementing key.
		String sql = "CREATE TABLE \"UserInfo\" (\"userId\" TEXT DEFAULT 用户Id, \"userHeadUrl\" TEXT DEFAULT 头像URL, \"userName\" TEXT DEFAULT 用户名, \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"userLastMsg\" TEXT DEFAULT 最后聊天记录, \"userLastTime\" TEXT DEFAULT 最后聊天时间,"
				+ "\"userType\" TEXT DEFAULT 是否在线)";
		db.execSQL(sql);
	}

	private void CreateTableUserMsg(SQLiteDatabase db) {// 单聊天
		// msgId is the key; sender and receiver are each stored by both name and id, and both
		// times are kept as text.
		String sql = "CREATE TABLE \"UserMsg\" (\"msgId\" INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 消息ID, \"sendUserName\" TEXT DEFAULT 用户名, \"sendUserId\" TEXT DEFAULT 发送UserId, \"msgContent\" TEXT DEFAULT 消息内容, \"receiveUserName\" TEXT DEFAULT 接受者UserName, \"receiveUserId\" TEXT DEFAULT 接受者Userid, \"sendTime\" TEXT DEFAULT 发送时间, \"receiveTime\" TEXT DEFAULT 接受时间, \"msgType\" TEXT,\"filepath\" TEXT,"
				+ "\"isreaded\" TEXT,\"fileSize\" Text DEFAULT 文件大小)";
		db.execSQL(sql);

	}

	private void CreateTableUserGroup(SQLiteDatabase db) {// 群聊
		// There is no primary key, so rows with the same groupId may repeat.
		String sql = "CREATE TABLE \"UserGroup\" (\"groupId\" TEXT, \"groupDesc\" TEXT, \"groupManager\" TEXT)";
		db.execSQL(sql);
	}

	private void CreateTableUserMember(SQLiteDatabase db) {// 群聊成员
		// Members link to a group only by matching groupId text; no foreign key ties them to
		// UserGroup.
		String sql = "CREATE TABLE \"UserMember\" (\"userId\" TEXT, \"userName\" TEXT, \"userType\" TEXT DEFAULT 类型：1表示管理员；0表示普通用户, \"groupId\" TEXT, \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"avatarid\" TEXT)";
		db.execSQL(sql);
	}

	private void CreateTableActAndOrg(SQLiteDatabase db) {// 组织结构及活动列表
		// Column names here differ from UserDepartment: crUuid versus uuid and crmmNodeType versus
		// cmmNodeType. The DBHelper mappers use the UserDepartment names, so a query over this
		// table must select or alias matching names.
		String sql = "CREATE TABLE \"ActAndOrg\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"crUuid\" TEXT DEFAULT 父级UuId, \"crorgFullName\" TEXT DEFAULT 组织全称, \"crmmNodeType\" TEXT DEFAULT 判断是否是人员：U是人，其他是部门, \"cractName\" TEXT DEFAULT 人员姓名, \"cractMobile\" TEXT DEFAULT 电话, \"cractEmail\" TEXT DEFAULT 邮件, \"cractDepartment\" TEXT DEFAULT 部门, \"cractFullName\" TEXT DEFAULT 职务, \"cractVirtualNum\" TEXT DEFAULT 短号, \"relevanceOrgPath\" TEXT DEFAULT 所属部门, \"cractCode\" TEXT DEFAULT 政务通登陆账号, \"cractOfficeNum\" TEXT DEFAULT 固定电话, \"crorgLevelCode\" TEXT DEFAULT 父级的层级编码, \"crType\" TEXT DEFAULT 判断是本部门还是组织树1本部门，2组织树)";
		db.execSQL(sql);
	}

	private void CreateTableUserMsgList(SQLiteDatabase db) {// 消息列表
		// userMyId holds the signed-in account's id, so one file can hold the message lists of
		// several accounts.
		String sql = "CREATE TABLE \"UserMsgList\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"userId\" TEXT DEFAULT 用户Id, \"userLastMsg\" TEXT DEFAULT 最后发送或者接受到的消息, \"userLastTime\" TEXT DEFAULT 最后发送或者接受消息的时间, \"userMyId\" TEXT DEFAULT 登陆账号的UserId, \"userAvatar\" TEXT DEFAULT 用户的头像, \"userName\" TEXT DEFAULT 用户名)";
		db.execSQL(sql);
	}

	private void CreateTableDepartment(SQLiteDatabase db) {// 组织结构及活动列表
		// DBHelper reads and writes this table; cractCrorgUuid groups rows under a parent
		// organization, and addTime orders them for the latest-add lookup.
		String sql = "CREATE TABLE \"UserDepartment\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"uuid\" TEXT, \"crorgLevelCode\" TEXT, \"crorgFullName\" TEXT, \"cmmNodeType\" TEXT, \"cractName\" TEXT, \"cractMobile\" TEXT, "
				+ "\"cractEmail\" TEXT, \"cractdepartment\" TEXT, \"cractFullName\" TEXT, \"cractVirtualNum\" TEXT, \"cractOfficeNum\" TEXT, \"relevanceOrgPath\" TEXT, \"cractCode\" TEXT, \"cractCrorgUuid\" TEXT,  \"addTime\" TEXT)";

		db.execSQL(sql);
	}

}
