/*
 * Android service that owns a BLEManager and forwards connect, disconnect-all, close-all and
 * reconnect calls to it; clients bind, receive MyBinder and call getBLEService. The manager is
 * assigned only in onStartCommand, so the service must be started, not just bound, before any
 * forwarding method or getBLEManager is used.
 */
package com.renmenia.blecore.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;

import com.renmenia.blecore.BLEManager;
import com.renmenia.blecore.mode.DeviceTag;

public class BLEService extends Service {

    /**
     * 管理所有蓝牙设备操作的对象。
     */
    private BLEManager bleManager;

    private MyBinder myBinder = new MyBinder();

    public class MyBinder extends Binder {
        public BLEService getBLEService() {
            return BLEService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bleManager = BLEManager.getInstance(this);
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // another start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the manager's devices when the service goes away; relies on bleManager having
        // been set by onStartCommand.
        closeAll();
    }

    /**
     * 连接设备。
     *
     * @param device           设备名称和地址信息
     * @param serverTimeOffset 服务器时间与本地时间的时间差，单位毫秒。
     */
    public void connectDevice(Context context, final DeviceTag device, final long serverTimeOffset) {
        bleManager.connectDevice(context, device, serverTimeOffset);
    }

    /**
     * 释放资源。
     */
    public void closeAll() {
        bleManager.closeAll();
    }

    /**
     * 断开所有
     */
    public void disconnectAll() {
        bleManager.disconnectAll();
    }

    /**
     * 开启重连线程。
     */
    public void startReconnectThread() {
        bleManager.startReconnectThread();
    }

    /**
     * 获取BLEManager实例，用于蓝牙连接和写指令
     */
    public BLEManager getBLEManager() {
        return bleManager;
    }
}
