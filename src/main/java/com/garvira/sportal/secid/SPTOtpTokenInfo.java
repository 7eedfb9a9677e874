package com.garvira.sportal.secid;

/**
 * 动态口令（TOTP）生成结果
 */
public class SPTOtpTokenInfo {
    /**
     * errcode defaults to 0, and token and left default to empty and 0, until set.
     */
    public int errcode;
    public String token = "";
    public int left;        // 剩余有效秒数
}
