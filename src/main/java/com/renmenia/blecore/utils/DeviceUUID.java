package com.renmenia.blecore.utils;

import java.util.UUID;

/**
 * 所有的可能被其他类使用到的蓝牙UUID都在本类中管理。
 */
public class DeviceUUID {

    /**
     * 串口服务
     */
    public static final UUID Service_Serialport = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    /**
     * Indicate 串口应答
     */
    public static final UUID Charact_Serialport01 = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    /**
     * notify 数据采样为 Peer上传样本数据 ，历史数据为 Hub上传本次记录历史数据信息和下传新版本固件 Size
     */
    public static final UUID Charact_Serialport02 = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    /**
     * Write 和WWNR Hub提交Command，并接受，
     */
    public static final UUID Charact_Serialport03 = UUID.fromString("0000fec9-0000-1000-8000-00805f9b34fb");

    /**
     * notify通知开启descriptor
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * 无线升级服务
     */
    public static final UUID Service_OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    /**
     * Notify 无线升级识别通知
     */
    public static final UUID Charact_Identify = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    /**
     * Write 无线升级分包传输到peer
     */
    public static final UUID Charact_Block = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
}
