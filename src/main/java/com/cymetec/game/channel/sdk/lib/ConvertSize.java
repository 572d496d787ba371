/*
 * Formats byte counts as short strings in decimal (kB) or binary (KiB) units.
 */
package com.cymetec.game.channel.sdk.lib;

public class ConvertSize {

	/**
	 * 檔案大小轉為可讀字串
	 * @param bytes
	 * @param si true以1000為單位, false以1024為單位
	 * @return
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		// exp is the largest unit power not exceeding bytes. Example: 1536 in binary mode gives
		// exp 1 and "Ki", and 1536/1024 formats as "1.5 KiB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
