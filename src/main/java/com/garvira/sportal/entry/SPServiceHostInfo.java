package com.garvira.sportal.entry;

/**
 * 资源服务的主机名及IP范围
 */
public class SPServiceHostInfo {
	public String hostname = "";
	/**
	 * The range ends are kept as strings and stay empty when not set.
	 */
	public String ip_start = "";
	public String ip_end = "";
}
