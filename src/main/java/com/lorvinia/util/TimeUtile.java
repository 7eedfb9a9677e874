/*
 * Produces text for the current time in fixed or caller-given SimpleDateFormat patterns, rewrites
 * date strings into other patterns, names the Chinese weekday of a yyyy-MM-dd date, and tests
 * whether a yyyy-MM-dd HH:mm:ss timestamp lies at least one whole day in the past. Every
 * no-argument getter goes through getDate(String), which builds a fresh formatter into the shared
 * static field on each call. The parsing methods print the stack trace and return an empty string
 * when the input does not match their pattern.
 */
package com.lorvinia.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtile {

	private static SimpleDateFormat formatBuilder;

	public static String getDate(String format){
		formatBuilder=new SimpleDateFormat(format);
		return formatBuilder.format(new Date());
	}
	
	/**
	 * 得到现在时间yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getDate(){
		return getDate("yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * 得到现在时间yyyy
	 * @return
	 */
	public static String getYear(){
		return getDate("yyyy");
	}
	
	/**
	 * 得到现在时间yyyy-MM-dd
	 * @return
	 */
	public static String getMMdd(){
		return getDate("yyyy-MM-dd");
	}
	
	/**
	 * 得到现在时间HH:mm
	 * @return
	 */
	public static String getHHmm(){
		return getDate("HH:mm");
	}
	
	/**
	 * 得到现在yyyyMMddHHmmss
	 * @return
	 */
	public static String getYyyyMMddHHmmssDate(){
		return getDate("yyyyMMddHHmmss");
	}
	
	/**
	 * 得到现在时间 M月d日
	 * @return
	 */
	public static String getMMTodd(){
		return getDate("M月d日");
	}
	
	/**
	 * 转化为简单的日期时间格式
	 * 转化后的显示时间为yyyyMMddHHmmss形式
	 * @param date
	 * @return
	 */
	public static String getsimpleDateForString(String date)
	{
		// Stays empty if parsing fails, so callers get "" rather than null for bad input.
		String strTIme = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			// The separators are dropped: a 19-character yyyy-MM-dd HH:mm:ss input comes back as a
			// 14-digit string.
			Date dt = simpleDateFormat.parse(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			strTIme = sdf.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strTIme;
	}
	
	
	
	public static String getsimpleDateForString( String date ,String sdf )
	{
		String strTIme = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( sdf );
		
		try {
			// Parsing and formatting with the same pattern normalises the text, so a field written
			// with fewer digits than the pattern asks for comes back zero-padded.
			Date dt = simpleDateFormat.parse(date);
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat( sdf );
			strTIme = simpleDateFormat1.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strTIme;
	}
	
	
	public static String getyyyyMMdd(String date)
	{
		String strTIme = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			// parse reads only from the start of the string, so any time part after the date is
			// ignored and dropped from the result.
			Date dt = simpleDateFormat.parse(date);
			strTIme = simpleDateFormat.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strTIme;
	}
	
	/**
	 * 得到yyyy-MM-dd日期对应的星期
	 * @param date
	 * @return
	 */
	public static String getWEEK(String date)
	{
		String strWeek="";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
  try {
	   Date dt = simpleDateFormat.parse(date);
	   // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and each value has a case, so any date
	   // that parses gets a name.
	   java.util.Calendar calendar = java.util.Calendar.getInstance();
	   calendar.setTime(dt);
	   int week = calendar.get(java.util.Calendar.DAY_OF_WEEK);
	   switch (week) {
	     case java.util.Calendar.SUNDAY:
	      strWeek = "星期天";
	      break;
	     case java.util.Calendar.MONDAY:
	      strWeek = "星期一";
	      break;
	     case java.util.Calendar.TUESDAY:
	      strWeek = "星期二";
	      break;
	     case java.util.Calendar.WEDNESDAY:
	      strWeek = "星期三";
	      break;
	     case java.util.Calendar.THURSDAY:
	      strWeek = "星期四";
	      break;
	     case java.util.Calendar.FRIDAY:
	      strWeek = "星期五";
	      break;
	     case java.util.Calendar.SATURDAY:
	      strWeek = "星期六";
	      break;
	              }
	  } catch (ParseException e) {
		   e.printStackTrace();
		  }
		return strWeek;
	}
	/**
	 * 比较当前时间和一个固定时间，相差的天数大于零返回true，否则返回false
	 * 
	 * @param mday
	 * @return
	 */
	public static boolean getTimeDiffer(String mday) {
		boolean day = false;
		// The current time is formatted and parsed back with the same pattern, which drops the
		// milliseconds so both operands have whole-second precision.
		String date = getDate("yyyy-MM-dd HH:mm:ss");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Any failure, including a null or malformed mday, is swallowed and leaves the result
		// false.
		try {
			Date d = df.parse(date);
			Date d1 = df.parse(mday);
			// Integer division truncates toward zero: 36 hours ago gives 1 and true, 23 hours ago
			// gives 0 and false, and a future mday gives zero or less, also false.
			long days = (d.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000);
			if(days > 0) 
				day = true;
			System.out.println(days + "天");
		} catch (Exception e) {
		}

		return day;
	}
}
