/*
 * Process-wide, lazily created holder for a category list: callers store a list with setList and
 * read it back later, and getList returns null until something is stored.
 */
package com.cymetec.game.channel.sdk.lib;

import com.cymetec.game.channel.sdk.cls.Category;

import java.util.ArrayList;

/**
 * 遊戲分類暫存，整個程序只取一次
 */
public class GetCategoryList {

	private static GetCategoryList getCategoryList;
	private ArrayList<Category> list;

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized GetCategoryList getInstance() {
		if (getCategoryList == null) {
			getCategoryList = new GetCategoryList();
		}
		return getCategoryList;
	}

	public ArrayList<Category> getList() {
		return list;
	}

	public void setList(ArrayList<Category> list) {
		this.list = list;
	}
}
