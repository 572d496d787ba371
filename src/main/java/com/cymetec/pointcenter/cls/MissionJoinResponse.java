/*
 * Holds the reply to joining a mission as plain fields with getters and setters. Equality between
 * two replies depends only on the TaskID string, so objects with different gid, ans or finish
 * still count as equal when their TaskID values match.
 */
package com.cymetec.pointcenter.cls;

public class MissionJoinResponse {

	private String TaskType;
	private String TaskID;
	private String ans;
	private String gid;
	private int finish;
	private boolean sucess;
	private String packagename;
	private String EndDate;
	private int _ID;
	private int GameOpenTime;
	

	/**
	 * For another MissionJoinResponse, TaskID is compared with String.equals, so "12" matches "12"
	 * but not "012". For anything else, including null, the call falls to Object's identity check,
	 * which returns false because such an argument can never be this object.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MissionJoinResponse)
			return this.TaskID.equals(((MissionJoinResponse) o).getTaskID());
		return super.equals(o);
	}
	public int getGameOpenTime() {
		return GameOpenTime;
	}
	public void setGameOpenTime(int gameOpenTime) {
		GameOpenTime = gameOpenTime;
	}
	public int getFinish() {
		return finish;
	}
	public void setFinish(int finish) {
		this.finish = finish;
	}
	public int get_ID() {
		return _ID;
	}
	public void set_ID(int _ID) {
		this._ID = _ID;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getTaskID() {
		return TaskID;
	}
	public void setTaskID(String taskID) {
		TaskID = taskID;
	}
	public String getTaskType() {
		return TaskType;
	}
	public void setTaskType(String taskType) {
		TaskType = taskType;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getAns() {
		return ans;
	}
	public void setAns(String ans) {
		this.ans = ans;
	}
	public boolean isSucess() {
		return sucess;
	}
	public void setSucess(boolean sucess) {
		this.sucess = sucess;
	}
	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

}
