/*
 * Mutable record for one task: id, type, title, image path, end date, point value, description,
 * current progress, completion flag and package name. Each has a plain getter and setter, with no
 * checks and no derived values; EndDate is held as a string and never parsed here.
 */
package com.cymetec.pointcenter.cls;

public class Mission {
	private int TaskID;
	private int TaskType;
	private String TaskTitle;
	private String ImgPath;
	private String EndDate;
	private int Point;// 點數值
	private String TaskDesc;
	private int NowAmount;// 現在的狀態
	private boolean IsSucces;// 任務是否被完成
	private String PackageName;

	
	public String getPackageName() {
		return PackageName;
	}

	public void setPackageName(String packageName) {
		PackageName = packageName;
	}

	public int getTaskID() {
		return TaskID;
	}

	public void setTaskID(int taskID) {
		TaskID = taskID;
	}

	public int getTaskType() {
		return TaskType;
	}

	public void setTaskType(int taskType) {
		TaskType = taskType;
	}

	public String getTaskTitle() {
		return TaskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		TaskTitle = taskTitle;
	}

	public String getImgPath() {
		return ImgPath;
	}

	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public int getPoint() {
		return Point;
	}

	public void setPoint(int point) {
		Point = point;
	}

	public String getTaskDesc() {
		return TaskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		TaskDesc = taskDesc;
	}

	public int getNowAmount() {
		return NowAmount;
	}

	public void setNowAmount(int nowAmount) {
		NowAmount = nowAmount;
	}

	/**
	 * The getter name takes the prefix "is" onto the field name IsSucces, so it reads isIsSucces.
	 */
	public boolean isIsSucces() {
		return IsSucces;
	}

	public void setIsSucces(boolean isSucces) {
		IsSucces = isSucces;
	}

}
