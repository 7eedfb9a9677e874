package com.garvira.sportal.entry;

/**
 * 应用评论
 */
public class SPAppCommentInfo {
	public int appid;
	/**
	 * Strings default to empty, and time and stars default to 0 until set.
	 */
	public String username = "";
	public long time;       // 毫秒
	public int stars;
	public String msg = "";
}
