/*
 * Holds one record that pairs an attendee (the cract fields) with an organization (the crorg
 * fields and cmmNodeType), plus an add time, a path and a flag. Every field is a String with a
 * plain getter and setter and no checks, so any field stays null until it is set. Implementing
 * Serializable lets the whole object go through Java object serialization.
 */
package com.lorvinia.model;

import java.io.Serializable;

public class ActAndXiHUOrg implements Serializable {
	/**
	 * A fixed serialVersionUID keeps data written before a compatible field change readable.
	 * Change it only when old serialized forms must be rejected.
	 */
	private static final long serialVersionUID = -1005968671158656905L;
	/**
	 * The uuid is stored exactly as given. Nothing here checks that it is unique or well formed.
	 */
	private String uuid;
	private String crorgLevelCode;
	private String crorgFullName;
	private String cmmNodeType;
	private String cractName;
	private String cractMobile;
	private String cractEmail;
	private String cractdepartment;
	private String cractFullName;
	private String cractVirtualNum;
	private String cractCode;
	/**
	 * The time is kept as text, so this class does no date parsing or formatting. The caller
	 * chooses the format.
	 */
	private String addTime;
	private String cractCrorgUuid;
	private String cractOfficeNum;
	private String relevanceOrgPath;//出席人员所在会议组织的序列化路径
	/**
	 * The setter does not check the value, so any string, null included, is accepted, not just the
	 * two described.
	 */
	private String isAct;    ////yes1为出席人员所在的组织，no为其下的下级组织
	public String getIsAct() {
		return isAct;
	}
	public void setIsAct(String isAct) {
		this.isAct = isAct;
	}
	public String getRelevanceOrgPath() {
		return relevanceOrgPath;
	}
	public void setRelevanceOrgPath(String relevanceOrgPath) {
		this.relevanceOrgPath = relevanceOrgPath;
	}
	public String getCractOfficeNum() {
		return cractOfficeNum;
	}
	public void setCractOfficeNum(String cractOfficeNum) {
		this.cractOfficeNum = cractOfficeNum;
	}
	public String getUuid() {
		return uuid;
	}
	public String getCrorgLevelCode() {
		return crorgLevelCode;
	}
	public String getCrorgFullName() {
		return crorgFullName;
	}
	public String getCmmNodeType() {
		return cmmNodeType;
	}
	public String getCractName() {
		return cractName;
	}
	public String getCractMobile() {
		return cractMobile;
	}
	public String getCractEmail() {
		return cractEmail;
	}
	public String getCractdepartment() {
		return cractdepartment;
	}
	public String getCractFullName() {
		return cractFullName;
	}
	public String getCractVirtualNum() {
		return cractVirtualNum;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setCrorgLevelCode(String crorgLevelCode) {
		this.crorgLevelCode = crorgLevelCode;
	}
	public void setCrorgFullName(String crorgFullName) {
		this.crorgFullName = crorgFullName;
	}
	public void setCmmNodeType(String cmmNodeType) {
		this.cmmNodeType = cmmNodeType;
	}
	public void setCractName(String cractName) {
		this.cractName = cractName;
	}
	public void setCractMobile(String cractMobile) {
		this.cractMobile = cractMobile;
	}
	public void setCractEmail(String cractEmail) {
		this.cractEmail = cractEmail;
	}
	public void setCractdepartment(String cractdepartment) {
		this.cractdepartment = cractdepartment;
	}
	public void setCractFullName(String cractFullName) {
		this.cractFullName = cractFullName;
	}
	public void setCractVirtualNum(String cractVirtualNum) {
		this.cractVirtualNum = cractVirtualNum;
	}
	public String getCractCode() {
		return cractCode;
	}
	public void setCractCode(String cractCode) {
		this.cractCode = cractCode;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getCractCrorgUuid() {
		return cractCrorgUuid;
	}
	public void setCractCrorgUuid(String cractCrorgUuid) {
		this.cractCrorgUuid = cractCrorgUuid;
	}
}
