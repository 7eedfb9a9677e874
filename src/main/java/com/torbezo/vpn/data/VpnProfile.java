package com.torbezo.vpn.data;

/**
 * VPN 连接参数
 */
public class VpnProfile {
	/**
	 * Every field is null until set; nothing is checked or trimmed on the way in or out.
	 */
	private String mName;
	private String mGateway;
	/**
	 * The port is kept as text, so a value that is not a number is stored as given.
	 */
	private String mPort;
	private String mUsername;
	private String mPassword;
	private String mCookie;
	private String mSessionIDName;
	private String mCertificate;
	private String mPrivateKey;

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public String getGateway() {
		return mGateway;
	}

	public void setGateway(String value) {
		mGateway = value;
	}

	public String getPort() {
		return mPort;
	}

	public void setPort(String value) {
		mPort = value;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String value) {
		mUsername = value;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String value) {
		mPassword = value;
	}

	public String getCookie() {
		return mCookie;
	}

	public void setCookie(String value) {
		mCookie = value;
	}

	public String getSessionIDName() {
		return mSessionIDName;
	}

	public void setSessionIDName(String value) {
		mSessionIDName = value;
	}

	public String getCertificate() {
		return mCertificate;
	}

	public void setCertificate(String value) {
		mCertificate = value;
	}

	public String getPrivateKey() {
		return mPrivateKey;
	}

	public void setPrivateKey(String value) {
		mPrivateKey = value;
	}
}
