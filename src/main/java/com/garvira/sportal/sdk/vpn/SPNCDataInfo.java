/*
 * Serializable parameter set for one NC tunnel start. SPNCServiceManagement fills it from the
 * portal session and sends it to SPNCService as the Intent extra named ncdata. It carries the
 * gateway address, login ticket and user, cipher name, tunnel services, network blocking settings,
 * per-app and per-address bypass lists, and the auto-login and toast flags.
 */
package com.garvira.sportal.sdk.vpn;

import com.garvira.comm.net.SPIPRange;
import com.garvira.sportal.entry.SPServiceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// NC隧道参数
public class SPNCDataInfo implements Serializable {
    private static final long serialVersionUID = -5443388683841050280L;

    public byte[] ticket;
    public String vpn_host;
    /**
     * This default holds only for instances built elsewhere, because startOrStopNC always
     * overwrites it with PortalSession.vpnPort().
     */
    public int vpn_port = 443;
    public int errorTimes = 0;                      // 错误重连次数
    public String username;
    public String smxEncryptAlgorithm;              // 国密算法名称

    public List<SPServiceInfo> svcList = new ArrayList<>();         // 隧道服务列表
    public boolean inetBlockingEnable = false;                      // 是否启用隧道网络过滤
    public List<SPIPRange> inetBlockingBlackList = new ArrayList<>();   // 隧道网络黑名单
    /**
     * An empty list is what startOrStopNC leaves when the caller passes null or an empty list.
     */
    public List<String> allowedPkgNames = new ArrayList<>();        // 允许走隧道的APP列表（为空表示允许全部）
    public List<String> bypassPkgNames = new ArrayList<>();         // 不过隧道的APP列表
    public List<String> bypassIPs = new ArrayList<>();              // 不过隧道的IP/地址列表

    public boolean autoLogin = false;   // 是否自动登录
    public boolean toastMsg = true;   // 是否toast提示消息

    // 日志输出
    @Override
    public String toString() {
        // The output leaves out ticket, errorTimes, bypassIPs, autoLogin and toastMsg, so the
        // login ticket is not written when startNC logs this object.
        StringBuilder sb = new StringBuilder();
        sb.append("SPNCDataInfo[");
        sb.append("vpn=").append(vpn_host).append(":").append(vpn_port);
        sb.append(",username=").append(username);
        sb.append(",smxEncryptAlgorithm=").append(smxEncryptAlgorithm);
        sb.append(",svcList=").append(svcList);
        sb.append(",inetBlockingEnable=").append(inetBlockingEnable);
        sb.append(",inetBlockingBlackList=").append(inetBlockingBlackList);
        sb.append(",allowedPkgNames=").append(allowedPkgNames);
        sb.append(",bypassPkgNames=").append(bypassPkgNames);
        sb.append("]");
        return sb.toString();
    }
}
