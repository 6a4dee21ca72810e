/*
 * Debug discards both arguments and always returns 0, so nothing is logged.
 */
package com.welberex;

public class Logger
{
	static public int Debug(String tag, String msg)
	{
		return 0;
	}
}
