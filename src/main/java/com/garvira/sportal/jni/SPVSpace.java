/*
 * Groups static init, start, stop and erase calls for a virtual space, taking a context, passkey
 * and include and exclude strings.
 */
package com.garvira.sportal.jni;

import android.content.Context;

public class SPVSpace {
    public static void init(Context context, String passkey) {
    }


    public static void start(String includes, String excludes) {
    }


    public static void stop() {
    }


    public static void erase() {
    }
}
