/*
 * Holds one record's display flag, serial number, title, subtitle, image string and effective
 * date, plus five task flags and a demand task id. All of them are set and read through plain
 * accessors. No method links the flags to each other or to TaskDemandID, so any combination can be
 * stored.
 */
package com.cymetec.pointcenter.cls;

public class Tiro {
	private boolean IsShow;
	private int Serno;
	private String Title;
	private String SubTitle;
	/**
	 * A single String; nothing here splits it into parts.
	 */
	private String Images;
	private String EffectiveDate;
	private boolean TaskSign;
	private boolean TaskDownload;
	private boolean TaskDemand;
	private boolean TaskInvite;
	/**
	 * This boolean shares its name with the TaskContinue class in the same package. Inside Tiro,
	 * the simple name used in an expression refers to this field.
	 */
	private boolean TaskContinue;
	private int TaskDemandID;

	public int getTaskDemandID() {
		return TaskDemandID;
	}

	public void setTaskDemandID(int taskDemandID) {
		TaskDemandID = taskDemandID;
	}

	public boolean isIsShow() {
		return IsShow;
	}

	public void setIsShow(boolean isShow) {
		IsShow = isShow;
	}

	public int getSerno() {
		return Serno;
	}

	public void setSerno(int serno) {
		Serno = serno;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSubTitle() {
		return SubTitle;
	}

	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}

	public String getImages() {
		return Images;
	}

	public void setImages(String images) {
		Images = images;
	}

	public String getEffectiveDate() {
		return EffectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		EffectiveDate = effectiveDate;
	}

	public boolean isTaskSign() {
		return TaskSign;
	}

	public void setTaskSign(boolean taskSign) {
		TaskSign = taskSign;
	}

	public boolean isTaskDownload() {
		return TaskDownload;
	}

	public void setTaskDownload(boolean taskDownload) {
		TaskDownload = taskDownload;
	}

	public boolean isTaskDemand() {
		return TaskDemand;
	}

	public void setTaskDemand(boolean taskDemand) {
		TaskDemand = taskDemand;
	}

	public boolean isTaskInvite() {
		return TaskInvite;
	}

	public void setTaskInvite(boolean taskInvite) {
		TaskInvite = taskInvite;
	}

	public boolean isTaskContinue() {
		return TaskContinue;
	}

	public void setTaskContinue(boolean taskContinue) {
		TaskContinue = taskContinue;
	}
}
