package com.garvira.comm.utils;

/**
 * 指纹认证结果回调
 */
public interface SPFingerprintCallback {
    void onFPAuthFailed(CharSequence errmsg);

    void onFPAuthSucceeded();
}
