/*
 * One day on the date strip as plain numbers. It can travel in an Intent because it is
 * Serializable.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 日期选择条上的一天
 *
 */
public class DateLineObj implements Serializable {
	protected int year;										// 年
	/**
	 * java.util.Calendar counts months from 0, so its value needs 1 added before it is stored
	 * here.
	 */
	protected int month;									// 月 1-12
	protected int date;										// 日

	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
}
