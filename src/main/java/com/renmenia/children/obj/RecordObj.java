/*
 * Holds the record id that the server returns after a medical record is saved.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 病历存储后返回Obj
 *
 */
public class RecordObj implements Serializable {
	protected String record_id;							// 病历号
	
	public String getRecord_id() {
		return record_id;
	}
	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}
}
