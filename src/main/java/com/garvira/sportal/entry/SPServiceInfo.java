/*
 * Holds one service record sent by the broker. fromBrokerJSON fills it, passing the raw hostname
 * and ip strings to GatewayMsgParser.parseServiceIP and the port string to parseServicePort, which
 * yield a hostname, an IP start/end pair and a list of port ranges. toJSON writes a subset back
 * out with every value as a string, joining the IP pair with "-" and formatting ports through
 * GatewayMsgParser.portListToString. name, groupid, path and hidden are not written. getIP and
 * getPort reduce the range to its first address and first port.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.net.SPPortRange;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.gateway.GatewayMsgParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SPServiceInfo implements Serializable {

    private static final long serialVersionUID = 283393694616026951L;

	/**
	 * 服务类型
	 * */
	public static final int TYPE_HTTP = 1;
	public static final int TYPE_HTTPS = 2;
	public static final int TYPE_FTP = 3;

	/**
	 * Access modes compared against access; SPUserDataInfo puts ACCESS_NC records in its NC list
	 * and every other value, these included, in its proxy list.
	 */
	public static final int ACCESS_PROXY = 0;
	public static final int ACCESS_NC = 1;
	public static final int ACCESS_RDP = 4;

	public int				id = 0;				// 参数id
	public int				groupid = 0;		// 分组id
	public String			name = "";			// 名称
	public int 				type = 1;			// 类型 1http  2https 3ftp
	public int				access = 0;			// 访问模式 0代理模式，1网络隧道模式
	public int 				access_agent = 0;	// 0未安装agent 1安装了agent
	public int 				flag = 0;			// 服务控制标识
	public boolean			hidden = false;		// 是否隐藏
	public String 			hostname = "";		// 主机名
	public String 			path = "";			// 网页缺省路径
	public String			ip_start = "";		// IP起始地址
	public String			ip_end = "";		// IP终止地址
	public List<SPPortRange> ports = new ArrayList<SPPortRange>();	// 端口列表

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ServiceInfo[id=").append(id);
		sb.append(",name=").append(name);
		sb.append(",type=").append(type);
		sb.append(",access=").append(access);
		sb.append(",access_agent=").append(access_agent);
        sb.append(",hostname='").append(hostname);
        sb.append("',path='").append(path);
        sb.append("',ip=").append(ip_start).append("-").append(ip_end);
		sb.append(",port=").append(ports).append("]");
		return sb.toString();
	}
	
	/* ip设置为一个IP */
	public String getIP() {
		return ip_start;
	}
	
	/* port取第一个 */
	public int getPort() {
		// Lower bound of the first range, or 0 when the list is empty; e.g. ranges [8080-8090,
		// 443] give 8080.
		return ports.size() > 0 ? ports.get(0).from : 0;
			
	}

	public JSONObject toJSON() {
		JSONObject json_svc = new JSONObject();
		SPJSONUtil.put(json_svc, "id", String.valueOf(this.id));
		SPJSONUtil.put(json_svc, "type", String.valueOf(this.type));
		SPJSONUtil.put(json_svc, "access", String.valueOf(this.access));
		SPJSONUtil.put(json_svc, "access_agent", String.valueOf(this.access_agent));
		// Written as "0" whatever the flag field holds.
		SPJSONUtil.put(json_svc, "flag", "0");
		SPJSONUtil.put(json_svc, "hostname", hostname);
		SPJSONUtil.put(json_svc, "ip", this.ip_start + "-" + this.ip_end);
		SPJSONUtil.put(json_svc, "port", GatewayMsgParser.portListToString(this.ports));
		return json_svc;
	}

	public static SPServiceInfo fromBrokerJSON(JSONObject json) {
		SPServiceInfo svc = new SPServiceInfo();
		svc.id = json.optInt("id");
		svc.groupid = json.optInt("groupid");
		svc.name = json.optString("name");
		svc.access = json.optInt("access");
		// The broker's own flag key is not read; the field is always 0 after parsing.
		svc.flag = 0;
		svc.hostname = json.optString("hostname");
		svc.path = json.optString("path");
		svc.access_agent = json.optInt("access_agent");
		// Only a positive integer means hidden; a missing key gives 0 and so false.
		svc.hidden = json.optInt("hidden") > 0;

		// The hostname read above is overwritten by the parser's result, so what parseServiceIP
		// returns is what the record keeps.
		SPServiceHostInfo svchost = GatewayMsgParser.parseServiceIP(svc.access,
				json.optString("hostname"), json.optString("ip"));
		svc.hostname = svchost.hostname;
		svc.ip_start = svchost.ip_start;
		svc.ip_end = svchost.ip_end;
		// Replaces the default empty list with the parser's list.
		svc.ports = GatewayMsgParser.parseServicePort(json.optString("port"));
		return svc;
	}

}
