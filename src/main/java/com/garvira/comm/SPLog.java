/*
 * A level-gated wrapper over android.util.Log. Each instance carries a tag and a normalized
 * prefix, and every message is that prefix followed by either the raw text or a Formatter-expanded
 * string. One static threshold, shared by all instances, decides which methods write: a call
 * writes only when the threshold is at or below that method's level constant.
 */
package com.garvira.comm;

import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Pattern;

public class SPLog {
	
	protected static final String TAG="secm";

	public static final int LEVEL_ALL=0;
	public static final int LEVEL_VERBOSE=1;
	public static final int LEVEL_DEBUG=2;
	public static final int LEVEL_INFO=3;
	public static final int LEVEL_WARN=4;
	public static final int LEVEL_ERROR=5;
	public static final int LEVEL_OFF=100;
	
	/**
	 * This is global and mutable: LEVEL_ALL (0) lets every method write, LEVEL_OFF (100) silences
	 * all of them, and a change affects every instance at once.
	 */
	public static int level = LEVEL_ALL;
	
	public static SPLog getLog(String tag){
		return new SPLog(tag);
	}
	
	public static SPLog getLogp(String prefix){
		return new SPLog(TAG).prefix(prefix);
	}
	
	protected String _tag;
	protected String _prefix;
	
	protected SPLog(String tag){
		// A null or empty tag falls back to TAG.
		this._tag = TextUtils.isEmpty(tag)?TAG:tag;
		this._prefix = "";
	}
	
	/**
	 * Wraps the trimmed prefix in brackets and collapses doubled brackets, so "SP" and "[SP]" both
	 * become "[SP] " with one trailing space, while null or empty clears it. It returns this so it
	 * can be chained after construction.
	 */
	public SPLog prefix(String prefix){
		_prefix = prefix;
		if(!TextUtils.isEmpty(_prefix)){
			_prefix = _prefix.trim();
			_prefix = "["+_prefix+"]";
			_prefix = _prefix.replaceAll(Pattern.quote("[["), "[");
			_prefix = _prefix.replaceAll(Pattern.quote("]]"), "]");
			_prefix = _prefix.trim()+" ";
		}else{
			
			_prefix = "";
		}
		
		return this;
	}
	
	private static String format(String format, Object[] args){
		String ret = "";
		// A null format yields an empty string, and with no arguments the text is returned as is,
		// so percent signs are not parsed in that case. Otherwise Locale.ENGLISH fixes number
		// formatting whatever the device locale is.
		if(format==null){
			ret = "";
		}else if(args == null || args.length==0){
			ret = format;
		}else{
			// This is only a capacity hint of ten characters per argument, and the StringBuilder
			// grows if the output is longer.
			int length = format.length() + (args == null ? 0 : args.length * 10); 
			StringBuilder buf = new StringBuilder(length); 
			Formatter fmtr = new Formatter(buf, Locale.ENGLISH); 
			ret = fmtr.format(format, args).toString();
			fmtr.close();
		} 
		return ret;
	}
	

	public void v(String format, Object... args){
		if(level<=LEVEL_VERBOSE)
			Log.v(_tag, _prefix+format(format, args));
	}
	
	public void v(Throwable tr){
		if(level<=LEVEL_VERBOSE)
			Log.v(_tag, _prefix, tr);
	}
	
	public void v(String msg, Throwable tr){
		if(level<=LEVEL_VERBOSE)
			Log.v(_tag, _prefix+msg, tr);
	}
	
	public void d(String format, Object... args){
		if(level<=LEVEL_DEBUG)
			Log.d(_tag, _prefix+format(format, args));
	}
	
	public void d(Throwable tr){
		if(level<=LEVEL_DEBUG)
			Log.d(_tag, _prefix, tr);
	}
	
	public void d(String msg, Throwable tr){
		if(level<=LEVEL_DEBUG)
			Log.d(_tag, _prefix+msg, tr);
	}
	
	public void i(String format, Object... args){
		if(level<=LEVEL_INFO)
			Log.i(_tag, _prefix+format(format, args));
	}
	
	public void i(Throwable tr){
		if(level<=LEVEL_INFO)
			Log.i(_tag, _prefix, tr);
	}
	
	public void i(String msg, Throwable tr){
		if(level<=LEVEL_INFO)
			Log.i(_tag, _prefix+msg, tr);
	}

	/**
	 * The warn methods are gated at LEVEL_WARN but write through Log.e, so they appear at error
	 * priority.
	 */
	public void w(String format, Object... args){
		if(level<=LEVEL_WARN)
			Log.e(_tag, _prefix+format(format, args));
	}
	
	public void w(Throwable tr){
		if(level<=LEVEL_WARN)
			Log.e(_tag, _prefix, tr);
	}
	
	public void w(String msg, Throwable tr){
		if(level<=LEVEL_WARN)
			Log.e(_tag, _prefix+msg, tr);
	}
	

	public void e(String format, Object... args){
		if(level<=LEVEL_ERROR)
			Log.e(_tag, _prefix+format(format, args));
	}
	
	public void e(Throwable tr){
		if(level<=LEVEL_ERROR)
			Log.e(_tag, _prefix, tr);
	}
	
	public void e(String msg, Throwable tr){
		if(level<=LEVEL_ERROR)
			Log.e(_tag, _prefix+msg, tr);
	}
	
}
