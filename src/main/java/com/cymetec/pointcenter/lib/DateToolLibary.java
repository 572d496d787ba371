/*
 * Reformats a server timestamp string into a date-only string, keeping the input when it does not
 * parse.
 */
package com.cymetec.pointcenter.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateToolLibary {

	/**
	 * 伺服器日期 yyyy-MM-dd'T'HH:mm:ss 轉為 yyyy/MM/dd
	 */
	public static String getFormatDate(String date) {
		try {
			// Only the date part survives; the time fields are parsed but dropped. New formatters
			// are built per call because SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat("yyyy/MM/dd").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			// The caller cannot tell a failed parse from a success by the result, since the raw
			// string is returned.
			return date;
		}
	}
}
