/*
 * Static helpers that parse strings into numbers with fixed fallbacks instead of exceptions, treat
 * blank or near-zero numeric text as empty, cut text to a display width, split text into
 * width-limited lines and join lists with commas. The line splitter calls the width cutter once
 * per line. After each cut it drops the cut prefix and one line break before the next pass.
 */
package com.evrario.lib.support.websdk.network.convert.gsonadapter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * Returns -1 for null, non-numeric or out-of-range input, while toInt and the other parsers
	 * below fall back to 0.
	 */
	public static int String2Int(String str) {
		int i = -1;
		try {
			i = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return i;
	}
	
	public static Integer toInt(String value) {
		Integer res = 0;
		try {
			res = Integer.valueOf(value);
		} catch (Exception e) {
		}
		return res;
	}

	public static Long toLong(String value) {
		Long res = 0L;
		try {
			res = Long.valueOf(value);
		} catch (Exception e) {
		}
		return res;
	}

	public static Float toFloat(String value) {
		Float res = 0f;
		if (value != null && value.length() > 0) {
			try {
				res = Float.valueOf(value);
			} catch (Exception e) {
			}
		}
		return res;
	}

	public static Double toDouble(String value) {
		Double res = 0d;
		try {
			res = Double.valueOf(value);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * 是否为空
	 * 
	 * */
	public static boolean isEmpty(String value) {
		value = value != null ? value.replaceAll(" ", "") : "";
		if (TextUtils.isEmpty(value))
			return true;

		try {
			// Any parsed value below 0.00001 counts as empty, negatives included: "-5" and " 0 "
			// give true, "0.5" gives false, and text that does not parse gives false.
			return Double.valueOf(value) < 0.00001 ? true : false;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 根据宽度截取字符串
	 * @param src
	 * @param width
	 * @return
	 */
	public static String subString(String src, int width) {
		// -1 means unlimited, and any other width of zero or below returns an empty string.
		if (width == -1)
			width = Integer.MAX_VALUE;

		int destIndex = 0;

		if (src != null && width > 0) {
			float visibleWidth = 0;
			for (destIndex = 0; destIndex < src
					.codePointCount(0, src.length()); destIndex++) {
				int codePoint = src.codePointAt(destIndex);
				// Codes 33 to 127 count half a unit, while space and every other character count
				// one. The limit is checked before the current character is counted. So width 2 on
				// "abcdef" reaches 2.0 after d, adds e for 2.5, then stops and returns "abcde".
				if (visibleWidth > width) {
					break;
				}
				if (codePoint > 32 && codePoint <= 127) {
					// 可见不变字符
					visibleWidth += 0.5;
				} else if (codePoint == '\n' || codePoint == '\r') {
					// 遇到回车立即返回
					break;
				} else {
					// 其他字符都算
					visibleWidth += 1;
				}
			}
		}
		if (src != null) {
			return src.substring(0, destIndex > src.length() ? src.length()
					: destIndex);
		}
		return "";
	}

	/**
	 * 根据宽度及行截取字符
	 * */
	public static String[] subString(String src, int lines, int width) {
		List<String> result = new ArrayList<String>();

		String part = "";
		// Stops once the text runs out, so the result may hold fewer than lines entries, and none
		// when lines is zero or below.
		for (int i = 0; i < lines; i++) {
			part = StringUtils.subString(src, width);
			if (i == (lines - 1) && i > 0) {
				part += ".";
			}
			result.add(part);
			src = src.substring(
					Math.min(src.length(), part.length()),
					src.length());

			if (src.startsWith("\r\n")) {
				src = src.substring(2, src.length());
			} else if (src.startsWith("\r")) {
				src = src.substring(1, src.length());
			} else if (src.startsWith("\n")) {
				src = src.substring(1, src.length());
			}

			if (src.length() == 0) {
				break;
			}
		}
		String[] lineArray = new String[result.size()];
		for (int i = 0; i < lineArray.length; i++) {
			lineArray[i] = result.get(i);
		}
		return lineArray;
	}

	/**
	 * 将string为空的变成""
	 * 
	 * */
	public static String getString(String string) {
		return TextUtils.isEmpty(string) ? "" : string;
	}

	/**
	 * list 变成String
	 * 
	 * */
	public static String listToString(List<String> list) {

		StringBuilder builder = new StringBuilder();
		String str = "";

		// Skips null and empty entries and drops the trailing comma, so ["a", "", null, "b"] gives
		// "a,b".
		if (list != null && list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				if (TextUtils.isEmpty(list.get(i))) {
					continue;
				}
				builder.append(list.get(i));
				builder.append(",");
			}

			if (builder.toString().length() > 0) {
				str = builder.toString().substring(0, builder.length() - 1);
			}
		}
		return str;
	}

}
