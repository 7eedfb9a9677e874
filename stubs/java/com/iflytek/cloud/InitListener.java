// Stand-in for the iflytek speech SDK (MSC): told the engine's init result.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
