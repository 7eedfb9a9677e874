/*
 * Stand-in for libsecure_portal, the secure-portal SDK's native library (the vendor's library can't
 * be had). Each native method of com.garvira.sportal.jni.LibSecurePortal hands its call to the Java
 * class nativestandin.SecurePortal (stubs/java), which carries out the commands and runs the
 * loopback proxy, and returns its answer. Built by the pom (gcc and the JDK's include/) into
 * target/native/libsecure_portal.so.
 */
#include <jni.h>

/* The Java class that does the work, found through the class loader of the calling class. */
static jclass impl(JNIEnv *env, jmethodID *m, const char *name, const char *sig)
{
    jclass c = (*env)->FindClass(env, "nativestandin/SecurePortal");
    *m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
    return *m ? c : NULL;
}

JNIEXPORT jint JNICALL Java_com_garvira_sportal_jni_LibSecurePortal_nativeExeCmd(JNIEnv *env, jclass cls,
        jstring cmd, jstring param, jbyteArray out, jint outlen)
{
    jmethodID m;
    jclass c = impl(env, &m, "exeCmd", "(Ljava/lang/String;Ljava/lang/String;[BI)I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, cmd, param, out, outlen) : -1;
}

JNIEXPORT jint JNICALL Java_com_garvira_sportal_jni_LibSecurePortal_nativeGetPort(JNIEnv *env, jclass cls,
        jint type, jstring host, jint port)
{
    jmethodID m;
    jclass c = impl(env, &m, "getPort", "(ILjava/lang/String;I)I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, type, host, port) : 0;
}

JNIEXPORT jint JNICALL Java_com_garvira_sportal_jni_LibSecurePortal_nativeTunnelHook(JNIEnv *env, jclass cls,
        jint state)
{
    jmethodID m;
    jclass c = impl(env, &m, "tunnelHook", "(I)I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, state) : -1;
}

JNIEXPORT void JNICALL Java_com_garvira_sportal_jni_LibSecurePortal_nativeVSpaceControl(JNIEnv *env, jclass cls,
        jstring name, jstring value)
{
    jmethodID m;
    jclass c = impl(env, &m, "vspaceControl", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (c) (*env)->CallStaticVoidMethod(env, c, m, name, value);
}
