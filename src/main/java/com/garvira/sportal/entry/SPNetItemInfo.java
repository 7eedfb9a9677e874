/*
 * Lists the current process's network connections by reading the Linux tables under
 * /proc/self/net, parsing each row into remote address, port, state and uid. loadNetConnList
 * drives this: readFile gives the raw text, parse and parseIP decode one row, and PackageManager
 * plus ActivityManager map the uid to a package name and that name to a running pid. compareTo
 * orders items by ascending uid.
 */
package com.garvira.sportal.entry;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SPNetItemInfo implements Comparable<SPNetItemInfo> {

    public static final int STATE_ERROR_STATUS = 0;
	public static final int STATE_TCP_ESTABLISHED = 1;
	public static final int STATE_TCP_SYN_SENT = 2;
	public static final int STATE_TCP_SYN_RECV = 3;
	public static final int STATE_TCP_FIN_WAIT1 = 4;
	public static final int STATE_TCP_FIN_WAIT2 = 5;
	public static final int STATE_TCP_TIME_WAIT = 6;
    public static final int STATE_TCP_CLOSE = 7;
	public static final int STATE_TCP_CLOSE_WAIT = 8;
	public static final int STATE_TCP_LAST_ACK = 9;
	public static final int STATE_TCP_LISTEN = 10;
	public static final int STATE_TCP_CLOSING = 11;

	public static final String[] PROTOCOLS = {"tcp", "tcp6", "udp", "udp6", "raw", "raw6"};
	/**
	 * Indexed by the STATE_ codes, so STATES[state] names any state from 0 to 11.
	 */
	public static final String[] STATES= {
        "ERROR_STATUS",
        "TCP_ESTABLISHED", 
        "TCP_SYN_SENT",
        "TCP_SYN_RECV", 
        "TCP_FIN_WAIT1", 
	    "TCP_FIN_WAIT2",
        "TCP_TIME_WAIT", 
        "TCP_CLOSE", 
        "TCP_CLOSE_WAIT", 
		"TCP_LAST_ACK", 
		"TCP_LISTEN", 
		"TCP_CLOSING", 
	};
	
	public static int PROTOCOL_TCP=0;
	public static int PROTOCOL_TCP6=1;
	public static int PROTOCOL_UDP=2;
	public static int PROTOCOL_UDP6=3;
	public static int PROTOCOL_RAW=4;
	public static int PROTOCOL_RAW6=5;

	public int protocol;
	public String rem_ip;
	public int rem_port;
	public int state;
	public int uid;
	public int pid;
	public String pkgname;

	public SPNetItemInfo() {
        protocol = PROTOCOL_TCP;
        rem_ip = "";
        rem_port = 0;
		state = -1;
		uid= 0;
		pid = 0;
		pkgname = "";
    }

	public static List<SPNetItemInfo> loadNetConnList(Context context,boolean total) {

		List<SPNetItemInfo> items = new ArrayList<SPNetItemInfo>();

		String[] files;
		if (total)
			files = new String[]{"tcp", "tcp6", "udp", "udp6", "raw", "raw6"};
		else
			files = new String[]{"tcp", "tcp6"};

		for (String fn : files) {

			// A file that cannot be read yields an empty byte array, which splits into one line
			// and adds nothing; starting at index 1 skips the header row.
			String[] lines = new String(readFile("/proc/self/net/" + fn)).split("\n");
			for (int i = 1; i < lines.length; i++) {
				SPNetItemInfo info = parse(fn,lines[i]);
				if (info.state == SPNetItemInfo.STATE_TCP_LISTEN)
					continue;
				if (info.rem_ip.equals("0.0.0.0"))
					continue;
				items.add(info);
			}
		}

		PackageManager pm = context.getPackageManager();
		ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes= new ArrayList<ActivityManager.RunningAppProcessInfo>();
		try {
			// If the process listing fails the list stays empty, so every pid stays 0.
			processes.addAll(am.getRunningAppProcesses());
		}
		catch (Throwable e) {}

		for (SPNetItemInfo item : items) {
			try {
				item.pkgname = pm.getNameForUid(item.uid);
			}
			catch (Throwable e){}

			// The pid comes from the first running process whose name equals the package name;
			// with no match it stays 0.
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (p.processName != null && p.processName.equals(item.pkgname)) {
					item.pid = p.pid;
					break;
				}
			}
		}
		return items;
	}

	public static SPNetItemInfo parse(String protocol,String line) {
		SPNetItemInfo item = new SPNetItemInfo();
		if ("tcp".equalsIgnoreCase(protocol)) {
           item.protocol = PROTOCOL_TCP;
		}
		else if ("tcp6".equalsIgnoreCase(protocol)) {
		   item.protocol = PROTOCOL_TCP6;
		}
		else if ("udp".equalsIgnoreCase(protocol)) {
		   item.protocol = PROTOCOL_UDP;
		}
		else if ("udp6".equalsIgnoreCase(protocol)) {
           item.protocol = PROTOCOL_UDP6;
		}
		else if ("raw".equalsIgnoreCase(protocol)) {
           item.protocol = PROTOCOL_RAW;
		}
		else if ("raw6".equalsIgnoreCase(protocol)) {
           item.protocol = PROTOCOL_RAW6;
		}
    	String[] fields = line.trim().split("\\s+");
    	String[] rem_addr = fields[2].split("\\:");
		item.rem_ip = parseIP(rem_addr[0]);
		item.rem_port = Integer.parseInt(rem_addr[1], 16) & 0xffff;
		item.state = Integer.parseInt(fields[3], 16);
		item.uid =  Integer.parseInt(fields[7]);
		return item;
	}

	public static String parseIP(String str) {
		long ip = Long.parseLong(str.substring(str.length() - 8), 16);
		StringBuilder ipaddr = new StringBuilder();
		for (int i=0; i<4; i++){
			long b = ip & 0xFF;
			if (i > 0)
			    ipaddr.append(".");
			ipaddr.append(String.valueOf(b));
			ip >>= 8;
		}
		return ipaddr.toString();
	}

	private static byte[] readFile(String filename) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream ins = null;
		try {
			ins = new FileInputStream(filename);
			byte[] buffer = new byte[1024];
			int len;
			while(-1 != (len = ins.read(buffer))){
				baos.write(buffer, 0, len);
			}
			ins.close();
		}
		catch (Exception e){}
		finally {
			if (ins != null) {
				try {
					ins.close();
				}
				catch (Exception e) {}
			}
		}
		return baos.toByteArray();
	}

	@Override
	public int compareTo(SPNetItemInfo o) {
		//ascending order
		return uid < o.uid ? -1 : (uid == o.uid ? 0 : 1);
	}
}
