/*
 * Holds one reading with boxed fields that start at zero or at empty strings, never null. getPure
 * copies every field except id into an UploadDataPure, giving the same reading without its row id.
 */
package com.renmenia.children.db;

public class UploadData {
	public Integer id = 0;
	public String deviceName = "";
	public Integer userId = 0;
	public String cellphone =  "";
	public Long measureTime = 0L;
	public Double temperature = 0d;
	public Double humidity = 0d;
	public Double roomTemperature = 0d;
	
	public UploadDataPure getPure(){
		UploadDataPure uploadDataPure = new UploadDataPure();
		uploadDataPure.deviceName = deviceName;
		uploadDataPure.userId = userId;
		uploadDataPure.cellphone = cellphone;
		uploadDataPure.measureTime = measureTime;
		uploadDataPure.temperature = temperature;
		uploadDataPure.humidity = humidity;
		uploadDataPure.roomTemperature = roomTemperature;
		return uploadDataPure;
	}
	
	/**
	 * A non-static inner class, so instances are created only through an UploadData, as getPure
	 * does, and each keeps a reference to it.
	 */
	public class UploadDataPure{
		public String deviceName = "";
		public Integer userId = 0;
		public String cellphone =  "";
		public Long measureTime = 0L;
		public Double temperature = 0d;
		public Double humidity = 0d;
		public Double roomTemperature = 0d;
	}

}
