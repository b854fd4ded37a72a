/*
 * Pairs a device name with its address to identify one device.
 */
package com.renmenia.blecore.mode;

/**
 * 蓝牙设备的标签，用名字和地址进行设备的唯一标识。
 */
public class DeviceTag {

    public String name = "";
    public String address = "";

    public DeviceTag(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
