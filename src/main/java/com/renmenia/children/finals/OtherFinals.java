/*
 * Storage folders and the option lists the pickers show. The number lists are generated once when
 * the class loads.
 */
package com.renmenia.children.finals;

import android.os.Environment;

/**
 *	 其它常量：存储目录与滚轮选项
 *
 */
public class OtherFinals {

	// 应用在外部存储上的根目录
	private static final String DIR_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RenmeniaChildren/";
	// 图片（拍照、裁剪、上传前的压缩图）
	public static final String DIR_IMG = DIR_ROOT + "img/";
	// 缓存（图片加载缓存、崩溃日志）
	public static final String DIR_CACHE = DIR_ROOT + "cache/";

	// 性别：男 = "1"，女 = "2"（AddErTongActivity 按文字换算）
	public static final String[] SEX = { "男", "女" };

	// 体温整数部分(℃)，与小数部分以 "." 相接，如 "38" 与 "5" 得 38.5
	public static final String[] TEMPERATURE = { "35", "36", "37", "38", "39", "40", "41", "42" };
	// 体温小数部分
	public static final String[] TEMPERATURE_DECIMAL = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

	// 发热天数（显示时后接 "天"）
	public static final String[] FEVER_DAYS = range(1, 30);
	// 体温高峰时间间隔（显示时后接 "小时"）
	public static final String[] TEMPERATURE_INTERVAL = range(1, 24);

	// 体温越来越 …（体温高峰越高或越低）
	public static final String[] TEMPERATURE_TO = { "高", "低" };
	// 发热间隔（逐渐变化或不变）
	public static final String[] DECIMAL_TO = { "越来越短", "越来越长", "不变" };

	// from 到 to 的整数文字
	private static String[] range(int from, int to) {
		// Both ends are included: range(1, 30) has 30 entries, "1" through "30".
		String[] list = new String[to - from + 1];
		for (int i = 0; i < list.length; i++) {
			list[i] = String.valueOf(from + i);
		}
		return list;
	}
}
