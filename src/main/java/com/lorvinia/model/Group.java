package com.lorvinia.model;

/**
 * 讨论组（UserGroup 表的一行）。
 */
public class Group {
	private String groupId;
	private String groupDesc;
	private String groupManager;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public void setGroupManager(String groupManager) {
		this.groupManager = groupManager;
	}
}
