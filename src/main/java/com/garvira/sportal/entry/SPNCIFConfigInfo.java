package com.garvira.sportal.entry;

import com.garvira.comm.net.SPIPCIDR;

import java.util.ArrayList;
import java.util.List;

/**
 * NC隧道接口配置（网关下发）
 */
public class SPNCIFConfigInfo {
	public String ipaddr = "";
	/**
	 * Arrays and the list default to empty rather than null, so callers can iterate without
	 * checks.
	 */
	public String[] dns = new String[0];
	public String[] wins = new String[0];
	public String[][] routes = new String[0][];   // {网络, 掩码}
	public int routeOpt;
	public boolean routeAuto;
	public String dns_suffix = "";
	public List<SPIPCIDR> routeList = new ArrayList<SPIPCIDR>();
}
