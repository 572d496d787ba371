/*
 * Read-only point category holding a numeric id and a name, with no setters.
 */
package com.cymetec.pointcenter.cls;

/**
 * 花點分類
 */
public class CategoryTag {
	private int Id;
	private String CategoryName;

	public int getId() {
		return Id;
	}

	public String getCategoryName() {
		return CategoryName;
	}

}
