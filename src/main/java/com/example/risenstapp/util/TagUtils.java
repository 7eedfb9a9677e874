package com.example.risenstapp.util;

/**
 * 网页视频全屏：页面加载完后注入js，给视频网站播放器的全屏按钮加上点击监听，
 * 点击时调用WebView注册的 onClick.fullscreen()，由页面切换横竖屏
 */
public class TagUtils {

	// 网址关键字与该网站播放器全屏按钮的class
	private static final String[][] TAGS = {
			{"qq.com", "tvp_fullscreen_button"},
			{"youku", "x-zoomin"},
			{"bilibili", "icon-widescreen"},
			{"le.com", "hv_ico_screen"}};

	private static String getTagByUrl(String url) {
		for (String[] tag : TAGS) {
			// The first keyword found as a plain substring wins, so the order of TAGS decides when
			// a URL matches several.
			if (url.contains(tag[0])) {
				return tag[1];
			}
		}
		return "";
	}

	/**
	 * 返回要用WebView.loadUrl执行的js；不是已知视频网站时返回空js
	 */
	public static String getJs(String url) {
		String tag = getTagByUrl(url);
		if (tag.equals("")) {
			// A bare "javascript:" does nothing, so callers can always pass the result to loadUrl.
			return "javascript:";
		}
		// Only the first element with that class gets the listener. If the button is not in the
		// page yet when this runs, nothing is attached.
		return "javascript:(function(){var b=document.getElementsByClassName('" + tag + "')[0];"
				+ "if(b){b.addEventListener('click',function(){onClick.fullscreen();return false;});}})();";
	}
}
