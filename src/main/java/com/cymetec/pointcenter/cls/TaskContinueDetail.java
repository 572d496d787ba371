/*
 * Extends TaskSignin, so each object also carries TaskID, IsInterrupt, ContinueDay and Message;
 * those fields are private to the parent and are reached only through its accessors. This class
 * adds package, download, image, date, description, name and extra-day fields, all plain values
 * with no checks.
 */
package com.cymetec.pointcenter.cls;

public class TaskContinueDetail extends TaskSignin {
	private String PackageName;
	private String DownloadLink;
	private String Image;
	private int DownloadType;
	private String StartDate;
	private String EndDate;
	private String Description;
	private String TaskName;
	/**
	 * An int with no range check; no method here combines it with StartDate or EndDate.
	 */
	private int TExtraDays;
	
	
	
	public int getTExtraDays() {
		return TExtraDays;
	}

	public void setTExtraDays(int tExtraDays) {
		TExtraDays = tExtraDays;
	}

	public String getPackageName() {
		return PackageName;
	}

	public void setPackageName(String packageName) {
		PackageName = packageName;
	}

	public String getDownloadLink() {
		return DownloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		DownloadLink = downloadLink;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public int getDownloadType() {
		return DownloadType;
	}

	public void setDownloadType(int downloadType) {
		DownloadType = downloadType;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getTaskName() {
		return TaskName;
	}

	public void setTaskName(String taskName) {
		TaskName = taskName;
	}
}
