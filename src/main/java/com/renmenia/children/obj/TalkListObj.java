/*
 * Describes one consultation entry of the home list, kept entirely as strings: consultation ids,
 * child and parent details, content, several time strings, status values and doctor details.
 * Entries nest, because sdata holds further TalkListObj entries for other doctors. Its getter
 * creates an empty list on first read, so callers never get null from it. Every other member is a
 * plain get and set with no checks.
 */
package com.renmenia.children.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *	问诊首页列表Obj
 *
 */
public class TalkListObj implements Serializable {
	protected String q_id;				// 问诊号
	protected String child_name;		// 孩子姓名
	protected String child_id;			// 小孩id
	protected String child_info;		// 孩子信息  例：男 2岁3天
	protected String content;			// 问诊内容
	protected String server_record_time;	// 问诊提交时间 （用于排序）
	/**
	 * Stored apart from last_chat_time below, with its own getter and setter. The two names differ
	 * by one letter, so pick the right one when mapping server fields.
	 */
	protected String last_char_time;	// 最新交谈时间  例：4月10日  15
	protected String last_chat_time;	// 里聊天信息存储时候的时间戳 ，上拉时用这个时间查询前十条数据
	protected String time;				// 显示时间
	protected String parent_q_id;		// 我的病历号 ，父辈问诊号
	protected String ask_type;			// 问诊类型   置顶，
	protected String read_status;		// 医生端已读未读
	protected String avatar;			// 父头像
	protected String thumb;				// 孩子头像
	protected String type;				// 类型
	protected String answer_q_id;		// 医生问诊号，标识那个医生进入对话界面
	protected String answer_type;		// 病致状态
	protected String doctor_name;		// 医生姓名
	protected String doctor_img;		// 医生头像
	/**
	 * Each element is itself a TalkListObj, so entries can form a tree. Serializing this object
	 * also serializes every nested entry.
	 */
	protected ArrayList<TalkListObj> sdata;	// 其它医生数据
	// ==============================================================获取、设置===============================================================
	public String getQ_id() {
		return q_id;
	}
	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}
	public String getChild_name() {
		return child_name;
	}
	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}
	public String getChild_id() {
		return child_id;
	}
	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}
	public String getChild_info() {
		return child_info;
	}
	public void setChild_info(String child_info) {
		this.child_info = child_info;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getServer_record_time() {
		return server_record_time;
	}
	public void setServer_record_time(String server_record_time) {
		this.server_record_time = server_record_time;
	}
	public String getLast_char_time() {
		return last_char_time;
	}
	public void setLast_char_time(String last_char_time) {
		this.last_char_time = last_char_time;
	}
	public String getLast_chat_time() {
		return last_chat_time;
	}
	public void setLast_chat_time(String last_chat_time) {
		this.last_chat_time = last_chat_time;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getParent_q_id() {
		return parent_q_id;
	}
	public void setParent_q_id(String parent_q_id) {
		this.parent_q_id = parent_q_id;
	}
	public String getAsk_type() {
		return ask_type;
	}
	public void setAsk_type(String ask_type) {
		this.ask_type = ask_type;
	}
	public String getRead_status() {
		return read_status;
	}
	public void setRead_status(String read_status) {
		this.read_status = read_status;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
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
	/**
	 * Creates and stores an empty list when none is set, then returns the stored list itself, so
	 * adding to the result changes this entry.
	 */
	public ArrayList<TalkListObj> getSdata() {
		if(sdata==null){
			sdata = new ArrayList<TalkListObj>();
		}
		return sdata;
	}
	/**
	 * Accepts null; in that case the next getSdata call creates a new empty list.
	 */
	public void setSdata(ArrayList<TalkListObj> sdata) {
		this.sdata = sdata;
	}
}
