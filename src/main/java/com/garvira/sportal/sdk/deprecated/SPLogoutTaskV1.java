/*
 * Logs the current user out of the VPN gateway. logout() clears the local login at once and then
 * sends the gateway logout on a new thread. The task copies the host, port, SNI and ticket from
 * the session when it is built, so it must be created before the session login is cleared.
 */
package com.garvira.sportal.sdk.deprecated;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.sportal.gateway.GatewayBrokerSAC;
import com.garvira.sportal.service.PortalSession;

public class SPLogoutTaskV1 implements Runnable
{
    private String vpn_host=null;
    private int    vpn_port=443;
    private String vpn_sni=null;
    private byte[] ticket=null;
    private String ticketstr="";

    public SPLogoutTaskV1(PortalSession session)
    {
        // A null session falls back to the shared instance.
        if(session == null) session=PortalSession.instance(null);
        vpn_host=PortalSession.vpnHost();
        vpn_port=PortalSession.vpnPort();
        vpn_sni=PortalSession.vpnSNI();
        ticket=session.me().ticket;
        ticketstr=session.me().ticketstr;
    }

    // static method

    public static void logout(PortalSession session)
    {
        PLog.i("LOGOUT");

        if(session == null) session=PortalSession.instance(SPApplication.appContext());
        if(!session.isLogin()) return;
        // The task is built before setLogin(null, null) so it captures the ticket while the
        // session still holds it.
        SPLogoutTaskV1  task=new SPLogoutTaskV1(session);

        session.setLogin(null, null);
        new Thread(task).start();
    }

    // Override

    @Override
    public void run()
    {
        // Without a host or ticket string there is nothing to send, so the thread ends without
        // contacting the gateway.
        if(TextUtils.isEmpty(vpn_host) || TextUtils.isEmpty(ticketstr)) return;
        GatewayBrokerSAC.vpnLogout(vpn_host, vpn_port, vpn_sni, ticketstr);
    }
}
