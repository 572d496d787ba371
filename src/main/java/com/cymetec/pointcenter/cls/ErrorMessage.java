/*
 * Read-only error response holding a single message string.
 */
package com.cymetec.pointcenter.cls;

/**
 * 錯誤回應
 */
public class ErrorMessage {
	private String Message;

	public String getMessage() {
		return Message;
	}

}
