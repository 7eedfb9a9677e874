/*
 * Pairs a user identity with that user's current info and cached copies. A session counts as
 * online only when its user info holds both a refresh token and an access token.
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

public class SPSecIDSession
{
	public SPSecIDUID		userid			= new SPSecIDUID();
	public SPSecIDUserInfo	userinfo		= new SPSecIDUserInfo();
	public SPSecIDUserInfo	cahcedUserInfo	= null;
	public String			cachedAccessToken	= null;

	
	public SPSecIDSession(SPSecIDUID uid)
	{
		userid = uid.clone();
	}
	
	public SPSecIDSession(String username, String svr_host, int svr_port)
	{
		userid = new SPSecIDUID(username, svr_host, svr_port);
	}
	
	public SPSecIDSession()
	{
		this("", "", 443);
	}
	
	public SPSecIDSession(SPSecIDUserInfo user)
	{
		this(user.username, user.host, user.port);
		this.userinfo = user;
	}
		
	
	public String key()
	{
		return (userid != null) ? userid.key() : "";
	}

	
	public boolean isOnline()
	{
		return (userinfo != null && !TextUtils.isEmpty(userinfo.refresh_token)  && !TextUtils.isEmpty(userinfo.access_token));
	}
	
	public void setUserinfo(SPSecIDUserInfo user)
	{
		this.userinfo = user;
		// Setting new user info drops both caches, so values taken from the previous user are not
		// reused.
		this.cahcedUserInfo = null;
		this.cachedAccessToken = null;
	}
	
}
