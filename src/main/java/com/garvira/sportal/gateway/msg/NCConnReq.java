/*
 * A binary request named prd_auth_nc that carries the given ticket, then writes username, version
 * and compress as TLV fields.
 */
package com.garvira.sportal.gateway.msg;

/**
 * 连接服务，反向连接
 */
public class NCConnReq extends GatewayReq
{
	public int version = 0 ;
	public int compress = 0 ;
	public String username ;
	
	public NCConnReq(byte[] ticket, String username)
	{
		super( 16777218, false ) ;
		
		this.ticket = ticket ;
		this.username = username;
		
		this.msgid = "prd_auth_nc";
	}

	public String toString()
	{
		StringBuilder builder = new StringBuilder() ;
		builder.append("NCConnReq[")
			.append("]") ;
		return builder.toString() ;
	}
	
	protected void buildTLV(SacMsg msg)
	{
		// Wire order is one string followed by two ints.
		msg.putStr(this.username).putInt(this.version).putInt(this.compress) ;
	}	
}
