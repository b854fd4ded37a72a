/*
 * One entry in the notes list. type tells who wrote it, and the doctor and answer fields describe
 * a doctor's reply.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 备注列表Obj
 *
 */
public class MarkObj implements Serializable {
	protected String id;									// 备注id
	protected String content;								// 备注内容
	protected String time;									// 时间  yyyy-MM-dd HH:mm:ss
	protected int type;										// 类型  0=自己  1=报警  2=医生
	protected String doctor_name;							// 医生姓名
	protected String doctor_img;							// 医生头像
	/**
	 * type is an int but answer_type is a String, so answer_type must be compared against the text
	 * "0", "1" or "2", not against numbers.
	 */
	protected String answer_type;							// 回复类型  0=文字  1=图片  2=语音
	protected String answer_q_id;							// 医生问诊号

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDoctor_name() {
		return doctor_name;
	}
	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
	public String getDoctor_img() {
		return doctor_img;
	}
	public void setDoctor_img(String doctor_img) {
		this.doctor_img = doctor_img;
	}
	public String getAnswer_type() {
		return answer_type;
	}
	public void setAnswer_type(String answer_type) {
		this.answer_type = answer_type;
	}
	public String getAnswer_q_id() {
		return answer_q_id;
	}
	public void setAnswer_q_id(String answer_q_id) {
		this.answer_q_id = answer_q_id;
	}
}
