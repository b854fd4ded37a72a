/*
 * Holds the settings for a custom dialog with up to two lists: a title, the items of each list,
 * the index each list first shows, and a default selection that starts at 0.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	自定义对话框属性Obj
 *
 */
public class DiaMsgObj implements Serializable {
	protected String title;												// 标题文字
	protected int index_1;												// 第一个列表初始展示项目
	protected int index_2;												// 第二个列表初始展示项目
	protected int defaultitem = 0;										// 默认选择项目
	protected String[] list_1;											// 第一个列表子项目
	protected String[] list_2;											// 第二个列表子项目
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getIndex_1() {
		return index_1;
	}
	public void setIndex_1(int index_1) {
		this.index_1 = index_1;
	}
	public int getIndex_2() {
		return index_2;
	}
	public void setIndex_2(int index_2) {
		this.index_2 = index_2;
	}
	public int getDefaultitem() {
		return defaultitem;
	}
	public void setDefaultitem(int defaultitem) {
		this.defaultitem = defaultitem;
	}
	public String[] getList_1() {
		return list_1;
	}
	/**
	 * A null argument throws NullPointerException because its length is read. Otherwise the field
	 * ends up holding the caller's own array, so later edits to it show through here.
	 */
	public void setList_1(String[] list_1) {
		this.list_1 = null;
		this.list_1 = new String[list_1.length];
		this.list_1 = list_1;
	}
	public String[] getList_2() {
		return list_2;
	}
	/**
	 * Works the same as setList_1: a null argument fails, and a non-null one keeps the caller's
	 * array.
	 */
	public void setList_2(String[] list_2) {
		this.list_2 = null;
		this.list_2 = new String[list_2.length];
		this.list_2 = list_2;
	}
}
