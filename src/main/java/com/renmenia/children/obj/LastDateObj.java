/*
 * Holds one date string, the last day that has data.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 最后产生数据的日期Obj
 *
 */
public class LastDateObj implements Serializable {
	protected String date;									// 日期  yyyy-MM-dd

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
