/*
 * Builds a set of IPv4 ranges held as longs, cutting out exclusion ranges as each range is pushed.
 * combine sorts the ranges and merges any that overlap or touch, and makeRouteTable turns the
 * result into CIDR blocks through SPIPUtil. containtsIP depends on the sorted, merged order that
 * combine leaves. Exclusions apply only at push time, so setExclusions must come before pushing.
 */
package com.garvira.comm.net;

import com.garvira.comm.utils.SPIPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SPIPPool {

    public final static long LOOPBACK_MIN	= 0x7F000000L;
    public final static long LOOPBACK_MAX	= 0x7FFFFFFFL;
    public final static long MULTICAST_MIN	= 0xE0000000L;
    public final static long MULTICAST_MAX	= 0xEFFFFFFFL;
    
	private List<SPIPRange> pool = new ArrayList<SPIPRange>();
	private List<SPIPRange> exclusions = new ArrayList<SPIPRange>();
	
	/**
	 * Builds a combined pool of the loopback and multicast blocks, in a form that can be passed to
	 * another pool's setExclusions.
	 */
	public static SPIPPool exclusionPool(){
		SPIPPool pool = new SPIPPool();
		pool.pushIPRange(LOOPBACK_MIN, LOOPBACK_MAX);
		pool.pushIPRange(MULTICAST_MIN, MULTICAST_MAX);
		return pool.combine();
	}
	
	/**
	 * Returns the pool's own list, so changes made by the caller change the pool.
	 */
	public List<SPIPRange> getIPRanges(){
		return this.pool;
	}
	
	public void clear(){
		this.pool.clear();
	}
	
	public SPIPPool setExclusions(List<SPIPRange> ipranges){
		this.exclusions.clear();
		if(ipranges != null)
			this.exclusions.addAll(ipranges);
		return this;
	}
	
	public SPIPPool pushIP(final String ip){
		return pushIP(SPIPUtil.ipToLong(ip));
	}

	public SPIPPool pushIP(final long ip){
		return pushIPRange(ip, ip);
	}
	
	public SPIPPool pushIPRange(final String ip1, final String ip2) {
		return pushIPRange(SPIPUtil.ipToLong(ip1), SPIPUtil.ipToLong(ip2));
	}
	
	public SPIPPool pushIPMask(final String ip, final String mask) {
		long _ip = SPIPUtil.ipToLong(ip);
		long _mask = SPIPUtil.ipToLong(mask);
		return pushIPRange(SPIPUtil.getStartAddress(_ip, _mask), SPIPUtil.getEndAddress(_ip, _mask));
	}
	
	/**
	 * Negative starts and reversed ranges are ignored. A range that overlaps an exclusion is split
	 * into the parts below and above it, and each part is pushed again, so it is checked against
	 * the exclusions once more. For example, 10–50 with exclusion 20–30 stores 10–19 and 31–50. A
	 * range that is fully excluded, such as 20–30, splits into 20–19 and 31–30, and both are
	 * dropped by the first check.
	 */
	public SPIPPool pushIPRange(final long ip1, final long ip2) {
		if(ip1 < 0L || ip1 > ip2)
			return this;
		for(SPIPRange exclusion : this.exclusions){
			if(exclusion.isIntersecting(ip1, ip2)){
				pushIPRange(ip1, exclusion.start - 1);
				pushIPRange(exclusion.end + 1, ip2);
				return this;
			}
		}
		this.pool.add(new SPIPRange(ip1, ip2));
		return this;
	}
	
	/**
	 * Sorts by start. Each range that is still live then absorbs the following ranges that overlap
	 * or touch it (end + 1 >= next start), and absorbed ranges are marked with -1. For example,
	 * 1–5, 6–9 and 12–14 become 1–9 and 12–14. The SPIPRange objects are changed in place.
	 */
	public SPIPPool combine(){
		List<SPIPRange> items = new ArrayList<SPIPRange>(this.pool);
		Collections.sort(items);
		for(int i = 0; i < items.size(); i++){
			for(int j = i + 1; j < items.size(); j++){
				if(items.get(j).start < 0L || items.get(i).end < 0L)
					continue;
				if(items.get(i).end + 1L < items.get(j).start)
					break;
				items.get(i).end = Math.max(items.get(i).end, items.get(j).end);
				items.get(j).end = items.get(j).start = -1L;
			}
		}
		this.pool.clear();
		for(SPIPRange item: items){
			if(item.start >= 0L)
				this.pool.add(item);
		}
		return this;
	}
	
	public List<SPIPCIDR> makeRouteTable() {
		List<SPIPCIDR> routes = new ArrayList<SPIPCIDR>();
		for(SPIPRange item : this.pool){
			SPIPUtil.ipRangeToCIDR(routes, item.start, item.end);
		}
		return routes;
	}
	
	/**
	 * Scans in order and stops at the first range starting above ip, so the pool must be sorted.
	 * With pool 1–9, 12–14 and ip 10, the scan stops at 12 and returns false.
	 */
	public boolean containtsIP(long ip){
		for(SPIPRange ipr: this.pool){
			if(ip < ipr.start)
				break;
			if(ip <= ipr.end)
				return true;
		}
		return false;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder("SPIPPool[");
		for(SPIPRange ipr: this.pool){
			sb.append(SPIPUtil.longToIP(ipr.start)).append("-");
			sb.append(SPIPUtil.longToIP(ipr.end)).append(",");
		}
		sb.append("]");
		return sb.toString();
	}
	
}
