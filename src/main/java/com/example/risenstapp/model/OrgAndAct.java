/*
 * Holds one organisation or person record from a directory, with every descriptive value stored as
 * a String. Most public fields also have a plain getter and setter that only read or assign the
 * field, so the field and its accessor pair are interchangeable and neither triggers anything
 * else. The one private field, ischecked, is kept apart from the record fields and is reached only
 * through its accessor pair. The nested FEWKZ type groups four more String values under the FEW
 * field.
 */
package com.example.risenstapp.model;

/**
 * org的bean类
 */

public class OrgAndAct {

// 人员uuid
    public String uuid;
    /**
     * cmmNodeType, crorgType and the other codes are kept as raw Strings, and no method here
     * interprets or checks them.
     */
    public String cmmNodeType;
    public String crorgType;
    public String cractSex;
    public String crorgParentUuid;
    public String cractOfficeNum;
    public String cractPost;
    public String parentOrg;
    public String cractOfficeShort;
    //人员所在组织的uuid
    public String crorgUuid;
    //人员uuid
    public String cractUuid;
    //组织名称
    public String crorgFullName;
    /**
     * crorgShortName has no accessor methods, unlike most fields, so code reads and writes it only
     * through the public field.
     */
    public String crorgShortName;
    //组织唯一标识
    public String cractUnid;
    //是否是act
    public String isAct;
    //虚拟号和实际号码联动的
    public String crActAndVirnum;
    //工号
    public String cractCode;
    //层级code
    public String crorgLevelCode;
    //人员所在组织的uuid
    public String cractCrorgUuid;
    //人员名称
    public String cractName;
    //人员电话
    public String cractMobile;
    //人员邮件
    public String cractEmail;
    //人员所属部室
    public String cractdepartment;
    //人员复合名称
    public String cractFullName;
    //人员和组织关联路径
    public String relevanceOrgPath;
        //虚拟号
    public String cractVirtualNum;

    /**
     * FEW has no accessors and stays null until something assigns it, so a reader must check it
     * before touching its fields.
     */
    public FEWKZ FEW;
    //人员名称上的字母拼音索引
    public String text;
    /**
     * Each getter returns its field unchanged, and each setter assigns its argument without
     * validation, so nulls and empty strings pass through exactly as given.
     */
    public String getRelevanceOrgPath() {
        return relevanceOrgPath;
    }

    public void setRelevanceOrgPath(String relevanceOrgPath) {
        this.relevanceOrgPath = relevanceOrgPath;
    }

    public String getCractVirtualNum() {
        return cractVirtualNum;
    }

    public void setCractVirtualNum(String cractVirtualNum) {
        this.cractVirtualNum = cractVirtualNum;
    }

    public String getCrorgFullName() {
        return crorgFullName;
    }

    public String getCractOfficeShort() {
        return cractOfficeShort;
    }

    public void setCractOfficeShort(String cractOfficeShort) {
        this.cractOfficeShort = cractOfficeShort;
    }

    public void setCrorgFullName(String crorgFullName) {
        this.crorgFullName = crorgFullName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCmmNodeType() {
        return cmmNodeType;
    }

    public void setCmmNodeType(String cmmNodeType) {
        this.cmmNodeType = cmmNodeType;
    }

    public String getCrorgType() {
        return crorgType;
    }

    public void setCrorgType(String crorgType) {
        this.crorgType = crorgType;
    }

    public String getCractSex() {
        return cractSex;
    }

    public void setCractSex(String cractSex) {
        this.cractSex = cractSex;
    }

    public String getCrorgParentUuid() {
        return crorgParentUuid;
    }

    public void setCrorgParentUuid(String crorgParentUuid) {
        this.crorgParentUuid = crorgParentUuid;
    }

    public String getCractPost() {
        return cractPost;
    }

    public void setCractPost(String cractPost) {
        this.cractPost = cractPost;
    }

    public String getCractOfficeNum() {
        return cractOfficeNum;
    }

    public void setCractOfficeNum(String cractOfficeNum) {
        this.cractOfficeNum = cractOfficeNum;
    }

    public String getCrActAndVirnum() {
        return crActAndVirnum;
    }

    public void setCrActAndVirnum(String crActAndVirnum) {
        this.crActAndVirnum = crActAndVirnum;
    }

    public String getCractCode() {
        return cractCode;
    }

    public void setCractCode(String cractCode) {
        this.cractCode = cractCode;
    }

    public String getCrorgLevelCode() {
        return crorgLevelCode;
    }

    public void setCrorgLevelCode(String crorgLevelCode) {
        this.crorgLevelCode = crorgLevelCode;
    }

    public String getParentOrg() {
        return parentOrg;
    }

    public void setParentOrg(String parentOrg) {
        this.parentOrg = parentOrg;
    }

    public String getCrorgUuid() {
        return crorgUuid;
    }

    public String getCractUuid() {
        return cractUuid;
    }

    /**
     * isAct is a String, not a boolean, so a caller must compare its text to decide. It is null
     * when nothing has set it.
     */
    public String getIsAct() {
        return isAct;
    }

    public String getCractCrorgUuid() {
        return cractCrorgUuid;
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

    public void setCrorgUuid(String crorgUuid) {
        this.crorgUuid = crorgUuid;
    }

    public void setCractUuid(String cractUuid) {
        this.cractUuid = cractUuid;
    }

    public String getCractUnid() {
        return cractUnid;
    }

    public void setCractUnid(String cractUnid) {
        this.cractUnid = cractUnid;
    }

    public void setIsAct(String isAct) {
        this.isAct = isAct;
    }

    public void setCractCrorgUuid(String cractCrorgUuid) {
        this.cractCrorgUuid = cractCrorgUuid;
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

    //通讯录用于选中
    private boolean ischecked;

    /**
     * ischecked is the only private field. A new instance starts at false, and only setIschecked
     * changes it.
     */
    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    /**
     * FEWKZ is an inner class, so one can only be created through an OrgAndAct instance, as in
     * entry.new FEWKZ().
     */
    public class FEWKZ{
        public String cractFixNum;
        public String cractVoice;
        public String cractOfficePhone;
        public String cractVirtual;
    }

}
