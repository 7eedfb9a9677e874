/*
 * Pairs a network address string with a mask string and prints them as "network/mask". A null
 * field prints as "null".
 */
package com.garvira.comm.net;

public class SPIPRouteItem {
	public String network;
	public String mask;
	
	public SPIPRouteItem(){
	}
	
	public SPIPRouteItem(String network, String mask) {
		this.network = network; this.mask = mask;
	}
	
	public String toString(){
		return new StringBuilder(String.valueOf(this.network)).append("/").append(mask).toString();
	}
	
}
