/*
 * Describes one gateway request and packs it into a SacMsg frame. build() writes the tag header,
 * then the body in one of two forms. A JSON request gets one string from makeJSONString: the data
 * bundle, keys from buildJSON, the ticket and optional VPN and SSL keys. A binary request gets the
 * raw ticket followed by the fields from buildTLV. Subclasses set tag and msgid in their
 * constructors and override one of the two hooks. The two timeouts are static, so every request
 * shares them.
 */
package com.garvira.sportal.gateway.msg;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.service.PortalSession;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class GatewayReq
{
	/**
	 * Shared by all requests; setTimeout replaces both values for every later makeJSONString call.
	 */
	private static int mTimeoutConn = 60;
	private static int mTimeoutData = 30;

	public String msgid ;      // 消息ID
	public long   reqid ;      // 请求ID
	public int    tag ;        // 消息类型
	public int    ssl_smx = 0 ;
	public boolean ssl_twoway = false ;	

	//VPN隧道连接信息
	public String vpn_host ;
	public String vpn_sni ;
	public int    vpn_port ;

	//VPN隧道认证信息
	public byte[] ticket = null ;
	public String ticketstr = "" ;

	//额外附带的数据
	public SPLiteBundle data = new SPLiteBundle() ;
	public SPLiteBundle callbackData = new SPLiteBundle() ;
	public Object callbackObj = null;

	public static void setTimeout(int connection, int readWrite) {
		mTimeoutConn = connection;
		mTimeoutData = readWrite;
	}
	/**
	 * Defaults to a JSON request.
	 */
	public GatewayReq(int tag)
	{
		this(tag, true) ;
	}
	
	/**
	 * 构造函数
	 * @param tag
	 * @param isJSON
	 */
	public GatewayReq(int tag, boolean isJSON)
	{
		this.tag    = tag ;
		this._isJSON = isJSON ;
	}

	/**
	 * Tag stays 0, so the request is told apart by msgid only.
	 */
	public GatewayReq(String msgid) {
		this.tag = 0 ;

		this._isJSON = true ;
		this.msgid = msgid ;
	}
	/**
	 * 设置后台VPN地址
	 * @param host
	 * @param port
	 * @param sni
	 */
	public void setVPN(String host, int port, String sni)
	{
		this.vpn_host = host ; 
		this.vpn_port = port ;
		this.vpn_sni = sni ;
	}
	
	/**
	 * 是否是JSON请求
	 * @return
	 */
	public boolean isJSON()
	{
		return _isJSON ;
	}
	
	protected boolean _isJSON = true ; 

	/**
	 * 添加额外的数据
	 * @param bundle
	 */
	public void putExtra(SPLiteBundle bundle) {
		// A null bundle is ignored; otherwise its entries are merged into data.
		if(bundle != null)
			this.data.put(bundle) ;
	}
	
	/**
	 * 打包请求
	 * @param buffer
	 * @return
	 */
	public ByteBuffer build(ByteBuffer buffer)
	{
		//先设置数据段
		SacMsg msg = SacMsg.wrap(buffer) ;
		// beginBuild clears the buffer and reserves the 8-byte header. The tag is stored now and
		// only written into that header by finishBuild.
		msg.setTag(tag).beginBuild() ;
		
		PortalSession session = PortalSession.instance(null) ;
		// A ticket set on this request wins; otherwise the current session user's ticket is used.
		byte[] ticket =  this.ticket == null ? session.me().ticket : this.ticket;;

		// JSON requests carry the ticket as a string inside the JSON; binary requests write the
		// raw ticket bytes ahead of the TLV fields.
		if( this._isJSON )
		{
			msg.putStr(makeJSONString()) ;
		}
		else
		{
			msg.putTicket(ticket) ;
			buildTLV(msg) ;
		}

		msg.finishBuild() ;		
		return msg.buffer() ;
	}

	public String toString()
	{
		return "SPortalReq[tag=" + this.tag + "]" ;
	}

	/**
	 * build JSON string
	 * @param vpn_host
	 * @param vpn_port
	 * @param vpn_sni
	 * @return JSON string
	 */
	public String makeJSONString(String vpn_host, int vpn_port, String vpn_sni, boolean smxssl)
	{
		JSONObject json = new JSONObject() ;
		
		// The bundle is written first and buildJSON second, so subclass keys are put after the
		// extra data.
		this.data.toJSON(json);
		this.buildJSON(json) ;
		
		String ticket = this.ticketstr;
		// An empty ticketstr on this request falls back to the session user's string ticket; the
		// key is added only when the result is non-empty.
		if(TextUtils.isEmpty(ticket)) {
			ticket = PortalSession.instance(null).me().ticketstr;
		}
		ticket = SPStringUtil.opt(ticket);
		if(ticket.length() > 0) {
			SPJSONUtil.put(json, "ticket", ticket) ;
		}
		
		// VPN keys are added only with a non-empty host and a positive port. The no-argument form
		// passes null and 0, so it never adds them. The host is trimmed, and the port and timeouts
		// go through putStr.
		if( !TextUtils.isEmpty(vpn_host) && vpn_port > 0 )
		{
			SPJSONUtil.put(json, "vpn_host", vpn_host.trim()) ;
			SPJSONUtil.putStr(json,"vpn_port", vpn_port) ;
			SPJSONUtil.put(json,"vpn_sni", vpn_sni) ;
			SPJSONUtil.putStr(json,"vpn_timeout_conn", mTimeoutConn) ;
			SPJSONUtil.putStr(json,"vpn_timeout_data", mTimeoutData) ;
		}
		// Only the four-argument form can pass true here; every other overload passes false.
		if(smxssl) {
			SPJSONUtil.put(json, "sp_ssl_twoway", this.ssl_twoway ? "1" : "0");
			SPJSONUtil.putStr(json, "sp_ssl_smx", this.ssl_smx);
		}
		return json.toString() ;
	}

	public String makeJSONString(String vpn_host, int vpn_port, String vpn_sni)
	{
		return makeJSONString(vpn_host, vpn_port, vpn_sni, false);
	}

	/**
	 * The SNI defaults to the host name.
	 */
	public String makeJSONString(String vpn_host, int vpn_port)
	{
		return makeJSONString(vpn_host, vpn_port, vpn_host) ;
	}
	
	public String makeJSONString()
	{
		return makeJSONString(null, 0, null, false) ;
	}

	/**
	 * Hook for subclass JSON keys; empty by default.
	 */
	protected void buildJSON(JSONObject json)
	{
	}

	/**
	 * Hook for binary fields, written after the ticket; empty by default.
	 */
	protected void buildTLV(SacMsg msg)
	{
	}
}
