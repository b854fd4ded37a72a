/*
 * Holds four public string constants, two fixed names and two key names, for use by other classes.
 */
package com.renmenia.children.util;

public class Settings {
	public static final String SPName = "RenmeNia_Children";
	public static final String DeviceName = "Baby";

	public static final String LastDownloadDataTime = "LastDownloadDataTime";
	public static final String BondDeviceMac = "BondDeviceMac";

}
