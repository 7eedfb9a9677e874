package com.lorvinia.model;

/**
 * 本地文件列表中的一项；fileSize 为 "0" 表示目录。
 */
public class FileDesc {
	private String fileName;
	private String fileSize;

	public FileDesc(String fileName, String fileSize) {
		this.fileName = fileName;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}
}
