/*
 * Pulls a host, port and code out of a scanned URL string: recognize returns the URL-decoded value
 * of the d query parameter, or null when no such parameter can be read.
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

import java.net.URL;
import java.net.URLDecoder;

public class SPSecIDQRCode
{
	public		String     host   = "";
	public		int        port   = 443;
	public		String     code   = "";
	
	public static SPSecIDQRCode recognize(String data, String host, int port)
	{
		try
		{
			URL              url       = new URL(data);
			String[]         params    = url.getQuery().split("&");
			String           key;
			int              p;
			
			for( String param : params )
			{
				p     = param.indexOf("=");
				key   = URLDecoder.decode(param.substring(0, p), "UTF-8");
				if( key.equals("d") )
				{
					SPSecIDQRCode  qrcode  = new SPSecIDQRCode();
					
					qrcode.host      = TextUtils.isEmpty(host) ? url.getHost() : host;
					// A caller port above 1 wins. Otherwise the URL's own port is used, and
					// because getPort() gives -1 when the URL names no port, that case falls back
					// to 443.
					qrcode.port      = port > 1 ? port : ( url.getPort() < 2 ? 443 : url.getPort());
					qrcode.code      = URLDecoder.decode(param.substring(p+1), "UTF-8");
					
					return qrcode;
				}
			}// end : for
		}catch (Exception ex)
		{
			// Any exception ends in null, for example a URL with no query or a parameter with no
			// '='.
			ex.printStackTrace();
		}
		
		return null;
	}
	
}
