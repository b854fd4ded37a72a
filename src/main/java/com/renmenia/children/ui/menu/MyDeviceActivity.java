/*
 * Shows the state of one bonded BLE device named "Baby" and lets the user scan for it, connect to
 * it or disconnect it. A tap on the connection row either starts a ten-second scan or, after a
 * confirm dialog, disconnects. During the scan, a callback collects nearby "Baby" devices by
 * address and connects at once if the stored bonded address appears. When the timer ends, the scan
 * stops, and if no bonded device was found the strongest result is connected, sometimes after
 * asking the user. Status broadcasts from the BLE layer and the end of a scan both lead to
 * refreshDeviceStatus, which redraws the labels from the app's device record.
 */
package com.renmenia.children.ui.menu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.util.DialogUtil;
import com.renmenia.blecore.mode.DeviceInfo;
import com.renmenia.blecore.mode.DeviceTag;
import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;
import com.renmenia.children.obj.BluetoothDeviceInfo;
import com.renmenia.children.widget.CommTitle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class MyDeviceActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_connectInfo, tv_connectStatus;
	private TextView tv_device_name, tv_device_status, tv_device_battery,
			tv_device_hardware, tv_device_firmware;
	private RelativeLayout rl_connection;
	private ImageView iv_progress;

	/**
	 * Localized status labels filled in findView; refreshDeviceStatus maps each connection state
	 * to one of these.
	 */
	private String device_status_unbind = "", device_status_scanning = "",
			device_status_disconnect = "", device_status_connecting = "";
	private String device_status_connected = "", device_status_discovered = "",
			device_status_unobstructed = "";

	/**
	 * Texts for the connection row; onConnectionClick compares the row's current text with
	 * device_to_connect to decide whether a tap scans or disconnects, so this text also serves as
	 * the row's mode.
	 */
	private String device_to_connect = "", device_to_disconnect = "";

	public MyDeviceActivity() {
		super(R.layout.act_my_device);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void refreshView() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so status broadcasts only redraw the screen
		// while it is in the foreground; the refresh right after picks up changes made while
		// paused.
		registerReceiver(mReceiver, new IntentFilter(
				"com.renmenia.blecore.Action_StatusChanged"));
		refreshDeviceStatus(false);
	}

	public void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void findView() {
		CommTitle commTitle = new CommTitle(this);
		commTitle.setTitle(getResources().getString(R.string.my_device));

		iv_progress = (ImageView) findViewById(R.id.iv_progress);
		rl_connection = (RelativeLayout) findViewById(R.id.rl_connection);

		tv_connectInfo = (TextView) findViewById(R.id.tv_connectInfo);
		tv_connectStatus = (TextView) findViewById(R.id.tv_connectStatus);
		tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		tv_device_status = (TextView) findViewById(R.id.tv_device_status);
		tv_device_battery = (TextView) findViewById(R.id.tv_device_battery);
		tv_device_hardware = (TextView) findViewById(R.id.tv_device_hardware);
		tv_device_firmware = (TextView) findViewById(R.id.tv_device_firmware);

		rl_connection.setOnClickListener(this);

		device_status_unbind = getResources().getText(
				R.string.device_status_unbind).toString();
		device_status_scanning = getResources().getText(
				R.string.device_status_scanning).toString();
		device_status_disconnect = getResources().getText(
				R.string.device_status_disconnect).toString();
		device_status_connecting = getResources().getText(
				R.string.device_status_connecting).toString();
		device_status_connected = getResources().getText(
				R.string.device_status_connected).toString();
		device_status_discovered = getResources().getText(
				R.string.device_status_discovered).toString();
		device_status_unobstructed = getResources().getText(
				R.string.device_status_unobstructed).toString();
		device_to_connect = getResources().getText(R.string.device_to_connect)
				.toString();
		device_to_disconnect = getResources().getText(
				R.string.device_to_disconnect).toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_connection:
			onConnectionClick();
			break;

		default:
			break;
		}
	}

	private void onConnectionClick() {
		// A label equal to device_to_connect means no device record was shown, so a fresh scan
		// starts with isConnectBond cleared to allow a fallback to a new device.
		if (tv_connectInfo.getText().toString().equals(device_to_connect)) {// 配对
			isConnectBond = false;
			searchDevices();
		} else {// 断开
			DialogUtil
					.getAlertDialog(context, "温馨提示", "断开连接后，将无法收到体温报警，确认断开连接吗？",
							"断开连接", "继续监测",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									disconnectDevice();
								}

							}).show();
		}
	}

	private void disconnectDevice() {
		// The row is disabled while tearing down, and the labels are reset here directly; a
		// disconnect is only requested when a bonded address is stored and the app holds a "Baby"
		// record.
		rl_connection.setClickable(false);
		String bondDeviceMac = app.getBondDeviceMac();
		if (!TextUtils.isEmpty(bondDeviceMac)) {
			DeviceInfo info = app.findDevice("Baby");
			if (info != null) {
				app.disconnectDevice("Baby");
			}
		}
		tv_device_name.setText("");
		tv_device_battery.setText("");
		tv_device_hardware.setText("");
		tv_device_firmware.setText("");
		tv_device_status.setText(device_status_disconnect);
		tv_connectInfo.setText(device_to_connect);
		iv_progress.setImageResource(R.drawable.ic_connection);

		rl_connection.setClickable(true);
	}

	/**
	 * 查找设备
	 */
	public synchronized void searchDevices() {
		// Preconditions for a scan: the BLE manager must exist and be enabled, and no scan may be
		// running; isScanning is set before scanning so a second tap is ignored until
		// connectScanedDevice clears it.
		if (app.bleManager == null) {
			showToastForBServiceNull();
			return;
		}

		if (!app.bleManager.isEnable()) {
			showDialogOpenBle();
			return;
		}

		if (isScanning)
			return;

		isScanning = true;
		// The bonded address list must be current before scan callbacks arrive, since
		// scanedValidDevice checks it on each result.
		updateBondDeviceMacList();
		scanDevice();
		updateScanUI();
		// 启动停止扫描定时器
		delayStopScanDevice();
	}

	private void updateBondDeviceMacList() {
		bondDeviceMacList.clear();
		// 更新绑定device的Mac列表
		String bondDeviceMac = app.getBondDeviceMac();
		if (!TextUtils.isEmpty(bondDeviceMac)) {
			bondDeviceMacList.add(bondDeviceMac);
		}
	}

	private void showDialogOpenBle() {
		Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Asks the system to switch Bluetooth on; no scan starts from this path.
		startActivityForResult(mIntent, 1);

	}

	public void showToastForBServiceNull() {
		Toast.makeText(this, "蓝牙服务已被清空，请重启APP", Toast.LENGTH_SHORT).show();
	}

	private void updateScanUI() {
		rl_connection.setClickable(false);
		iv_progress.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.progress_rotation));

		// Countdown thread: with ScanTime 10000 it loops ten times, lowering scanCount by 1000
		// before each message, so the label shows 9, 8, ... 0 at one-second steps; text goes
		// through uiHandler because views must be touched on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					scanCount = ScanTime;
					while (scanCount > 0) {
						scanCount = scanCount - 1000;
						Message message = new Message();
						message.what = 1;
						uiHandler.sendMessage(message);
						Thread.sleep(1000);

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs there; it reads the
	 * shared scanCount field, not the message contents.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tv_connectStatus.setText("搜索中, 请耐心等待..." + scanCount / 1000);
		};
	};

	private BluetoothAdapter.LeScanCallback mScanCallback;

	private void delayStopScanDevice() {
		// Fires ScanTime milliseconds after the scan began, on the main thread, about when the
		// countdown reaches zero.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (app.bleManager == null) {
					showToastForBServiceNull();
					return;
				}
				app.bleManager.stopScan(mScanCallback);
				connectScanedDevice();
				tv_connectStatus.setText("");
			}
		}, ScanTime);
	}

	private int scanCount;
	private final int ScanTime_Normal = 10000;
	/**
	 * Scan length in milliseconds, used by both the countdown thread and the stop timer.
	 */
	private int ScanTime = ScanTime_Normal;
	private Handler mHandler = new Handler();
	/**
	 * True from searchDevices until one second after the stop timer; it blocks new scans, makes
	 * refreshDeviceStatus show the scanning text and keeps the row unclickable.
	 */
	private boolean isScanning = false;
	/**
	 * Holds at most one address, the stored bonded one.
	 */
	private ArrayList<String> bondDeviceMacList = new ArrayList<String>();

	private void scanDevice() {
		// Results from an earlier scan are dropped so the fallback choice only considers devices
		// seen in this scan.
		scanedDeviceMap.clear();
		bondDevice = null;

		Log.e("scanDevice", "begin");
		mScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// Signal filter on magnitude: rssi -81 is dropped and -70 is kept, so only fairly
				// strong devices count.
				if (Math.abs(rssi) > 80) { // 信号过滤
					return;
				}
				String deviceName = device.getName();
				if (!TextUtils.isEmpty(deviceName)) {
					if ("Baby".equals(deviceName)) {
						Log.e("【onLeScan】",
								device.getAddress() + " - " + device.getName()
										+ " " + rssi);
						scanedValidDevice(rssi, deviceName, device);
					}
				}
			}
		};
		app.bleManager.scanBleDevice(null, mScanCallback);
	}

	/**
	 * Keyed by address, so repeated advertisements from one device keep only its latest rssi;
	 * iteration goes in ascending address order.
	 */
	private TreeMap<String, BluetoothDeviceInfo> scanedDeviceMap = new TreeMap<String, BluetoothDeviceInfo>();
	private BluetoothDevice bondDevice = null;

	private void scanedValidDevice(int rssi, String deviceName,
			BluetoothDevice device) {
		BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo();
		deviceInfo.setBluetoothDevice(device);
		deviceInfo.setRssi(rssi);

		String address = device.getAddress();
		if ("Baby".equals(deviceName)) {
			scanedDeviceMap.put(address, deviceInfo);
			// 扫描到已绑定的device，直接连接
			if (bondDeviceMacList.contains(address) && bondDevice == null) {
				// bondDevice is set before connecting, so later advertisements from the same
				// device in this scan do not trigger another connect.
				bondDevice = device;
				connectDevice(bondDevice);
			}
		}
	}

	private void connectScanedDevice() {
		try {
			app.bleManager.stopScan(mScanCallback);
			Log.e("scanDevice", "end");
			// 隐藏进度条
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Clearing isScanning one second after the stop lets refreshDeviceStatus below
					// make the row clickable again.
					isScanning = false;
					iv_progress.setAnimation(null);
					// 如果没有扫描到绑定设备，连接扫描出来的信号最好的device
					if (bondDevice == null && scanedDeviceMap.size() > 0
							&& !isConnectBond) {
						// With an address already stored, a different device was found and the
						// user must choose; with none stored, the strongest device is connected
						// and its address saved.
						String bondDeviceMac = app.getBondDeviceMac();
						if (!TextUtils.isEmpty(bondDeviceMac)) {
							connectNewDeviceConfirm();
						} else {
							connectDevice(getHighRssiDevice(scanedDeviceMap));
						}
					}
					// Passing true also updates the row label and icon from the result.
					refreshDeviceStatus(true);
				}
			}, 1000);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Set when the user picks the original device; the rescan then skips the fallback, so only the
	 * bonded address can connect. Cleared on each manual scan tap.
	 */
	private boolean isConnectBond = false;

	private void connectNewDeviceConfirm() {
		try {
			DialogUtil
					.getAlertDialog(context, "温馨提示", "发现新设备，是否连接？", "连接新设备",
							"连接原先设备",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									connectDevice(getHighRssiDevice(scanedDeviceMap));
								}

							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 连接之前绑定的device
									isConnectBond = true;
									searchDevices();
								}
							}).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Picks the entry with the largest rssi, the one closest to zero: among -75, -60 and -68 it
	 * returns the -60 device; on a tie the lower address wins because only a strictly greater
	 * value replaces the current pick.
	 */
	private BluetoothDevice getHighRssiDevice(TreeMap<String, BluetoothDeviceInfo> map) {
		BluetoothDeviceInfo deviceInfo = null;
		Iterator<String> mapIterator = map.keySet().iterator();
		while (mapIterator.hasNext()) {
			String key = mapIterator.next();
			BluetoothDeviceInfo tempDeviceInfo = map.get(key);
			// 记录信号最好的device
			if (deviceInfo == null) { // 第一次循环，初始化
				deviceInfo = tempDeviceInfo;
			} else {
				if (deviceInfo.getRssi() < tempDeviceInfo.getRssi()) {
					deviceInfo = tempDeviceInfo;
				}
			}
		}
		return deviceInfo.getBluetoothDevice();
	}

	private void connectDevice(BluetoothDevice device) {
		String deviceType = device.getName();
		// Skipped when the app already reports a connected device of this name; otherwise the
		// address is saved first, making it the bonded address that later scans and refreshes look
		// for.
		if (!app.checkDeviceConnected(deviceType)) {
			// 保存配对过的mac地址
			app.saveBondDeviceMac(device.getAddress());
			app.connectDevice(new DeviceTag(deviceType, device.getAddress()), app.serverTimeOffset);
		}
	}

	/**
	 * 设备状态显示
	 */
	private synchronized void refreshDeviceStatus(boolean isRefreshSwitch) {
		// Records whether the app holds a "Baby" record; when not scanning, the final block sets
		// the row label and icon from it whatever isRefreshSwitch was.
		boolean isDeviceExist = false;
		String bondDeviceMac = app.getBondDeviceMac();
		if (!TextUtils.isEmpty(bondDeviceMac)) {
			String connectStatus = "";
			DeviceInfo info = app.findDevice("Baby");
			if (info != null) {
				isDeviceExist = true;

				int state = info.getConnectState();
				switch (state) {
				case DeviceInfo.Status_Disconnect:
					connectStatus = device_status_disconnect;
					break;
				case DeviceInfo.Status_Connecting:
					connectStatus = device_status_connecting;
					break;
				case DeviceInfo.Status_Connected:
					connectStatus = device_status_connected;
					break;
				case DeviceInfo.Status_Discovered:
					connectStatus = device_status_discovered;
					break;

				case DeviceInfo.Status_Unobstructed:
					connectStatus = device_status_unobstructed;
					break;
				}

				// Device details are shown only once the state is unobstructed; every other state
				// blanks them.
				if (connectStatus.equals(device_status_unobstructed)) {
					updateDeviceInfo(info);
				} else {
					updateDeviceInfo();
				}
				tv_device_status.setText(connectStatus);
				if (isRefreshSwitch) {
					tv_connectInfo.setText(device_to_disconnect);
					iv_progress.setImageResource(R.drawable.ic_arrow_right_gray);
				}
			} else {
				// Bonded but no record yet: the status reads scanning during a scan, otherwise
				// disconnected.
				if (isScanning) {
					connectStatus = device_status_scanning;
				} else {
					connectStatus = device_status_disconnect;
				}
				updateDeviceInfo();
				tv_device_status.setText(connectStatus);
				if (isRefreshSwitch) {
					tv_connectInfo.setText(device_to_connect);
					iv_progress.setImageResource(R.drawable.ic_connection);

				}
			}
		} else {
			updateDeviceInfo();
			tv_device_status.setText(device_status_unbind);
			if (isRefreshSwitch) {
				tv_connectInfo.setText(device_to_connect);
				iv_progress.setImageResource(R.drawable.ic_connection);

			}
		}
		if (!isScanning) {
			rl_connection.setClickable(true);
			if (isDeviceExist) {
				tv_connectInfo.setText(device_to_disconnect);
				iv_progress.setImageResource(R.drawable.ic_arrow_right_gray);
			} else {
				tv_connectInfo.setText(device_to_connect);
				iv_progress.setImageResource(R.drawable.ic_connection);
			}
		}
	}

	private void updateDeviceInfo(DeviceInfo info) {
		tv_device_name.setText(info.getName());
		// A negative battery value leaves the field blank; otherwise only a low or normal label is
		// shown, not the number.
		if (info.getBattery() >= 0) {
			tv_device_battery
					.setText(info.isLowBattery() ? R.string.device_battery_low
							: R.string.device_battery_high);
		} else {
			tv_device_battery.setText("");
		}
		tv_device_hardware.setText(info.getHardwareVersion());
		tv_device_firmware.setText(info.getFirmwareVersion());
	}

	private void updateDeviceInfo() {
		tv_device_name.setText("");
		tv_device_battery.setText("");
		tv_device_hardware.setText("");
		tv_device_firmware.setText("");
	}

	/**
	 * 广播接收
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String Action = intent.getAction();

			if (Action.equals("com.renmenia.blecore.Action_StatusChanged")) {
				// The refresh is queued on mHandler, which belongs to the main thread, so it runs
				// after the current message instead of inside onReceive.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshDeviceStatus(false);
					}
				});
			}
		}
	};
}
