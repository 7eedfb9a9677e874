// Stand-in for the iflytek speech SDK (MSC): a recognition error.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /**
     * Unlike the SDK's SpeechError, this stub has no getErrorCode, so the code shows only in the
     * message.
     */
    public SpeechError(int code, String description) {
        super(description + " (" + code + ")");
    }
}
