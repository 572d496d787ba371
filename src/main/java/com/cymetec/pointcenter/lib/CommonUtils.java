/*
 * Detects repeated taps by comparing the elapsed-realtime clock with one static timestamp shared
 * by all callers.
 */
package com.cymetec.pointcenter.lib;

import android.os.SystemClock;

public class CommonUtils {
	private static long lastClickTime;

	/**
	 * 快速連點：距上次點擊不到 0.5 秒
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long timeD = time - lastClickTime;
		// Clicks accepted at 1000 ms then at 1300 ms: the second returns true and lastClickTime
		// stays 1000, so the window counts from the last accepted tap. The very first tap always
		// passes.
		if (lastClickTime > 0 && 0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
