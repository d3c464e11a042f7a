/*
 * Small string helpers for the cross-promotion code.
 */
package com.synotor.crosspromotion.utils;

public class WMCPUtils
{
	private WMCPUtils() {}

	/**
	 * True for null and for text that is only whitespace.
	 */
	public static boolean isEmpty(String str)
	{
		return str == null || str.trim().length() == 0;
	}
}
