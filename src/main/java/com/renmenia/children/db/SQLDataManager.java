/*
 * Stores temperature readings in the table "table_offline" through one process-wide instance, so
 * readings can be kept and uploaded later. The SqlDataHelp it uses is created lazily from the
 * context and account set by init, so init has to run before any other call. The save methods
 * write rows. queryUploadDatas reads rows back with their "id", and batchDelTempInfo takes those
 * ids to remove the rows. The synchronized methods share the instance lock, so saving, reading and
 * deleting never overlap.
 */
package com.renmenia.children.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.renmenia.children.obj.UploadData;

import java.util.ArrayList;

public class SQLDataManager {
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SQLDataManager dataManager;
	private Context mContext;
	private SqlDataHelp sqlHelp;
	/**
	 * Static, so every caller of getSqlHelp shares the account set by the last init.
	 */
	private static String account = "";
	
	public static SQLDataManager getInstance(){
		if(dataManager == null){
			dataManager = new SQLDataManager();
		}
		
		return dataManager;
	}
	
	/**
	 * Builds the helper on first use from mContext and account. Calling it before init passes a
	 * null context.
	 */
	public SqlDataHelp getSqlHelp(){
		if(sqlHelp == null)
			sqlHelp = new SqlDataHelp(mContext,account);
		return sqlHelp;
	}
	
	public void init(Context context,String account) {
		mContext = context;
		SQLDataManager.account = account;
		// Dropping the helper makes the next getSqlHelp open one for the new account instead of
		// reusing the previous account's.
		sqlHelp = null;
	}
	
	/**
	* 判断数据库表中是否含有数据
	*
	* @param table 表名
	* @return boolean boolean
	*/
	public boolean isExistData(String table,String whereName,String whereValue){
	 // True when at least one row has whereName equal to whereValue. The cursor is closed before
	 // returning in both cases.
	 boolean is = false;
	 Cursor cursor = getSqlHelp().query(table, whereName, whereValue);
	 if(cursor.getCount()>0){
	  is = true;
	 }
	 cursor.close();
	 return is;
	}
	
	/**
	* 判断数据库表中是否含有数据
	*
	* @param table 表名
	* @return boolean boolean
	*/
	public boolean isExistData(String table,String[] whereName,String[] whereValue){
	 boolean is = false;
	 // The same check with parallel arrays, where whereName[i] is matched against whereValue[i]
	 // through queryWhere.
	 Cursor cursor = getSqlHelp().queryWhere(table, whereName, whereValue);
	 if(cursor.getCount()>0){
	  is = true;
	 }
	 cursor.close();
	 return is;
	}

	public synchronized void  saveTempInfo(UploadData uploadData){
		ContentValues  values = new ContentValues();
		values.put("userId", uploadData.user_id);
		// The cellphone value is stored in the column named "account".
		values.put("account", uploadData.cellphone);
		values.put("deviceName", uploadData.deviceName);
		values.put("devicePart", uploadData.devicePart);
		values.put("measureTime", uploadData.measure_time);
		values.put("temperature", uploadData.temperature);
		values.put("humidity", uploadData.humidity);
		values.put("roomTemperature", uploadData.room_temperature);
		getSqlHelp().insert("table_offline", values);
	}
	
	/**
	 * Builds every row first and then makes a single batchInsert call. An empty list passes an
	 * empty row list.
	 */
	public synchronized void  saveTempInfoBatch(ArrayList<UploadData> uploadDatas){
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (UploadData uploadData : uploadDatas) {
			ContentValues  values = new ContentValues();
			values.put("userId", uploadData.user_id);
			values.put("account", uploadData.cellphone);
			values.put("deviceName", uploadData.deviceName);
			values.put("devicePart", uploadData.devicePart);
			values.put("measureTime", uploadData.measure_time);
			values.put("temperature", uploadData.temperature);
			values.put("humidity", uploadData.humidity);
			values.put("roomTemperature", uploadData.room_temperature);
			contentValues.add(values);
		}
		getSqlHelp().batchInsert("table_offline", contentValues);
	}
	
	/**
	 * Deletes the rows whose "id" column is in idList, normally ids read back by queryUploadDatas
	 * after they were uploaded.
	 */
	public synchronized void  batchDelTempInfo(ArrayList<Integer> idList){
		Log.e("【batchDelTempInfo】", "size="+idList.size());
		getSqlHelp().batchDelete("table_offline", "id", idList);
	}
	
	public synchronized ArrayList<UploadData> queryUploadDatas(int limitCount){
		ArrayList<UploadData> result = new ArrayList<UploadData>();
		// With no where clause, limitCount alone bounds how many rows are read.
		Cursor cursor = getSqlHelp().queryCount("table_offline", null, null, limitCount);
		if(cursor.getCount() > 0){
			// Column indexes are looked up once, before the loop, rather than once per row.
			int colId = cursor.getColumnIndex("id");
			int colUserId = cursor.getColumnIndex("userId");
			int colAccount = cursor.getColumnIndex("account");
			int colDeviceName = cursor.getColumnIndex("deviceName");
			int colDevicePart = cursor.getColumnIndex("devicePart");
			int colMeasureTime = cursor.getColumnIndex("measureTime");
			int colTemperature = cursor.getColumnIndex("temperature");
			int colHumidity = cursor.getColumnIndex("humidity");
			int colRoomTemperature = cursor.getColumnIndex("roomTemperature");
			while(cursor.moveToNext()){
				UploadData uploadData = new UploadData();
				// The row id is carried back so the caller can later pass it to batchDelTempInfo.
				uploadData.id = cursor.getInt(colId);
				uploadData.user_id = cursor.getInt(colUserId);
				uploadData.cellphone = cursor.getString(colAccount);
				uploadData.deviceName = cursor.getString(colDeviceName);
				uploadData.devicePart = cursor.getString(colDevicePart);
				uploadData.measure_time = cursor.getLong(colMeasureTime);
				uploadData.temperature = cursor.getDouble(colTemperature);
				uploadData.humidity = cursor.getDouble(colHumidity);
				uploadData.room_temperature = cursor.getDouble(colRoomTemperature);
				result.add(uploadData);
			}
		}
		// Reached with or without rows, so the cursor is always closed, and an empty table returns
		// an empty list.
		cursor.close();
		return result;
	}
	
}
