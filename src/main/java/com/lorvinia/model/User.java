package com.lorvinia.model;

/**
 * 会话列表中的一项：聊天对象（个人或讨论组）及其最后一条消息。
 */
public class User {
	private String userId;
	private String userName;
	private String userType;
	private String msgTime;
	private String userLastMsg;
	private String avatarid;
	private String isonline;
	/** 未读数，服务端未给出时为 "0" */
	private String unreadcount = "0";
	private String userMseCount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getUserLastMsg() {
		return userLastMsg;
	}

	public void setUserLastMsg(String userLastMsg) {
		this.userLastMsg = userLastMsg;
	}

	public String getAvatarid() {
		return avatarid;
	}

	public void setAvatarid(String avatarid) {
		this.avatarid = avatarid;
	}

	public String getIsonline() {
		return isonline;
	}

	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	public String getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(String unreadcount) {
		this.unreadcount = unreadcount;
	}

	public void setUserMseCount(String userMseCount) {
		this.userMseCount = userMseCount;
	}
}
