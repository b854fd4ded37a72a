/*
 * One Bluetooth scan result: the device plus the RSSI reported with it, a dBm value that is
 * usually negative and closer to zero the nearer the device is.
 */
package com.renmenia.children.obj;

import android.bluetooth.BluetoothDevice;

/**
 *	 扫描到的蓝牙设备及信号强度
 *
 */
public class BluetoothDeviceInfo {
	protected BluetoothDevice bluetoothDevice;				// 设备
	protected int rssi;										// 信号强度

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}
	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
