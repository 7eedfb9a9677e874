/*
 * A static logging front end that sends every call to one shared SPLog, so callers need no
 * instance. That logger uses its default tag and the prefix "[SP]". Each level has a
 * format-with-arguments form and two throwable forms, and the throwable-only forms pass an empty
 * message.
 */
package com.garvira;

import com.garvira.comm.SPLog;

public class PLog {
	
	private static SPLog _log = SPLog.getLogp("[SP]"); 
	
	public static void v(String format, Object... args){
		PLog._log.v(format, args);
	}
	
	public static void v(Throwable tr){
		PLog._log.v("", tr);
	}
	
	public static void v(String msg, Throwable tr){
		PLog._log.v(msg, tr);
	}
	
	public static void d(String format, Object... args){
		PLog._log.d(format, args);
	}
	
	public static void d(Throwable tr){
		PLog._log.d("", tr);
	}
	
	public static void d(String msg, Throwable tr){
		PLog._log.d(msg, tr);
	}
	
	public static void i(String format, Object... args){
		PLog._log.i(format, args);
	}
	
	public static void i(Throwable tr){
		PLog._log.i("", tr);
	}
	
	public static void i(String msg, Throwable tr){
		PLog._log.i(msg, tr);
	}

	/**
	 * Warnings go to the error methods, so they pass the LEVEL_ERROR gate and are written at error
	 * priority.
	 */
	public static void w(String format, Object... args){
		PLog._log.e(format, args);
	}
	
	public static void w(Throwable tr){
		PLog._log.e("", tr);
	}
	
	public static void w(String msg, Throwable tr){
		PLog._log.e(msg, tr);
	}
	
	public static void e(String format, Object... args){
		PLog._log.e(format, args);
	}
	
	public static void e(Throwable tr){
		PLog._log.e("", tr);
	}
	
	public static void e(String msg, Throwable tr){
		PLog._log.e(msg, tr);
	}

}
