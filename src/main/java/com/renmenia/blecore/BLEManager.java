/*
 * Keeps one shared manager that maps device names to BLEHandler objects, starts and stops LE
 * scans, and switches the Bluetooth adapter on or off. connectDevice registers one handler per
 * name, and startReconnectThread runs HolterConnect on ThreadPool, which calls
 * checkDeviceConnectStatus every 15 seconds. Each pass tries to reconnect at most one handler, or,
 * with Bluetooth off, marks every handler disconnected and asks the adapter to switch on.
 * Connection changes reach the app as CONNECT_ACTION broadcasts carrying a status, a connected
 * count, a device name or a failed name. closeAll ends the loop and empties the map.
 */
package com.renmenia.blecore;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renmenia.blecore.mode.DeviceInfo;
import com.renmenia.blecore.mode.DeviceTag;
import com.renmenia.blecore.utils.ThreadPool;

import java.util.HashMap;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEManager {

    private static BLEManager bleManager;

    private Context mContext;

    private BluetoothAdapter mBluetoothAdapter;
    public final String DEVICE_NAME = "device_name";
    public final String CONNECT_STATUS_KEY = "connect_statu";
    public final String CONNECT_SIZE_KEY = "connect_size";
    public final String FAILE_NAME_KEY = "fail_name";
    public final String CONNECT_ACTION = "connect_action";
    /**
     * Serves both as the reconnect loop's sleep and as the minimum gap after a handler's
     * startConnectTime before checkReconnect retries it.
     */
    public final static long BLE_ReconnectTime = 15 * 1000;// 毫秒
    public static final String Action_ShowResetSystemDialog = "com.renmenia.blecore.Action_ShowResetSystemDialog";
    /**
     * Set by scanBleDevice and cleared by stopScan, so it tracks only scans started through this
     * class, not the adapter's own state.
     */
    private boolean isScan = false;
    /**
     * With a limit of 1, the first disableBluetooch call turns the adapter off, the second
     * broadcasts Action_ShowResetSystemDialog, and every later call does nothing.
     */
    private final int Max_BluetoochDisableCount = 1;
    private int bluetoochDisableCount = 0;

    /**
     * Creates and initialises the instance on first use; the context passed to later calls is not
     * used.
     */
    public static BLEManager getInstance(Context context) {
        if (bleManager == null) {
            bleManager = new BLEManager();
            bleManager.init(context);
        }
        return bleManager;
    }

    public void init(Context context) {
        this.mContext = context;
        // The adapter obtained here can be null on hardware without Bluetooth, which the null
        // checks in the methods below cover.
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    /**
     * A fresh BLEHandler is built before the lookup, and any handler already stored under the same
     * name is marked disconnected and replaced, so each name maps to one handler; a device with an
     * empty or null name is only logged.
     */
    public synchronized void connectDevice(Context context, DeviceTag device, long ServerTimeOffset) {
        if (!TextUtils.isEmpty(device.name)) {
            BLEHandler deviceHandler = new BLEHandler(context, device, ServerTimeOffset);
            if (handlerMap.containsKey(device.name)) {
                Log.e("【connectDevice】", "setDisconnectedStatus");
                handlerMap.get(device.name).setDisconnectedStatus();
                handlerMap.remove(device.name);
            }
            handlerMap.put(device.name, deviceHandler);
        } else {
            Log.e("【Error】", "deviceName = null address:" + device.address);
        }
    }

    /**
     * Removes the named handler and marks it disconnected, then does the same for any handlers
     * stored under the empty name or the null key, which HashMap allows.
     */
    public synchronized void cleanDevice(String deviceName) {
        if (!handlerMap.isEmpty()) {
            if (handlerMap.containsKey(deviceName)) {
                BLEHandler bleHandler = handlerMap.remove(deviceName);
                if (bleHandler != null) {
                    Log.e("【cleanDevice】", "deviceName:" + deviceName);
                    disconnectDevice(deviceName);
                    bleHandler.setDisconnectedStatus();
                    bleHandler = null;
                }
            }

            if (handlerMap.containsKey("")) {
                BLEHandler bleHandler = handlerMap.remove("");
                if (bleHandler != null) {
                    Log.e("【cleanDevice】", "deviceName:Empty");
                    disconnectDevice("");
                    bleHandler.setDisconnectedStatus();
                    bleHandler = null;
                }
            }

            if (handlerMap.containsKey(null)) {
                BLEHandler bleHandler = handlerMap.remove(null);
                if (bleHandler != null) {
                    Log.e("【cleanDevice】", "deviceName:null");
                    disconnectDevice(null);
                    bleHandler.setDisconnectedStatus();
                    bleHandler = null;
                }
            }
        }

    }

    // 打开蓝牙
    public boolean onBluetooth() {
        // Returns false when there is no adapter; otherwise returns what BluetoothAdapter.enable
        // reports, which only starts the switch-on.
        if (mBluetoothAdapter == null) {
            return false;
        }
        return mBluetoothAdapter.enable();
    }

    public boolean isBluetoothEnable() {
        if (mBluetoothAdapter == null) {
            // Falls back to the default adapter if init found none, and keeps it for later calls.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter == null ? false : mBluetoothAdapter.isEnabled();
    }

    /**
     * 扫描蓝牙设备
     *
     * @param serviceUUIds
     */
    public void scanBleDevice(UUID[] serviceUUIds, LeScanCallback scanCalback) {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {// 如果蓝牙没有打开
            return;
        }
        // Acts as a toggle: a call while a scan is running stops that scan instead of starting
        // another. A null UUID array scans for all LE devices; otherwise only devices advertising
        // those services are reported.
        if (!isScan) {
            isScan = true;
            if (serviceUUIds == null) {
                mBluetoothAdapter.startLeScan(scanCalback);
            } else {
                mBluetoothAdapter.startLeScan(serviceUUIds, scanCalback);
            }
        } else {
            stopScan(scanCalback);
        }
    }

    public void stopScan(LeScanCallback scanCalback) {
        // Only the flag guards this, so stopLeScan is called only for scans started through
        // scanBleDevice; exceptions raised by the stack are printed and swallowed.
        if (isScan) {
            isScan = false;
            try {
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.stopLeScan(scanCalback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 是否支持ble
     */
    public void isHasBle() {
// -----------------检测本机是否支付BLE---------------------------
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // The check only shows a toast; nothing is returned or stored.
            Toast.makeText(mContext, "不支付BLE", Toast.LENGTH_SHORT).show();
        }
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isScan() {
        return this.isScan;
    }

    public boolean isEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void disableBluetooch(BluetoothDevice device) {
        String name = device.getName();
        boolean result = false;
        boolean removeResult = false;

        if (bluetoochDisableCount < Max_BluetoochDisableCount) {
            result = BluetoothAdapter.getDefaultAdapter().disable();
            Log.e("【Bluetooch disable】 for " + name, "disable:" + result + " remove:" + removeResult);

            bluetoochDisableCount++;
        } else {
            // Reached once, on the second call, because the counter then rises to 2 and this test
            // fails from then on.
            if (bluetoochDisableCount == 1) {
                Intent intent = new Intent(Action_ShowResetSystemDialog);
                mContext.sendBroadcast(intent);
                Log.e("【Bluetooch disable】 for " + name, "bluetoochDisableCount:" + bluetoochDisableCount);

                bluetoochDisableCount++;
            }
        }

    }

    public void enableBluetooch() {
        // Called by checkDeviceConnectStatus after it marks every handler disconnected because
        // Bluetooth is off; the result is only logged.
        boolean result = BluetoothAdapter.getDefaultAdapter().enable();
        Log.e("【Bluetooch enable】", "result:" + result);
    }

    /**
     * 检查连接状态,一次只处理一条(蓝牙重连)
     */
    String lastReconnectDeviceName = "";

    /**
     * Runs one reconnect pass under the manager's lock. With Bluetooth on, it walks the map in
     * iteration order and stops at the first handler whose checkReconnect returns true,
     * remembering its name so the next pass skips that handler once: with A and B, a pass that
     * reconnects A is followed by a pass that skips A, clears the name and tries B. A map of one
     * entry clears the name every time, so the lone device is tried on each pass. Exceptions are
     * printed, so the loop thread keeps running.
     */
    public synchronized void checkDeviceConnectStatus() {
        try {
            boolean isConnected = false;
            if (isBluetoothEnable()) {
                for (String deviceName : handlerMap.keySet()) {
                    BLEHandler handler = handlerMap.get(deviceName);

                    if (handlerMap.size() == 1) {
                        lastReconnectDeviceName = "";
                    }

                    if (TextUtils.isEmpty(lastReconnectDeviceName)) {
                        isConnected = checkReconnect(handler);
                        if (isConnected) {
                            lastReconnectDeviceName = deviceName;
                            break;
                        }
                    } else {

                        if (deviceName.equals(lastReconnectDeviceName)) {
                            lastReconnectDeviceName = "";
                            continue;
                        } else {
                            isConnected = checkReconnect(handler);
                            if (isConnected) {
                                lastReconnectDeviceName = deviceName;
                                break;
                            }
                        }
                    }
                }

            } else {
                // ======================
                // 断开所有连接，停止重连，告知用户打开蓝牙
                // ======================
                for (String deviceName : handlerMap.keySet()) {
                    // Handlers are only marked disconnected, not removed, so later passes can
                    // retry them once Bluetooth is back on.
                    BLEHandler deviceHandler = handlerMap.get(deviceName);
                    if (deviceHandler != null) {
                        Log.e("【checkDeviceConnectStatus】", "setDisconnectedStatus");
                        deviceHandler.setDisconnectedStatus();
                    }
                }
                // Broadcasts CONNECT_ACTION with an empty failed name, then asks the adapter to
                // switch on.
                failDevice("");
                enableBluetooch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BLEHandler updatingHandler = null;

    /**
     * Tries a handler only when more than BLE_ReconnectTime has passed since its startConnectTime;
     * for example, with startConnectTime at 1,000,000 ms it is tried only after 1,015,000 ms.
     * While updatingHandler is set and updating firmware, every other handler is skipped and false
     * is returned. A true result from tryConnect is also broadcast through failDevice with the
     * handler's name.
     */
    private boolean checkReconnect(BLEHandler handler) {
        boolean result = false;
        if (handler.startConnectTime + BLE_ReconnectTime < System.currentTimeMillis()) {
            // 判断是否有设备正在升级
            if (updatingHandler != null && updatingHandler.isUpdatingFirmware) {
                // 判断当前判断的设备名称是否是正在升级的
                if (!updatingHandler.getDeviceInfo().getName().equals(handler.getDeviceInfo().getName())) {

                    return result;
                }

            }

            result = handler.tryConnect();

            if (result) {
                failDevice(handler.getDeviceInfo().getName());
            }

        }
        return result;
    }

    // 关闭所有设备连接
    public synchronized void closeAll() {
        // Clearing isRun makes HolterConnect leave its loop after its current sleep; handlers are
        // marked disconnected before the map is emptied.
        isRun = false;
        for (String deviceName : handlerMap.keySet()) {
            BLEHandler deviceHandler = handlerMap.get(deviceName);
            if (deviceHandler != null) {
                Log.e("【closeAll】", "setDisconnectedStatus");
                deviceHandler.setDisconnectedStatus();
            }
        }
        handlerMap.clear();
    }

    // 断开全部
    public void disconnectAll() {
        // Unlike closeAll, this keeps the handlers in the map and leaves the reconnect loop
        // running, so a later pass may reconnect them.
        for (String deviceName : handlerMap.keySet()) {
            BLEHandler deviceHandler = handlerMap.get(deviceName);
            if (deviceHandler != null) {
                Log.e("【disconnectAll】", "setDisconnectedStatus");
                deviceHandler.setDisconnectedStatus();
            }
        }
    }

    /**
     * Counts the handlers whose DeviceInfo reports connected, then broadcasts that count together
     * with the given status and name under CONNECT_ACTION.
     */
    public void status(String name, int status) {
        int size = 0;

        for (String key : handlerMap.keySet()) {
            BLEHandler bdh = handlerMap.get(key);
            if (bdh.getDeviceInfo().isConnected()) {
                size += 1;
            }
        }

        Intent intent = new Intent(CONNECT_ACTION);
        intent.putExtra(CONNECT_STATUS_KEY, status);
        intent.putExtra(CONNECT_SIZE_KEY, size);
        intent.putExtra(DEVICE_NAME, name);
        mContext.sendBroadcast(intent);
    }

    /**
     * Carries only the failed-name extra, with no status or size, under the same action as status.
     */
    public void failDevice(String deviceName) {
        Intent intent = new Intent(CONNECT_ACTION);
        intent.putExtra(FAILE_NAME_KEY, deviceName);
        mContext.sendBroadcast(intent);
    }

    public boolean hasDeviceConnected() {
        boolean result = false;

        for (String key : handlerMap.keySet()) {
            BLEHandler bdh = handlerMap.get(key);
            if (bdh.getDeviceInfo().isConnected()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public int connectCount() {
        return handlerMap.size();
    }

    /**
     * Keyed by device name with one handler per name; connectDevice fills it, and cleanDevice and
     * closeAll empty it.
     */
    private HashMap<String, BLEHandler> handlerMap = new HashMap<String, BLEHandler>();

    /**
     * Both fields are volatile because HolterConnect reads them from a pool thread; comparing
     * reconnectLoop with the running loop lets a newer loop take over from an older one.
     */
    private volatile boolean isRun = false;
    private volatile HolterConnect reconnectLoop;

    /**
     * Starts at most one loop while isRun is true; after closeAll clears the flag, a new call
     * creates a fresh HolterConnect.
     */
    public synchronized void startReconnectThread() {
        if (!isRun) {
            isRun = true;
            reconnectLoop = new HolterConnect();
            ThreadPool.getInstace().exeRun(reconnectLoop);
        }
    }

    /**
     * sleep is the static Thread.sleep, so it pauses whichever thread runs this loop.
     */
    class HolterConnect extends Thread {

        @Override
        public void run() {
            // Each pass runs, then sleeps 15000 ms. After isRun turns false the loop ends only at
            // its next check, as it does once a restart has started a newer loop. An interrupt is
            // logged and does not stop it.
            while (isRun && reconnectLoop == this) {
                checkDeviceConnectStatus();
                try {
                    sleep(BLE_ReconnectTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for names that are not registered.
     */
    public BLEHandler getHandler(String deviceName) {
        return handlerMap.get(deviceName);
    }

    public DeviceInfo getDeviceInfo(String deviceName) {
        return handlerMap.containsKey(deviceName) ? handlerMap.get(deviceName).getDeviceInfo() : null;
    }

    /**
     * Names that are not registered are ignored.
     */
    public void startDataDownload(String deviceName) {
        if (handlerMap.containsKey(deviceName)) {
            handlerMap.get(deviceName).startDataDownload();
        }
    }

    /**
     * Marks the handler disconnected but leaves it in the map, so the reconnect loop may retry it.
     */
    public void disconnectDevice(String deviceName) {
        if (!handlerMap.isEmpty() && handlerMap.containsKey(deviceName)) {
            BLEHandler bluetoothDeviceHandler = handlerMap.get(deviceName);
            if (bluetoothDeviceHandler != null) {
                Log.e("【disconnectDevice】", "setDisconnectedStatus");
                bluetoothDeviceHandler.setDisconnectedStatus();
            }
        }

    }

}
