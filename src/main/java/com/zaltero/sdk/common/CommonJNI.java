package com.zaltero.sdk.common;

/**
 * JNI 入口（SWIG 生成代码的 Java 侧），由文档 SDK 的本地库实现。
 */
public class CommonJNI {
    /**
     * Bound by its JNI name; the native library must be loaded before this is called.
     */
    public static final native void Pause_release(Pause pause) throws OFDException;
}
