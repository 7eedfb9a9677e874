package com.example.risenstapp.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把附件列表的文字形式解析成每个附件一个Map（fileName、fileUrl、fileSize、downloadType）。
 * 输入是列表toString后各项之间改用全角逗号"，"连接的文字，例如
 * "[{fileName=a.doc， fileUrl=http://x/a.doc， fileSize=12kb， downloadType=0}， {fileName=b.pdf， ...}]"。
 */
public class StringToListMap {

	public List<Map<String, String>> getListMap(String str) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		str = str.trim();
		if (str.startsWith("[")) {
			str = str.substring(1);
		}
		if (str.endsWith("]")) {
			str = str.substring(0, str.length() - 1);
		}
		Map<String, String> map = null;
		// Splits only on the full-width comma, so ASCII commas inside a value stay in that value.
		for (String item : str.split("，")) {
			item = item.trim();
			if (item.equals("")) {
				continue;
			}
			// "{"开始一个新附件；没有花括号时整段文字就是一个附件
			if (map == null || item.startsWith("{")) {
				map = new HashMap<String, String>();
				list.add(map);
			}
			boolean end = item.endsWith("}");
			if (item.startsWith("{")) {
				item = item.substring(1);
			}
			if (end) {
				item = item.substring(0, item.length() - 1);
			}
			// 只按第一个"="分开，地址里的"="留在值里
			int index = item.indexOf("=");
			// index > 0 skips pieces with no "=" and pieces whose key is empty, such as "=x".
			if (index > 0) {
				map.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
			}
			if (end) {
				map = null;
			}
		}
		return list;
	}
}
