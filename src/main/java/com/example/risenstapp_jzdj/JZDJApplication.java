/*
 * Fills MyApplication's configuration fields with this build's codes, package name, server
 * addresses and SDK keys, then runs the base startup. The order matters: STRURL is set first
 * because the following URLs are built from MyApplication.STRURL. super.onCreate() runs last, so
 * the base class sees these values rather than its own.
 */
package com.example.risenstapp_jzdj;

import com.example.risenstapp.MyApplication;

public class JZDJApplication extends MyApplication {
    @Override
    public void onCreate() {
        CONFIGCODE = 10037;
        CONFIGZWTCODE = 10001;
        CONFIGPACKGE = "com.example.risenstapp_jzdj";

        STRURL = "http://203.0.113.10:4569";
        // Reads STRURL assigned just above; moving that line below this one would build these URLs
        // from the previous base address.
        INDEX = MyApplication.STRURL + "/rsmas2/vd/vdroot?appid=rsapp";
        INDEXCONFIG = MyApplication.STRURL + "/rsmas2/vd/vdcode"; // 应用中心地址
        LOGIN = MyApplication.STRURL + "/rsmas2/mdm/login"; // 登录地址

          PHONEBOOK = "http://www.portal.example/portal/public/apps/findChildrenOrgMixedAccount.action?userUuid="; // 通信录接口
        PHONEBOOKDETAIL = "http://www.portal.example/portal/public/apps/getAccountToJson.action?itemUuid=";//通信录详情

        UPLOADFILE = "http://203.0.113.10:4570/upload/upload.action";//文件上传
        ALLPHONEBOOKTITLE="全局通讯录"; // 全局通讯录标题
        PHONEBOOKTITLE = "";//通信录标题
        LOGURL = "";
        VPN_IP = "";
        VPN_PORT = 443;
        USER = "";
        PASSWD = "";

         ResetPasswordUrl = "http://www.portal.example/portal/public/apps/updatePwd.action?"; // 重置密码互联网地址
        isTest = false;
        //微信支付APPID
        WEI_XIN_APP_ID = "YOUR_WEIXIN_APP_ID";
        //特殊-小米推送
        APP_ID = "YOUR_MIPUSH_APP_ID";
        APP_KEY = "YOUR_MIPUSH_APP_KEY";
        // Called after every assignment, so the base startup reads this build's values.
        super.onCreate();
    }
}
