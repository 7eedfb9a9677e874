package com.example.risenstapp.util;

import com.example.risenstapp.model.SpeechBean;
import com.google.gson.Gson;

/**
 * 讯飞听写结果解析
 */
public class JsonToParser {

	/**
	 * 把一次听写结果的各分词连成文字：每个分词（ws）取第一个候选词（cw[0]，可信度最高）的 w
	 */
	public static String parseIatResult(String json) {
		SpeechBean speechBean = new Gson().fromJson(json, SpeechBean.class);
		StringBuilder ret = new StringBuilder();
		if (speechBean.getWs() != null) {
			for (SpeechBean.WsBean ws : speechBean.getWs()) {
				// Segments with no candidates are skipped. A missing or empty ws list gives "".
				if (ws.getCw() != null && !ws.getCw().isEmpty()) {
					ret.append(ws.getCw().get(0).getW());
				}
			}
		}
		return ret.toString();
	}
}
