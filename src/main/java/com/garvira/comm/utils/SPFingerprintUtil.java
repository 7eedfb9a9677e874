/*
 * Wraps support-library fingerprint authentication in static methods sharing one scan session.
 * authenticate checks hardware and enrolled fingerprints and reports their absence straight to the
 * caller. Otherwise it cancels any previous scan, stores a fresh CancellationSignal, raises the
 * authenticating flag and starts a scan whose events FPAuthCallback forwards to
 * SPFingerprintCallback. cancel lowers the flag and drops the signal, and every forwarding method
 * checks the flag, so events arriving after cancel are discarded. Because the state is static,
 * only one scan runs at a time in the process.
 */
package com.garvira.comm.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.garvira.PLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class SPFingerprintUtil
{
    /**
     * Request code handed to SPIntentUtil.requestPermission for the fingerprint permission.
     */
    private static final int                                FINGERPRINT_PERMISSION_REQUEST_CODE = 0 ;
    private static final String                        USE_FINGERPRINT = "android.permission.USE_FINGERPRINT" ;
    /**
     * Signal of the scan in progress. It is replaced on each authenticate and is null after
     * cancel.
     */
    private static CancellationSignal        cs = null ;
    /**
     * Shared gate for all FPAuthCallback instances; when false, no result reaches any caller.
     */
    private static AtomicBoolean                authenticating = new AtomicBoolean( false );

    /**
     * 请求指纹识别权限。
     */
    public static void    requestPermission( Activity activity )
    {
        SPIntentUtil.requestPermission( activity, new String[] {
                USE_FINGERPRINT }, FINGERPRINT_PERMISSION_REQUEST_CODE );
    }
    /**
     * 检测是否有可用的指纹识别设备，且已录入指纹。
     */
    public static boolean    isAvailable( Context context )
    {
        FingerprintManagerCompat         fpm = FingerprintManagerCompat.from( context ) ;
        // Usable only when hardware exists and at least one fingerprint is enrolled.
        return fpm.isHardwareDetected() && fpm.hasEnrolledFingerprints() ;
    }
    /**
     * 检测是否有指纹识别硬件。
     */
    public static boolean isHardwareDetected(Context context)
    {
        return FingerprintManagerCompat.from( context ).isHardwareDetected() ;
    }
    /**
     * 开始进入指纹识别模式。
     */
    public static void    authenticate( Context context, SPFingerprintCallback callback )
    {
        FingerprintManagerCompat        fpm = FingerprintManagerCompat.from( context ) ;
        FingerprintManagerCompat.AuthenticationCallback        cb = new FPAuthCallback( callback ) ;

        // Missing hardware or fingerprints are reported directly to the caller's failure callback,
        // since no session is active to pass them through the error path.
        if ( !fpm.isHardwareDetected() )
        {
            if ( callback != null )
                callback.onFPAuthFailed( "您的手机没有指纹设备" );
        }
        else if ( !fpm.hasEnrolledFingerprints() )
        {
            if ( callback != null )
                callback.onFPAuthFailed( "您的手机内还没有录入没有指纹，无法进行验证" );
        }
        else
        {
            // Cancelling the earlier scan stops it before the new one starts. Its resulting cancel
            // error is dropped by the error-code filter in onAuthenticationError even though the
            // flag is true again.
            if ( cs != null )
                cs.cancel() ;
            cs = new CancellationSignal() ;
            authenticating.set( true );
            // Starts the scan with no crypto object, flags 0 and no handler; results come back
            // through cb.
            fpm.authenticate( null, 0, cs,
                    cb, null );
        }
    }
    /**
     * 取消指纹识别。
     */
    public static void    cancel()
    {
        // The flag is lowered before signalling so the events produced by cancelling are ignored.
        authenticating.set( false );
        if ( cs != null )
            cs.cancel() ;
        cs = null ;
    }

    /**
     * 异步回调接口。
     */
    private static class FPAuthCallback extends FingerprintManagerCompat.AuthenticationCallback
    {
        private SPFingerprintCallback        mCallback ;
        public FPAuthCallback( SPFingerprintCallback callback )
        {
            mCallback = callback ;
        }
        @Override
        public void onAuthenticationError( int errMsgId, final CharSequence errString )
        {
            if ( authenticating.get() )
            {
                PLog.v( "onAuthenticationError errMsgId=%d, errString=%s", errMsgId, errString );
                // Cancel errors come from cancel() or from replacing a scan, so they are not
                // reported as failures. Other errors go to the caller with the system's message.
                if ( errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        && mCallback != null )
                    mCallback.onFPAuthFailed( errString );
            }
        }
        @Override
        public void onAuthenticationFailed()
        {
            // Reports a fingerprint that did not match; the scan itself is not stopped here.
            if ( authenticating.get() )
            {
                if ( mCallback != null )
                    mCallback.onFPAuthFailed( "指纹不一致" );
            }
        }
        @Override
        public void onAuthenticationHelp( int helpMsgId, CharSequence helpString )
        {
            // Help messages are not passed on to the caller.
            super.onAuthenticationHelp( helpMsgId, helpString ) ;
        }
        @Override
        public void onAuthenticationSucceeded( FingerprintManagerCompat.AuthenticationResult result )
        {
            // Success is delivered only while a scan is still marked active.
            if ( authenticating.get() )
            {
                if ( mCallback != null )
                    mCallback.onFPAuthSucceeded() ;
            }
        }
    }
}
