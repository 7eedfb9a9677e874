/*
 * Keeps one lazily created map of sessions keyed by SPSecIDUID.key(), plus the active identity,
 * and writes them through SPFileUtil under the name secid_uinfo.bin. load fills the map from that
 * file only while the map is empty. store rewrites the whole file from the map, and remove calls
 * store again once it has deleted a session. The user list goes through SPLibBridge.encryptString
 * with the same key and mode on both sides.
 */
package com.garvira.sportal.secid;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPSecIDSessionBox
{
	private static SPSecIDSessionBox  _instance  = null;
	public static String              mSingleUsername  = null;

	private  SPSecIDUID             activedUID  = null;
	private  Map<String, SPSecIDSession>  sessions    = new HashMap<String, SPSecIDSession>();

	private SPSecIDSessionBox()
	{
	}

	synchronized public static SPSecIDSessionBox instance()
	{
		if ( _instance != null )
			return _instance;

		_instance = new SPSecIDSessionBox();

		return _instance;
	}

	public void setActive(SPSecIDUID uid)
	{
		activedUID = uid;
	}

	public SPSecIDUID getActive()
	{
		return activedUID;
	}

	public SPSecIDSession get(SPSecIDUID uid, boolean onlineOnly)
	{
		String key = uid.key();
		SPSecIDSession session = sessions.get(key);

		if( onlineOnly )
			session = session != null && session.isOnline() ? session : null;
		else
		{
			if ( session == null && !TextUtils.isEmpty(key) )
			{
				session = new SPSecIDSession(uid);
				sessions.put(key.toString(), session);
			}
		}

		return session;
	}
	
	public SPSecIDSession getOneEx()
	{
		SPSecIDSession session = null;
		
		if( activedUID != null )
		{
			session = sessions.get(activedUID.key());
		}
		
		if ( session != null )
		{
			return session;
		}
		
		// With no active session, this returns whichever session the HashMap iterates first, or
		// null when the map is empty.
		Iterator<SPSecIDSession> it = this.sessions.values().iterator();
		while ( it.hasNext() )
		{
			session = it.next();
			break;
		}
		
		return session;
	}
	

	public void remove(Context context, String devid, SPSecIDUID uid)
	{
		SPSecIDSession session = sessions.remove(uid.key());
		if ( session != null )
			store(context, devid);
	}

	public void load(Context context, String devid)
	{
		if ( sessions.isEmpty() )
		{
			String jstr = (String) SPFileUtil.readObject(context, "secid_uinfo.bin");
			JSONObject content = SPJSONUtil.parseObject(jstr);
			SPSecIDSession session = null;
			SPSecIDUserInfo user = null;
			sessions.clear();
			
			// An older single-user entry is read with false, where store passes true, and with an
			// empty mode string. It is kept only if online, and an empty username is replaced by
			// mSingleUsername.
			String data = SPLibBridge.encryptString(false, content.optString("userinfo"), "SecuerPortal-"+"SECID", "");
			try{
				user = SPSecIDUserInfo.parse(SPJSONUtil.parseObject(data), devid);
				
				if(TextUtils.isEmpty(user.username))
				{
					user.username = mSingleUsername;
				}
				{
					session = new SPSecIDSession(user);
					if( session.isOnline() )
						sessions.put(session.key(), session);
				}
			}catch(Exception ex )
			{}

			activedUID = SPSecIDUID.fromJSON(content.optJSONObject("actived_uid"));

			JSONArray json = SPJSONUtil.parseArray(SPLibBridge.encryptString(false, content.optString("userinfos"), "SecuerPortal-"+"SECID", "sm4"));
			for ( int i = 0; i < json.length(); ++i )
			{
				user = SPSecIDUserInfo.parse(json.optJSONObject(i), devid);
				session = new SPSecIDSession(user);
				// List entries are added whether they are online or not, and they replace a
				// single-user entry that has the same key.
				sessions.put(session.key(), session);
			}
		}
	}

	public void store(Context context, String devid)
	{
		JSONArray json = new JSONArray();

		for ( SPSecIDSession session : sessions.values() )
		{
			// Only online sessions with a username are written, and the single-user entry is never
			// written back.
			if (session.isOnline() && !TextUtils.isEmpty(session.userinfo.username))
				json.put(session.userinfo.toJSON(devid));
		}

		String data = SPJSONUtil.toString(json);
		data = SPLibBridge.encryptString(true, data, "SecuerPortal-"+"SECID", "sm4");

		JSONObject content = new JSONObject();
		SPJSONUtil.put(content, "userinfos", data);
		if ( activedUID != null )
			SPJSONUtil.put(content, "actived_uid", activedUID.toJSON());

		SPFileUtil.writeObject(context, "secid_uinfo.bin", SPJSONUtil.toString(content));
	}
}
