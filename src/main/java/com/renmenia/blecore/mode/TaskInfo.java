/*
 * Describes one GATT operation: the characteristic UUID, whether it reads or writes, the bytes to
 * write and the service holding the characteristic. A single boolean encodes the kind, so isRead
 * is always the negation of isWrite and a new task starts as a read; value is only meaningful for
 * writes.
 */
package com.renmenia.blecore.mode;

import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * 本类用于封装一次Read或者一次Write的指令。
 */
public class TaskInfo {
    /**
     * 本次任务对应Uuid
     */
    public UUID uuid;
    /**
     * 本次任务的标志，是Read还是Write
     */
    public boolean isWrite = false;
    /**
     * Write任务时，这个值才有效
     */
    public byte[] value;
    /**
     * 该任务对应的服务
     */
    public BluetoothGattService gattService;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean isWrite() {
        return isWrite;
    }
    public boolean isRead() {
        return isWrite == false;
    }

    public void setRead() {
        this.isWrite = false;
    }

    public void setWrite() {
        this.isWrite = true;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public BluetoothGattService getGattService() {
        return gattService;
    }

    public void setGattService(BluetoothGattService gattService) {
        this.gattService = gattService;
    }
}
