package com.garvira.comm.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存数据用的 3DES 加解密（DESede/ECB/PKCS5Padding，密文为 Base64 文本）。
 * 密钥为本类自带，只能解开本类加密的数据。
 */
public class SPTripleDes {
    private static final byte[] KEY = "heSPo2uibI4RFuliqkKLivre".getBytes(Charset.forName("US-ASCII"));
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    /**
     * null 视为空串；失败返回空串。
     */
    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
            byte[] out = cipher.doFinal(SPStringUtil.opt(text).getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 空串或无法解密的内容返回空串。
     */
    public static String decrypt(String text) {
        try {
            if (SPStringUtil.opt(text).trim().length() < 1) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
            byte[] out = cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
            return new String(out, Charset.forName("UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }
}
