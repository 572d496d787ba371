/*
 * Mutable record for one ad item: four text strings, a display-order int and an optional in-memory
 * Bitmap, each reached through a plain getter and setter.
 */
package com.cymetec.pointcenter.cls;

import android.graphics.Bitmap;

public class AD {
	private String UnitTitle;
	private String Describe;
	private String ImgPath;
	private String PageLink;
	private String MoviePath;
	private int ShowSeq;
	/**
	 * Held beside ImgPath but never loaded from it here; it stays null until setBitmap is called.
	 */
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getUnitTitle() {
		return UnitTitle;
	}
	public void setUnitTitle(String unitTitle) {
		UnitTitle = unitTitle;
	}
	public String getDescribe() {
		return Describe;
	}
	public void setDescribe(String describe) {
		Describe = describe;
	}
	public String getImgPath() {
		return ImgPath;
	}
	public void setImgPath(String imgPath) {
		ImgPath = imgPath;
	}
	public String getPageLink() {
		return PageLink;
	}
	public void setPageLink(String pageLink) {
		PageLink = pageLink;
	}

	public String getMoviePath() {
		return MoviePath;
	}

	public void setMoviePath(String moviePath) {
		MoviePath = moviePath;
	}

	public int getShowSeq() {
		return ShowSeq;
	}

	public void setShowSeq(int showSeq) {
		ShowSeq = showSeq;
	}
}
