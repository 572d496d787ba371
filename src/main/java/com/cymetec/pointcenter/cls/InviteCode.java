/*
 * Mutable result holder with a text result, a boolean status and an int count, each behind a plain
 * getter and setter.
 */
package com.cymetec.pointcenter.cls;

public class InviteCode {
	private String Result;
	private boolean Status;
	private int RCount;

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public boolean isStatus() {
		return Status;
	}

	public void setStatus(boolean status) {
		Status = status;
	}

	public int getRCount() {
		return RCount;
	}

	public void setRCount(int rCount) {
		RCount = rCount;
	}

}
