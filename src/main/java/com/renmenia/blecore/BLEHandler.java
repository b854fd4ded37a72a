/*
 * Manages one Bluetooth LE GATT link to the device named by a DeviceTag. It takes the link through
 * connecting, service discovery and notification setup, then runs a startup batch of serial-port
 * commands, and reports each event as an Intent broadcast inside the app's own package. Control
 * moves from connect() into mGattCallback: a connected state starts discoverServices, discovery
 * caches the services and enables OAD notify, the first descriptor write enables the serial-port
 * indication, and the write on Charact_Serialport02 queues the startup tasks. TaskQueue holds
 * pending reads and writes, and each successful read or write callback calls excuteTask to send
 * the next one. The volatile mBusy flag is set before an operation, cleared by callbacks and
 * polled by waitIdle, while serial-port fragments are reassembled into deviceInfo.sEvent and
 * dispatched by code.
 */
package com.renmenia.blecore;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renmenia.blecore.mode.DeviceInfo;
import com.renmenia.blecore.mode.DeviceTag;
import com.renmenia.blecore.mode.TaskInfo;
import com.renmenia.blecore.utils.BKit;
import com.renmenia.blecore.utils.DeviceUUID;
import com.renmenia.blecore.utils.IQueuePushListener;
import com.renmenia.blecore.utils.ReadWriteHandler;
import com.renmenia.blecore.utils.SerialportEvent;
import com.renmenia.blecore.utils.SerialportOperation;
import com.renmenia.blecore.utils.TaskQueue;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEHandler implements IQueuePushListener {
	public static final int GATT_WRITE_TIMEOUT = 3000;

	/**
	 * Gets this handler as its IQueuePushListener, whose excuteTask sends the queue's next
	 * operation.
	 */
	private TaskQueue taskQueue = new TaskQueue(this);
	private Context mContext;
	/**
	 * Current connection; null until the first connect(), then replaced by each later connect()
	 * after the old one is closed.
	 */
	private BluetoothGatt gatt;
	
	/**
	 * Per-device state shared by every callback: connection status, identity values read from the
	 * device, history download progress and the serial-port response being assembled in sEvent.
	 */
	private DeviceInfo deviceInfo = new DeviceInfo();
	/**
	 * Set by initService after discovery; each characteristic is looked up only when its service
	 * exists.
	 */
	private BluetoothGattCharacteristic charIdentify, charSerialport01, charSerialport02;
	private BluetoothGattService serviceOAD, serviceSerialport;
	public boolean isUpdatingFirmware = false;
	/**
	 * Passed into the calibrate-time command, the first task queued once serial-port indications
	 * are open.
	 */
	private long serverTimeOffset = 0;
	public long startConnectTime = 0;
	
	/**
	 * Only the name and address are copied from the tag; connect() needs the address to be
	 * non-empty.
	 */
	public BLEHandler(Context c, DeviceTag deviceTag,long serverTimeOffset) {
		mContext = c;
		deviceInfo.setName(deviceTag.name);
		deviceInfo.setAddress(deviceTag.address);
		this.serverTimeOffset = serverTimeOffset;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
	
	public BluetoothGattService getServiceOAD() {
		return serviceOAD;
	}
	
	
	/**
	 * Returns false when the address is empty or the adapter gives no device. Otherwise it returns
	 * true once connectGatt has been issued, before the link is up; the outcome arrives in
	 * onConnectionStateChange. deviceInfo is cleared first, so values from an earlier session do
	 * not remain.
	 */
	public boolean connect() {
		boolean found = true;
		startConnectTime = System.currentTimeMillis();
		deviceInfo.clean();
		if (TextUtils.isEmpty(deviceInfo.getAddress())) {
			found = false;
			Log.e(getSide("_connect"),"--- address = null");
		} else {
			// Drops any existing link and closes the old BluetoothGatt before a new one takes its
			// place in the gatt field.
			disconnect(deviceInfo.getAddress());
			if (gatt != null) {
				try {
					gatt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceInfo.getAddress());
			if (device == null) {
				Log.e(getSide("_connect"),"not found connect fail");
				found = false;
			} else {
				// autoConnect is false, so this makes a direct connection attempt; status becomes
				// Connecting before any callback arrives.
				gatt = device.connectGatt(mContext, false, mGattCallback);
				setStatus(DeviceInfo.Status_Connecting);
			}
		}
		return found;
	}
	
	/**
	 * Broadcasts Disconnect first, then drops pending tasks so none is sent on the dead link, then
	 * disconnects and closes. The gatt field keeps the closed object until the next connect()
	 * replaces it.
	 */
	public void setDisconnectedStatus() {
		Log.e(getSide("【setDisconnectedStatus】"),"begin");
		setStatus(DeviceInfo.Status_Disconnect);
		
		taskQueue.clear();
		disconnect(deviceInfo.getAddress());
		if (gatt != null) {
			try {
				gatt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		Log.e(getSide("【setDisconnectedStatus】"),"end");
	}
	
	/**
	 * Calls gatt.disconnect only when BluetoothManager reports the device's GATT state as
	 * something other than DISCONNECTED; any exception from the lookup is printed and swallowed.
	 */
	private void disconnect(String connectedAddress) {
		if (!TextUtils.isEmpty(connectedAddress)) {
			try {
				BluetoothManager mBtManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBtAdapter = mBtManager.getAdapter();
				if (mBtAdapter != null) {
					BluetoothDevice device = mBtAdapter.getRemoteDevice(connectedAddress);
					int status = mBtManager.getConnectionState(device, BluetoothProfile.GATT);
					if (gatt != null && status != BluetoothProfile.STATE_DISCONNECTED) {
						gatt.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

//=======================================【Listeners】=======================================	
	public BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// A connected state with status 133 is handled as a failure: the link is torn down and
		// removeBLEInfoByBond runs. Any other connected status marks Connected and starts
		// discovery. Every newState other than connected, disconnected included, tears the link
		// down.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.e(getSide("【onStateChange】"),"status:"+status+" newState:"+newState);
			if(newState == BluetoothProfile.STATE_CONNECTED) {
				if(status == 133) {
					setDisconnectedStatus();
					removeBLEInfoByBond();
				}else {
					setStatus(DeviceInfo.Status_Connected);
					Log.e(getSide("【onStateChange】"),"discoverServices begin");
					gatt.discoverServices();
				}
			} else {
				setDisconnectedStatus();
			}
		}

		// On success the status becomes Discovered; if onServicesDiscoverFinish returns false (no
		// services, or an exception) the link is torn down. On failure the link is always torn
		// down, then status 129 goes to BLEManager.disableBluetooch and any other status to
		// removeBLEInfoByBond.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.e(getSide("【onServicesDiscovered】"),"GATT_SUCCESS");
				setStatus(DeviceInfo.Status_Discovered);
				if (!onServicesDiscoverFinish()) {
					setDisconnectedStatus();
					removeBLEInfoByBond();
				}
			}else {
				Log.e(getSide("【onServicesDiscovered Error】"), "status:"+status);
				setDisconnectedStatus();
				if(status == 129) {
					BLEManager.getInstance(mContext).disableBluetooch(gatt.getDevice());
				}else {
					removeBLEInfoByBond();
				}
			}
		}

		// broadcastUpdate runs first and clears mBusy for any characteristic but Serialport02, so
		// the excuteTask that follows does not wait out waitIdle. A failed read disconnects
		// without removeBLEInfoByBond, unlike a failed write.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic chr, int status) {
			broadcastUpdate("com.renmenia.blecore.Action_onRead", chr,status);
			Log.e("【onCRead】","status:"+status+" uuid:"+chr.getUuid().toString());
			if(status == BluetoothGatt.GATT_SUCCESS) {
				excuteTask();
			}else {
				Log.e("【Error onCRead】","status:"+status+
						" uuid:"+chr.getUuid().toString()+
						" value:"+BKit.byte2List(chr.getValue()));
				setDisconnectedStatus();
			}
		}

		// Same order as a read: broadcast, which clears mBusy, then the next task on success. Only
		// Serialport01 writes are logged, and a failed write both tears down and calls
		// removeBLEInfoByBond.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic chr, int status) {
			broadcastUpdate("com.renmenia.blecore.Action_onWrite", chr,status);
			if(status == BluetoothGatt.GATT_SUCCESS) {
				if(chr.getUuid().equals(DeviceUUID.Charact_Serialport01)) {
					Log.e("【onCWrite】","status:"+status+" uuid:"+chr.getUuid().toString());
				}
				excuteTask();
			}else {
				Log.e(getSide("【Error onCWrite】"),"status:"+status+" uuid:"+chr.getUuid().toString());
				
				setDisconnectedStatus();
				removeBLEInfoByBond();
			}
		}
		
		// Looks up the device by the stored address and passes it to BKit.createBond; every caller
		// logs under the onCWrite tag.
		private void removeBLEInfoByBond(){
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceInfo.getAddress());
			if(device == null){
				Log.e(getSide("【Error onCWrite】"),"device == null");
			}else{
				BKit.createBond(device);
				Log.e(getSide("【Error onCWrite】"),"createBond end");
			}
		}

		// Every notification is broadcast with status 0. Serialport02 fragments go to the
		// reassembly in onSerialportResponse. On Charact_Identify, a 3-byte value starting with
		// 0xfa yields a block count built by BKit.buildUint16 from byte 2 and then byte 1, 0xfc is
		// only logged, and other first bytes are ignored. A value of any other length is stored as
		// the image id.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastUpdate("com.renmenia.blecore.Action_onNotify", characteristic,0);
			byte[] bResult = characteristic.getValue();
			
			UUID uuid = characteristic.getUuid();
			if(uuid.equals(DeviceUUID.Charact_Serialport02)){
				onSerialportResponse(bResult);
			}else if(uuid.equals(DeviceUUID.Charact_Identify)){
				if (bResult.length == 3) {
					if (bResult[0] == (byte) 0xfa) {
						int blockCount = BKit.buildUint16(bResult[2],bResult[1]);
						Log.e(getSide("【onCChanged】"),"blockCount:"+blockCount);
						deviceInfo.setBlockCount(blockCount);
					}else if(bResult[0] == (byte) 0xfc){
						Log.e("【FFC1】","0xFC result:"+BKit.byte2List(bResult));
					}
				} else {
					deviceInfo.setImageId(bResult);
					Log.e(getSide("【getImageId】"), "result:"+deviceInfo.getImageId());
				}
			}
		}
		
		// Only clears mBusy, so a waitIdle poll can return.
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.e(getSide("【onDescriptorRead】"),"uuid:"+descriptor.getUuid().toString()+" status:"+status);
			super.onDescriptorRead(gatt, descriptor, status);
			mBusy = false;
		}
		
		// Clearing mBusy releases a waitIdle poll that is waiting on this write. The state drives
		// setup: the first descriptor write after discovery moves to Unobstructed and enables the
		// serial-port indication, and the later write on Serialport02 while Unobstructed starts
		// the startup tasks. With no OAD service, no descriptor write is issued after discovery.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.e(getSide("【onDescriptorWrite】"),"uuid:"+descriptor.getUuid().toString()+" status:"+status);
			super.onDescriptorWrite(gatt, descriptor, status);
			mBusy = false;
			
			if(deviceInfo.getConnectState() == DeviceInfo.Status_Discovered) {
				setStatus(DeviceInfo.Status_Unobstructed);
				enableSerialportIndication();
			}else if (deviceInfo.getConnectState() == DeviceInfo.Status_Unobstructed && descriptor.getCharacteristic().getUuid().equals(DeviceUUID.Charact_Serialport02)) {
				onSerialportNotifyOpened();
			}
		}
		
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
		}
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
		}
	};
//=======================================【Actions】=======================================
	
	private void setDataDownloadFinish() {
		// The int passed as Extra_Data is the number of tasks still queued.
		deviceInfo.setDataDownloaded(true);
		broadcastUpdate("com.renmenia.blecore.Action_HistoryDataDownloadFinish", deviceInfo.getName(), deviceInfo.getAddress(), taskQueue.getSize());
	}

	private void onSerialportNotifyOpened() {
		// The serial-port service must reach the queue before any addTaskForSerialport call. The
		// image-info reads on the OAD service come between the hardware version and the
		// calibrate-temperature command.
		taskQueue.setServiceSerialport(serviceSerialport);
		taskQueue.addTaskForSerialport(SerialportOperation.getCalibrateTime(serverTimeOffset));
		taskQueue.addTaskForSerialport(SerialportOperation.getSystemId());
		taskQueue.addTaskForSerialport(SerialportOperation.getFirmwareVersion());
		taskQueue.addTaskForSerialport(SerialportOperation.getHardwareVersion());
		taskQueue.buildTaskForReadImageInfo(serviceOAD);
		taskQueue.addTaskForSerialport(SerialportOperation.getCalibrateTemp());
		taskQueue.addTaskForSerialport(SerialportOperation.getBattery());
		taskQueue.addTaskForSerialport(SerialportOperation.getHistoryDataCount());//因为要判断这个DataCount是否为0来做后续操作，所以这个一定放到最后
		taskQueue.startTask();
	}
	
	private void onSerialportResponse(byte[] bResult) {
		// A fragment that arrives after a finished event starts a new SerialportEvent; otherwise
		// it is appended to the current one. The event is dispatched only once it reports
		// isFinish.
		Log.d(getSide("【onSerialportResponse】"), "bytes:" + BKit.byte2List(bResult));
		if (deviceInfo.sEvent.isFinish) {
			deviceInfo.sEvent = new SerialportEvent(bResult);
		} else {
			deviceInfo.sEvent.addResponse(bResult);
		}
		
		if (deviceInfo.sEvent.isFinish) {
			processSerialportResponse(deviceInfo.sEvent);
		}
	}
	
	private void processSerialportResponse(SerialportEvent sEvent) {
		// Codes with no case are ignored. A battery reply also sets Unobstructed again, which
		// sends another status broadcast. Both history codes end in checkHistoryData, which keeps
		// the download loop going.
		switch (sEvent.code) {
		case SerialportEvent.SYSTEM_ID:
			deviceInfo.setSystemID(sEvent.getSystemId());
			Log.e(getSide("_SystemID"),"result:"+deviceInfo.getSystemID());
			break;

		case SerialportEvent.FIRMWARE_VER:
			deviceInfo.setFirmwareVersion(sEvent.getFirmwareVersion());
			Log.e(getSide("_FirmwareVersion"),"result:"+deviceInfo.getFirmwareVersion());
			break;
			
		case SerialportEvent.HARDWARE_VER:
			deviceInfo.setHardwareVersion(sEvent.getHardwareVersion());
			Log.e(getSide("_HardwareVersion"),"result:"+deviceInfo.getHardwareVersion());
			break;
			
		case SerialportEvent.TEMP_MEAS:
			broadcastSamplingData(sEvent.dataArray);
			break;
			
		case SerialportEvent.BATT_PERCENT:
			deviceInfo.setBattery(sEvent.getBattery());
			Log.e(getSide("_Battery"),"result:"+deviceInfo.getBattery());
			setStatus(DeviceInfo.Status_Unobstructed);
			break;
			
		case SerialportEvent.TEMP_MODIF:
			deviceInfo.setCalibrationValue(sEvent.getCalibrateTemp());
			deviceInfo.setCalibrationValueUpload(false);
			Log.e(getSide("_CalibrateTemp"),"result:"+deviceInfo.getCalibrationValue());
			if(!deviceInfo.isCalibrationValueUpload()){
				deviceInfo.setCalibrationValueUpload(true);
			}
			
			break;
			
		case SerialportEvent.HIS_TOTAL:
			deviceInfo.setHistoryDataCount(sEvent.getHistoryDataCount());
			deviceInfo.setHistoryDataSize(sEvent.getHistoryDataSize());
			Log.e(getSide("_HistoryData"),"Count:"+deviceInfo.getHistoryDataCount()+" Size:"+deviceInfo.getHistoryDataSize());
			checkHistoryData();
			break;
			
		case SerialportEvent.HIS_DATA:
			parseHistoryData(sEvent.dataArray);
			checkHistoryData();
			break;
		}
	}

	private void parseHistoryData(byte[] rawData) {
		short newDownloadIndex;
		// Whole records only, by integer division. For example, with a record size of 8, 40 bytes
		// give 5 rows, so the index moves from 10 to 15. A reply shorter than one record sets the
		// index to the total count, which ends the loop. The index is a short, so a sum above
		// 32767 wraps negative.
		int row = rawData.length / deviceInfo.getHistoryDataSize();
		if (row > 0) {
			broadcastUpdate(rawData,deviceInfo.getName(),deviceInfo.getHistoryDataSize());
			newDownloadIndex = (short) (deviceInfo.getHistoryDataDownloadIndex() + row);
		} else {
			newDownloadIndex = (short) deviceInfo.getHistoryDataCount();
		}
		Log.e(getSide("_parseHistoryData"), "newDownloadIndex:" + newDownloadIndex);
		deviceInfo.setHistoryDataDownloadIndex(newDownloadIndex);
	}
	
	/**
	 * Sends the whole raw reply along with the record size, so receivers can split it into
	 * records.
	 */
	private void broadcastUpdate(byte[] rawData,String name,int len) {
		final Intent intent = new Intent("com.renmenia.blecore.Action_HistoryDataDownload");
		intent.putExtra("com.renmenia.blecore.Extra_Name", name);
		intent.putExtra("com.renmenia.blecore.Extra_Size", len);
		intent.putExtra("com.renmenia.blecore.Extra_Data", rawData);
		sendAppBroadcast(intent);
	}

	/**
	 * Only one history request is queued per call. The next one is queued when its code 5 response
	 * comes back. The finish and firmware check broadcasts go out once per download: a count of 0
	 * sends them here, and the else branch only while the download is not yet flagged finished.
	 */
	private void checkHistoryData() {
		if (deviceInfo.getHistoryDataCount() == 0) {//没有采样数据
			setDataDownloadFinish();
			intentCheckFirmware(deviceInfo.getName());
		}
		// Example: with a count of 100 and an index of 40, a request at index 40 is queued and 60
		// is broadcast as the remaining count. startTask runs only if waitIdle sees mBusy cleared;
		// otherwise the request stays queued.
		if (deviceInfo.getHistoryDataCount() > deviceInfo.getHistoryDataDownloadIndex()) {
			taskQueue.addTaskForSerialport(SerialportOperation.getHistoryData(deviceInfo.getHistoryDataDownloadIndex()));
			int subCount = deviceInfo.getHistoryDataCount() - deviceInfo.getHistoryDataDownloadIndex();
			broadcastUpdate("com.renmenia.blecore.ACTION_GATT_READHISTORYDATA", deviceInfo.getName(), deviceInfo.getAddress(), subCount);
			if (waitIdle()) {
				taskQueue.startTask();
			}
		} else {//下载历史结束
			// A download not yet flagged finished gets one more request at the current index
			// and finishes; the answer to that request finds it finished.
			if (!deviceInfo.isDataDownloaded()) {
				taskQueue.addTaskForSerialport(SerialportOperation.getHistoryData(deviceInfo.getHistoryDataDownloadIndex()));
				if (waitIdle()) {
					taskQueue.startTask();
				}
				setDataDownloadFinish();
				intentCheckFirmware(deviceInfo.getName());
			}
		}
	}
	
	/**
	 * Carries only the device name.
	 */
	private void intentCheckFirmware(String name){
		final Intent intent = new Intent("com.renmenia.blecore.Action_CheckFirmware");
		intent.putExtra("com.renmenia.blecore.Extra_Name", name);
		sendAppBroadcast(intent);
	}
	
	/**
	 * Returns true only when discovery found at least one service. Stale tasks are cleared and the
	 * download flag is reset. OAD notify is enabled only when the serial-port service exists, and
	 * an exception (for example a null gatt) gives false, which makes the caller tear down.
	 */
	private boolean onServicesDiscoverFinish() {
		boolean result = false;
		try {
			if (gatt.getServices().size() > 0) {
				Log.e(getSide("【onServicesDiscoverFinish】"),"Service size = "+gatt.getServices().size());
				initService();
				taskQueue.clear();
				if (enableSerialport()) {
					enableOADNotify();
				}
				deviceInfo.setDataDownloaded(false);
				result = true;
			} else {
				Log.e(getSide("【onServicesDiscoverFinish】"),"mBluetoothGatt.getServices().size() == 0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Broadcasts a bare action, without extras, inside the app's package.
	 */
	public void notificationAction(String action) {
		final Intent intent = new Intent(action);
		sendAppBroadcast(intent);
	}
	
	private void setStatus(int status) {
		// The value is stored and broadcast even when it matches no case; desc is used only for
		// the log.
		deviceInfo.setConnectState(status);
		String desc = "unknown";
		switch (status) {
		case DeviceInfo.Status_Disconnect:
			desc = "Disconnect";
			break;

		case DeviceInfo.Status_Connecting:
			desc = "Connecting";
			break;

		case DeviceInfo.Status_Connected:
			desc = "Connected";
			break;

		case DeviceInfo.Status_Discovered:
			desc = "Discovered";
			break;

		case DeviceInfo.Status_Unobstructed:
			desc = "Unobstructed";
			break;
			
		default:
			break;
		}
		
		Log.e(getSide("_SetStatus"),"status:"+status+" desc:"+desc);
		
		final Intent intent = new Intent("com.renmenia.blecore.Action_StatusChanged");
		intent.putExtra("com.renmenia.blecore.Extra_Name", deviceInfo.getName());
		intent.putExtra("com.renmenia.blecore.Extra_Status", status);
		sendAppBroadcast(intent);
	}
	
//=============================================================================
//notify
	
	private boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		// Enables local delivery, then writes the client configuration descriptor. Unlike
		// enableNotification, it sets mBusy before the write, so waitIdle waits up to about 3 s
		// for onDescriptorWrite. Returns false if the descriptor is missing, any step fails or the
		// wait times out.
		boolean result = false;
		if (gatt.setCharacteristicNotification(characteristic, enable)) {
			BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(DeviceUUID.CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null) {
				if (enable) {
					result = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				} else {
					result = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				
				if (result) {
					mBusy = true;
					result = gatt.writeDescriptor(clientConfig);
					if (result) {
						result = waitIdle();
					} 
				} 
			} 
		} 
		return result;
	}
	
	//Enable or disable notifications from the remote device for the characteristic
	private boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		// Same steps without setting mBusy, so waitIdle waits only on an operation that already
		// holds the flag. true means the write was issued; onDescriptorWrite reports when it
		// completes.
		boolean result = false;
		if (gatt.setCharacteristicNotification(characteristic, enable)) {
			BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(DeviceUUID.CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null) {
				if (enable) {
					result = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				} else {
					result = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				if (result) {
					result = gatt.writeDescriptor(clientConfig);
					if (result) {
						result = waitIdle();
					} 
				} 
			} 
		} 
		return result;
	}

	//Enable or disable indications (confirmed updates) from the remote device for the characteristic
	private boolean enableIndication(BluetoothGattCharacteristic characteristic, boolean enable) {
		// Writes the indication value, and returns in the same way as enableNotification.
		boolean result = false;
		if (gatt.setCharacteristicNotification(characteristic, enable)) {
			BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(DeviceUUID.CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null) {
				if (enable) {
					result = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				} else {
					result = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);//disable 比较通用于 notification
				}
				if (result) {
					result = gatt.writeDescriptor(clientConfig);
					if (result) {
						result = waitIdle();
					}
				}
			} 
		} 
		return result;
	}
	
	public void registerOADIdentifyNotify() {
		// Does nothing without the OAD service, and the result of the setup is discarded.
		if(enableOAD()){
			Log.e(getSide("_registerOADIdentifyNotify"),"begin");
			setCharacteristicNotification(charIdentify, true);
			Log.e(getSide("_registerOADIdentifyNotify"),"end");
		}
	}

	public void enableOADNotify() {
		// Called after discovery; the completion of its descriptor write starts the serial-port
		// setup in onDescriptorWrite.
		if(enableOAD()){
			Log.e(getSide("_enableOADNotify"),"begin");
			enableNotification(charIdentify, true);
			Log.e(getSide("_enableOADNotify"),"end");
		}
	}
	
	public void enableSerialportIndication() {
		// Called from onDescriptorWrite; the completion of its write on Serialport02 queues the
		// startup commands.
		if(enableSerialport()){
			Log.e(getSide("_enableSerialportIndication"),"begin");
			enableIndication(charSerialport02, true);
			Log.e(getSide("_enableSerialportIndication"),"end");
		}
	}

	public boolean enableOAD(){
		// Both checks test only whether initService found the service in the last discovery.
		return serviceOAD == null?false:true;
	}
	
	public boolean enableSerialport() {
		return serviceSerialport == null?false:true;
	}
	
	public boolean tryConnect() {
		// Reconnects unless deviceInfo reports unobstructed. Returns true whenever connect() was
		// called, whatever connect() itself returned.
		boolean isConnect = false;
		if (!deviceInfo.isUnobstructed()) {
			Log.e(getSide("【tryConnect】"), "begin" + " state:" + deviceInfo.getConnectState());
			connect();
			isConnect = true;
		}
		return isConnect;
	}
	
	
//=======================================【Action】=======================================	
	
	private void initService() {
		// Reads from the cached discovery result. When a service is absent, its characteristic
		// fields are left as they were.
		if (gatt != null) {
			serviceSerialport = gatt.getService(DeviceUUID.Service_Serialport);
			if(enableSerialport()){
				charSerialport01 = serviceSerialport.getCharacteristic(DeviceUUID.Charact_Serialport01);
				charSerialport02 = serviceSerialport.getCharacteristic(DeviceUUID.Charact_Serialport02);
			}
			serviceOAD = gatt.getService(DeviceUUID.Service_OAD);
			if(enableOAD()){
				charIdentify = serviceOAD.getCharacteristic(DeviceUUID.Charact_Identify);
			}
		}
	}
	
	
	@Override
	public void excuteTask() {
		// A null task means the queue is empty and ends the chain. When the uuid is null or the
		// read or write cannot be issued, it recurses to the next task, so one bad task does not
		// stall the queue; an exception stops the chain. Otherwise the callback for the issued
		// operation calls back here.
		TaskInfo taskinfo = taskQueue.getTask();
		try {
			if (taskinfo != null) {
				boolean result = false;
				if (taskinfo.getUuid() == null) {
					Log.e(getSide("_excuteTask_"),"uuid = null");
				} else {
					waitIdle();
					mBusy = true;
					if(taskinfo.isWrite){
						Log.e(getSide("_WriteTask"), "uuid:"+taskinfo.getUuid()+" values:"+BKit.byte2List(taskinfo.getValue()));
						result = ReadWriteHandler.writeCommCharstic(gatt, taskinfo.getGattService(), taskinfo.getUuid(),taskinfo.getValue());
					}else{
						Log.e(getSide("_ReadTask"), "uuid:"+taskinfo.getUuid());
						result = ReadWriteHandler.readDeviceBaseInfo(gatt, taskinfo.getGattService(), taskinfo.getUuid());
					}
					Log.e(getSide("_TaskEnd"), "result:"+result);
				}
				
				if (!result) {
					excuteTask();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void broadcastSamplingData(byte[] bResult){
		// Forwards raw measurement bytes without parsing them.
		final Intent intent = new Intent("com.renmenia.blecore.Action_onNotify_SamplingData");
		intent.putExtra("com.renmenia.blecore.Extra_Data", bResult);
		sendAppBroadcast(intent);
	}
	
	private void broadcastUpdate(final String action,String name,String address,int row) {
		// Generic broadcast whose int goes in Extra_Data: the remaining history count or the queue
		// size.
		final Intent intent = new Intent(action);
		intent.putExtra("com.renmenia.blecore.Extra_Name", name);
		intent.putExtra("com.renmenia.blecore.Extra_Address", address);
		intent.putExtra("com.renmenia.blecore.Extra_Data", row);
		sendAppBroadcast(intent);
	}
	
//=============================================================================
	public volatile boolean mBusy = false;
	
	public boolean waitIdle() {
		// Polls every 10 ms for at most 299 checks, about 3 s. It returns true if mBusy cleared
		// while i was still positive; for example, clearing on the fifth check leaves i at 295. It
		// returns false when i reaches 0.
		int i = 300;
		while (--i > 0) {
			if (mBusy) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		return i > 0;
	}

	private boolean checkGatt() {
		// Refuses a write when there is no adapter, no connection, or an operation is still in
		// flight.
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			Log.e(getSide("_checkGatt"),"BluetoothAdapter not initialized");
			return false;
		}
		if (gatt == null) {
			Log.e(getSide("_checkGatt"),"BluetoothGatt not initialized");
			return false;
		}
		if (mBusy) {
			Log.e(getSide("_checkGatt"),"LeService busy");
			return false;
		}
		return true;
	}	
	
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic,byte b){
		// Wraps one byte as the characteristic value.
		byte[] val = new byte[1];
        val[0] = b;
        characteristic.setValue(val);
        return writeCharacteristic(characteristic);
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Marks busy before issuing; the success path of onCharacteristicWrite clears the flag and
		// also pulls the next queued task.
		if (!checkGatt()){
			return false;
		}
		mBusy = true;
		return gatt.writeCharacteristic(characteristic);
	}

	public boolean readBlockCount() {
		// Needs a connection, charIdentify and the serial-port service, though the read is built
		// on the OAD service. The queue is started only when this is its sole task; otherwise the
		// running chain reaches it through excuteTask.
		boolean isSuccess = true;
		if (gatt != null) {
			if (charIdentify != null) {
				if (enableSerialport()) {
					taskQueue.buildTaskForReadBlockCount(serviceOAD);
					if(taskQueue.getSize() == 1){
						taskQueue.startTask();
					}
				} else {
					isSuccess = false;
				}
			} else {
				Log.e(getSide("【readBlockCount】"), "charIdentify != null");
				isSuccess = false;
			}
		} else {
			Log.e(getSide("【readBlockCount】"), "gatt != null");
			isSuccess = false;
		}
		return isSuccess;
	}
//================================Broadcast===========================================
	private void broadcastUpdate(final String action, BluetoothGattCharacteristic chr, int status) {
		// Sends name, uuid, value and status for each read, write or notification.
		final Intent intent = new Intent(action);
		intent.putExtra("com.renmenia.blecore.Extra_Name", deviceInfo.getName());
		intent.putExtra("com.renmenia.blecore.Extra_Uuid", chr.getUuid().toString());
		intent.putExtra("com.renmenia.blecore.Extra_Data", chr.getValue());
		intent.putExtra("com.renmenia.blecore.Extra_Status", status);
		sendAppBroadcast(intent);
		// A Serialport02 notification is not the completion of a queued read or write, so clearing
		// mBusy there would release waitIdle too early.
		if (!chr.getUuid().equals(DeviceUUID.Charact_Serialport02)) {
			mBusy = false;
		}
	}
	
	private void sendAppBroadcast(Intent intent) {
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	//=====================================Param===========================================
	private String getSide(String op){
		// Log tag prefix: the last character of the name, or "?" when the name is empty; a name
		// ending in "R" gives "R_connect".
		String s = deviceInfo.getName();
		String side = TextUtils.isEmpty(s) ? "?" : s.substring(s.length()-1);
		return side+ op;
	}
	
	public synchronized void startDataDownload() {
		// Resets the flag and index to 0 and queues only the count request; its HIS_TOTAL reply
		// then drives checkHistoryData through the records.
		try {
			deviceInfo.setDataDownloaded(false);
			deviceInfo.setHistoryDataDownloadIndex((short) 0);
			taskQueue.addTaskForSerialport(SerialportOperation.getHistoryDataCount());
			taskQueue.startTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isTaskQueueEmpty(){
		// Reports whether any GATT operations are still waiting in the queue.
		return taskQueue.isEmpty();
	}
}
