/*
 * Read-only record of a completed member task: task id, type, image path and end date, with the
 * date kept as a string.
 */
package com.cymetec.pointcenter.cls;

/**
 * 會員任務完成紀錄
 */
public class MissionLog {
	private int TaskID;
	private int TaskType;
	private String ImgPath;
	private String EndDate;

	public int getTaskID() {
		return TaskID;
	}

	public int getTaskType() {
		return TaskType;
	}

	public String getImgPath() {
		return ImgPath;
	}

	public String getEndDate() {
		return EndDate;
	}

}
