/*
 * Carries the answers of one submitted form as strings: temperature readings and durations, four
 * selection answers, free text and the paths of attached pictures. Every field starts null, except
 * that getPicList_path creates an empty list on first read, so callers can add paths without a
 * null check.
 */
package com.renmenia.children.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *	 表单提交时保存的数据
 *
 */
public class FormDataObj implements Serializable {
	protected String highTemp;											// 最高体温
	protected String feverDays;											// 发热天数
	protected String lowTemp;											// 最低体温
	protected String highTempHours;										// 最高体温持续时间
	protected String tempTo;											// 温度偏高
	protected String feverTimeTo;										// 发热时间偏长
	protected String select_1;											// 看护者变化
	protected String select_2;											// 使用药物
	protected String select_3;											// 家中是否存在和谐元素
	protected String select_4;											// 孩子是否进食
	protected String more;												// 更多信息
	protected ArrayList<String> picList_path;							// 添加图片的List

	public String getHighTemp() {
		return highTemp;
	}
	public void setHighTemp(String highTemp) {
		this.highTemp = highTemp;
	}
	public String getFeverDays() {
		return feverDays;
	}
	public void setFeverDays(String feverDays) {
		this.feverDays = feverDays;
	}
	public String getLowTemp() {
		return lowTemp;
	}
	public void setLowTemp(String lowTemp) {
		this.lowTemp = lowTemp;
	}
	public String getHighTempHours() {
		return highTempHours;
	}
	public void setHighTempHours(String highTempHours) {
		this.highTempHours = highTempHours;
	}
	public String getTempTo() {
		return tempTo;
	}
	public void setTempTo(String tempTo) {
		this.tempTo = tempTo;
	}
	public String getFeverTimeTo() {
		return feverTimeTo;
	}
	public void setFeverTimeTo(String feverTimeTo) {
		this.feverTimeTo = feverTimeTo;
	}
	public String getSelect_1() {
		return select_1;
	}
	public void setSelect_1(String select_1) {
		this.select_1 = select_1;
	}
	public String getSelect_2() {
		return select_2;
	}
	public void setSelect_2(String select_2) {
		this.select_2 = select_2;
	}
	public String getSelect_3() {
		return select_3;
	}
	public void setSelect_3(String select_3) {
		this.select_3 = select_3;
	}
	public String getSelect_4() {
		return select_4;
	}
	public void setSelect_4(String select_4) {
		this.select_4 = select_4;
	}
	public String getMore() {
		return more;
	}
	public void setMore(String more) {
		this.more = more;
	}
	/**
	 * Creates and stores an empty list when none is set, then returns the stored list itself.
	 * Adding to the result therefore changes this object.
	 */
	public ArrayList<String> getPicList_path() {
		if(picList_path==null){
			picList_path = new ArrayList<String>();
		}
		return picList_path;
	}
	/**
	 * Replaces any paths added earlier through the getter. Passing null makes the next
	 * getPicList_path call start a fresh empty list.
	 */
	public void setPicList_path(ArrayList<String> picList_path) {
		this.picList_path = picList_path;
	}
}
