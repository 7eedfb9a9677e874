/*
 * Carries one HTTP response's status, headers and live connection as filled in by SPHttpClient.
 * Callers use isOK and isModified to decide whether to read from conn.
 */
package com.garvira.comm.net;

import java.net.HttpURLConnection;

public class SPHttpResponse {

	public int code = 0;
	public String url = "";
	public String charset = "";
	public long contentLength = 0L;
	public long lastModified = 0L;;
	public String filename = null;
	public HttpURLConnection conn = null;
	
	public boolean isOK(){
		return this.code == 200;
	}
	
	public void close(){
		if(this.conn != null)
			this.conn.disconnect();
	}
	
	/**
	 * The response counts as modified unless it is a 304, or both times are known and equal.
	 * lastModified 1000 with cacheTime 1000 gives false; a cacheTime of 0 gives true.
	 */
	public boolean isModified(long cacheTime){
		return (this.code != 304 && (this.lastModified == 0L || cacheTime == 0L || this.lastModified != cacheTime));
	}
	
}
