/*
 * Stand-in for the maker's date helper library (com.solretec.util.lang), which no registry
 * serves. Only the members that ObjXmlUtil calls.
 */
package com.solretec.util.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parse(String str, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(str);
	}
}
