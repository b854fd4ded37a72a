/*
 * Parses response frames from the device's serial-port service. A frame may arrive in several
 * chunks, so bytes are appended to rawList by the constructor or addResponse and the header is
 * re-read after each chunk: byte 0 is the 0xFE marker, bytes 2-3 the big-endian total length, byte
 * 8 the response code, and bytes 9 onward the payload, copied into dataArray once rawList reaches
 * that length. Each getter checks code against one response constant and decodes dataArray,
 * otherwise it logs and returns an empty string or 0.
 */
package com.renmenia.blecore.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类为串口服务信息的解析辅助
 */
public class SerialportEvent {

    /**
     * Codes of 0x80 and above are written as negative bytes because Java bytes are signed;
     * parseData sign-extends byte 8 the same way, so 0x80 compares equal to -128.
     */
    public static final byte SYSTEM_ID = -128;// 0x80;
    public static final byte FIRMWARE_VER = -127;// 0x81;
    public static final byte HARDWARE_VER = -126;// 0x82;
    public static final byte TEMP_MEAS = 1;// 0x01;
    public static final byte BATT_PERCENT = 2;// 0x02;
    public static final byte TEMP_MODIF = 3;// 0x03;
    public static final byte HIS_TOTAL = 4;// 0x04;
    public static final byte HIS_DATA = 5;// 0x05;
    public static final byte EVTCODE_CONN_STATUS = 6;// 0x06;
    public static final byte TEST = -16;// 0xF0;

    /**
     * 来自Peer的消息体是否完整
     */
    public boolean isFinish = true;
    /**
     * 是否合法，收到消息时，要先判断合法与否。
     */
    public boolean isLegally = false;
    /**
     * 消息code
     */
    public int code = 0;
    /**
     * 消息体长度
     */
    public int length = 0;
    /**
     * 原始数据。
     */
    private ArrayList<Byte> rawList = new ArrayList<Byte>();
    /**
     * 不包含帧头和代码的数据
     */
    public byte[] dataArray;

    /**
     * Code 0 matches no response constant, so each getter logs and returns its default without
     * touching the still-null dataArray.
     */
    public SerialportEvent() {
        code = 0;
    }

    public SerialportEvent(final byte[] bResult) {
        for (byte b : bResult)
            rawList.add(b);
        parseData();
    }

    public void addResponse(final byte[] bResult) {
        for (byte b : bResult)
            rawList.add(b);
        parseData();
    }

    private void parseData() {
        // At least nine bytes must have accumulated or get(8) throws; a wrong marker is recorded
        // in isLegally but parsing continues.
        isLegally = rawList.get(0).equals((byte) 0xfe);
        code = rawList.get(8);
        int lengthUpper = (rawList.get(2) & 0xFF) * 256;
        // Bytes 2 and 3 form a big-endian total frame length: 0x00, 0x0D gives 13, so a 13-byte
        // frame is complete with a 4-byte payload.
        length = (rawList.get(3) & 0xFF) + lengthUpper;

        // Only an exact size match completes the frame; until then dataArray keeps its previous
        // contents.
        isFinish = rawList.size() == length;
        if (isFinish) {
            List<Byte> dataList = rawList.subList(9, rawList.size());
            dataArray = new byte[dataList.size()];
            for (int it = 0; it < dataList.size(); it++) {
                Byte bData = dataList.get(it);
                dataArray[it] = bData;
            }

        }
    }

    /**
     * 读取0x80命令，获取系统ID，返回的字节为倒序，需反转后以冒号分隔
     */
    public String getSystemId() {
        String result = "";
        if (this.code == SYSTEM_ID) {
            StringBuffer sb = new StringBuffer();
            // Walks the payload backwards: {0x01, 0x02, 0xAB} gives "ab:02:01".
            for (int it = dataArray.length - 1; it >= 0; it--) {
                String hex = Integer.toHexString(dataArray[it] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                if (it > 0) {
                    sb.append(hex + ":");
                } else {
                    sb.append(hex);
                }
            }
            result = sb.toString();
        } else {
            Log.e("【getSystemId】", "code:" + this.code);
        }
        return result;
    }

    /**
     * 读取0x81命令，获取固件版本号
     */
    public String getFirmwareVersion() {
        String result = "";
        if (this.code == FIRMWARE_VER) {
            // Decodes with the platform default charset; trim also strips NUL padding, since it
            // removes every character up to U+0020 at both ends.
            String str = new String(dataArray);
            result = str.trim();
        } else {
            Log.e("【getFirmwareVersion】", "code:" + this.code);
        }
        return result;
    }

    /**
     * 读取0x82命令，获取硬件版本号
     */
    public String getHardwareVersion() {
        String result = "";
        if (this.code == HARDWARE_VER) {
            String str = new String(dataArray);
            result = str.trim();
        } else {
            Log.e("【getHardwareVersion】", "code:" + this.code);
        }
        return result;
    }

    /**
     * 返回修正的值
     */
    public int getCalibrateTemp() {
        int result = 0;
        if (this.code == TEMP_MODIF) {
            // Little-endian unsigned: {0x2C, 0x01} gives 300, and the result is never negative.
            result = (dataArray[1] & 0xFF) * 256 + (dataArray[0] & 0xFF);
        } else {
            Log.e("【getCalibrateTemp】", "code:" + this.code);
        }
        return result;
    }

    /**
     * 历史数据数量
     */
    public int getHistoryDataCount() {
        int result = 0;
        if (this.code == HIS_TOTAL) {
            result = (dataArray[1] & 0xFF) * 256 + (dataArray[0] & 0xFF);
        } else {
            Log.e("【getHistoryDataCount】", "code:" + this.code);
        }
        return result;
    }

    /**
     * 历史数据总大小
     */
    public int getHistoryDataSize() {
        int result = 0;
        if (this.code == HIS_TOTAL) {
            // The total size comes from bytes 2-3 of the same reply whose bytes 0-1 hold the
            // count.
            result = (dataArray[3] & 0xFF) * 256 + (dataArray[2] & 0xFF);
        } else {
            Log.e("【getHistoryDataSize】", "code:" + this.code);
        }
        return result;
    }

    /**
     * 电量
     */
    public int getBattery() {
        int result = 0;
        if (this.code == BATT_PERCENT)
            result = dataArray[0] & 0xFF;
        else {
            Log.e("【getBattery】", "code:" + this.code);
        }
        return result;
    }
}
