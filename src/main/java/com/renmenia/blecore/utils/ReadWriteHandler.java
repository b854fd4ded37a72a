package com.renmenia.blecore.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * 本类为工具类。
 * <p>
 * 本类封装了蓝牙各种read和write的操作，使外部使用更为方便。
 */
@TargetApi(18)
public class ReadWriteHandler {
    /**
     * 本方法用于向蓝牙设备发送读请求。
     *
     * @return 正确被执行，返回true
     */
    public static boolean readCharstic(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {
        // true means BluetoothGatt accepted the request; it refuses one while another operation
        // is pending.
        boolean result = false;
        if (mBluetoothGatt != null && characteristic != null) {
            result = mBluetoothGatt.readCharacteristic(characteristic);
        }
        return result;
    }

    /**
     * @param gattService 连接中的蓝牙设备含有的服务
     */
    public static boolean readDeviceBaseInfo(BluetoothGatt mBluetoothGatt, BluetoothGattService gattService, UUID uuid) {
        boolean result = false;
        // gattService must be non-null. An unknown uuid gives a null characteristic, and the call
        // then returns false.
        BluetoothGattCharacteristic gattCharacter = gattService.getCharacteristic(uuid);
        result = readCharstic(mBluetoothGatt, gattCharacter);
        return result;
    }

    /**
     * 本方法用于向蓝牙写数据，本方法中写的数据为指令。
     *
     * @param mBluetoothGatt     蓝牙设备
     * @param gattCharacteristic 写操作指定的Characteristic
     * @return 正确被执行，返回true
     */
    public static boolean writeCharstic(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic gattCharacteristic) {
        boolean result = false;
        if (mBluetoothGatt != null && gattCharacteristic != null) {
            // As with reads, true means the write was accepted.
            result = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
        }
        return result;
    }

    /**
     * 向服务中指定uuid的特征值写指令
     */
    public static boolean writeCommCharstic(BluetoothGatt mBluetoothGatt, BluetoothGattService gattService, UUID uuid, byte[] value) {
        // gattService and the characteristic for uuid must both exist, since setValue runs before
        // any null check.
        BluetoothGattCharacteristic gattCharacter = gattService.getCharacteristic(uuid);
        gattCharacter.setValue(value);
        return writeCharstic(mBluetoothGatt, gattCharacter);
    }
}
