/*
 * A binary proxy connect request named prd_auth_proxy. build writes the session or request ticket,
 * then buildTLV appends the target service and server fields.
 */
package com.garvira.sportal.gateway.msg;

/**
 * 连接服务，代理连接
 */
public class ProxyConnReq extends GatewayReq
{
	public int version = 0 ;
	public int extflag = 0;
	public int svcid ;
	public String svr_name ;
	public String svr_ip ;
	public int svr_port ;
	public int compress = 0 ;
	public int count = 0 ;
	public String username ;
	
	public ProxyConnReq()
	{
		super(16777217, false) ;
		this.msgid = "prd_auth_proxy";
	}

	public String toString()
	{
		StringBuilder builder = new StringBuilder() ;
		builder.append("ProxyConnReq[svcid=").append(svcid) ;
		builder.append(",svr=").append(svr_name) ;
		builder.append("/").append(svr_ip).append(":").append(svr_port) ;
		builder.append("]") ;
		return builder.toString() ;
	}
	
	protected void buildTLV(SacMsg msg)
	{
		// The order of these appends is the wire order: username, version, extflag, svcid, name,
		// ip, port string, compress, count.
		msg.putStr(this.username).putInt(this.version).putInt(this.extflag) ;
		msg.putInt(this.svcid).putStr(this.svr_name) ;
		// The port is sent as a string with a "T:" prefix, for example 443 becomes "T:443".
		msg.putStr(this.svr_ip).putStr("T:" + this.svr_port);
		msg.putInt(this.compress) ;
		msg.putInt(this.count) ;
	}	
}
