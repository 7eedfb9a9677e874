package com.lorvinia.model;

/**
 * 讨论组文件（服务端群文件列表中的一项）。
 */
public class GroupFile {
	private String filePublishTime;
	private String fileDelete;
	private String groupId;
	private String fileName;
	private String fileActive;
	private String fileType;
	private String owner;
	private String ownerJID;
	private String filePath;
	private String id;
	private String fileVersion;
	private String fileId;
	private String donwLoadCount;
	private String fileSize;

	public String getFilePublishTime() {
		return filePublishTime;
	}

	public void setFilePublishTime(String filePublishTime) {
		this.filePublishTime = filePublishTime;
	}

	public void setFileDelete(String fileDelete) {
		this.fileDelete = fileDelete;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileActive(String fileActive) {
		this.fileActive = fileActive;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setOwnerJID(String ownerJID) {
		this.ownerJID = ownerJID;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setDonwLoadCount(String donwLoadCount) {
		this.donwLoadCount = donwLoadCount;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
