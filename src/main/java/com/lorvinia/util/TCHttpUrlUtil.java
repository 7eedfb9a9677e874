/*
 * Holds the server addresses, the application id and the request URLs built from them, which the
 * HTTP and parsing helpers read. The URL-derived fields are computed once when the class loads, so
 * assigning URL later does not change them.
 */
package com.lorvinia.util;

public class TCHttpUrlUtil {

    public static final String YUMING = "lkmobile";
    public static final String ServerYUMING = "gsqzf";
    public static int TCCode = 10036;//应用ID
    public static String DOWNLOADURL = "http://10.71.80.21:81/";//文件下载域名
    public static String URL = "http://10.71.80.21:9090/";//请求域名
    public static String host = "10.71.80.21";//IM
    /**
     * Each endpoint below is URL plus a plugin path, some with a fixed act query parameter.
     */
    public static String UPDATAGROUP = URL + "plugins/linktimegroup/linktimegroup";//群操作
    public static String SETACATAR = URL + "plugins/linktimeuserinfo/linktimeuserinfo?act=setAvatar";//设置图像
    public static String MsgList = URL + "plugins/linktimechathistory/linktimechathistory";//消息列表
    public static String addFavoriteFile = URL + "plugins/linktimefile/linktimefile?act=addFavoriteFile";//收藏
    public static String deleteFavoriteFile = URL + "plugins/linktimefile/linktimefile?act=deleteFavoriteFile";//取消收藏
    public static String histMsg = URL + "plugins/linktimechathistory/linktimechathistory?act=msglist";//聊天历史
    public static String clearMsgNum = URL + "plugins/linktimechathistory/linktimechathistory?act=msgrecvreceipt";//清除消息数量

    public static final String UPLOADURL = "http://10.71.80.21:81/upload/upload.action";

}
