/*
 * Carries the fields of a single mission, with one getter and one setter per field and no logic
 * between them. Nothing is validated or converted, so a value comes back exactly as it was set. A
 * field that was never set keeps the Java default: null for each String, 0 for each int and false
 * for isSucces.
 */
package com.cymetec.pointcenter.cls;

public class MissionDetail {
	/**
	 * A String field that shares its name with the class; getMissionDetail returns this text, not
	 * a MissionDetail object.
	 */
	private String MissionDetail;
	private String PackageName;
	private int TaskID;
	private int TaskType;
	private String TaskTitle;
	private String ImgPath;
	/**
	 * Kept as text; no method here parses or compares it.
	 */
	private String EndDate;
	private int Point;
	private String TaskDesc;
	private int NowAmount;
	private int DownloadType;
	private String DownloadLink;
	/**
	 * The boolean field itself is named isSucces, so its getter is isSucces() and its setter is
	 * setSucces, with no doubled "is".
	 */
	private boolean isSucces;
	private int GameOpenTime;
	

	public int getGameOpenTime() {
		return GameOpenTime;
	}
	public void setGameOpenTime(int gameOpenTime) {
		GameOpenTime = gameOpenTime;
	}
	public String getMissionDetail() {
		return MissionDetail;
	}
	public void setMissionDetail(String missionDetail) {
		MissionDetail = missionDetail;
	}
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
	public int getDownloadType() {
		return DownloadType;
	}
	public void setDownloadType(int downloadType) {
		DownloadType = downloadType;
	}
	public String getDownloadLink() {
		return DownloadLink;
	}
	public void setDownloadLink(String downloadLink) {
		DownloadLink = downloadLink;
	}
	public boolean isSucces() {
		return isSucces;
	}
	public void setSucces(boolean isSucces) {
		this.isSucces = isSucces;
	}
	


}
