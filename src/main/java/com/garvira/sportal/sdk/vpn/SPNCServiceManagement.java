/*
 * Static entry points that start, stop and query the NC tunnel service. To start, startOrStopNC
 * builds an SPNCDataInfo from PortalSession state (ticket, user, gateway, cipher, tunnel services,
 * blocking policy and bypass lists) and passes it to startNC. startNC saves the parameters and the
 * application context in static fields, sets SPNCService.DNS_GATEWAY, and starts SPNCService with
 * the action startnc. stopNC clears the service's running flag and stops it, using the best
 * context it can find. getNCState reads the state directly from SPNCService.
 */
package com.garvira.sportal.sdk.vpn;

import android.content.Context;
import android.content.Intent;

import com.garvira.comm.SPLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.sportal.service.PortalSession;

import java.util.List;

// NC隧道控制
public class SPNCServiceManagement {

    public static final int REQUEST_CODE = 36010;

    public static final String ACTION_NC_STATE       = "com.garvira.sportal.sdk.vpn.MSG_ACTION";
    public static final String MSG_EXTRA_STATE       = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE";
    public static final String MSG_EXTRA_TUN_IP      = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_TUN_IP";
    public static final String MSG_EXTRA_ERRCODE     = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_ERRCODE";

    public static final int STATE_STOPED      = 0;
    public static final int STATE_CONNECTING  = 1;
    public static final int STATE_CONNECTED   = 2;
    public static final int STATE_ERROR       = 3;

    public static final int ERR_NC_CONNECT    = 251789313;       //隧道连接错误
    public static final int ERR_NC_HANDSHAKE  = 251789314;       //隧道握手错误
    public static final int ERR_NC_TUN        = 251789315;       //创建TUN Fd错误

    private static SPLog mLog = SPLog.getLogp("[NC]");
    /**
     * Holds the parameters from the last startNC call and stays set after stopNC. Because it is
     * public and static, any caller can read or replace it.
     */
    public static SPNCDataInfo mNCData = null;
    /**
     * This is the application context saved by startNC. stopNC uses it when it is called with a
     * null context.
     */
    private static Context mContext = null;



    // 获取NC状态
    public static int getNCState() {
        return SPNCService.getTunState();
    }



    // 停止/启动隧道
    public static void startOrStopNC(Context context, boolean start,  boolean toastMsg, boolean autoLogin) {
        // errorTimes defaults to 0 and allowedPkgNames to null, which leads to an empty
        // allowed-app list.
        startOrStopNC(context, start, toastMsg, autoLogin, 0, null);
    }

    // 停止/启动隧道
    public static void startOrStopNC(Context context, boolean start, boolean toastMsg, boolean autoLogin, int errorTimes) {
        startOrStopNC(context, start, toastMsg, autoLogin, errorTimes, null);
    }

    // 停止/启动隧道
    public static void startOrStopNC(Context context, boolean start, boolean toastMsg, boolean autoLogin, int errorTimes, List<String> allowedPkgNames) {
        if (start) {
            final PortalSession session = PortalSession.instance(context);

            SPNCDataInfo ncdata = new SPNCDataInfo();
            ncdata.toastMsg   = toastMsg;
            ncdata.autoLogin  = autoLogin;
            ncdata.errorTimes = errorTimes;

            // session.me() and session.userdata() are read several times here and must be
            // non-null, along with userdata().policy.
            ncdata.ticket       = session.me().ticket;
            ncdata.username     = session.me().username;
            ncdata.vpn_host     = PortalSession.vpnHost();
            ncdata.vpn_port     = PortalSession.vpnPort();
            ncdata.smxEncryptAlgorithm = session.userdata().smxAlgCipher;

            // 隧道服务
            ncdata.svcList.addAll(session.userdata().ncSvcList);

            // 网络过滤及不过隧道APP列表
            ncdata.inetBlockingEnable = session.userdata().policy.inetBlockingEnable;
            ncdata.inetBlockingBlackList.addAll(session.userdata().policy.inetBlockingBlackList);
            ncdata.bypassPkgNames.addAll(PortalSession.bypassPkgNames);

            // 允许走隧道的App列表
            ncdata.allowedPkgNames.clear();
            // Passing null or an empty list leaves allowedPkgNames empty, which the field's own
            // comment defines as letting every app use the tunnel.
            if (allowedPkgNames != null && allowedPkgNames.size() > 0) {
                ncdata.allowedPkgNames.addAll(allowedPkgNames);
            }

            // 直连Host
            if (PortalSession.bypassAddresses != null) {
                for (SPInetAddress ia : PortalSession.bypassAddresses) {
                    // Only the ip field of each bypass address is kept.
                    ncdata.bypassIPs.add(ia.ip);
                }
            }

            startNC(context, ncdata);
        } else {
            stopNC(context);
        }
    }


    // 启动隧道
    public static void startNC(Context context, SPNCDataInfo ncdata){
        // Nothing happens when context or ncdata is null or the service list is empty. A session
        // with no NC services therefore never starts the tunnel.
        if (null != ncdata && ncdata.svcList.size() > 0 && null != context) {
            mLog.v("NCServiceManagement.startNC: %s", ncdata.toString());

            // The application context is kept instead of the caller's, so a later stopNC(null)
            // does not depend on an Activity.
            mContext = context.getApplicationContext();

            // 保存隧道参数
            if ((mNCData != ncdata) && (null != ncdata)) {
                // mNCData now refers to the caller's own object, so the overrides below also
                // change the ncdata the caller holds.
                mNCData = ncdata;
            }
            // 设置默认参数
            if (mContext.getPackageName().startsWith("com.legendsec.")) {
                // For host packages with this prefix, the caller's errorTimes is replaced with 0
                // and toastMsg is forced to true.
                mNCData.errorTimes = 0;
                mNCData.toastMsg   = true;
            }

            // 配置隧道参数
            SPNCService.DNS_GATEWAY = false;
            if (ncdata.vpn_host.endsWith(".bankcomm.com") || SPApplication.isOEM_Bankcomm() || mContext.getPackageName().startsWith("com.bankcomm.")) {
                SPNCService.DNS_GATEWAY = true;
            }

            Intent intent = new Intent(mContext, SPNCService.class);
            // SPNCService reads the parameters from the extra named ncdata, together with the
            // action startnc.
            intent.putExtra("ncdata", mNCData);
            intent.setAction("startnc");

            context.startService(intent);
        }
    }

    // 停止隧道
    public static void stopNC(Context context) {
        // The context is chosen in this order: the argument, then the context saved by the last
        // startNC, then the global application context. If all three are null, the call does
        // nothing.
        if(null == context) {
            context = mContext;
        }
        if (null == context) {
            // 如果mContext为null, 则获取应用全局上下文
            context = SPApplication.appContext();
        }
        if (null != context) {
            // The running flag is cleared before the stop request is sent to the service.
            SPNCService.setRunning(false);
            context.stopService(new Intent(context, SPNCService.class));
        }
    }
}
