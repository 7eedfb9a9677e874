package com.example.risenstapp.util;

/**
 * 字符串工具：配置中的数据键、动作参数、手机号和字号。
 */
public class StringUtil {

    /** 对象转字符串，null 转为 "null" */
    public static String getString(Object o) {
        return String.valueOf(o);
    }

    /**
     * 取配置中引用的数据键：[ds.title]、ds.[title]、[title] 得到 title，app.userName 得到 userName；
     * 不是引用时原样返回（null 返回 ""）。
     */
    public static String getConfigKey(String str) {
        if (str == null) {
            return "";
        }
        String key = str.trim();
        if (key.startsWith("[") && key.endsWith("]")) {
            key = key.substring(1, key.length() - 1);
        } else if (!key.startsWith("ds.") && !key.startsWith("app.")) {
            // Returns the original untrimmed string, not the trimmed key.
            return str;
        }
        if (key.startsWith("ds.") || key.startsWith("app.")) {
            // Only the text up to the first dot is dropped: "app.a.b" gives "a.b".
            key = key.substring(key.indexOf(".") + 1);
        }
        return key.replace("[", "").replace("]", "");
    }

    /** 取动作括号内的参数，如 openRSView('a','b') 得到 [a, b] */
    public static String[] subTxtArray(String txt) {
        if (String.valueOf(txt).equals("") || String.valueOf(txt).equals("null") || txt.indexOf("(") == -1) {
            // "".split gives a one-element array holding "", never an empty array.
            return "".split("],");
        }
        String tempstr = txt.replaceAll("'", "");
        tempstr = tempstr.substring(tempstr.indexOf("(") + 1, tempstr.lastIndexOf(")"));
        // Splitting on "]," leaves the whole argument text as one element when there is no comma,
        // e.g. openRSView('a') gives [a].
        return txt.indexOf(",") != -1 ? tempstr.split(",") : tempstr.split("],");
    }

    /** 是否为 11 位手机号 */
    public static boolean isMobileNum(String mobile) {
        return mobile != null && mobile.trim().matches("^1[3-9]\\d{9}$");
    }

    /** 取整数字号，不是数字时返回默认字号 16 */
    public static String getStringToFontSize(Object o) {
        try {
            // Decimals are cut toward zero: "14.8" gives "14". A null o becomes "null", fails to
            // parse, and falls back to "16".
            return String.valueOf((int) Float.parseFloat(String.valueOf(o).trim()));
        } catch (NumberFormatException e) {
            return "16";
        }
    }
}
