/*
 * Holds two arrays of timed readings, temperatures and humidities. Both nested classes are
 * non-static, so each instance needs an enclosing HistoryTempObj.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 * 
 *	 历史体温实体类
 *
 */
public class HistoryTempObj implements Serializable {
	public Temperature[] temperature;						// 体温列表
	public Humidity[] humidity;								// 湿度列表

	public class Temperature implements Serializable{
		public String time;									// 检测时间
		public double temp;									// 检测体温
	}
	
	public class Humidity implements Serializable{
		public String time;									// 检测时间
		public double hum;									// 检测湿度
	}
}
