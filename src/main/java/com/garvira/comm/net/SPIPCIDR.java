package com.garvira.comm.net;

/**
 * 路由项：网络地址 + 前缀长度。
 */
public class SPIPCIDR {
	public long address;
	public int prefix;

	public SPIPCIDR(long address, int prefix) {
		this.address = address;
		this.prefix = prefix;
	}
}
