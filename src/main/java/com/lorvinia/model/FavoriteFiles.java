/*
 * Holds one file entry as plain String fields: ids, name, size, type, owner, URL, sender and
 * sender name, and receive and submit times. Each field has a getter and setter. Unlike
 * ActAndXiHUOrg it is not Serializable, and no field is checked or converted, so sizes and times
 * stay as text.
 */
package com.lorvinia.model;

public class FavoriteFiles {
	
	/**
	 * Two identifiers are kept, fileid and id. This class does not link them, so each must be set
	 * on its own.
	 */
	private String fileid;
	private String filename;
	private String filesiez;
	private String filetype;
	private String owner;
	private String fileurl;
	private String sender;
	private String id;
	private String recvtime;
	private String sendername;
	private String submittime;
	
	
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRecvtime() {
		return recvtime;
	}
	public void setRecvtime(String recvtime) {
		this.recvtime = recvtime;
	}
	public String getSendername() {
		return sendername;
	}
	public void setSendername(String sendername) {
		this.sendername = sendername;
	}
	public String getSubmittime() {
		return submittime;
	}
	public void setSubmittime(String submittime) {
		this.submittime = submittime;
	}
	public String getFileurl() {
		return fileurl;
	}
	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFilesiez() {
		return filesiez;
	}
	public void setFilesiez(String filesiez) {
		this.filesiez = filesiez;
	}
	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	
}
