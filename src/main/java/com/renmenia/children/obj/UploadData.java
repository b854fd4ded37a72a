/*
 * Holds one temperature upload record as public fields. Every field has a non-null default (zeros,
 * empty strings, and "3" for the device part), so an unset field is never null.
 */
package com.renmenia.children.obj;

/**
 *	上传体温数据Obj
 *
 */
public class UploadData{
	public Integer id = 0;
	public String deviceName = "";							// 设备名字
	public String devicePart = "3";							// 设备部位
	public Double temperature = 0.0;						// 检测温度
	public Long measure_time = 0L;							// 检测时间
	public Integer user_id = 0;								// 用户id
	public String cellphone = "";							// 用户手机号
	public Double humidity = 0.0;						    // 湿度
	public Double room_temperature = 0.0;					// 室温
}
