package com.example.risenstapp_jzdj;

/**
 * Holds permission name strings qualified by this app's package name.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission used to let your app register and receive Push Notifications.
         */
        public static final String MIPUSH_RECEIVE = "com.example.risenstapp_jzdj.permission.MIPUSH_RECEIVE";
        /**
         * The value is a push-provider write permission scoped to this package.
         */
        public static final String risenstapp_jzdj = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.example.risenstapp_jzdj";
    }
}
