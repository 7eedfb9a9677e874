/*
 * Converts a gateway JSON service record into an SPServiceInfo, including its address range and
 * port list. parseService copies the plain fields, then passes the hostname and serverip text to
 * parseServiceIP and the typeport text to parseServicePort. portListToString turns a port list
 * back into text. All methods are static and share no state.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.comm.net.SPPortRange;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPServiceHostInfo;
import com.garvira.sportal.entry.SPServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GatewayMsgParser {	
	public static SPServiceInfo parseService(JSONObject json, boolean optimize) {
		SPServiceInfo svc = new SPServiceInfo();
		svc.id = json.optInt("id");
		svc.name = json.optString("name");
		svc.access = json.optInt("accesstype");
		svc.access_agent = json.optInt("agent_type");
		// flag is 2 only when optimize is set and the access type is 4; in every other case it is
		// 0.
		svc.flag = optimize && 4 == svc.access ? 2 : 0;
		svc.type = json.optInt("servicetype");		
		svc.hostname = json.optString("servername");
		svc.path = json.optString("path");
		
		SPServiceHostInfo shost = GatewayMsgParser.parseServiceIP(svc.access, svc.hostname, json.optString("serverip", ""));
		svc.hostname = shost.hostname;
		svc.ip_start = shost.ip_start;
		svc.ip_end = shost.ip_end;
		
		svc.ports = GatewayMsgParser.parseServicePort(json.optString("typeport", ""));
		
		return svc;
	}
	
	public static SPServiceHostInfo parseServiceIP(int accessType, String hostname, String iplist) {
		String ip_str = iplist;
		long ip_start;
		long ip_end;
		
		// The hostname "any" covers the whole IPv4 space, from 0 to 0xFFFFFFFF, and the serverip
		// list is ignored.
		if ("any".equals(hostname)) {
			ip_str = "any";
			ip_start = 0;
			ip_end = 0xFFFFFFFFL;
		} else {
			int pos = hostname.indexOf('/');
			// A hostname in address/mask form is used only for access type 1 with a slash past
			// position 0; otherwise the serverip list supplies the address.
			if (pos <= 0 || accessType != 1) {
				pos = hostname.indexOf('@');
				if (pos > 0)
					hostname = hostname.substring(0, pos);
				
				// Only the first non-blank entry of a list split on ';', ',' or '|' is kept; if
				// every entry is blank, ip_str stays the whole original text.
				String tmp[] = ip_str.split("[;,|]");
				for (int i = 0; tmp != null && i < tmp.length; i++) {
					if (tmp[i] == null || TextUtils.isEmpty(tmp[i].trim()))
						continue;
					ip_str = tmp[i].trim();
					break;
				}
				
				pos = ip_str.indexOf('-');
				if (pos > 0) {
					ip_start = SPIPUtil.ipToLong(ip_str.substring(0, pos).trim());
					ip_end = SPIPUtil.ipToLong(ip_str.substring(pos + 1).trim());
				} else {
					pos = ip_str.indexOf('/');
					if (pos > 0) {
						long ipaddr = SPIPUtil.ipToLong(ip_str.substring(0, pos).trim());
						String maskstr = ip_str.substring(pos + 1).trim();
						if (TextUtils.isDigitsOnly(maskstr))
							maskstr = SPIPUtil.lenToMask(SPStringUtil.parseInt(maskstr));
						long mask = SPIPUtil.ipToLong(maskstr);
						ip_start = SPIPUtil.getStartAddress(ipaddr, mask);
						ip_end = SPIPUtil.getEndAddress(ipaddr, mask);						
					} else {
						ip_start = SPIPUtil.ipToLong(ip_str.trim());
						ip_end = ip_start;
					}
				}
			} else {
				long ipaddr = SPIPUtil.ipToLong(hostname.substring(0, pos));
				long netmask = SPIPUtil.ipToLong(hostname.substring(pos + 1).trim());
				ip_start = ipaddr & netmask;
				ip_end = ip_start | (~netmask);
			}
		}
		
		// When the hostname contains '|', the chosen IP text is reported in place of the hostname.
		String s = (hostname.indexOf('|') != -1) ? ip_str : hostname;

		SPServiceHostInfo shost = new SPServiceHostInfo();
		shost.hostname = s;
		shost.ip_start = SPIPUtil.longToIP(ip_start);
		shost.ip_end = SPIPUtil.longToIP(ip_end);
		
		return shost;
	}
	
	public static List<SPPortRange> parseServicePort(String str) {
		List<SPPortRange> portList = new ArrayList<SPPortRange>();
		
		// Upper-casing makes the keyword and protocol-letter checks case-insensitive. ANY or ICMP
		// anywhere in the text gives one full range with proto 0, and the rest of the text is
		// skipped.
		String tmp = str.toUpperCase(Locale.ENGLISH);
		if (tmp.indexOf("ANY") >= 0 || tmp.indexOf("ICMP") >= 0) {
			portList.add(new SPPortRange(1, 65535, 0));
		} else {			
			String[] ports = tmp.split(Pattern.quote("|"));
			for (int i = 0; i < ports.length; i++) {
				int xpos = ports[i].indexOf(':');
				if (xpos > 0) {
					String proto = ports[i].substring(0, xpos);
					String range = ports[i].substring(xpos + 1);
					if (proto.equalsIgnoreCase("I")) {
						portList.add(new SPPortRange(1, 65535, 3));
					} else {
						int from, to;
						if (range.equalsIgnoreCase("NA")) {
							from = 1;
							to = 65535;
						} else {
							int pos = range.indexOf('-');
							if (pos > 0) {
								from = SPStringUtil.parseInt(range.substring(0, pos));
								to = SPStringUtil.parseInt(range.substring(pos + 1));
							} else {
								from = to = SPStringUtil.parseInt(range);
							}
						}
						
						// Ranges that are zero, negative or reversed are dropped; for example,
						// "T:90-80" adds nothing.
						if (from > 0 && to >= from) {
							int protoType = 0;
							if (proto.equalsIgnoreCase("T"))
								protoType = 1;
							else if (proto.equalsIgnoreCase("U"))
								protoType = 2;
							
							portList.add(new SPPortRange(from, to, protoType));
						}
					}
				} else {
					// An entry with no colon is a single TCP port, so "8080" becomes 8080-8080
					// with proto 1.
					int port = SPStringUtil.parseInt(ports[i]);
					if (port > 0)
						portList.add(new SPPortRange(port, port, 1));
				}
			}
			
			// merge overlapping or adjacent ranges of the same protocol; merged entries are zeroed
			Collections.sort(portList);
			// Each live range absorbs later ranges of the same protocol that start no more than
			// one past its end. For example, T:80-90 and T:91-100 become 80-100, and the second
			// range is zeroed.
			for (int i = 0; i < portList.size(); i++) {
				SPPortRange port = portList.get(i);
				if (port.to > 0) {
					for (int j = i + 1; j < portList.size(); j++) {
						SPPortRange port2 = portList.get(j);
						if (port2.proto == port.proto && port2.to > 0
								&& port.to >= port2.from - 1) {
							port.to = Math.max(port.to, port2.to);
							port2.from = 0;
							port2.to = 0;
						}						
					}
				}
			}
			
			// Removes the entries that the merge loop zeroed.
			for (final Iterator<SPPortRange> i = portList.iterator(); i.hasNext(); ) {
				final SPPortRange port = i.next();
				if (port.to == 0)
					i.remove();
			}
		}
		return portList;
	}
	
	/**
	 * Writes each range as "tcp:80-100;". Proto 0 or any unknown value prints as "any", and an
	 * empty list gives an empty string.
	 */
	public static String portListToString(List<SPPortRange> ports) {
		StringBuilder sb = new StringBuilder();
		for (SPPortRange p : ports)
			sb.append(p.proto == 1 ? "tcp" :
				(p.proto == 2 ? "udp" : 
					(p.proto == 3 ? "icmp" : "any")))
			.append(":").append(p.from).append("-").append(p.to).append(";");
				
		return sb.toString();
	}
}
