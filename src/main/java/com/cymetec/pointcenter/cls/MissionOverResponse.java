/*
 * Read-only task-completion reply: a success flag, a type code and a message.
 */
package com.cymetec.pointcenter.cls;

/**
 * 任務完成回應
 */
public class MissionOverResponse {
	private boolean Status;
	private int Type;
	private String Message;

	public boolean isStatus() {
		return Status;
	}

	public int getType() {
		return Type;
	}

	public String getMessage() {
		return Message;
	}

}
