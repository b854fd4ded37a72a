/*
 * Generic wrapper for one API reply: status, message and a payload of type T, plus an interface
 * code attached on the request side. Check isSuccess before using data.
 */
package com.renmenia.children.obj;

import com.renmenia.children.finals.InterfaceFinals;

/**
 *	 接口返回数据基类  {"status":1,"info":"...","data":...}
 *
 */
public class BaseModel<T> {
	protected int status;									// 状态 1=成功
	protected String info;									// 提示信息
	protected T data;										// 返回数据
	/**
	 * transient, so this field is left out of the object's serialized form.
	 */
	protected transient InterfaceFinals infCode;			// 接口编号（由请求任务设置）

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
	public InterfaceFinals getInfCode() {
		return infCode;
	}
	public void setInfCode(InterfaceFinals infCode) {
		this.infCode = infCode;
	}
	/**
	 * 是否成功
	 */
	public boolean isSuccess() {
		// Any other status, including 0 when none was set, counts as failure.
		return status == 1;
	}
}
