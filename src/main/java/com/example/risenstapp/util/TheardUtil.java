/*
 * Runs one logging call on a background thread. run() passes the chosen Method's name and the JSON
 * payload to RecordUtil.recordLog, then hands the returned string and the same Method to the
 * ResultData callback if one is set. Call setResultdata before start(), because the callback is
 * read inside run and runs on this thread, not the caller's.
 */
package com.example.risenstapp.util;

import android.content.Context;

import org.json.JSONObject;

public class TheardUtil extends Thread {

	/**
	 * Optional; when it is null, the string returned by recordLog is discarded.
	 */
	private ResultData resultdata; 
	public void setResultdata(ResultData resultdata) {
		this.resultdata = resultdata;
	}
	
	public static enum Method{
		IF_SAVEPHONEID,//保存手机唯一ID
		IF_GETSYSVERSION,//获得软件最新版本信息
		IF_SAVEERROR,//保存异常信息
		IF_SAVELOGONTIME,//保存用户登陆信息
		IF_SAVETRAFFIC,//保存流量统计
	}
	
	/**
	 * Receives the string returned by RecordUtil.recordLog together with the Method that produced
	 * it.
	 */
	public interface ResultData{
		
		public void result(String data,Method method);
	}
	
	Method method;
	Context context;
	JSONObject jsonobject;
	
	
	public TheardUtil(Method method,Context context,JSONObject jsonobject) {
		super();
		this.method = method;
		this.context = context;
		this.jsonobject = jsonobject;
	}


	@Override
	public void run() {
		// Each case passes its constant's own name, so IF_SAVETRAFFIC sends "IF_SAVETRAFFIC"; a
		// null method throws NullPointerException at this switch.
		switch (method) {
		case IF_SAVEPHONEID:
			String data=RecordUtil.recordLog("IF_SAVEPHONEID",jsonobject);
			if(resultdata!=null){
				resultdata.result(data, method);
			}
			break;
		case IF_GETSYSVERSION:
			  data=RecordUtil.recordLog("IF_GETSYSVERSION",jsonobject);
			if(resultdata!=null){
				resultdata.result(data, method);
			}
			break;
		case IF_SAVEERROR:
			  data=RecordUtil.recordLog("IF_SAVEERROR",jsonobject);
			if(resultdata!=null){
				resultdata.result(data, method);
			}
			break;
		case IF_SAVELOGONTIME:
			  data=RecordUtil.recordLog("IF_SAVELOGONTIME",jsonobject);
			if(resultdata!=null){
				resultdata.result(data, method);
			}
			break;
		case IF_SAVETRAFFIC:
			data=RecordUtil.recordLog("IF_SAVETRAFFIC",jsonobject);
			if(resultdata!=null){
			resultdata.result(data, method);
			}
			break;
			
		default:
			break;
		}
	}



}
