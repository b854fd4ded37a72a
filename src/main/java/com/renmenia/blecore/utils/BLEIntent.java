/*
 * Defines the broadcast action names and intent extra keys for device events. Actions cover
 * connection status changes, read, write and notify responses, sampled data, history-data reading,
 * download and completion, and firmware checks. Extras carry the payload bytes and their length,
 * the characteristic UUID as text, a status code matching the Status_ values of DeviceInfo, and
 * the device name and address, which tell apart events from several devices. Every string carries
 * the library's package prefix so the names do not collide with other apps' broadcasts.
 */
package com.renmenia.blecore.utils;

public class BLEIntent {
    /** 历史数据下载成功 */
    public static final String Action_HistoryDataDownloadFinish = "com.renmenia.blecore.Action_HistoryDataDownloadFinish";
    /** 设备的连接状态改变，收到本广播，可以通过DeviceTag的地址确定是哪一个 */
    public static final String Action_StatusChanged = "com.renmenia.blecore.Action_StatusChanged";
    /** 历史数据下载，收到该广播时，可把intent中的Byte数组通过BKit的byte2List方法转换一下 */
    public static final String Action_HistoryDataDownload = "com.renmenia.blecore.Action_HistoryDataDownload";
    /** 固件检查完成 */
    public static final String Action_CheckFirmware = "com.renmenia.blecore.Action_CheckFirmware";
    /** 收到了读响应，反应的是 uuid device的地址 */
    public static final String Action_onRead = "com.renmenia.blecore.Action_onRead";
    /** 收到了写响应，反应的是 uuid device的地址 */
    public static final String Action_onWrite = "com.renmenia.blecore.Action_onWrite";
    /** 收到了通知，反应的是 uuid device的地址 */
    public static final String Action_onNotify = "com.renmenia.blecore.Action_onNotify";
    /** 收到了更新后的采样数据 */
    public static final String Action_onNotify_SamplingData = "com.renmenia.blecore.Action_onNotify_SamplingData";
    /** 读取历史数据 */
    public static final String ACTION_GATT_READHISTORYDATA = "com.renmenia.blecore.ACTION_GATT_READHISTORYDATA";

    /** 存储byte[]的键 */
    public static final String Extra_Data = "com.renmenia.blecore.Extra_Data";
    /** uuid字符串 */
    public static final String Extra_Uuid = "com.renmenia.blecore.Extra_Uuid";
    /** 状态值，对应DeviceInfo中的值 */
    public static final String Extra_Status = "com.renmenia.blecore.Extra_Status";
    /** byte数组长度 */
    public static final String Extra_Size = "com.renmenia.blecore.Extra_Size";
    /** 设备名称 */
    public static final String Extra_Name = "com.renmenia.blecore.Extra_Name";
    /** 设备地址 */
    public static final String Extra_Address = "com.renmenia.blecore.Extra_Address";
}
