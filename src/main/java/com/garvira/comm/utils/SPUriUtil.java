package com.garvira.comm.utils;

import java.net.URL;

public class SPUriUtil {
    /**
     * 解析URL；没有协议头的（如纯主机名 "vpn.example.com:4433"）按 https 处理，失败返回 null。
     */
    public static URL parseURL(String s) {
        try {
            s = SPStringUtil.opt(s).trim();
            if (s.length() < 1) {
                return null;
            }
            return new URL(s.contains("://") ? s : ("https://" + s));
        } catch (Exception e) {
            return null;
        }
    }
}
