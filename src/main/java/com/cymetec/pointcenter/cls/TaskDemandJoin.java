/*
 * Read-only reply to a task claim: a success flag and message, plus serial number, serial
 * password, office and due date, all kept as strings.
 */
package com.cymetec.pointcenter.cls;

/**
 * 索取任務結果
 */
public class TaskDemandJoin {
	private boolean Status;
	private String Message;
	private String Serialno;
	private String Serialpass;
	private String Office;
	private String Duedate;

	public boolean isStatus() {
		return Status;
	}

	public String getMessage() {
		return Message;
	}

	public String getSerialno() {
		return Serialno;
	}

	public String getSerialpass() {
		return Serialpass;
	}

	public String getOffice() {
		return Office;
	}

	public String getDuedate() {
		return Duedate;
	}

}
