/*
 * Builds the command frames written to the device. Every frame starts with the same eight bytes:
 * the 0xFE marker, a version byte, a two-byte big-endian total length, two command-id bytes and
 * two sequence bytes; byte 8 is the command code. Commands without a parameter are 9 bytes long,
 * while getHistoryData and getCalibrateTime append a four-byte parameter for 13. SerialportEvent
 * reads replies with the same marker, length and code positions. Each call returns a new array.
 */
package com.renmenia.blecore.utils;

/**
 * 封装了所有向Peer写数据时的指令和帧头格式。
 */
public class SerialportOperation {
    /**
     * The same marker SerialportEvent checks to set isLegally.
     */
    public static final byte MagicNumber = (byte) 0xfe;
    public static final byte Version = 0x01;
    public static final byte Sequence1 = 0x00;
    public static final byte Sequence2 = 0x01;
    public static final byte CommandId1 = 0x75;
    public static final byte CommandId2 = 0x31;

    /**
     * The length counts the whole frame: 8 header bytes plus the command code make 9, and a
     * four-byte parameter makes 13.
     */
    public static final byte Length_LowerByte_Base = 9;
    public static final byte Length_LowerByte_Param4 = 13;
    public static final byte Length_UpperByte = 0;

    public static final byte SET_DEVICE_NAME = 1;// 0x01;
    public static final byte SET_DATETIME = 2;// 0x02;
    public static final byte SET_TEMP_MODIF = 3;// 0x03;
    public static final byte GET_TEMP_MODIF = 4;// 0x04;
    public static final byte GET_HIS_TOTAL = 5;// 0x05;
    public static final byte GET_HIS_DATA = 6;// 0x06;
    public static final byte BATT_PERCENT = 7;// 0x07;
    public static final byte GET_CONN_STATUS = 8;// 0x08;
    public static final byte DEGRADE_CONN_FREQ = 9;// 0x09;
    public static final byte GET_SYSTEM_ID = -128;// 0x80;
    public static final byte GET_FIRMWARE_VER = -127;// 0x81;
    public static final byte GET_HARDWARE_VER = -126;// 0x82;
    public static final int Max_HistoryData_Length = 40;
    public static final byte TEST = -16;// 0xF0;

    /**
     * 获取温度修正值
     */
    public static byte[] getCalibrateTemp() {
        byte[] result = {MagicNumber, Version, Length_UpperByte, Length_LowerByte_Base,//
                CommandId1, CommandId2, Sequence1, Sequence2, GET_TEMP_MODIF};
        return result;
    }

    /**
     * 获取历史记录个数和总大小
     */
    public static byte[] getHistoryDataCount() {
        byte[] result = {MagicNumber, Version, Length_UpperByte, Length_LowerByte_Base,//
                CommandId1, CommandId2, Sequence1, Sequence2, GET_HIS_TOTAL};
        return result;
    }

    /**
     * 获取历史记录数据，起始索引低字节在前
     */
    public static byte[] getHistoryData(short startIndex) {
        // short2Byte is big-endian, so taking bStart[1] before bStart[0] sends the low byte first:
        // index 0x0102 goes out as 0x02, 0x01, followed by two zero bytes.
        byte[] bStart = BKit.short2Byte(startIndex);
        byte[] result = {MagicNumber, Version, Length_UpperByte, Length_LowerByte_Param4,//
                CommandId1, CommandId2, Sequence1, Sequence2, GET_HIS_DATA,//
                bStart[1], bStart[0], 0, 0
        };
        return result;
    }

    /**
     * 获取系统ID
     */
    public static byte[] getSystemId() {
        byte[] result = {MagicNumber, Version, Length_UpperByte, Length_LowerByte_Base,//
                CommandId1, CommandId2, Sequence1, Sequence2, GET_SYSTEM_ID};
        return result;
    }


    /**
     * 获取固件版本号
     */
    public static byte[] getFirmwareVersion() {
        byte[] result = {MagicNumber, Version, Length_UpperByte, Length_LowerByte_Base,//
                CommandId1, CommandId2, Sequence1, Sequence2, GET_FIRMWARE_VER};
        return result;
    }

    /**
     * 获取硬件版本号
     */
    public static byte[] getHardwareVersion() {
        byte[] result = {MagicNumber, Version, Length_UpperByte, Length_LowerByte_Base,//
                CommandId1, CommandId2, Sequence1, Sequence2, GET_HARDWARE_VER};
        return result;
    }

    /**
     * 获取电池电量
     */
    public static byte[] getBattery() {
        byte[] result = {MagicNumber, Version, Length_UpperByte, Length_LowerByte_Base,//
                CommandId1, CommandId2, Sequence1, Sequence2, BATT_PERCENT};
        return result;
    }

    /**
     * 获取时间和校准数值
     */
    public static byte[] getCalibrateTime(long serverTimeOffset) {
        // Seconds since the local 2000 base, shifted by the server offset, go out low byte first:
        // 300 becomes 0x2C, 0x01, 0x00, 0x00.
        int second = BKit.getSecondWithBaseTime(serverTimeOffset);
        byte[] bCalibration = BKit.intToByteArray(second);
        byte[] result = {MagicNumber, Version, Length_UpperByte, Length_LowerByte_Param4,//
                CommandId1, CommandId2, Sequence1, Sequence2, SET_DATETIME,//
                bCalibration[0], bCalibration[1], bCalibration[2], bCalibration[3]};
        return result;
    }

}
