// Stand-in for the iflytek speech SDK (MSC).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
