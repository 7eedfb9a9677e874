/*
 * Stand-in for libTKHook, the native library of the VPN service com.torbezo.vpn (the vendor's
 * libraries TKHook, androidbridge and auth can't be had; the other two are empty stand-ins). Each of
 * the twelve native methods of com.torbezo.vpn.logic.CharonVpnService hands its call, with the
 * service, to the Java class nativestandin.Charon (stubs/java), which logs in to the VSG gateway
 * stand-in and calls the service's upcalls, and returns its answer. Built by the pom into
 * target/native/libTKHook.so.
 */
#include <jni.h>

/* A static method of nativestandin.Charon, found through the class loader of the calling class. */
static jclass impl(JNIEnv *env, jmethodID *m, const char *name, const char *sig)
{
    jclass c = (*env)->FindClass(env, "nativestandin/Charon");
    *m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
    return *m ? c : NULL;
}

#define S "Ljava/lang/String;"
#define O "Ljava/lang/Object;"
#define NAME(n) Java_com_torbezo_vpn_logic_CharonVpnService_##n

JNIEXPORT jint JNICALL NAME(userPwdAuth)(JNIEnv *env, jobject svc, jobject builder, jstring ip, jstring port,
        jstring user, jstring pwd, jstring log)
{
    jmethodID m;
    jclass c = impl(env, &m, "userPwdAuth", "(" O O S S S S S ")I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, svc, builder, ip, port, user, pwd, log) : -1;
}

JNIEXPORT jint JNICALL NAME(userCertAuth)(JNIEnv *env, jobject svc, jobject builder, jstring ip, jstring port,
        jstring cert, jstring key, jstring log)
{
    jmethodID m;
    jclass c = impl(env, &m, "userCertAuth", "(" O O S S S S S ")I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, svc, builder, ip, port, cert, key, log) : -1;
}

JNIEXPORT void JNICALL NAME(userLogOut)(JNIEnv *env, jobject svc, jint exitTray)
{
    jmethodID m;
    jclass c = impl(env, &m, "userLogOut", "(" O "I)V");
    if (c) (*env)->CallStaticVoidMethod(env, c, m, svc, exitTray);
}

JNIEXPORT void JNICALL NAME(start)(JNIEnv *env, jobject svc, jstring ip, jstring port, jstring cookie,
        jstring session, jstring log)
{
    jmethodID m;
    jclass c = impl(env, &m, "start", "(" O S S S S S ")V");
    if (c) (*env)->CallStaticVoidMethod(env, c, m, svc, ip, port, cookie, session, log);
}

JNIEXPORT void JNICALL NAME(setAccessResourceMode)(JNIEnv *env, jobject svc, jint mode)
{
    jmethodID m;
    jclass c = impl(env, &m, "setAccessResourceMode", "(" O "I)V");
    if (c) (*env)->CallStaticVoidMethod(env, c, m, svc, mode);
}

JNIEXPORT void JNICALL NAME(setPkgNameForSansecKey)(JNIEnv *env, jobject svc, jstring pkg)
{
    jmethodID m;
    jclass c = impl(env, &m, "setPkgNameForSansecKey", "(" O S ")V");
    if (c) (*env)->CallStaticVoidMethod(env, c, m, svc, pkg);
}

JNIEXPORT jint JNICALL NAME(isAuthSucceed)(JNIEnv *env, jobject svc)
{
    jmethodID m;
    jclass c = impl(env, &m, "isAuthSucceed", "(" O ")I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, svc) : 0;
}

/* The four getters: the session's value of that name. */
static jstring value(JNIEnv *env, jobject svc, const char *name)
{
    jmethodID m;
    jclass c = impl(env, &m, "get", "(" O S ")" S);
    return c ? (jstring) (*env)->CallStaticObjectMethod(env, c, m, svc, (*env)->NewStringUTF(env, name)) : NULL;
}

JNIEXPORT jstring JNICALL NAME(getCookie)(JNIEnv *env, jobject svc) { return value(env, svc, "cookie"); }
JNIEXPORT jstring JNICALL NAME(getGateway)(JNIEnv *env, jobject svc) { return value(env, svc, "gateway"); }
JNIEXPORT jstring JNICALL NAME(getPort)(JNIEnv *env, jobject svc) { return value(env, svc, "port"); }
JNIEXPORT jstring JNICALL NAME(getSessionIdName)(JNIEnv *env, jobject svc) { return value(env, svc, "session"); }

JNIEXPORT jstring JNICALL NAME(getIntergation)(JNIEnv *env, jclass cls)
{
    jmethodID m;
    jclass c = impl(env, &m, "getIntergation", "()" S);
    return c ? (jstring) (*env)->CallStaticObjectMethod(env, c, m) : NULL;
}
