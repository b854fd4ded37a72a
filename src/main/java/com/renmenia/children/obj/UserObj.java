/*
 * The logged-in user as stored by BaseActivity.setUserData. The default child is a nested
 * UserModelObj, which is also Serializable, so the whole object can be saved. account has a getter
 * but no setter.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 登录用户Obj
 *
 */
public class UserObj implements Serializable {
	protected String uid;									// 用户id
	protected String account;								// 账号（手机号）
	protected String password;								// 密码（本地保存）
	protected UserModelObj sdata;							// 默认的孩子

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAccount() {
		return account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public UserModelObj getSdata() {
		return sdata;
	}
	public void setSdata(UserModelObj sdata) {
		this.sdata = sdata;
	}
}
