/*
 * Holds one temperature sample row, all set through the single constructor: a key, two time
 * strings, a temperature and a type value. Unlike its neighbours it is not Serializable.
 */
package com.renmenia.children.obj;

/**
 *	 创建Tempstamp数据库实体类
 *
 */
public class Tempstamp {

	public String cid = "";								// 唯一键
	public String begintime = "";						// 采集时间场量
	public String endtime = "";							// 上传时间
	public int type = 0;								// 顶一次或多次修改此条数据
	public Double temp = 0.0;							// 采集温度

	public Tempstamp(String cid, String begintime, String endtime, Double temp, int type) {
		this.cid = cid;
		this.begintime = begintime;
		this.endtime = endtime;
		this.type = type;
		this.temp = temp;
	}
}
