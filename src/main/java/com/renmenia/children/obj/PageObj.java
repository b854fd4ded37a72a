/*
 * Holds one string from a page response, the check time, with a plain getter and setter.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 页面回调数据Obj
 *
 */
public class PageObj implements Serializable {
	protected String checked_at;							// 检测时间

	public String getChecked_at() {
		return checked_at;
	}

	public void setChecked_at(String checked_at) {
		this.checked_at = checked_at;
	}
}
