package com.garvira.sportal.sdk.robot;

import java.util.HashMap;
import java.util.Map;

/**
 * 单点登录自动填写项：在指定 Activity 中按控件名填写输入框，再点击按钮。
 */
public class SPSSOItem {
	public String activityClsName = "";
	/**
	 * HashMap iteration order is unspecified, so inputs are not filled in a fixed order.
	 */
	public Map<String, String> inputs = new HashMap<String, String>();   // 控件名 -> 内容
	public String button = "";
}
