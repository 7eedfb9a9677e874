/*
 * Turns server JSON replies into model objects and, for discussion groups, rewrites the local
 * SQLite tables UserGroup and UserMember. The constructor sets up DatabaseManager and opens the
 * database into db; parenJson is the only method that writes to db, and it asks DatabaseManager to
 * close the database after a successful parse. Ids from the server get a fixed suffix appended
 * before they are stored, so they line up with the ids the rest of the app uses. Parse failures
 * are printed and swallowed, so callers receive an empty or partial list, an empty string or null,
 * never an exception.
 */
package com.lorvinia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.model.FavoriteFiles;
import com.lorvinia.model.GroupFile;
import com.lorvinia.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtile {

	SQLiteDatabase db;
	Context mContext;

	/**
	 * The database is opened here, once per instance, and released only by the closeDatabase call
	 * in parenJson.
	 */
	public JsonUtile(Context ctx) {
		DatabaseManager.initializeInstance(new DBOpenHelper(ctx));
		db = DatabaseManager.getInstance().openDatabase();
		this.mContext = ctx;
	}

	/**
	 * @param strJson
	 * @return
	 * @Description:解析json数据
	 */
	public List<User> parenUser(String strJson) {
		List<User> users = new ArrayList<User>();	
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strJson);
			// Expects an object whose "data" key holds an array of conversation entries.
			JSONArray jsonArr = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArr.length(); i++) {
				User user = new User();
				JSONObject jsonobj = jsonArr.getJSONObject(i);
				if (jsonobj.has("type")) {
					user.setUserType(jsonobj.getString("type"));
				}
				if (jsonobj.has("id")) {
					String strId = jsonobj.getString("id");
					if (jsonobj.getString("type").equals("1")) {//讨论组
						strId += "@linktimegroup.gsqzf";
					}else {
						strId += "@gsqzf";
					}
					user.setUserId(strId);
				}			
				if (jsonobj.has("isonline")) {
					user.setIsonline(jsonobj.getString("isonline"));
				}				
				if (jsonobj.has("lasttime")) {//最后一条消息的时间
					user.setMsgTime(jsonobj.getString("lasttime"));
				}			
				if (jsonobj.has("lastmsg")) {//最后一条消息
					user.setUserLastMsg(jsonobj.getString("lastmsg"));
				}				
				if (jsonobj.has("name")) {
					user.setUserName(jsonobj.getString("name"));
				}
				if (jsonobj.has("avatarid")) {
					user.setAvatarid(jsonobj.getString("avatarid"));
				}			
				if(jsonobj.has("unreadcount"))
				{			
					user.setUnreadcount(jsonobj.getString("unreadcount"));
				}
				// Every parsed user starts with a message count of "0", whatever the JSON holds.
				user.setUserMseCount("0");			
				users.add(user);
			}
		} catch (JSONException e) {
			// Users parsed before a malformed entry stay in the returned list.
			e.printStackTrace();
		}

		return users;
	}

	/**
	 * @param strJson
	 * @Description:解析讨论组json
	 */
	public void parenJson(String strJson) {
		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(strJson);
			
			// Expects an object whose "groups" key holds the full group list; it replaces what is
			// stored.
			JSONArray jsonArr = jsonObject.getJSONArray("groups");
			// 删除表的所有数据
			String sG = "";
			// All stored groups are dropped before any insert, so groups missing from this reply
			// disappear locally.
			db.execSQL("delete from UserGroup");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonobj = jsonArr.getJSONObject(i);
				ContentValues cv = new ContentValues();
				
				if (jsonobj.has("id")) {
					cv.put("groupId", jsonobj.getString("id") + "@linktimegroup.gsqzf");
					if (!sG.equals("")) {
						sG = sG + "," + cv.getAsString("userId");
					}else {
						sG = sG + "," + cv.getAsString("userId");
					}
				}
				if (jsonobj.has("desc")) {
					cv.put("groupDesc", jsonobj.getString("desc"));
				}
				if (jsonobj.has("name")) {
					cv.put("groupManager", jsonobj.getString("name"));
				}
			
				// 讨论组插入
				int iGroupRow = (int) db.insert("UserGroup", null, cv);
							
				if (jsonobj.has("members")) {// 讨论组所有人员
					String sUserId = "";
					
					JSONArray jMember = jsonobj.getJSONArray("members");
					//删除此讨论组的用户信息
					db.delete("UserMember", "groupId = ?", new String[] {jsonobj.getString("id") + "@linktimegroup.gsqzf"});
					for (int y = 0; y < jMember.length(); y++) {
						JSONObject jsonobjM = jMember.getJSONObject(y);
						ContentValues cm = new ContentValues();
						if (jsonobjM.has("id")) {
							cm.put("userId", jsonobjM.getString("id") + "@gsqzf");
							if (!sUserId.equals("")) {
								sUserId = sUserId + "," + cm.getAsString("userId");
							}else {
								sUserId = sUserId + "," + cm.getAsString("userId");
							}
						}
						if (jsonobjM.has("name")) {
							cm.put("userName", jsonobjM.getString("name"));
						}
						if (jsonobjM.has("type")) {
							cm.put("userType", jsonobjM.getString("type"));
						}
						if (jsonobjM.has("avatarid")) {
							cm.put("avatarid", jsonobjM.getString("avatarid"));
							
							((TCComActivity)mContext).setSpAvatarid(jsonobjM.getString("id") + "@gsqzf",jsonobjM.getString("avatarid"));
						}
						cm.put("groupId", cv.getAsString("groupId"));
						// Matches on the suffixed user id and group id, the same keys the update
						// below uses.
						String sqlm = "select * from UserMember where userId = ? and groupId = ?";
						Cursor csm = db.rawQuery(sqlm, new String[] {cm.getAsString("userId"), cv.getAsString("groupId")});
						int iMemberCount = csm.getCount();
						csm.close();
						if (iMemberCount <= 0) {		
							//讨论组人员新增
							db.insert("UserMember", null, cm);
						}else {
							db.update("UserMember", cm, "groupId = ? and userId = ?",
									new String[] { jsonobj.getString("id") + "@linktimegroup.gsqzf", cm.getAsString("userId") });
						}
					}
				}
			}
			
			// Not reached when parsing fails, so any earlier deletes and inserts stay and the
			// database is left open.
			DatabaseManager.getInstance().closeDatabase();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param strJson
	 * @return
	 * @Description:解析人员信息
	 */
	public ActAndXiHUOrg togetJson(String strJson) {
		JSONObject job;
		ActAndXiHUOrg person = null;
		try {
			job = new JSONObject(strJson);
			// A reply whose "success" is false gives null; a missing "success" key throws and also
			// gives null.
			if (job.getBoolean("success")) {
				person = new ActAndXiHUOrg();
				JSONObject jb = job.getJSONObject("records");			
				// 姓名
				person.setCractName(jb.getString("cractName"));
				// 职务
				if (!jb.getString("cractPost").equals("null")) {
					person.setCractFullName(jb.getString("cractPost"));
				}
				// 移动
				if (!jb.getString("cractMobile").equals("null")) {
					person.setCractMobile(jb.getString("cractMobile"));
				}
				// 短号
				if (!jb.getString("cractVirtualNum").equals("null")) {
					person.setCractVirtualNum(jb.getString("cractVirtualNum"));
				}
				// 邮箱
				if (!jb.getString("cractEmail").equals("null")) {
					person.setCractEmail(jb.getString("cractEmail"));
				}
				// 办公电话
				if (!jb.getString("cractOfficeNum").equals("null")) {
					person.setCractOfficeNum(jb.getString("cractOfficeNum"));
				}
				// 部门
				if (!jb.getString("relevanceOrgPath").equals("null")) {
					person.setRelevanceOrgPath(jb.getString("relevanceOrgPath"));
				}
				// The only optional key; each earlier key must be present, or getString throws and
				// the method returns null.
				if(jb.has("cractCode")){
					person.setCractCode(jb.getString("cractCode"));//人员代码
				}
				
				return person;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}
	
	
	/**
	 * @param strJson
	 * @return
	 * @Description:解析头像信息
	 */
	public String togetAvatar(String strJson) {
		JSONObject jsonObject;
		String strAvatar = "";

		try {
			jsonObject = new JSONObject(strJson);
			// "data" is read as text and parsed again, so it may be an array or a string holding
			// one.
			JSONArray jsonArr = new JSONArray(jsonObject.getString("data"));

			// Only the first entry is read; an empty array throws here and the result stays "".
			JSONObject jsonobj = jsonArr.getJSONObject(0);
			if (jsonobj.has("avatarid")) {// 头像信息

				strAvatar = jsonobj.getString("avatarid");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strAvatar;
	}
	
	
	 //解析讨论组文件json
	  public List<GroupFile> parenGroupFile(String strJson)
		{
		 List<GroupFile> groupFiles = new ArrayList<GroupFile>();
		  
		 JSONArray jsonArr;
			try 
			{
				 // Unlike the other parsers, the reply itself is the array, with no wrapping
				 // object.
				 jsonArr=new JSONArray(strJson);
				 
			     for (int i = 0; i < jsonArr.length(); i++)
			     { 
			      GroupFile groupFile = new GroupFile();
			      JSONObject obj = jsonArr.getJSONObject(i);
			
			      if(obj.has("filepublishtime"))
			      {
			    	  groupFile.setFilePublishTime(obj.getString("filepublishtime"));
			      }
			      
			      if(obj.has("filedelete"))
			      {
			    	  groupFile.setFileDelete(obj.getString("filedelete"));
			      }
			      if(obj.has("groupid"))
			      {
			    	  groupFile.setGroupId(obj.getString("groupid"));
			      }
			      if(obj.has("filename"))
			      {
			    	  groupFile.setFileName(obj.getString("filename"));
			      }
			      if(obj.has("fileactive"))
			      {
			    	  groupFile.setFileActive(obj.getString("fileactive"));
			      }
			      if(obj.has("filetype"))
			      {
			    	  groupFile.setFileType(obj.getString("filetype"));
			      }
			      if(obj.has("owner"))
			      {
			    	  groupFile.setOwner(obj.getString("owner"));
			      }
			      if(obj.has("ownerjid"))
			      {
			    	  groupFile.setOwnerJID(obj.getString("ownerjid"));
			      }
			      if(obj.has("filepath"))
			      {
			    	  groupFile.setFilePath(obj.getString("filepath"));
			      }
			      if(obj.has("id"))
			      {
			    	  groupFile.setId(obj.getString("id"));
			      }
			      if(obj.has("fileversion"))
			      {
			    	  groupFile.setFileVersion(obj.getString("fileversion"));
			      }
			      if(obj.has("fileid"))
			      {
			    	  groupFile.setFileId(obj.getString("fileid"));
			      }
			      if(obj.has("donwloadcount"))
			      {
			    	  groupFile.setDonwLoadCount(obj.getString("donwloadcount"));
			      }
			      
			      // Keys "filesiez" and "donwloadcount" are matched exactly as spelled; other
			      // spellings are ignored.
			      if(obj.has("filesiez"))
			      {
			    	  groupFile.setFileSize(obj.getString("filesiez"));
			      }
			
			      groupFiles.add(groupFile);
			     }
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return groupFiles;
		}
	/**
	 * @param json
	 * @Description:解析收藏文件json数据
	 */
	 public List<FavoriteFiles> getFavoriteFiles(String json){
		 List<FavoriteFiles> lists=new ArrayList<FavoriteFiles>();
		 try {
			JSONObject ob=new JSONObject(json);
			// As in togetAvatar, "data" is read as text and re-parsed; a failure keeps the files
			// parsed so far.
			JSONArray jsonArr= new JSONArray(ob.getString("data"));
			for(int i=0;i<jsonArr.length();i++){
				FavoriteFiles m=new FavoriteFiles();
				JSONObject j=jsonArr.getJSONObject(i);
				if(j.has("fileid")){
					m.setFileid(j.getString("fileid"));
				}			
				if(j.has("filename")){
					m.setFilename(j.getString("filename"));
				}			
				if(j.has("filesiez")){
					m.setFilesiez(j.getString("filesiez"));
				}			
				if(j.has("filetype")){
					m.setFiletype(j.getString("filetype"));
				}	
				if(j.has("fileurl")){
					m.setFileurl(j.getString("fileurl"));
				}		
				if(j.has("id")){
					m.setId(j.getString("id"));
				}			
				if(j.has("owner")){
					m.setOwner(j.getString("owner"));
				}	
				if(j.has("recvtime")){
					m.setRecvtime(j.getString("recvtime"));
				}
				if(j.has("sender")){
					m.setSender(j.getString("sender"));
				}
				if(j.has("sendername")){
					m.setSendername(j.getString("sendername"));
				}	
				if(j.has("submittime")){
					m.setSubmittime(j.getString("submittime"));
				}
				lists.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}				 		 
		return lists; 
	 }
	 
}
