/*
 * Holds a global static login flag that starts as false.
 */
package com.example.risenstapp.util;

public class Constants {
    //系统的各种标识及常量
    public static boolean isLogin = false;//定义是否已登录
}
