package com.lorvinia.util;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 即时通讯连接：全应用共用一个 XMPP 连接，服务器域为 gsqzf，端口 5222。
 * 服务器地址默认 TCHttpUrlUtil.host:5222，可用系统属性 xmpp.host、xmpp.port 指向别的主机和端口。
 */
public class XmppConnectTool {
	private static XMPPConnection con;

	/** 取得连接，未连上时先连接；连接失败时返回未连接的对象（isConnected 为 false），从不返回 null */
	public static synchronized XMPPConnection getConnection() {
		// Built once and reused; closeConnection sets it to null so the next call builds a new
		// one.
		if (con == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					System.getProperty("xmpp.host", TCHttpUrlUtil.host), Integer.getInteger("xmpp.port", 5222), TCHttpUrlUtil.ServerYUMING);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			// Android 上没有 javax.security.sasl，使用 jabber:iq:auth 登录
			config.setSASLAuthenticationEnabled(false);
			con = new XMPPConnection(config) {
				@Override
				public synchronized void login(String username, String password, String resource) throws XMPPException {
					// 调用方传入 name@gsqzf，登录只用其中的用户名部分
					super.login(username.contains("@") ? StringUtils.parseName(username) : username, password, resource);
				}
			};
		}
		// A connect failure is only printed. The caller must check isConnected.
		if (!con.isConnected()) {
			try {
				con.connect();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		return con;
	}

	/** 注销时断开连接 */
	public static synchronized void closeConnection() {
		// After this, getConnection creates and connects a new connection.
		if (con != null) {
			con.disconnect();
			con = null;
		}
	}
}
