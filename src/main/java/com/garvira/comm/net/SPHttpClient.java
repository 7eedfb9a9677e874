package com.garvira.comm.net;

import android.annotation.SuppressLint;
import android.os.Build;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class SPHttpClient {

    /**
     * Both values are in milliseconds, because setConnectTimeout and setReadTimeout take
     * milliseconds, so connecting and reading each give up after 8 seconds.
     */
    public final static int TIMEOUT_CONN = 8000;
    public final static int TIMEOUT_READ = 8000;

	@SuppressLint("TrulyRandom")
	private static void pretreatmentConn(SPHttpResponse hr, String url) throws Exception{
		int proxy_port = SPLibBridge.getProxyPort();
		if (SPApplication.isOEM_MPolicyZJ() || SPLibBridge.isNetHooking() || (url.indexOf("127.0.0.1") > 0)) {
			if (SPApplication.isOEM_MPolicyZJ()) {
				// 定制代理模式改为 http://127.0.0.1:port/_proxy/xxxxx
				StringBuilder sb = new StringBuilder();
				sb.append("http://127.0.0.1:").append(proxy_port).append("/_proxy/");
				JSONObject json = new JSONObject();
				SPJSONUtil.put(json, "url", url);
				sb.append(SPStringUtil.byte2Hex(json.toString().getBytes()));
				url = sb.toString();
			}
			hr.conn = (HttpURLConnection)new URL(url).openConnection();
		} else {
			SocketAddress sa = new InetSocketAddress("127.0.0.1", proxy_port);
			Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
			hr.conn = (HttpURLConnection)new URL(url).openConnection(proxy);
		}
		hr.conn.setConnectTimeout(TIMEOUT_CONN);
		hr.conn.setReadTimeout(TIMEOUT_READ);
		hr.conn.setRequestProperty("Connection", "Keep-Alive");
		if(url.startsWith("https")){
			HttpsURLConnection sconn = (HttpsURLConnection)hr.conn;
	        // Create a trust manager that does not validate certificate chains
	        TrustManager[] trustAllCerts = new TrustManager[]{ new KPX509TrustManager()};
	 
	        // Install the all-trusting trust manager
	        SSLContext sc = SSLContext.getInstance(Build.VERSION.SDK_INT < 9 ? "TLS" : "SSL");
	        sc.init(null, trustAllCerts, new SecureRandom());
	        sconn.setSSLSocketFactory(sc.getSocketFactory());
	        sconn.setHostnameVerifier(new KPHostnameVerifier());
		}
	}
	
	public static class KPHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String urlHostName, SSLSession session) {
			return true;
		}
	}
	
	public static class KPX509TrustManager implements X509TrustManager{  
		public X509Certificate[] getAcceptedIssuers() { return null; }  
		public void checkClientTrusted(X509Certificate[] certs, String authType){}  
		public void checkServerTrusted(X509Certificate[] certs, String authType){}  
	}
	
	/* 用于保存cookie */
	private static Map<String,String> cookies= Collections.synchronizedMap(new HashMap<String,String>());
	
	/**
	 * Joins every stored cookie into "name=value; " pairs, writing only the name when the value is
	 * empty. The Cookie header is set only if the trimmed result is non-empty. For example, {a=1,
	 * b=""} gives "a=1; b;", in HashMap order. The lock on cookies is held while iterating because
	 * the iterator of a synchronizedMap is not synchronized itself.
	 */
	private static void buildCookie(HttpURLConnection conn) {
		if(conn != null) {
			StringBuilder sb = new StringBuilder();
			synchronized(cookies) {
				 Iterator<Map.Entry<String,String>> it = cookies.entrySet().iterator();
				 while(it.hasNext()) {
					 Map.Entry<String, String> en = it.next();
					 sb.append(en.getKey());
					 if(en.getValue().length() > 0)
						 sb.append("=").append(en.getValue());
					 sb.append("; ");
				 }
			}
			String cookie = sb.toString().trim();
			if(cookie.length() > 0)
				conn.setRequestProperty("Cookie", cookie);
		}
	}
	
	/**
	 * Always returns an SPHttpResponse, even on failure. If an exception occurs, code stays 0, so
	 * isOK() is false and conn may be null or unconnected. A firstBytePos of 0 sends no Range
	 * header; otherwise both positions go in as-is, so 100 and 199 give "bytes=100-199". An
	 * ifModifiedSince of 0 sends no If-Modified-Since header. The caller must read from the
	 * returned connection and disconnect it.
	 */
	public static SPHttpResponse download(final String url, long ifModifiedSince, long firstBytePos, long lastBytePos){
		SPHttpResponse hr = new SPHttpResponse();
		hr.url = url;
		try {
			pretreatmentConn(hr, url);
			if(firstBytePos > 0L)
				hr.conn.setRequestProperty("Range", "bytes=" + firstBytePos + "-" + lastBytePos);
			if(ifModifiedSince > 0L)
				hr.conn.setIfModifiedSince(ifModifiedSince);
			hr.conn.connect();
			// getResponseCode inside parseResponseHeader waits for the server's reply, so the
			// status and headers are known once this returns.
			hr = parseResponseHeader(hr, hr.conn); 
		} catch (Exception e) {}
		return hr;
	}
	
	/**
	 * Sends data as a POST body; connect() runs before the output stream is opened. The response
	 * is parsed, which makes the request complete, and then discarded. Errors are printed, not
	 * reported to the caller. data.getBytes() uses the platform default charset.
	 */
	public static void post(final String url, String data){
		SPHttpResponse hr = new SPHttpResponse();
		hr.url = url;
		try {
			pretreatmentConn(hr, url);
			hr.conn.setRequestMethod("POST");
			hr.conn.setDoOutput(true);
			hr.conn.connect();
			hr.conn.getOutputStream().write(data.getBytes());
			hr.conn.getOutputStream().flush();
			hr.conn.getOutputStream().close();
			parseResponseHeader(hr, hr.conn); 
			hr.conn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the body decoded with the platform default charset; hr.charset is not used. It
	 * returns "" when the status isn't 200, and keeps whatever was read before an exception.
	 */
	public static String getPage(final String url){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		SPHttpResponse hr = download(url, 0, 0, 0);
		if(hr.isOK()){
			long recv = 0L;
			try {
				byte[] buffer = new byte[1024 * 100];
         		InputStream input = hr.conn.getInputStream();
	            // Reads until contentLength bytes have arrived. When the length is unknown,
	            // getContentLength returns -1 and the loop runs until end of stream. For example,
	            // a contentLength of 250000 needs at least three reads of the 100 KB buffer.
	            while(recv < hr.contentLength || hr.contentLength < 1L){
	            	int cur = input.read(buffer);
	            	if(cur > 0)
	            		baos.write(buffer, 0, cur);
	            	else {
	            		break;
	            	}
	            }
	            hr.conn.getInputStream().close();
	            hr.conn.disconnect();
			} catch (Exception e) {
			}
		}
		return baos.toString();
	}
	
	/**
	 * Copies the status and headers into hr, creating hr if it is null. A failing getResponseCode
	 * is logged and leaves code unchanged. charset becomes "UTF-8" only when Content-Type mentions
	 * it; otherwise it keeps its previous value.
	 */
	private static SPHttpResponse parseResponseHeader(SPHttpResponse hr, HttpURLConnection conn){
		if (hr == null)
			hr = new SPHttpResponse();
		hr.conn = conn;

        try { hr.code = conn.getResponseCode(); } catch (Exception ex) {PLog.i(ex);}
        hr.lastModified = conn.getLastModified();
        hr.contentLength = conn.getContentLength();
        String contentType = conn.getContentType();
        if (contentType != null && contentType.toLowerCase(Locale.ENGLISH).indexOf("utf-8") >= 0)
        	hr.charset = "UTF-8";
        // Header index 0 is the status line, which has a null key, so the scan starts at 1 and
        // stops at the first null key.
        for(int i = 1; ; i++){
        	String key = conn.getHeaderFieldKey(i);
        	if(key == null)
        		break;
        	String value = conn.getHeaderField(i);
        	if(key.equalsIgnoreCase("Content-Disposition")){
        		parseFilename(hr, value);
        	}
        }
        return hr;
	}

	/**
	 * Sets hr.filename from a Content-Disposition value. Only the first parameter starting with
	 * "filename=" or "filename*=" is used; anything after it is ignored.
	 */
	private static void parseFilename(SPHttpResponse hr, String value){
		String[] values;
		System.out.println("SPHttpClient parseFilename " + value);
		values = value.split(";");
		for(String v : values){
			v = v.trim();
			if(v.startsWith("filename=")){
				v = v.substring(9);
				// substring(9) drops "filename=". A value of 3 characters or fewer, quotes
				// included, is ignored, so hr.filename keeps its previous value.
				if(v.length() > 3){
					hr.filename = v.replaceAll("\"", "");
					try {
						// The header text is held as ISO-8859-1 characters. Its raw bytes are
						// recovered and decoded again, as UTF-8 when SPStringUtil.isUTF8 accepts
						// them and as GBK otherwise.
						byte[] bytes = hr.filename.getBytes("ISO-8859-1");
						hr.filename = new String(bytes, (SPStringUtil.isUTF8(bytes) ? "UTF-8" : "GBK"));
					} catch (Exception e) {
						PLog.v(e);
						return;
					}
					// When the name contains "?", the query parameters are scanned from last to
					// first. The first GBK-decoded value with a dot after its first character
					// becomes the filename, so "?id=3&name=a.zip" yields "a.zip". A URL with no
					// query makes getQuery return null, and the outer catch logs the resulting
					// exception.
					if(hr.url != null && hr.filename.indexOf("?") >= 0){//文件名含?时尝试从URL参数中取文件名
						try {
							URL url = new URL(hr.url);
 				        	String[] pairs = url.getQuery().split("&");
     						for(int i = pairs.length - 1; i >= 0; i--){
     							try {
     								int idx = pairs[i].indexOf("=");
     								if(idx >= 0){
     									String qv = URLDecoder.decode(pairs[i].substring(idx + 1), "GBK");
     									if(qv.indexOf(".") > 0){
     										hr.filename = qv;
     										break;
     									}
     								}
     							} catch (Exception e) {}
     						}
						} catch (Exception e) {
							PLog.v(e);
						}
					} 
				}
				break;
			} else if(v.startsWith("filename*=")){
				// Handles the form filename*=UTF-8''a%20b.zip. Everything after the first '' found
				// at or after index 10 is URL-decoded as UTF-8, giving "a b.zip". The declared
				// charset is not read.
				hr.filename = v.substring(v.indexOf("''", 10) + 2);
				try {
					hr.filename = URLDecoder.decode(hr.filename, "UTF-8");
				} catch (Exception e) {}
				break;
			}
		}
	}
}
