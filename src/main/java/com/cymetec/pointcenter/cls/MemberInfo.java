/*
 * Member profile fields with getters and setters, plus one static MemberInfo slot shared by the
 * whole process. Code that needs the current member reads that slot, which has to be filled first
 * with setMemberInfo.
 */
package com.cymetec.pointcenter.cls;

public class MemberInfo {
	/**
	 * The shared instance is kept apart from the instance fields below; an object's own fields say
	 * nothing about which object sits in this slot.
	 */
	private static MemberInfo memberInfo;
	private int MemberNo;
	private String FbId;
	private String Nick;
	private String Sex;
	private int Point;
	private String Birthday;
	private String Email;
	private String Mobile;
	private String Address;

	/**
	 * Returns null until setMemberInfo has been called.
	 */
	public static MemberInfo getMemberInfo() {
		return memberInfo;
	}

	/**
	 * Replaces the shared reference; any holder of the old object keeps that object, not the new
	 * one.
	 */
	public static void setMemberInfo(MemberInfo memberInfo) {
		MemberInfo.memberInfo = memberInfo;
	}

	public int getMemberNo() {
		return MemberNo;
	}

	public void setMemberNo(int memberNo) {
		MemberNo = memberNo;
	}

	public String getFbId() {
		return FbId;
	}

	public void setFbId(String fbId) {
		FbId = fbId;
	}

	public String getNick() {
		return Nick;
	}

	public void setNick(String nick) {
		Nick = nick;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public int getPoint() {
		return Point;
	}

	public void setPoint(int point) {
		Point = point;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

}
