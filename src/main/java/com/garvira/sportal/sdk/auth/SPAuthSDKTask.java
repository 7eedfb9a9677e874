/*
 * Runs a VPN login for an SDK caller as a state machine driven by SPAuthModel callbacks. vpnAuth
 * stores the login properties and connects. Each stage change then either submits credentials,
 * asks the caller for a verification code, target or token, or reports success. The caller answers
 * through vpnVerifyCode, which checks mState to decide whether the input is a code target or the
 * code itself. Every outcome reaches the caller as an OnVPNLoginCallback message posted to the
 * main thread.
 */
package com.garvira.sportal.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.SPVPNClient;

import java.util.Locale;
import java.util.Properties;

public class SPAuthSDKTask implements GatewayBroker.BrokerCallback, SPAuthModel.OnAuthModelCallback {
    /**
     * mState steps from 0 to CONNECTED, then AUTHEN_ONE, optionally SENT_CODE, then FINISHED. Any
     * model error sets ERROR.
     */
    private final static int STATE_CONNECTED    = 1;
    private final static int STATE_AUTHEN_ONE   = 2;
    private final static int STATE_SENT_CODE    = 3;
    private final static int STATE_FINISHED     = 4;
    private final static int STATE_ERROR        = 10;

    private Context mContext;
    private GatewayBroker mPendingTask;
    private SPVPNClient.OnVPNLoginCallback mCallback;
    private SPAuthModel mModel;
    private Properties mParams;
    private int mState;

    /**
     * Keeps only the application context, so the task does not hold on to an Activity. A null
     * context stays null.
     */
    public SPAuthSDKTask(Context context, SPVPNClient.OnVPNLoginCallback callback) {
        mContext = (context != null) ? context.getApplicationContext() : null;
        setCallback(callback);
        mPendingTask = null;
        mModel = new SPAuthModel( mContext, this, false );
        mState = 0;
    }

    /**
     * A null callback is ignored and the previous one is kept.
     */
    public void setCallback( SPVPNClient.OnVPNLoginCallback callback ) {
        if (callback != null)
        {
            mCallback = callback;
        }
    }

    @Override
    public void onGatewayBrokerRsp(GatewayRsp msgrsp) {
        // Clears the pending request before reporting. Success sends no message, because the
        // caller was already told to wait for a code.
        mPendingTask = null;
        if (msgrsp.errcode != 0) {
            fireErrorMessage( msgrsp.errcode, msgrsp.errmsg );
        }
    }

    public boolean isPending()
    {
        // Covers both this task's own code-send request and any request running inside the model.
        return mPendingTask != null || mModel.hasPendingTask();
    }

    public void abort()
    {
        if (null != mPendingTask)
        {
            mPendingTask.abort();
            mPendingTask = null;
        }

        mModel.vpnAbort();
    }

    /**
     * param must be non-null, since the AUTH_UNAME stage reads auth_server, credentials and extra_
     * keys from it. Resetting mState discards any earlier attempt's progress.
     */
    public void vpnAuth( String vpn_host, int vpn_port, Properties param )
    {
        mState      = 0;
        mParams     = param;
        mModel.vpnConnect( vpn_host, vpn_port );
    }

    public void vpnVerifyCode( String username, String target, String code )
    {
        username    = SPStringUtil.opt( username );
        target      = SPStringUtil.opt( target );
        code        = SPStringUtil.opt( code );

        // A SecurID login skips the state check and submits the code directly, using the given
        // username or, if that is empty, the model's.
        if ( mModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_SECID )
        {
            mModel.vpnAuth( (username.length() > 0) ? username : mModel.getUsername(), "", code, null );

        }
        else if ( (target.length() > 0) && (mState == STATE_AUTHEN_ONE) )
        {
            GatewayReq req = new GatewayReq( "sac_code_send" );
            if ( mModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS )
            {
                req.data.put( "code_type", "sms" );
            }
            else if ( mModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL )
            {
                req.data.put( "code_type", "email" );
            }
            else
            {
                // Returns without sending any message to the caller, and mState stays AUTHEN_ONE.
                return; //not support
            }

            // Stores the target on the server info, so a later VCODE stage finds it and requests
            // the code itself.
            mModel.currentAuthServer().vcode_target = target;
            req.data.put( "code_target", target );
            mPendingTask = mModel.vpnRequest( req, this );
            mState = STATE_SENT_CODE;
        }
        else if ( (code.length() > 0) && (mState == STATE_SENT_CODE) )
        {
            mModel.vpnAuth( mModel.getUsername(), "", code, null );
        }
        else
        {
            // Reached when the input does not match the state, e.g. a code sent while still in
            // AUTHEN_ONE, or any input after FINISHED.
            fireLoginMessage( SPVPNClient.MSGID_LOGIN_FAIL, "[02000404]无效的认证会话", 10 );
        }
    }

    /**
     * Posts to the main thread after delay milliseconds. Exceptions thrown by the caller's handler
     * are caught and dropped, so a failing callback cannot break the login flow.
     */
    private void fireLoginMessage(final int msgid, final String msgtext, long delay) {
        if (mCallback != null) {
            SPIntentUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCallback.onVPNLoginMessage( msgid, msgtext );
                    }catch(Exception e){};
                }
            }, delay);
        }
    }

    /**
     * Without a message, the text comes from GatewayErrorText for the code. Otherwise the message
     * may be prefixed with the code as eight hex digits, e.g. errcode 255 becomes "[000000FF]"
     * followed by the text.
     */
    private void fireErrorMessage(int errcode, String errmsg)
    {
        if (TextUtils.isEmpty( errmsg ))
        {
            fireLoginMessage( SPVPNClient.MSGID_LOGIN_FAIL, GatewayErrorText.getErrMsg( errcode ), 10 );
        }
        else
        {
            if (GatewayErrorText.withErrorCode)
            {
                fireLoginMessage( SPVPNClient.MSGID_LOGIN_FAIL, String.format( Locale.getDefault(), "[%08X]%s", errcode, errmsg), 10 );
            }
            else
            {
                fireLoginMessage( SPVPNClient.MSGID_LOGIN_FAIL, errmsg, 10 );
            }
        }
    }

    @Override
    public void onAuthModelBusy(SPAuthModel owner, boolean enable, String reason) {

    }

    @Override
    public void onAuthModelError(SPAuthModel owner, int errcode, String errmsg) {
        // Marks the session as errored, so a later vpnVerifyCode call reaches the failure branch.
        mState = STATE_ERROR;
        fireErrorMessage( errcode, errmsg );
    }

    @Override
    public void onAuthModelStageChanged(SPAuthModel owner, int stage) {
        if (stage == SPAuthModel.STAGE_AUTH_UNAME) {
            mState = STATE_CONNECTED;
            // The selected server decides the credential shape below.
            mModel.setAuthServer(mParams.getProperty("auth_server"));
            SPAuthServerInfo authsvr    = mModel.currentAuthServer();
            String username             = mParams.getProperty("auth_username");
            String password             = mParams.getProperty("auth_password");
            String sdcardpin            = mParams.getProperty("sdcard_pin");
            String vcode                = "";

            SPLiteBundle extra_params   = new SPLiteBundle();
            // Passes on every property whose name starts with extra_, keeping the prefix and
            // trimming the value, e.g. extra_dept="  IT " becomes extra_dept="IT".
            for (Object k : mParams.keySet())
            {
                String key = k.toString();
                if (key.startsWith("extra_"))
                {
                    extra_params.put(key, mParams.getProperty(key,"").trim());
                }
            }

            // This branch needs an external card path, and setSSLSMX must accept the PIN. If
            // either check fails, an error with code 251658481 is reported and no auth is sent.
            if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT && mModel.portalInfo.smxCertEnable)
            {
                String  extpath = SPFileUtil.getExtSdCardPath(mContext);
                if (extpath == null)
                {
                    onAuthModelError( null, 251658481, "没有发现国密TF卡" );
                    return;
                }

                SPMsgRspEmpty authempty = SPLibBridge.setSSLSMX(mModel.portalInfo.smxAlgCipher, mModel.portalInfo.smxContainer, mModel.portalInfo.smxApp, sdcardpin);
                if (authempty.errcode != 0)
                {
                    onAuthModelError( null, 251658481, "初始化国密TF卡失败" );
                    return;
                }

                // Certificate login sends an empty username, with the card PIN in the password
                // field.
                username    = "";
                password    = sdcardpin;
            }
            else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT_SIGN)
            {
                // For certificate signing, the PIN travels in the vcode argument instead.
                vcode       = sdcardpin;
            }

            mModel.vpnAuth(username, password, vcode, extra_params);
        }
        else if (stage == SPAuthModel.STAGE_AUTH_VCODE) {
            mState = STATE_AUTHEN_ONE;
            SPAuthServerInfo authsvr = mModel.currentAuthServer();

            // mState stays AUTHEN_ONE. The token code comes back through the SecurID branch of
            // vpnVerifyCode, which does not check the state.
            if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_SECID)
            {
                fireLoginMessage( SPVPNClient.MSGID_LOGIN_NEED_SECID_TOKEN, "", 10 );
            }
            else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_TOKEN_OTP)
            {
                // the token shows the code: nothing to send, a code is awaited
                mState = STATE_SENT_CODE;
                fireLoginMessage( SPVPNClient.MSGID_LOGIN_NEED_VCCODE_TOKEN, "", 10 );
            }
            else
            {
                int msgid;
                String msgtxt = SPStringUtil.opt( authsvr.vcode_target );
                String codetype;

                if ( authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS )
                {
                    // A known target means the code is requested right away and the caller is told
                    // to enter it. An empty target means the caller is asked for a phone number or
                    // email address first.
                    msgid       = TextUtils.isEmpty(authsvr.vcode_target) ? SPVPNClient.MSGID_LOGIN_NEED_PHONE_NUM : SPVPNClient.MSGID_LOGIN_NEED_VCCODE_SMS;
                    codetype    = "sms";
                }
                else if ( authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL )
                {
                    msgid       = TextUtils.isEmpty(authsvr.vcode_target) ? SPVPNClient.MSGID_LOGIN_NEED_EMAIL_ADDR : SPVPNClient.MSGID_LOGIN_NEED_VCCODE_EMAIL;
                    codetype    = "email";
                }
                else
                {
                    onAuthModelError(null, 251658464, "不支持的多步认证");
                    return;
                }

                if (!TextUtils.isEmpty(authsvr.vcode_target))
                {
                    GatewayReq req = new GatewayReq( "sac_code_send" );
                    req.data.put("code_target", authsvr.vcode_target);
                    req.data.put("code_type", codetype);
                    mPendingTask = mModel.vpnRequest(req, this);
                    mState = STATE_SENT_CODE;
                }

                // msgtxt carries the target, so the caller can show where the code was sent. It is
                // empty when the target is still unknown.
                fireLoginMessage( msgid, msgtxt, 10 );
            }
        }
        else if (stage == SPAuthModel.STAGE_AUTH_OVER)
        {
            mState = STATE_FINISHED;
            // Success is posted after 200 ms, not the 10 ms used for other messages.
            fireLoginMessage( SPVPNClient.MSGID_LOGIN_SUCC, "", 200 );
        }
    }

    @Override
    public void onAuthModelAuthChanged(SPAuthModel owner, SPAuthServerInfo authsvr) {

    }

}
