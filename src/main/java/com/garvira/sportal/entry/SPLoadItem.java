package com.garvira.sportal.entry;

import java.io.Serializable;

/**
 * 网关负载线路项
 */
public class SPLoadItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String host = "";
	/**
	 * The serialVersionUID is fixed. host defaults to empty, and port and load default to 0.
	 */
	public int port;
	public int load;
}
