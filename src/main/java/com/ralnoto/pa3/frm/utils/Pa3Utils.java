package com.ralnoto.pa3.frm.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Pa3Utils
{
	private Pa3Utils()
	{
	}

	/**
	 * @return the exception with its stack trace, as printStackTrace writes it
	 */
	public static String exceptionToString(Throwable aThrowable)
	{
		StringWriter writer = new StringWriter();
		aThrowable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
