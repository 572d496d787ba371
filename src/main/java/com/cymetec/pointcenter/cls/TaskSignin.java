/*
 * Holds a task id, an interrupt flag, a continue-day count and a message with plain accessors;
 * TaskContinueDetail builds on this class by inheritance.
 */
package com.cymetec.pointcenter.cls;

public class TaskSignin {
	private int TaskID;
	/**
	 * Read through isIsInterrupt, which keeps the full field name after the "is" prefix.
	 */
	private boolean IsInterrupt;
	private int ContinueDay;
	private String Message;

	public int getTaskID() {
		return TaskID;
	}

	public void setTaskID(int taskID) {
		TaskID = taskID;
	}

	public boolean isIsInterrupt() {
		return IsInterrupt;
	}

	public void setIsInterrupt(boolean isInterrupt) {
		IsInterrupt = isInterrupt;
	}

	public int getContinueDay() {
		return ContinueDay;
	}

	public void setContinueDay(int continueDay) {
		ContinueDay = continueDay;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
