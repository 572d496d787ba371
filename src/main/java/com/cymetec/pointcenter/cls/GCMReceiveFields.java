/*
 * Mutable holder for seven values, four strings and three ints, each with a plain getter and
 * setter. Nothing checks or converts them, and unset fields keep Java's defaults of null and 0.
 */
package com.cymetec.pointcenter.cls;

public class GCMReceiveFields {

	private String pimgurl;
	private String ptitle;
	private String pcontent;
	private int pkind;
	private int tasktype;
	private int taskdata;
	/**
	 * Kept apart from pimgurl; neither string is checked or parsed here.
	 */
	private String url;

	public String getPimgurl() {
		return pimgurl;
	}

	public void setPimgurl(String pimgurl) {
		this.pimgurl = pimgurl;
	}

	public String getPtitle() {
		return ptitle;
	}

	public void setPtitle(String ptitle) {
		this.ptitle = ptitle;
	}

	public String getPcontent() {
		return pcontent;
	}

	public void setPcontent(String pcontent) {
		this.pcontent = pcontent;
	}

	public int getPkind() {
		return pkind;
	}

	public void setPkind(int pkind) {
		this.pkind = pkind;
	}

	public int getTasktype() {
		return tasktype;
	}

	public void setTasktype(int tasktype) {
		this.tasktype = tasktype;
	}

	public int getTaskdata() {
		return taskdata;
	}

	public void setTaskdata(int taskdata) {
		this.taskdata = taskdata;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
