package com.garvira.sportal.entry;

import java.io.Serializable;

/**
 * 域名与IP的对应项（hosts 文件中的一行）。
 */
public class IPHost implements Serializable {
	/**
	 * The serialVersionUID is fixed; change it if the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	public String ip;
	public String host;

	public IPHost(String ip, String host) {
		this.ip = ip;
		this.host = host;
	}
}
