/*
 * Short temperature summary sent with a consultation. All four values are held as text, such as
 * "38.5" or "3", so any arithmetic needs parsing first, and a value never set stays null.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 问诊时的体温缩略信息Obj
 *
 */
public class TemperatureDataObj implements Serializable {
	protected String highTemp;								// 最高体温
	protected String lowTemp;								// 体温最低降至
	protected String feverDays;								// 发热天数
	protected String highTempHours;							// 体温高峰时间间隔（小时）

	public String getHighTemp() {
		return highTemp;
	}
	public void setHighTemp(String highTemp) {
		this.highTemp = highTemp;
	}
	public String getLowTemp() {
		return lowTemp;
	}
	public void setLowTemp(String lowTemp) {
		this.lowTemp = lowTemp;
	}
	public String getFeverDays() {
		return feverDays;
	}
	public void setFeverDays(String feverDays) {
		this.feverDays = feverDays;
	}
	public String getHighTempHours() {
		return highTempHours;
	}
	public void setHighTempHours(String highTempHours) {
		this.highTempHours = highTempHours;
	}
}
