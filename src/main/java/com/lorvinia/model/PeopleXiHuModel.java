/*
 * Holds one attendee's details as String fields with getters and setters and no validation. It has
 * the same six cract fields that ActAndXiHUOrg has, plus cractUnid, which ActAndXiHUOrg lacks.
 * Unlike that class, it is not Serializable.
 */
package com.lorvinia.model;

public class PeopleXiHuModel {

	/**
	 * 类型：String
	 * 说明：参会人员姓名
	 */
	private String cractName;
	/**
	 * 类型：String
	 * 说明：手机号码
	 */
	private String cractMobile;
	/**
	 * 类型：String
	 * 说明：电子邮箱
	 */
	private String cractEmail;
	/**
	 * 类型：String
	 * 说明：唯一编码，即标识不同的人
	 */
	private String cractCode;
	/**
	 * 类型：String
	 * 说明：所属部门
	 */
	private String cractdepartment;
	/**
	 * 类型：String
	 * 说明：相关组织库唯一标识uuid
	 */
	private String cractCrorgUuid;
	
	/**
	 * cractUnid has no description here. It is a separate value from cractCode and cractCrorgUuid,
	 * and since it is private, only setCractUnid can change it.
	 */
	private String cractUnid;
	


	public String getCractName() {
		return cractName;
	}


	public String getCractMobile() {
		return cractMobile;
	}


	public String getCractEmail() {
		return cractEmail;
	}


	public String getCractCrorgUuid() {
		return cractCrorgUuid;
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


	public void setCractCrorgUuid(String cractCrorgUuid) {
		this.cractCrorgUuid = cractCrorgUuid;
	}


	public String getCractdepartment() {
		return cractdepartment;
	}


	public void setCractdepartment(String cractdepartment) {
		this.cractdepartment = cractdepartment;
	}


	public String getCractCode() {
		return cractCode;
	}


	public String getCractUnid() {
		return cractUnid;
	}


	public void setCractCode(String cractCode) {
		this.cractCode = cractCode;
	}


	public void setCractUnid(String cractUnid) {
		this.cractUnid = cractUnid;
	}
	
	
	
}
