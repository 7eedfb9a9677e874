package com.lorvinia.model;

/**
 * 一条聊天消息（UserMsg 表的一行，或聊天历史中的一条）。msgType：1 文本，2/21 文件，3 图片。
 */
public class UserMsg {
	/** 聊天历史中图片消息的 img 字段 */
	public String img;
	/** 文件的传输协议：ftp 或 http */
	public String protocol;
	public String fromid;

	private String msgId;
	private String sendUserId;
	private String sendUserName;
	private String receiveUserId;
	private String receiveUserName;
	private String msgContent;
	private String sendTime;
	private String receiveTime;
	/** 文件或图片的地址（URL 或本地路径） */
	private String fileName;
	private String fileSize;
	/**
	 * Defaults to 0 until set, which matches none of the types 1, 2, 21 or 3.
	 */
	private int msgType;
	/**
	 * readed and file have setters only.
	 */
	private boolean readed;
	private boolean file;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(String receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	public String getReceiveUserName() {
		return receiveUserName;
	}

	public void setReceiveUserName(String receiveUserName) {
		this.receiveUserName = receiveUserName;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public void setFile(boolean file) {
		this.file = file;
	}
}
