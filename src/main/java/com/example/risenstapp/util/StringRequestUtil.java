/*
 * Builds Volley string requests, URL-encodes each query parameter value, and keeps a session
 * cookie in the shared BaseActivity.JSESSIONID field. Each constructor sends its request at once
 * through MyApplication.requestQueue. The response parser of every request copies a JSESSIONID
 * segment from Set-Cookie into that field, and its header hook sends the field back as the Cookie
 * header, so a session captured by one request is reused by later ones. Failures go to
 * errorListener, which shows a dialog, dismisses the shared progress dialog and broadcasts
 * "com.login", or, for the boolean-flag constructor, to errorListener01, which only logs.
 */
package com.example.risenstapp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class StringRequestUtil {
	/**
	 * Counts errors handled by errorListener; once it reaches 1, later errors on this instance are
	 * only logged.
	 */
	int num = 0;
	/**
	 * Set by each constructor that sends a request; errorListener and dilogLoad use it for
	 * dialogs, the network check and the broadcast.
	 */
	Context mcontext;
	/**
	 * Static, so all instances share one progress dialog; dilogLoad replaces it and errorListener
	 * dismisses it.
	 */
	public static ProgressDialog dialog;
	/**
	 * 按指定的请求方式提交数据
	 * @param context
	 * @param method    请求方式
	 * @param url    请求的url地址
	 * @param listener    响应监听
	 */
	public StringRequestUtil(Context context,int method, String url, Response.Listener<String> listener){

			// Unlike the two-argument and boolean-flag constructors, this one has no null or empty
			// check, so url must be non-null.
			mcontext = context;
			
			try {
				
				if(url.contains("?")){
					
					// Only the text between the first '?' and any second '?' is treated as the
					// query; anything after a second '?' is dropped when the URL is rebuilt.
					String urlEncoder = url.split("\\?", -1)[1];

					String url_encoderStr = "";
									
					String[] source = urlEncoder.split("&");
									
					for(String s_str : source){

						String s_str_value = "";

						//判断参数是否包含等号，不包含则原样拼接
						if(s_str.contains("=")){
							
							// The key is kept as written and only the value is encoded; with
							// "k=a=b" the key is "k" and the value, split with limit 2, is "a=b",
							// which encodes to "a%3Db".
							String s_str_key = s_str.split("=")[0];

							//判断等号后面的值是否存在
							if(s_str.split("=").length > 1)
								s_str_value = s_str.split("=", 2)[1];

							//判断等号后面是否带值
							if(s_str_value.equals(""))
								url_encoderStr += s_str_key + "=";
							else
								url_encoderStr += s_str_key + "=" + URLEncoder.encode(s_str_value, "UTF-8");
						}else{
							
							url_encoderStr += s_str;
						}		
						// Every parameter, even an empty one, is followed by '&', so the built
						// string always ends in '&'.
						url_encoderStr += "&";
					}
					
					
					url = url.split("\\?")[0] + "?" + (url_encoderStr.substring(url_encoderStr.length() -1,url_encoderStr.length()).contains("&") ? url_encoderStr.substring(0,url_encoderStr.length()-1) : url_encoderStr);
				}

			} catch (UnsupportedEncodingException e) {
				
				// If encoding fails, the URL keeps the form it had before the loop and the request
				// is still sent.
				Log.e("aaaaaa", e.toString());
			}
								
			StringRequest stringRequest = new StringRequest(method, url, listener, errorListener){

				/**
				 * 为了得到seesionId，在此处理
				 */
				@Override 
				protected Response<String> parseNetworkResponse(NetworkResponse response){
					// The body is always decoded as UTF-8, whatever charset the response declares.
					Response<String> super_response = null;
					try {
					String sessionId = response.headers.get("Set-Cookie");
					String parsed = new String(response.data,"UTF-8");
					
					//获取Cookies中的JSESSIONID的值
					if(sessionId != null && sessionId.contains(";")){
						// A Set-Cookie value without any ';' is ignored, so a bare
						// "JSESSIONID=abc" is not stored.
						for(int i = 0; i < sessionId.split(";").length; i++){
							// The first ';'-separated segment containing JSESSIONID is stored
							// whole, so "JSESSIONID=abc; Path=/; HttpOnly" stores
							// "JSESSIONID=abc"; later segments are not examined.
							if(sessionId.split(";")[i].contains("JSESSIONID")
									&& !BaseActivity.JSESSIONID.equals(sessionId.split(";")[i].contains("JSESSIONID"))){
								// Writes the shared static field that getHeaders reads for every
								// request built here, so the next request sends this session.
								BaseActivity.JSESSIONID = sessionId.split(";")[i];
								break;
							}
						}
					}
					// parseCacheHeaders derives the Volley cache entry from response headers such
					// as Cache-Control and Expires.
					super_response = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));							
				}catch (UnsupportedEncodingException e) {
					// A decoding failure becomes a ParseError, which reaches the error listener
					// instead of the success listener.
					super_response = Response.error(new ParseError(e));
				}
				return super_response;
			}

			/**
			 * 重写方法，每次请求的时候，把JSessionId带入到Headers中
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError{
				Map<String, String> headers;
				// BaseActivity.JSESSIONID must be non-null here, since equals is called on it.
				if(!BaseActivity.JSESSIONID.equals("")){

					// When a session is known, the map holds only the Cookie header, whose value
					// is the stored segment such as "JSESSIONID=abc"; the default headers from
					// super are not merged in.
					headers = new HashMap<String, String>();
					headers.put("Cookie",BaseActivity.JSESSIONID);
				}else{
					
					headers = super.getHeaders();
				}						
				return headers;
			}
			};

			// 50000 * 10000 gives 500,000,000 ms as the initial timeout, which still fits in an
			// int; one retry is allowed with backoff multiplier 1.0.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000 * 10000, 1, 1.0f));
			// Enqueuing here means that constructing the object sends the request; there is no
			// separate start call.
			MyApplication.requestQueue.add(stringRequest);
			
			Log.d("debugUrl", url);
		}
	
	
	
	/**
	 * Always a GET; when url is null or empty it does nothing, not even store the context.
	 * Encoding, session handling and retries match the first constructor.
	 */
	public StringRequestUtil(Context context, String url, Response.Listener<String> listener) {
		if(url != null && !url.equals("")){

			mcontext = context;
			
			try {
				
				if(url.contains("?")){
					
					String urlEncoder = url.split("\\?", -1)[1];

					String url_encoderStr = "";
									
					String[] source = urlEncoder.split("&");
									
					for(String s_str : source){

						String s_str_value = "";

						//判断参数是否包含等号，不包含则原样拼接
						if(s_str.contains("=")){
							
							String s_str_key = s_str.split("=")[0];

							//判断等号后面的值是否存在
							if(s_str.split("=").length > 1)
								s_str_value = s_str.split("=", 2)[1];

							//判断等号后面是否带值
							if(s_str_value.equals(""))
								url_encoderStr += s_str_key + "=";
							else
								url_encoderStr += s_str_key + "=" + URLEncoder.encode(s_str_value, "UTF-8");
						}else{
							
							url_encoderStr += s_str;
						}		
						url_encoderStr += "&";
					}
					Log.e("url", url_encoderStr);
					url = url.split("\\?")[0] + "?" + (url_encoderStr.substring(url_encoderStr.length() -1,url_encoderStr.length()).contains("&") ? url_encoderStr.substring(0,url_encoderStr.length()-1) : url_encoderStr);
					Log.e("urlaa", url);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
								
			StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, listener, errorListener){

				/**
				 * 为了得到seesionId，在此处理
				 */
				@Override 
				protected Response<String> parseNetworkResponse(NetworkResponse response){
					Response<String> super_response = null;
					try {
					String sessionId = response.headers.get("Set-Cookie");
					String parsed = new String(response.data,"UTF-8");
					
					//获取Cookies中的JSESSIONID的值
					if(sessionId != null && sessionId.contains(";")){
						for(int i = 0; i < sessionId.split(";").length; i++){
							if(sessionId.split(";")[i].contains("JSESSIONID")
									&& !BaseActivity.JSESSIONID.equals(sessionId.split(";")[i].contains("JSESSIONID"))){
								BaseActivity.JSESSIONID = sessionId.split(";")[i];
								break;
							}
						}
					}
					super_response = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
							
				}catch (UnsupportedEncodingException e) {
					super_response = Response.error(new ParseError(e));
				}
				return super_response;
			}

			/**
			 * 重写方法，每次请求的时候，把JSessionId带入到Headers中
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError{
				Map<String, String> headers;
				if(!BaseActivity.JSESSIONID.equals("")){

					headers = new HashMap<String, String>();
					headers.put("Cookie",BaseActivity.JSESSIONID);
				}else{
					
					headers = super.getHeaders();
				}						
				return headers;
			}
			};

			stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000 * 10000, 1, 1.0f));
			MyApplication.requestQueue.add(stringRequest);
			
			Log.d("debugUrl", url);
		}
	}


	/**
	 * Shows a progress dialog with message before sending a GET; url must be non-null, because it
	 * is logged and searched before any check.
	 */
	public StringRequestUtil(Context context, String url,Response.Listener<String> listener,String message) {
		Log.e("debugUrl", url);
		mcontext = context;
		
		try {
			
			if(url.contains("?")){
				
				String urlEncoder = url.split("\\?", -1)[1];

				String url_encoderStr = "";
								
				String[] source = urlEncoder.split("&");
								
				for(String s_str : source){

					String s_str_value = "";

					//判断参数是否包含等号，不包含则原样拼接
					if(s_str.contains("=")){
						
						String s_str_key = s_str.split("=")[0];

						//判断等号后面的值是否存在
						if(s_str.split("=").length > 1)
							s_str_value = s_str.split("=", 2)[1];

						//判断等号后面是否带值
						if(s_str_value.equals(""))
							url_encoderStr += s_str_key + "=";
						else
							url_encoderStr += s_str_key + "=" + URLEncoder.encode(s_str_value, "UTF-8");
					}else{
						
						url_encoderStr += s_str;
					}		
					url_encoderStr += "&";
				}
				
				// Unlike the other constructors, this one keeps the trailing '&', so "?a=1&b=2" is
				// sent as "?a=1&b=2&".
				url = url.split("\\?")[0] + "?" + url_encoderStr;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		//开启进度条
		dilogLoad(message);
							
		// getUrlParamEncoder hands back the URL it is given, so the request uses the string built
		// above.
		StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, getUrlParamEncoder(url), listener, errorListener){

			/**
			 * 为了得到seesionId，在此处理
			 */
			@Override 
			protected Response<String> parseNetworkResponse(NetworkResponse response){
				Response<String> super_response = null;
				try {
				String sessionId = response.headers.get("Set-Cookie");
				String parsed = new String(response.data,"UTF-8");
				
				//获取Cookies中的JSESSIONID的值
				if(sessionId != null && sessionId.contains(";")){
					for(int i = 0; i < sessionId.split(";").length; i++){
						if(sessionId.split(";")[i].contains("JSESSIONID")
								&& !BaseActivity.JSESSIONID.equals(sessionId.split(";")[i].contains("JSESSIONID"))){
							BaseActivity.JSESSIONID = sessionId.split(";")[i];
							break;
						}
					}
				}
				super_response = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
						
			}catch (UnsupportedEncodingException e) {
				super_response = Response.error(new ParseError(e));
			}
			return super_response;
		}

		/**
		 * 重写方法，每次请求的时候，把JSessionId带入到Headers中
		 */
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError{
			Map<String, String> headers;
			if(!BaseActivity.JSESSIONID.equals("")){

				headers = new HashMap<String, String>();
				headers.put("Cookie",BaseActivity.JSESSIONID);
			}else{
				
				headers = super.getHeaders();
			}						
			return headers;
		}
		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000 * 10000, 1, 1.0f));
		MyApplication.requestQueue.add(stringRequest);
		
	}


	//开启进度条
	public void dilogLoad(String message){
		// Any dialog still held is dismissed before a new one is created, so this class keeps at
		// most one of its own on screen.
		if(dialog == null){
			dialog = new ProgressDialog(mcontext);
			dialog.setMessage(message);
			dialog.show();
		}else{
			dialog.dismiss();
			dialog = null;
			dialog = new ProgressDialog(mcontext);
			dialog.setMessage(message);
			dialog.show();
		}
	} 


	/**
	 * Behaves like the two-argument constructor, except that errors go to errorListener01, so a
	 * failure is only logged, with no dialog and no login broadcast.
	 */
	public StringRequestUtil(Context context,String url,boolean f, Response.Listener<String> listener){
		if(url != null && !url.equals("")){

			mcontext = context;
			
			try {
				
				if(url.contains("?")){
					
					String urlEncoder = url.split("\\?", -1)[1];

					String url_encoderStr = "";
									
					String[] source = urlEncoder.split("&");
									
					for(String s_str : source){

						String s_str_value = "";

						//判断参数是否包含等号，不包含则原样拼接
						if(s_str.contains("=")){
							
							String s_str_key = s_str.split("=")[0];

							//判断等号后面的值是否存在
							if(s_str.split("=").length > 1)
								s_str_value = s_str.split("=", 2)[1];

							//判断等号后面是否带值
							if(s_str_value.equals(""))
								url_encoderStr += s_str_key + "=";
							else
								url_encoderStr += s_str_key + "=" + URLEncoder.encode(s_str_value, "UTF-8");
						}else{
							
							url_encoderStr += s_str;
						}		
						url_encoderStr += "&";
					}
					
					Log.e("url", url_encoderStr);
					url = url.split("\\?")[0] + "?" + (url_encoderStr.substring(url_encoderStr.length() -1,url_encoderStr.length()).contains("&") ? url_encoderStr.substring(0,url_encoderStr.length()-1) : url_encoderStr);
					Log.e("urlaa", url);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.i("WifiAdmin===>e:", e.toString());
			}
								
			StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, listener, errorListener01){

				/**
				 * 为了得到seesionId，在此处理
				 */
				@Override 
				protected Response<String> parseNetworkResponse(NetworkResponse response){
					Response<String> super_response = null;
					try {
					String sessionId = response.headers.get("Set-Cookie");
					String parsed = new String(response.data,"UTF-8");
					
					//获取Cookies中的JSESSIONID的值
					if(sessionId != null && sessionId.contains(";")){
						for(int i = 0; i < sessionId.split(";").length; i++){
							if(sessionId.split(";")[i].contains("JSESSIONID")
									&& !BaseActivity.JSESSIONID.equals(sessionId.split(";")[i].contains("JSESSIONID"))){
								BaseActivity.JSESSIONID = sessionId.split(";")[i];
								break;
							}
						}
					}
					super_response = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
							
				}catch (UnsupportedEncodingException e) {
					Log.i("WifiAdmin===>e:", e.toString());
					super_response = Response.error(new ParseError(e));
				}
				return super_response;
			}

			/**
			 * 重写方法，每次请求的时候，把JSessionId带入到Headers中
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError{
				Map<String, String> headers;
				if(!BaseActivity.JSESSIONID.equals("")){

					headers = new HashMap<String, String>();
					headers.put("Cookie",BaseActivity.JSESSIONID);
				}else{
					
					headers = super.getHeaders();
				}						
				return headers;
			}
			};

			stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000 * 10000, 1, 1.0f));
			MyApplication.requestQueue.add(stringRequest);
			
			Log.d("debugUrl", url);
		}
	}

	
	
	/**
	 * Returns url exactly as passed.
	 */
	private String getUrlParamEncoder(String url){
		
		String baseUrl = url.substring(0, url.indexOf("?") + 1);
		
		String param = url.substring(url.indexOf("?") + 1, url.length());
		
		String[] paramArray = param.split("\\&");
		
		return url;
	}
	

	//请求数据异常处理
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("- -", error.toString());
			// Only the first error on this instance shows a dialog and broadcasts; num then
			// becomes 1.
			if(num <= 0){
				num++;
				String content = "请求数据出错了!";
				// Chooses the network-unavailable message over the generic one when
				// NetworkAvailable reports no connection.
				if (!NetworkAvailable.isNetworkAvailable(mcontext)) {
					content = "网络不可用,请检查您的网络!";
				}
				DialogUtil dl = new DialogUtil(mcontext);
				dl.viewInfo(R.layout.dialog_cance, content, false, 1);
				// Cancels queued requests whose tag equals this listener object.
				MyApplication.requestQueue.cancelAll(this);

				// The static progress dialog may be absent, for example when the request came from
				// a constructor that never called dilogLoad.
				if (dialog != null) {
					dialog.dismiss();
				}
				//发送登录广播
				Intent intent = new Intent("com.login");
				// Sends the "com.login" action through the stored context, so mcontext must be
				// non-null when an error arrives.
				mcontext.sendBroadcast(intent);

			}
		};
	};

	//请求数据异常处理
	Response.ErrorListener errorListener01 = new Response.ErrorListener() {

		// Used only by the boolean-flag constructor; it logs the error and leaves dialogs, the
		// queue and the login flow alone.
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i("WifiAdmin===>error:", error.toString());
		}
	};
}
