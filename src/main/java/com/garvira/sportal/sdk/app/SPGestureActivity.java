/*
 * Hosts a gesture screen by building a gesture holder with this activity as both context and
 * listener, showing its root view, and performing a back press once the holder reports it closed,
 * whatever the success flag.
 */
package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import com.garvira.sportal.sdk.gesture.SPGestureHolder;

public class SPGestureActivity extends Activity implements SPGestureHolder.OnGestureListener {
    private SPGestureHolder mHolder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHolder = SPGestureHolder.build(this, false, this);
        setContentView(mHolder.rootView());
    }

    @Override
    public void OnGestureClose(boolean success) {
        super.onBackPressed();
    }
}
