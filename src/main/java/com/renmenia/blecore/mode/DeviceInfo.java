/*
 * Holds the cached state of one Bluetooth device: its connection status code, identity and version
 * strings, battery level, firmware image slot, calibration and history-download progress, plus a
 * SerialportEvent that collects response frames for it. The Status_ constants are plain int codes;
 * setConnectState accepts any int, and isConnected, isConnecting and isUnobstructed each test for
 * one code. clean() returns session fields to their defaults between connections, while identity,
 * version, battery and blockCount values survive it. The image slot is stored as the text A or B,
 * set from a reply's low bit, and getUpdateImageId names the other slot.
 */
package com.renmenia.blecore.mode;

import com.renmenia.blecore.utils.BKit;
import com.renmenia.blecore.utils.SerialportEvent;

/**
 * 设备信息。
 */
public class DeviceInfo {
    /**
     * 低电量值，小于等于该值时为低电量警告
     */
    private final int LowBattery = 10;
    /**
     * 断开
     */
    public static final int Status_Disconnect = 0;
    /**
     * 连接中
     */
    public static final int Status_Connecting = 1;
    /**
     * 已连接
     */
    public static final int Status_Connected = 2;
    /**
     * 已扫描到设备
     */
    public static final int Status_Discovered = 3;

    /**
     * Code 4; within this class only isUnobstructed tests for it.
     */
    public static final int Status_Unobstructed = 4;
    /**
     * 当前连接的连接状态
     */
    private int connectState = Status_Disconnect;
    /**
     * 设备名称
     */
    private String name = "";
    /**
     * 对应设备的地址
     */
    private String address = "";
    /**
     * 设备系统ID
     */
    private String systemID = "";
    /**
     * 当前设备的固件版本号
     */
    private String firmwareVersion = "";
    /**
     * 当前设备的硬件版本号
     */
    private String hardwareVersion = "";
    /**
     * 当前电量，-1为未知
     */
    private int battery = -1;
    /**
     * 当前设备的固件Image
     */
    private String imageId = "";
    /**
     * 是否更新了固件
     */
    private boolean isUpdate = false;
    /**
     * 校准值
     */
    private int calibrationValue = 0;
    /**
     * 校准值是否上传了
     */
    private boolean calibrationValueUpload = false;
    /**
     * 是否下载了数据
     */
    private boolean dataDownloaded = false;
    /**
     * 数据个数
     */
    private int historyDataCount = 0;
    /**
     * 数据大小
     */
    private int historyDataSize = 0;
    /**
     * 数据下载索引值
     */
    private short historyDataDownloadIndex = 0;
    /**
     * 已传送的包编号。
     */
    private int blockCount = 0;
    /**
     * 串口协议消息体。
     */
    public SerialportEvent sEvent = new SerialportEvent();

    /**
     * 清理掉缓存信息
     */
    public void clean() {
        // Name, address, systemID, both version strings, battery and blockCount are not reset
        // here, so after a reconnect they still hold the last values set.
        this.connectState = Status_Disconnect;
        this.isUpdate = false;
        this.imageId = "";
        this.historyDataCount = 0;
        this.historyDataSize = 0;
        this.historyDataDownloadIndex = 0;
        this.calibrationValue = 0;
        this.calibrationValueUpload = false;
        this.dataDownloaded = false;
        // Only the isFinish flag of sEvent changes; its code, length and payload stay as they
        // were.
        this.sEvent.isFinish = true;
    }

    /**
     * 是否低电量
     */
    public boolean isLowBattery() {
        // The unknown value -1 also passes this test, so a device whose battery was never read
        // reports low battery; 10 itself counts as low, 11 does not.
        if (this.battery <= LowBattery) {
            return true;
        }
        return false;
    }

    /**
     * 当前为A则返回B，当前为B则返回A，否则返回空字符串。
     */
    public String getUpdateImageId() {
        // The comparison ignores case, so "a" yields "B"; the empty default, or any other text,
        // yields the empty string.
        if (imageId.toUpperCase().equals("A")) {
            return "B";
        } else if (imageId.toUpperCase().equals("B")) {
            return "A";
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        // Address and connection state are not part of this text.
        return "设备名称:" + this.name + " 电量:" + this.battery + " 系统ID:" + this.systemID + " 固件版本号:" + this.firmwareVersion + " 硬件版本号:" + this.hardwareVersion;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSystemID() {
        return systemID;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }


    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public int getCalibrationValue() {
        return calibrationValue;
    }

    public void setCalibrationValue(int calibrationValue) {
        this.calibrationValue = calibrationValue;
    }

    public boolean isCalibrationValueUpload() {
        return calibrationValueUpload;
    }

    public void setCalibrationValueUpload(boolean calibrationValueUpload) {
        this.calibrationValueUpload = calibrationValueUpload;
    }

    public boolean isDataDownloaded() {
        return dataDownloaded;
    }

    public void setDataDownloaded(boolean dataDownloaded) {
        this.dataDownloaded = dataDownloaded;
    }

    public int getHistoryDataCount() {
        return historyDataCount;
    }

    public void setHistoryDataCount(int historyDataCount) {
        this.historyDataCount = historyDataCount;
    }

    public int getHistoryDataSize() {
        return historyDataSize;
    }

    public void setHistoryDataSize(int historyDataSize) {
        this.historyDataSize = historyDataSize;
    }

    public short getHistoryDataDownloadIndex() {
        return historyDataDownloadIndex;
    }

    public void setHistoryDataDownloadIndex(short historyDataDownloadIndex) {
        this.historyDataDownloadIndex = historyDataDownloadIndex;
    }


    public int getConnectState() {
        return connectState;
    }

    /**
     * Any int is stored; only 1, 2 and 4 make one of the is-methods below return true.
     */
    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public boolean isConnected() {
        return this.connectState == Status_Connected ? true : false;
    }

    public boolean isConnecting() {
        return this.connectState == Status_Connecting ? true : false;
    }

    public boolean isUnobstructed() {
        return this.connectState == Status_Unobstructed ? true : false;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setImageId(byte[] bResult) {
        // Byte 1 is taken as the high byte and byte 0 as the low byte, so bResult needs at least
        // two bytes. Only bit 0 of the result matters: {0x03, 0x00} gives 3, bit 0 is 1, so the
        // slot is B; {0x02, 0x00} gives A.
        short ver = BKit.buildUint16(bResult[1], bResult[0]);
        int imageVer = (ver & 1);
        this.imageId = imageVer == 1 ? "B" : "A";
    }
}
