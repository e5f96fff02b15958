package com.lorvibex.ane;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {
	/**
	 * The stack trace as text, as printStackTrace writes it.
	 */
	public static String ExceptionToString(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
