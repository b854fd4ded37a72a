/*
 * Holds the key strings for stored preferences: default and child user, first-launch flag, and
 * screen width, height and density.
 */
package com.renmenia.children.finals;

public class PreferenceFinals {

	// 默认用户
	public static final String KEY_USER = "user";
	public static final String KEY_SON_USER = "son_user";
	// 是否第一次开机
	public static final String KEY_IS_FIRST = "isFirst";
	// 像素
	public static final String KEY_WIDTH = "width";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_DEN = "density";

}
