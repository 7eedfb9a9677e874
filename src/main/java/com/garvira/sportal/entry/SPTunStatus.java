/*
 * Mutable record of a tunnel's endpoint, address, MTU, DNS servers, routes and traffic counters.
 * clone builds an independent copy, and clear returns every field to the same defaults the
 * initializers set.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.net.SPIPRouteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SPTunStatus {

	public String		vpn_host = "";
	public int			vpn_port = 443;	// 443
	public String		ipaddr = "";
	public int			mtu = 1400;		// 1400
	public int			status = 0;
	public long			ctime = 0;		// 最后连接时间
	
	public List<String>			dns = new ArrayList<String>();
	public List<SPIPRouteItem>   routes = new ArrayList<SPIPRouteItem>();
	
	/**
	 * Atomic so counters can be bumped and read from different threads without a lock.
	 */
	public AtomicLong	bytesUp = new AtomicLong(0);
	public AtomicLong	bytesDown = new AtomicLong(0);

	/**
	 * Builds the copy by hand instead of calling super.clone, so no CloneNotSupportedException can
	 * arise even though Cloneable is not implemented.
	 */
	@Override
	public SPTunStatus clone() {
		SPTunStatus copy = new SPTunStatus();
		copy.vpn_host = vpn_host;
		copy.vpn_port = vpn_port;
		copy.ipaddr = ipaddr;
		copy.mtu = mtu;
		copy.status = status;
		copy.ctime = ctime;
		// Elements go into the copy's own lists, so later adds or clears on either object leave
		// the other alone; the route items themselves are shared.
		copy.dns.addAll(dns);
		copy.routes.addAll(routes);
		// Each counter is read separately, so the pair is not one atomic snapshot.
		copy.bytesUp.set(this.bytesUp.get());
		copy.bytesDown.set(this.bytesDown.get());
		return copy;
	}

	public void clear() {
		vpn_host = "";
		vpn_port = 443;
		ipaddr = "";
		mtu = 1400;
		status = 0;
		ctime = 0;
		this.dns.clear();
		this.routes.clear();
		this.bytesUp.set(0);
		this.bytesDown.set(0);
	}

}
