package com.lorvinia.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorvinia.TCComActivity;
import com.lorvinia.model.ActAndXiHUOrg;
import com.risen.tclibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从本地通讯录库（common 表）查询人员和部门，结果以 what=4 发给 handler（同 MActivity.getLocationData）。
 */
public class DBGetData {

	/**
	 * @param key        按名称、手机号、拼音简写、短号模糊查询，空串不过滤
	 * @param parentUuid 上级部门，空串不过滤
	 * @param ctx        TCComActivity，提供库文件路径
	 */
	public static void getLocationData(String key, String parentUuid, Handler handler, Activity ctx) {
		String path = ((TCComActivity) ctx).databaseFilePath;
		// Checked first because openOrCreateDatabase would otherwise create an empty database at
		// this path. On failure a toast is shown and no message is sent.
		if (!new File(path).exists()) {
			Toast.makeText(ctx, ctx.getString(R.string.tsbdsjjzsb), Toast.LENGTH_LONG).show();
			return;
		}
		List<String> args = new ArrayList<String>();
		// "1=1" lets each optional filter be appended starting with " and".
		String sql = "select DISTINCT * from common where 1=1";
		if (!key.trim().equals("")) {
			String like = "%" + key + "%";
			// The same pattern binds to all four placeholders, in the order they are added to
			// args.
			sql += " and (crActAndOrgName like ? or crActAndOrgMoblie like ? or cractPyjx like ? or crActAndVirnum like ?)";
			args.add(like);
			args.add(like);
			args.add(like);
			args.add(like);
		}
		if (!parentUuid.equals("")) {
			sql += " and crorgParentUuid=?";
			args.add(parentUuid);
		}
		// One row per name, sorted by type first and then by crActOrd.
		sql += " group by crActAndOrgName order by crActAndOrgType,crActOrd asc";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
		List<ActAndXiHUOrg> items = new ArrayList<ActAndXiHUOrg>();
		while (cursor.moveToNext()) {
			ActAndXiHUOrg o = new ActAndXiHUOrg();
			o.setCractName(cursor.getString(cursor.getColumnIndex("crActAndOrgName")));
			o.setAddTime(TimeUtile.getDate());
			o.setCmmNodeType(cursor.getString(cursor.getColumnIndex("crActAndOrgType")));
			o.setCractFullName(cursor.getString(cursor.getColumnIndex("crActAndOrgPost")));
			o.setCractCode(cursor.getString(cursor.getColumnIndex("cractCode")));
			o.setCractCrorgUuid(cursor.getString(cursor.getColumnIndex("crorgParentUuid")));
			o.setCractdepartment(cursor.getString(cursor.getColumnIndex("crActAndOrgPost")));
			o.setCractEmail(cursor.getString(cursor.getColumnIndex("crActEmail")));
			o.setCractMobile(cursor.getString(cursor.getColumnIndex("crActAndOrgMoblie")));
			o.setCractVirtualNum(cursor.getString(cursor.getColumnIndex("crActAndVirnum")));
			o.setUuid(cursor.getString(cursor.getColumnIndex("crActAndOrgUnid")));
			o.setCrorgFullName(cursor.getString(cursor.getColumnIndex("crActAndOrgName")));
			items.add(o);
		}
		cursor.close();
		db.close();
		Message message = handler.obtainMessage(4, items);
		handler.sendMessage(message);
	}
}
