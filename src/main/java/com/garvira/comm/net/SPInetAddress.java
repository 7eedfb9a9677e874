/*
 * Holds an IP string with an inclusive port range; mergePort widens that range to absorb another
 * range that overlaps it or sits next to it.
 */
package com.garvira.comm.net;

public class SPInetAddress {
	
	public String ip;
	
	public int port1;
	public int port2;
	
	public boolean mergePort(int port1, int port2){
		int prange1 = this.port1;
		int prange2 = this.port2;
		// For example, range 80–90 merged with 91–100 passes, since 80 <= 101 and 90 >= 90, and
		// becomes 80–100. Merging 93–100 fails, since 90 < 92. Math.max(1, ...) keeps the lower
		// bound of the test at 1 or more.
		if((prange1 <= port2 + 1) && (prange2 >= Math.max(1, port1 - 1))){
			this.port1 = Math.min(prange1, port1);
			this.port2 = Math.max(prange2, port2);
		    return true;
		}
		return false;
	}
	
}
