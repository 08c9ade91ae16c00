package com.raltano.export.util;

/**
 * 导出工具类用到的字符串方法
 */
public class StringUtils {
	
	/**
	 * null, empty or whitespace only.
	 */
	public static boolean isBlank(String str)
	{
		return str == null || str.trim().length() == 0;
	}
	
	public static boolean isNotBlank(String str)
	{
		return !isBlank(str);
	}
	
	/**
	 * The text written to a cell: null becomes an empty string.
	 */
	public static String toObjectString(Object obj)
	{
		return obj == null ? "" : obj.toString();
	}
}
