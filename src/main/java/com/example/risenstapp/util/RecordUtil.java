/*
 * Sends a log record to a remote parser service by HTTP GET and returns the response. recordLog
 * appends the parser key and, when given, the URL-encoded JSON as parserRemark to the base in
 * updateUrl, then passes the URL to HttpUtil.
 */
package com.example.risenstapp.util;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RecordUtil {
    private static String lanXiUrl = "http:/192.168.1.120:8200/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
    private static String yiWuUrl = "http://172.45.1.13:80/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
    private static String yuYaoUrl = "http://172.19.151.108:8086/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
    private static String yuHangUrl = "http://203.0.113.10/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
    private static String guTuJuUrl = "http://192.168.102.253/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
    private static String jiangGanUrl = "http://10.2.32.13:8200/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
    private static String qianJinJieDaoUrl = "http://10.32.127.98/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
    private static String fuYangurl = "http://noa.customer.example/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
    private static String updateUrl = "http://203.0.113.20:8082/yhyd/public/risen/parser/control/doProcess.action?parserKey=";//更新

    /**
     * 记录日志
     *
     * @param parserKey
     * @param json
     * @return
     */
    public static String recordLog(String parserKey, JSONObject json) {

        // Only updateUrl serves as the base; for example, key k with JSON {"a":1} ends in
        // parserKey=k&parserRemark=%7B%22a%22%3A1%7D.
        String url = updateUrl;
        try {
            // The key is appended unencoded, and a null key appends the text null.
            url += parserKey;
            if (json != null) {
                url += "&parserRemark=" + URLEncoder.encode(json.toString(), "UTF-8");
            }
            Log.d("TEST", url);
        } catch (Exception e) {
            // If encoding fails, the URL keeps the parser key appended above and is sent without
            // parserRemark.
            e.printStackTrace();
        }

        HttpUtil huUtil = new HttpUtil();
        // Returns whatever HttpUtil.httpGet yields for the built URL.
        return huUtil.httpGet(url);
    }
}
