/*
 * Holds one gateway reply, matched to its request by msgid and reqid. parse either turns the
 * message string into json and calls parseJSON, or keeps the SacMsg in tlv and calls parseTLV.
 * Subclasses override those hooks and may store a decoded result with setData for callers to read
 * back with getData.
 */
package com.garvira.sportal.gateway.msg;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.entry.SPLiteBundle;

import org.json.JSONObject;

public class GatewayRsp
{
	public String msgid;       // 消息ID
	public long   reqid ;      // 请求ID

	public int    tag ;        // 消息类型
    public int    errcode ;    // 错误代码
    public String errmsg ;     // 错误消息
	public int    len ;        // 消息长度

	public JSONObject json = null ;
	public SacMsg tlv = null ;

	public SPLiteBundle callbackData = new SPLiteBundle() ;
	public Object callbackObj = null;

	public GatewayRsp(String msgid, long reqid)
	{
		this.msgid = msgid;
		this.reqid = reqid;
	}

	/**
	 * Null or empty input returns ""; a single leading U+FEFF is removed.
	 */
	public static final String removeBOM(String data) {
	if (!TextUtils.isEmpty(data)) {
	    if (data.startsWith("\ufeff"))
		data = data.substring(1);
	} else {
	    data = "";
	}
	return data;
	}
	public String toString()
	{
		StringBuilder builder = new StringBuilder() ;
		builder.append("GatewayRsp[tag=").append(Long.toHexString(this.reqid)) ;
		builder.append(", error=").append(this.errcode).append("/").append(this.errmsg) ;
		builder.append(", json=").append(this.json) ;
		builder.append("]") ;
		return builder.toString() ;
	}
	
	/**
	 * 解析
	 * @param msg
	 */
	public void parse(SacMsg msg, boolean isJSON)
	{
		// json or tlv is assigned before the hook runs, so overrides can read it.
		if(isJSON) {
			this.json = SPJSONUtil.parseObject(msg.getStr()) ;
			parseJSON();
		} else {
			this.tlv = msg ;
			parseTLV(msg);
		}
	}

	
	@SuppressWarnings("unchecked")
	public <T> T getData(){
		return (T)(_data == null ? null : _data) ;
	}

	public <T> void setData(T data){
		this._data = data ;
	}

	protected void parseTLV(SacMsg msg){}
	protected void parseJSON(){}

	protected Object _data = null;
}
