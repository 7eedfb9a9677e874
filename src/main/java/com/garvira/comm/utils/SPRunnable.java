package com.garvira.comm.utils;

/**
 * 携带一个用户对象的 Runnable。
 */
public abstract class SPRunnable<T> implements Runnable {
    protected T mUserObject;

    public SPRunnable() {
        mUserObject = null;
    }

    public SPRunnable(T userObject) {
        mUserObject = userObject;
    }

    public void setUserObject(T userObject) {
        mUserObject = userObject;
    }

    public T getUserObject() {
        return mUserObject;
    }
}
