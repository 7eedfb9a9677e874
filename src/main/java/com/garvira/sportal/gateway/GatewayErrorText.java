package com.garvira.sportal.gateway;

import android.util.SparseArray;

import java.util.Locale;

/**
 * 网关及本地错误码对应的提示文字
 */
public class GatewayErrorText {
	/** 为 true 时提示文字前带上 [错误码]。 */
	public static boolean withErrorCode = true;

	/**
	 * Filled once in the static block below.
	 */
	private static final SparseArray<String> TEXTS = new SparseArray<String>();
	static {
		TEXTS.put(0x0FFFFFFF, "网络故障，请重新连接或联系管理员");
		TEXTS.put(0x0FFFFFF1, "网关返回的数据格式错误");
		TEXTS.put(0x0F000010, "网关内部错误");
		TEXTS.put(0x0F000011, "当前网络不被允许登录");
		TEXTS.put(0x0F0000E0, "不支持的认证方式");
		TEXTS.put(0x0F0000F1, "国密TF卡不可用");
		TEXTS.put(0x0F000203, "获取动态口令失败");
		TEXTS.put(0x0F020001, "隧道连接失败");
		TEXTS.put(0x0F020002, "隧道握手失败");
		TEXTS.put(0x0F020003, "创建虚拟网卡失败");
		TEXTS.put(0x02000402, "无效的认证服务器");
		TEXTS.put(0x02000404, "会话已失效，请重新登录");
		TEXTS.put(0x02000405, "认证失败");
		TEXTS.put(0x02000424, "设置客户端证书失败");
		TEXTS.put(0x02000429, "密码即将过期，请尽快修改");
	}

	public static String getErrMsg(int errcode) {
		return getErrMsg(errcode, "未知错误");
	}

	/**
	 * 未登记的错误码使用 def 作为提示文字。
	 */
	public static String getErrMsg(int errcode, String def) {
		// Codes that are not registered use def.
		String text = TEXTS.get(errcode, def);
		// %08X pads the code to eight uppercase hex digits. For example, 0x02000405 becomes
		// "[02000405]认证失败".
		return withErrorCode ? String.format(Locale.ENGLISH, "[%08X]%s", errcode, text) : text;
	}
}
