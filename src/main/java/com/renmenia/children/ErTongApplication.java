/*
 * Application singleton that sets up crash handling, cache, BLE manager, image loader, sharing and
 * push SDKs, then listens for BLE sampling and history broadcasts. Live samples go into a
 * time-keyed map, and every Default_ValidPoints samples a history download is started. Downloaded
 * records are parsed and batched into the local database. After initForLogin, a HolterMonitor
 * thread runs every 30 s while logged in. Each pass trims samples older than about five minutes,
 * runs the temperature analyzer once enough points accumulate, and posts pending stamps and up to
 * 300 stored records to the server, deleting them on success.
 */
package com.renmenia.children;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renmenia.blecore.BLEHandler;
import com.renmenia.blecore.BLEManager;
import com.renmenia.blecore.SamplingData;
import com.renmenia.blecore.mode.DeviceInfo;
import com.renmenia.blecore.mode.DeviceTag;
import com.renmenia.blecore.utils.BKit;
import com.renmenia.blecore.utils.ThreadPool;
import com.renmenia.children.db.SQLDataManager;
import com.renmenia.children.finals.OtherFinals;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.Tempstamp;
import com.renmenia.children.obj.UploadData;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.LoadingActivity;
import com.renmenia.children.util.ACache;
import com.renmenia.children.util.CrashHandler;
import com.renmenia.children.util.HttpUtil;
import com.renmenia.children.util.PackageHelper;
import com.renmenia.children.util.PreferencesUtil;
import com.renmenia.children.util.TempAnalyzer;
import com.renmenia.children.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ErTongApplication extends Application {

	private Context context;
	public ACache cache;
	public BLEManager bleManager;
	private SQLDataManager dataManager;

	public long serverTimeOffset = 0;

	/**
	 * Volatile because the monitor thread polls it as its loop condition; logout clears it to stop
	 * the loop.
	 */
	public volatile boolean isLogin = false;
	/**
	 * Identity of the current monitor. Each initForLogin replaces it, so an older thread's monitor
	 * == this check fails and that thread exits.
	 */
	private volatile HolterMonitor monitor;

	/**
	 * Keyed by sampling time and sorted, so firstKey is always the oldest sample. It is concurrent
	 * because the receiver writes while the monitor thread trims and copies it.
	 */
	private ConcurrentSkipListMap<Long, Double> instantTempMap = new ConcurrentSkipListMap<Long, Double>();
	/**
	 * Samples counted since the last download trigger; reset to 0 on reaching Default_ValidPoints.
	 */
	int instantTempCount = 0;

	public final int Default_TimeoutMinute = 5;
	/**
	 * 5 × 12 = 60, the minimum map size before parseInstantTemp analyzes anything.
	 */
	public final int Default_TimeoutPoints = Default_TimeoutMinute * 12;
	public final int Default_ValidPoints = 12;
	/**
	 * Extra 1000 ms of grace added to the five-minute window in isTimeout.
	 */
	public final int Default_TimeoutOffset = 1000;
	/**
	 * Sleep between monitor passes, 30 000 ms.
	 */
	public final int Default_MonitorInterval = 30 * 1000;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the other initializers run, so getInstance is non-null from here on.
		context = this;
		taiLongApplication = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		cache = ACache.get(this);
		bleManager = BLEManager.getInstance(this);
		dataManager = SQLDataManager.getInstance();

		initImageLoader(getApplicationContext());
		ShareSDK.initSDK(this);

		makeDirects();

		JPushInterface.init(this);
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
		// Push notifications built with id 1 use default sound, vibration and lights.
		builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS;
		JPushInterface.setPushNotificationBuilder(1, builder);
        
		IntentFilter filter = new IntentFilter("com.renmenia.blecore.Action_onNotify_SamplingData");
		filter.addAction("com.renmenia.blecore.Action_HistoryDataDownload");
		filter.addAction("com.renmenia.blecore.Action_HistoryDataDownloadFinish");
		// Senders must hold this app's custom permission to deliver any of the three actions.
		context.registerReceiver(mReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	/**
	 * Assigned in onCreate; null before it runs.
	 */
	private static ErTongApplication taiLongApplication = null;

	public static ErTongApplication getInstance() {
		return taiLongApplication;
	}

	private void makeDirects() {
		File file = new File(OtherFinals.DIR_IMG);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(OtherFinals.DIR_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static void initImageLoader(Context context) {
		File cacheDir = new File(OtherFinals.DIR_CACHE);
		// Lower thread priority, one cached size per image in memory, an unbounded disk cache with
		// MD5 file names, and newest requests served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Opens the per-account database only when an account is stored, then marks the session logged
	 * in and starts BLE reconnection. It also launches a fresh monitor; assigning monitor here
	 * retires any previous monitor at its next loop check.
	 */
	public void initForLogin() {
		String account = getAccount();
		if (!TextUtils.isEmpty(account)) {
			dataManager.init(this, account);
		}
		isLogin = true;
		if (bleManager != null) {
			bleManager.startReconnectThread();
			Log.e("initForLogin", "startReconnectThread()");
		} else {
			Log.e("initForLogin", "bleManager = null");
		}
		ThreadPool.getInstace().exeRun(monitor = new HolterMonitor());
		
	}

	public String getChildId() {
		// Reads the persisted user and returns an empty string when none is stored.
		UserObj user = (UserObj) PreferencesUtil.getPreferences(this, "user");
		if (user != null) {
			return user.getSdata().getId();
		} else {
			return "";
		}
	}

	public String getAccount() {
		UserObj user = (UserObj) PreferencesUtil.getPreferences(this, "user");
		if (user != null) {
			return user.getAccount();
		} else {
			return "";
		}
	}

	public String getPassword() {
		UserObj user = (UserObj) PreferencesUtil.getPreferences(this, "user");
		if (user != null) {
			return user.getPassword();
		} else {
			return "";
		}
	}

	public String getBondDeviceMac() {
		// Returns whatever the cache holds; after cleanBondDeviceMac that is an empty string.
		String result = cache.getAsString("BondDeviceMac");
		return result;
	}

	public void saveBondDeviceMac(String bondDeviceMac) {
		// Empty or null MACs are ignored, so they cannot overwrite a saved bond.
		if (!TextUtils.isEmpty(bondDeviceMac)) {
			Log.e("【saveBondDeviceMac】", "mac:" + bondDeviceMac);
			cache.put("BondDeviceMac", bondDeviceMac);
		}
	}

	public void cleanBondDeviceMac() {
		cache.put("BondDeviceMac", "");
	}

	public String getLastDownloadDataTime() {
		String result = cache.getAsString("LastDownloadDataTime");
		return result;
	}

	public void setLastDownloadDataTime(String time) {
		cache.put("LastDownloadDataTime", time);
	}

	/**
	 * False when the manager or a handler for this MAC is missing.
	 */
	public boolean checkDeviceConnected(String mac) {
		boolean result = false;
		if (bleManager != null) {
			BLEHandler handler = bleManager.getHandler(mac);
			if (handler != null) {
				result = handler.getDeviceInfo().isConnected();
			}
		}
		return result;
	}

	public DeviceInfo findDevice(String mac) {
		if (bleManager != null) {
			return bleManager.getDeviceInfo(mac);
		} else {
			return null;
		}
	}

	/**
	 * Clearing isLogin stops the monitor loop after its current sleep; the broadcast asks
	 * listening activities to finish.
	 */
	public void logout() {
		isLogin = false;
		if (bleManager != null) {
			bleManager.closeAll();
		}

		Intent intent = new Intent();
		intent.setAction("com.renmenia.children.finshAllActivity");
		sendBroadcast(intent);
	}

	/**
	 * Schedules LoadingActivity one second ahead through AlarmManager, then kills the process. The
	 * pending alarm relaunches the app after the process is gone.
	 */
	public void restart() {
		Intent intent = new Intent(this, LoadingActivity.class);
		PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Connecting also starts the reconnect thread.
	 */
	public void connectDevice(DeviceTag deviceTag, long serverTimeOffset) {
		bleManager.connectDevice(context, deviceTag, serverTimeOffset);
		bleManager.startReconnectThread();
	}

	public void disconnectDevice(String mac) {
		bleManager.cleanDevice(mac);
	}

	public void closeAll() {
		bleManager.closeAll();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.renmenia.blecore.Action_onNotify_SamplingData")) {
				byte[] bResult = intent.getByteArrayExtra("com.renmenia.blecore.Extra_Data");
				if (bResult == null) {
					return;
				}
				SamplingData samplingData = new SamplingData(bResult);
				// Samples that fail to decode are dropped and do not count toward the download
				// trigger.
				if (samplingData.IsInitSuccess()) {
					Long time = samplingData.getSamplingTime();
					Double temp = samplingData.getTemperature();
					Log.e("APP onReceive", "SamplingData:" + BKit.byte2List(bResult) + " time:" + time + " temp:" + temp);
					instantTempMap.put(time, temp);
					instantTempCount++;
					// Example: the 12th valid sample starts a history download and the counter
					// restarts at 0, while the map keeps all 12 samples.
					if (instantTempCount >= Default_ValidPoints) {
						Log.e("startDataDownload", "instantTempCount:" + instantTempCount);
						bleManager.startDataDownload("Baby");
						instantTempCount = 0;
					}
				}
			} else if (action.equals("com.renmenia.blecore.Action_HistoryDataDownload")) {
				String mac = intent.getStringExtra("com.renmenia.blecore.Extra_Name");
				byte[] rawData = intent.getByteArrayExtra("com.renmenia.blecore.Extra_Data");
				int dataSize = intent.getIntExtra("com.renmenia.blecore.Extra_Size", 0);
				// Skips empty payloads and non-positive record sizes; a size of zero would
				// otherwise divide by zero in saveHistoryData.
				if (dataSize > 0 && rawData != null && rawData.length > 0) {
					saveHistoryData(mac, rawData, dataSize);
				}
			} else if (action.equals("com.renmenia.blecore.Action_HistoryDataDownloadFinish")) {
				// Stores the completion time and broadcasts so the home screen can refresh.
				String time = TimeUtil.getDateStringByENAll(new Date(System.currentTimeMillis()));
				setLastDownloadDataTime(time);
				Log.e("DownloadFinish", "time:" + time);
				Intent mIntent = new Intent("com.renmenia.children.HomeActivity");
				context.sendBroadcast(mIntent);
			}
		}
	};

	/**
	 * Splits rawData into fixed-size records and ignores a trailing partial record. Example: 50
	 * bytes with dataSize 16 gives 3 records, and bytes 48–49 are dropped. Records that fail to
	 * decode are logged and skipped.
	 */
	private void saveHistoryData(String mac, byte[] rawData, int dataSize) {
		int dataCount = rawData.length / dataSize;
		if (dataCount > 0) {
			ArrayList<UploadData> uploadDatas = new ArrayList<UploadData>();
			for (int i = 0; i < dataCount; i++) {
				byte[] newArray = new byte[dataSize];
				System.arraycopy(rawData, i * dataSize, newArray, 0, dataSize);
				SamplingData data = new SamplingData(newArray);
				if (data.IsInitSuccess()) {
					UploadData addData = new UploadData();
					addData.temperature = data.getTemperature();
					addData.humidity = data.getHumidity();
					addData.room_temperature = data.getEnvTemp();
					addData.measure_time = data.getSamplingTime();
					addData.deviceName = mac;
					addData.devicePart = "3";
					addData.cellphone = getAccount();
					addData.user_id = Integer.parseInt(getChildId());
					uploadDatas.add(addData);
				} else {
					Log.e("saveHistoryData", "Error data:" + BKit.byte2List(newArray));
				}
			}
			if (uploadDatas.size() > 0) {
				dataManager.saveTempInfoBatch(uploadDatas);
			}
		}
	}

	/**
	 * Posts up to 300 stored records on a new thread. Only on a success response are exactly those
	 * ids deleted; otherwise they stay for the next monitor pass.
	 */
	private void sendUploadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<UploadData> uploadDatas = dataManager.queryUploadDatas(300);
				if (uploadDatas.size() != 0) {
					String body = PackageHelper.Pack(uploadDatas);
					String url = "http://www.server.example/baby_apple/interface/uploadData.php";
					String result = HttpUtil.postBody(url, body);
					Log.e("sendUploadData", "result:" + result);
					BaseModel response = new BaseModel<>();
					try {
						response = PackageHelper.Unpack(response, result);
						if (response.isSuccess()) {
							ArrayList<Integer> ids = new ArrayList<Integer>();
							for (UploadData ud : uploadDatas) {
								ids.add(ud.id);
							}
							dataManager.batchDelTempInfo(ids);
							Log.e("uploadData", "sucess");
						} else {
							Log.e("uploadData", "error:" + response.getInfo());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	

	/**
	 * Removes samples from the oldest forward until one is inside the timeout window or the map
	 * empties. The caller checks the map is non-empty, and the break stops firstKey from being
	 * called on an empty map.
	 */
	private void cleanInstantTemp() {
		for (Long time = instantTempMap.firstKey(); isTimeout(time); time = instantTempMap.firstKey()) {
			instantTempMap.remove(time);
			if (instantTempMap.size() <= 0) {
				break;
			}
		}
	}

	/**
	 * Example: a sample at time t is stale once now exceeds t + 300 000 + 1000 ms, that is 301 s
	 * later.
	 */
	private boolean isTimeout(Long tempTime) {
		boolean result = false;
		Long currentTime = System.currentTimeMillis();
		if (tempTime + Default_TimeoutMinute * 60 * 1000 + Default_TimeoutOffset < currentTime) {
			result = true;
		}
		return result;
	}

	/**
	 * Analyzes a snapshot only once at least 60 samples exist. When the analyzer finds a group, a
	 * Tempstamp is queued and the live map is cleared so the same samples are not stamped twice.
	 * Pending stamps are sent whenever any exist, including ones left from earlier failed sends.
	 */
	private void parseInstantTemp() {
		if (instantTempMap.size() >= Default_TimeoutPoints) {
			TreeMap<Long, Double> countTempMap = new TreeMap<Long, Double>();
			countTempMap.putAll(instantTempMap);
			Log.e("countTempMap", "cSize:" + countTempMap.size() + " iSize:" + instantTempMap.size());
			TempAnalyzer.TempSet groupStart = TempAnalyzer.parseTempSet(countTempMap, Default_ValidPoints);
			if (groupStart != null) {
				String cid = getChildId();
				String beginTime = groupStart.getBeginTime();
				String endTime = groupStart.getEndTime();
				Double tempValue = groupStart.getTempValue();
				// Converts the zero-based enum ordinal to a 1-based type code.
				int tempType = groupStart.type.ordinal() + 1;
				Log.e("saveTempSet", "cid:" + cid + " beginTime:" + beginTime + " endTime:" + endTime + " tempValue:" + tempValue + " tempType:" + tempType);
				tempstampList.add(new Tempstamp(cid, beginTime, endTime, tempValue, tempType));
				instantTempMap.clear();
			}
			if (tempstampList.size() > 0) {
				sendTempstamp();
			}
		}
	}

	/**
	 * Copy-on-write so the sender thread can snapshot it while the monitor adds stamps.
	 */
	CopyOnWriteArrayList<Tempstamp> tempstampList = new CopyOnWriteArrayList<Tempstamp>();

	private void sendTempstamp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Snapshot before posting, so removeAll deletes only the stamps actually sent and
				// keeps any added in the meantime.
				ArrayList<Tempstamp> sent = new ArrayList<Tempstamp>(tempstampList);
				String body = PackageHelper.Pack(sent);
				String url = "http://www.server.example/baby_apple/index.php/Interface/HealthApple/sysMessage";
				String result = HttpUtil.postBody(url, body);
				Log.e("sendTempstamp", "result:" + result);
				BaseModel response = new BaseModel<>();
				try {
					response = PackageHelper.Unpack(response, result);
					if (response.isSuccess()) {
						tempstampList.removeAll(sent);
						Log.e("sysMessage", "sucess");
					} else {
						Log.e("sysMessage", "error:" + response.getInfo());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Exits when logged out or when a newer monitor has replaced this one. The check runs only
	 * between 30 s sleeps, so exit can lag by up to that long. An interrupt is logged and the loop
	 * continues.
	 */
	class HolterMonitor extends Thread {
		@Override
		public void run() {
			while (isLogin && monitor == this) {
				if (instantTempMap.size() > 0) {
					cleanInstantTemp();
					parseInstantTemp();
				}
				sendUploadData();
				try {
					Thread.sleep(Default_MonitorInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
