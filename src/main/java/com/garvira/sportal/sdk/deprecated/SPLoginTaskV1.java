/*
 * Runs one VPN portal login as an Android background task and reports the result as an error
 * message, where an empty string means success. login() runs on the worker thread: it gets portal
 * info if none was given, checks that the active network is allowed, picks an authentication
 * server, and prepares certificate or TF-card credentials when needed. It then logs in, stores the
 * user in the shared PortalSession, fetches user data (binding the host if asked), applies local
 * app policy and looks for a newer app package. The AsyncTask callbacks wrap this with busy and
 * finish notifications to the listener on the UI thread.
 */
package com.garvira.sportal.sdk.deprecated;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.GatewayAgentAppstore;
import com.garvira.sportal.gateway.GatewayAgentAuth;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.service.PortalSession;

import java.util.List;

import org.json.JSONObject;

public class SPLoginTaskV1 extends AsyncTask<String, String, String>
{
    /**
     * Callbacks run on the UI thread: onLoginBusy(true) before login, then onLoginBusy(false) and
     * onLoginFinish with the error text and any newer app package found.
     */
    public interface OnLoginListener
    {
        public void onLoginBusy(boolean flag);
        public void onLoginFinish(String errmsg, SPAppInfo appinfo);
    }

    private Context mContext;
    private String mEMark="";
    private String mAuthSvrName="";
    private String mUsername="";
    private String mPassword="";
    private String mSdcardPin="";
    private SPLiteBundle mExtras=null;
    private SPPortalInfo mPortalInfo;
    private OnLoginListener mListener;
    /**
     * Set only by login() when the server has a package for this app whose mtime differs from the
     * installed build; read later in onPostExecute.
     */
    private SPAppInfo mAppInfo=null;


    /**
     * Only the lowest set bit among 1, 2, 4 and 8 picks the network label in the message, so
     * netinfo 3 is reported as WIFI; with none of them set it falls back to an unknown-network
     * label.
     */
    public static String disallowedNetworkMsg(int netinfo)
    {
        StringBuilder    sb=new StringBuilder("[0F000011]您所使用的网络『");
        if((netinfo&1)>0) sb.append("WIFI");
        else if((netinfo&2)>0) sb.append("中国移动");
        else if((netinfo&4)>0) sb.append("中国电信");
        else if((netinfo&8)>0) sb.append("中国联通");
        else sb.append("未知网络");
        sb.append("』不被允许登录。");
        return sb.toString();
    }

    public SPLoginTaskV1(Context context, SPPortalInfo portal,
                        String emark, String authsvr, String username, String password,
                        String sdcardPin,
                        SPLiteBundle bundle,
                        OnLoginListener listener)
    {
        mContext=context.getApplicationContext();
        mPortalInfo=portal;
        mEMark=emark;
        mAuthSvrName=authsvr;
        mUsername=username;
        mPassword=password;
        mSdcardPin=sdcardPin;
        // A null bundle or listener is replaced here, so login() and the callbacks never need null
        // checks; the no-op listener simply drops the notifications.
        mExtras=(bundle==null ? new SPLiteBundle() : bundle);
        mListener=(listener==null ? new OnLoginListener() {
            @Override public void onLoginBusy(boolean flag) {}
            @Override public void onLoginFinish(String errmsg, SPAppInfo appinfo) {}
        } : listener);
    }

    public String login()
    {
        PortalSession   session=PortalSession.instance(mContext);
        String vpn_host=PortalSession.vpnHost();
        int    vpn_port=PortalSession.vpnPort();
        String vpn_sni=PortalSession.vpnSNI();
        PLog.i("LOGIN vpn=[%s/%s]:%d, username='%s'", vpn_host, vpn_sni, vpn_port, SPStringUtil.ellipsize(mUsername, 32));

        GatewayRsp rsp=null;

        if(mPortalInfo == null)
        {
            rsp=GatewayAgentAuth.getPortal(vpn_host, vpn_port, vpn_sni);
            // Portal info is fetched only when the caller gave none; a failed fetch is tolerated
            // only when an enterprise mark was supplied.
            if(rsp.errcode == 0) mPortalInfo=(SPPortalInfo)rsp.getData();
            // 如果企业标识为空，则必须获取portal成功，否则不让登录
            else if(TextUtils.isEmpty(mEMark)) return rsp.errmsg;
        }

        // 检查网络支持情况
        if(mPortalInfo != null && mPortalInfo.carrierTypes > 0)
        {
            int netinfo=SPNetUtil.getActiveNetInfo(mContext);
            int term_mask=SPPortalInfo.terminalMask(mPortalInfo.carrierTypes);

            PLog.v("term_limit=0x%08x, term_mask=0x%08X, netinfo=0x%08X", mPortalInfo.carrierTypes, term_mask, netinfo);
            // Login is refused only when netinfo shares no bit with the mask built from the
            // portal's carrier types and bit 0x100 is also clear; with carrierTypes 0 or no portal
            // info this check is skipped.
            if(((netinfo&term_mask)==0) && ((netinfo&0x100)==0))
            {
                String errmsg=disallowedNetworkMsg(netinfo);
                return errmsg;
            }
        }

        // 检查和认证服务器的列表匹配
        SPAuthServerInfo   authsvr=new SPAuthServerInfo();
        // With an enterprise mark set, authsvr stays a freshly built default; otherwise the first
        // listed server is used unless one matches mAuthSvrName exactly.
        if(TextUtils.isEmpty(mEMark) && !mPortalInfo.authList.isEmpty())
        {
            authsvr=mPortalInfo.authList.get(0);
            for (SPAuthServerInfo auth : mPortalInfo.authList)
            {
                if (!auth.name.equals(mAuthSvrName)) continue;
                authsvr = auth;
                break;
            }
        }

        if(authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT &&
           mPortalInfo.smxCertEnable)
        {
            // 检查是否插入了国密TF卡
            String storage=SPFileUtil.getExtSdCardPath(mContext);
            if(storage == null) return "没有发现国密TF卡";

            // X.509 + 国密TF卡
            SPMsgRspEmpty  cmdrsp=SPLibBridge.setSSLSMX(mPortalInfo.smxAlgCipher, mPortalInfo.smxContainer, mPortalInfo.smxApp, mSdcardPin);
            if(cmdrsp.errcode != 0) return "初始化国密TF卡失败";
        }
        // 如果用户没有输入用户名和密码，使用软证书自动登录模式
        else if(authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT_SIGN)
        {
            // When the user gave both username and password, only the cert type tag is set; if
            // either is empty the soft-certificate path below is used.
            if(!TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(mPassword))
            {
                // 用户名密码模式
                mExtras.put("auth_cert_type", "SM2_SM3_SM2_OPENSSL");
            }
            else
            {
                // 软证书自动登录模式
                // 判断TF卡情况，如果不存在TF卡，则提示返回失败。
                String storage=SPFileUtil.getExtSdCardPath(mContext);
                if(storage == null) return "没有发现国密TF卡";

                JSONObject imsg=new JSONObject();
                SPJSONUtil.put(imsg, "container", authsvr.sub_key_container);
                SPJSONUtil.put(imsg, "app", authsvr.sub_key_app);
                SPJSONUtil.put(imsg, "pin", mSdcardPin);

                // The native command signs with the card's certificate; its pem and signature then
                // replace the username and password sent to the gateway.
                SPMsgRspEmpty  cmdrsp=SPLibBridge.exeCmdEx("sys_ssl_sign_cert", imsg);
                if(cmdrsp.errcode != 0) return TextUtils.isEmpty(cmdrsp.errmsg) ? "签名证书失败" : cmdrsp.errmsg;

                mUsername = cmdrsp.json.optString("pem");
                mPassword = cmdrsp.json.optString("signature");
                mExtras.put("auth_cert_type", "SM2_SM3_SM2_SKF");
            }
        }

        // 执行登录动作
        rsp=GatewayAgentAuth.login(vpn_host, vpn_port, vpn_sni,
                                   mEMark, mPortalInfo, authsvr, mUsername, mPassword,
                                   0, mExtras);
        if(rsp.errcode != 0) return rsp.errmsg;

        // 获取登录用户信息
        SPUserInfo  me=(SPUserInfo)rsp.getData();
        // Credentials and server are stored in the session before setLogin, and every later
        // failure calls setLogin(null, mExtras) to undo the login.
        session.username=mUsername;
        session.password=mPassword;
        session.authsvr=authsvr;
        session.setLogin(me, mExtras);
        // A uid below 1 ends the login as a success without fetching user data or checking for app
        // upgrades.
        if(me.uid<1) return "";

        // 获取最新的用户信息
        SPLiteBundle    bundle=new SPLiteBundle();
        bundle.put("app_identify", session.app_identify);
        rsp=GatewayAgentAuth.getUserdata(vpn_host, vpn_port, vpn_sni, bundle);
        if(rsp.errcode == 0)
        {
            SPUserDataInfo   userdata=(SPUserDataInfo)rsp.getData();
            // When the server asks for host binding, the binding is sent and the user data is
            // fetched again so it reflects the binding.
            if(userdata != null && userdata.needsBind != 0)
            {
                // 提交绑定信息
                if(! GatewayAgentAuth.putHostbind(vpn_host, vpn_port, vpn_sni))
                {
                    session.setLogin(null, mExtras);
                    return GatewayErrorText.getErrMsg(268435455);
                }

                // 再次获取绑定之后最新的用户信息
                rsp=GatewayAgentAuth.getUserdata(vpn_host, vpn_port, vpn_sni, bundle);
            }
        }
        // Checks the last getUserdata response, whether from the first fetch or the re-fetch after
        // binding.
        if(rsp.errcode != 0)
        {
            session.setLogin(null, mExtras);
            return rsp.errmsg;
        }

        SPUserDataInfo   userdata=(SPUserDataInfo)rsp.getData();
        if(mPortalInfo != null) userdata.smxAlgCipher=mPortalInfo.smxAlgCipher;

        // 检查Android的应用配置信息
        SPortalConf    config=SPortalConf.load(mContext);

        userdata.policy.pkgappNCEnable=false;
        userdata.policy.pkgappNotifyEnable=false;
        userdata.policy.pkgappUpgrade=0;

        // Keys missing from the stored app policy fall back to 0 through optInt, leaving
        // notifications off and upgrade checks disabled.
        JSONObject  jobj=SPJSONUtil.parseObject(config.app_policy);
        userdata.policy.pkgappNCEnable=(jobj.optInt("nc_enable", 0)!=0);
        userdata.policy.pkgappNotifyEnable=(jobj.optInt("notify_enable", 0)!=0);
        userdata.policy.pkgappUpgrade=jobj.optInt("upgrade_policy", 0);

        session.setUserdata(userdata);
        mAppInfo=null;

        // The do/while(false) lets each failed step break out and skip the upgrade check without
        // failing the login.
        do
        {
            if(userdata.policy.pkgappUpgrade == 0) break;

            // 查询最近的应用升级包信息
            String pkgname=SPApplication.getPkgName(mContext);
            rsp=GatewayAgentAppstore.queryAppList(vpn_host, vpn_port, vpn_sni, me.ticketstr, pkgname, session.app_identify);
            if(rsp.errcode != 0) break;

            List<SPAppInfo>  appList=(List<SPAppInfo>)rsp.getData();
            SPAppInfo   xapp=null;
            for(SPAppInfo app : appList)
            {
                // 过滤非法的app信息
                if(!pkgname.equals(app.pkgname)) continue;
                // Of the entries whose pkgname matches this app, the one with the largest mtime
                // wins.
                if(xapp==null || app.mtime>xapp.mtime) xapp=app;
            }
            if(xapp == null) break;

            // 判断本地版本时间和服务器版本时间不一致
            if(xapp.mtime != SPSystemUtil.getAppPackTime(mContext)/1000L) mAppInfo=xapp;
        } while(false);

        return "";
    }

    @Override
    protected void onPreExecute()
    {
        mListener.onLoginBusy(true);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args)
    {
        // Runs off the UI thread; the returned text is passed to onPostExecute.
        String  errmsg=login();
        return errmsg;
    }

    @Override
    protected void onPostExecute(String errmsg)
    {
        mListener.onLoginBusy(false);
        mListener.onLoginFinish(errmsg, mAppInfo);
        super.onPostExecute(errmsg);
    }
}
