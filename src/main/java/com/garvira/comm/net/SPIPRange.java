/*
 * Inclusive range of IPv4 addresses stored as longs, ordered by start address only; SPIPPool sorts
 * and merges these ranges.
 */
package com.garvira.comm.net;

import java.io.Serializable;

public class SPIPRange implements Comparable<SPIPRange>, Serializable {
	
	private static final long serialVersionUID = -7756971880955463225L;
	public long start;
	public long end;
	
	public SPIPRange(long start, long end) {
		this.start = start;
		this.end = end;
	}
	
	@Override
	public int compareTo(SPIPRange another) {
		// Ranges with the same start compare equal, whatever their ends.
		return this.start < another.start ? -1 : (this.start == another.start ? 0 : 1);
	}
	
	/**
	 * True when the two inclusive ranges share at least one address, so 10–20 intersects 20–30 but
	 * not 21–30.
	 */
	public boolean isIntersecting(long _start, long _end){
		return (this.start <= _end && this.end >= _start);
	}
	
	public boolean containts(long ip){
		return (ip <= this.end && ip >= this.start);
	}
	
	public String toString(){
		return "SPIPRange[0x" + Long.toHexString(this.start) + "-0x" + Long.toHexString(this.end);
	}
	
}
