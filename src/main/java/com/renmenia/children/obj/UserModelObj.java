/*
 * Profile of one child under a user account, passed between screens as Serializable. The sex, the
 * default flag and the body measures are all strings. type is the only int and says which mode the
 * profile form opens in.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 孩子（子用户）资料Obj
 *
 */
public class UserModelObj implements Serializable {
	protected String id;									// 孩子id
	protected String uid;									// 所属用户id
	protected String name;									// 姓名
	/**
	 * Text codes, so compare with "1" and "2", not with numbers.
	 */
	protected String sex;									// 性别  1=男  2=女
	/**
	 * age, height and weight have getters but no setters, so only code in this package or a
	 * subclass can assign them.
	 */
	protected String age;									// 年龄
	protected String height;								// 身高 cm
	protected String weight;								// 体重 kg
	protected String birthday;								// 生日  yyyy-MM-dd HH:mm:ss
	protected String avatar;								// 头像
	protected String thumb;									// 头像缩略图
	/**
	 * Also text: "1" or "0".
	 */
	protected String defaults;								// 是否默认  1=是  0=否
	protected int type;										// 页面类型  1=首次添加  2=添加  3=编辑

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public String getHeight() {
		return height;
	}
	public String getWeight() {
		return weight;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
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
	public String getDefaults() {
		return defaults;
	}
	public void setDefaults(String defaults) {
		this.defaults = defaults;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
