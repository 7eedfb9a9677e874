package com.zaltero.sdk.common;

/**
 *  The Pause callback is used to control a long-running process. The caller calls <code>com.zaltero.sdk.common.Pause.needPauseNow()</code> at certain points. If needPauseNow() returns true (meaning "pause now"), then the process pauses; if needPauseNow() returns false (meaning "continue"), then it continues.
 */
public abstract class Pause {
    /**
     * Native peer address; 0 means no native object is attached or it has already been released.
     */
    private transient long swigCPtr;

    /*
     * Release (destruct) the native Pause object, if any.
     */
    private synchronized void releaseHandle() throws OFDException {
        // Guarding on 0 makes release idempotent: a second call never reaches the native release.
        if (swigCPtr != 0) {
            CommonJNI.Pause_release(this);
        }

        // Cleared only after the native call returns; if that call throws, the pointer stays set.
        swigCPtr = 0;
    }

    /*
     * Release (destruct) the Pause object itself.
     *
     * @exception OFDException The exception thrown by the native release.
     */
    public void release() throws OFDException {
    	releaseHandle();
    }

    /*
     * Check whether need pause and return.
     *
     * @return true means need pause and return immediately,
     * false means continue handling.
     */
    public abstract boolean needPauseNow();

}
