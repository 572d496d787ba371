/*
 * Holds a task's id, name, icon path, end date and point value, plus app details: download type,
 * app id, package name, URL schema and store id. Each field has a plain getter and setter with no
 * checks. The end date and the store id are kept as Strings, while AppID is an int.
 */
package com.cymetec.pointcenter.cls;

public class TaskContinue {
	private int TaskID;
	private String TName;
	private String IconPathMobile;
	private String TEndDate;
	private int TPoint;
	private int DownloadType;
	private int AppID;
	private String PackageName;
	/**
	 * Stored as given; nothing here checks that it forms a valid URI.
	 */
	private String UrlSchema;
	private String AppStoreID;

	public int getTaskID() {
		return TaskID;
	}

	public void setTaskID(int taskID) {
		TaskID = taskID;
	}

	public String getTName() {
		return TName;
	}

	public void setTName(String tName) {
		TName = tName;
	}

	public String getIconPathMobile() {
		return IconPathMobile;
	}

	public void setIconPathMobile(String iconPathMobile) {
		IconPathMobile = iconPathMobile;
	}

	public String getTEndDate() {
		return TEndDate;
	}

	public void setTEndDate(String tEndDate) {
		TEndDate = tEndDate;
	}

	public int getTPoint() {
		return TPoint;
	}

	public void setTPoint(int tPoint) {
		TPoint = tPoint;
	}

	public int getDownloadType() {
		return DownloadType;
	}

	public void setDownloadType(int downloadType) {
		DownloadType = downloadType;
	}

	public int getAppID() {
		return AppID;
	}

	public void setAppID(int appID) {
		AppID = appID;
	}

	public String getPackageName() {
		return PackageName;
	}

	public void setPackageName(String packageName) {
		PackageName = packageName;
	}

	public String getUrlSchema() {
		return UrlSchema;
	}

	public void setUrlSchema(String urlSchema) {
		UrlSchema = urlSchema;
	}

	public String getAppStoreID() {
		return AppStoreID;
	}

	public void setAppStoreID(String appStoreID) {
		AppStoreID = appStoreID;
	}
}
