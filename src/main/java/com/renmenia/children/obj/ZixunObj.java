/*
 * One health news item for the news list: id, title, summary and time as strings, plus an
 * isRefresh flag.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 医学资讯Obj
 *
 */
public class ZixunObj implements Serializable {
	protected String id;									// 资讯id
	protected String title;									// 标题
	protected String description;							// 摘要
	protected String time;									// 发布时间  yyyy-MM-dd HH:mm:ss
	/**
	 * Written through setIsRefresh, but the class has no getter, so only this package or a
	 * subclass can read it.
	 */
	protected boolean isRefresh;							// 是否已刷新

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
}
