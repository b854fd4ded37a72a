/*
 * Shows and toggles the user's link to three ShareSDK platforms: Sina Weibo, Tencent Weibo and
 * QZone. Each platform's state comes from Platform.isValid(), which sets a flag and switches its
 * image between the on and off drawables. A tap on an image removes the account when the flag is
 * set, or starts authorization with this activity as the listener. The authorization callbacks
 * post a message to mHandler, which shows a toast and, on success, refreshes only the platform
 * named in the message.
 */
package com.renmenia.children.ui.share;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;

import java.util.HashMap;

//绑定第三方
public class BindActivity extends BaseActivity implements PlatformActionListener, View.OnClickListener {

	public BindActivity() {
		super(R.layout.act_bind);
	}
	
	private ImageView iv_sina, iv_tencent, iv_qzone;
	/**
	 * Cached bind flags that onClick reads to choose between unbind and authorize; only the
	 * get*State methods set them, so each reflects the last state read.
	 */
	private boolean isSinaBind, isTecentBind, isQzoneBind;
	@Override
	protected void getData() {
		// ShareSDK must be initialized before any getPlatform call in this activity.
		ShareSDK.initSDK(this);
	}
	@Override
	protected void findView() {
		iv_sina = (ImageView) findViewById(R.id.iv_sina);
		iv_sina.setOnClickListener(this);
		iv_tencent = (ImageView) findViewById(R.id.iv_tencent);
		iv_tencent.setOnClickListener(this);
		iv_qzone = (ImageView) findViewById(R.id.iv_qzone);
		iv_qzone.setOnClickListener(this);
	}
	@Override
	protected void refreshView() {
		getSinaState();
		getTencentState();
		getQzoneState();
	}
	private void getSinaState() {
		Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		isSinaBind = sina.isValid();
		if (isSinaBind) {
			iv_sina.setImageResource(R.drawable.btn_switch_on);
		} else {
			iv_sina.setImageResource(R.drawable.btn_switch_off);
		}
	}

	private void getTencentState() {
		Platform tencent = ShareSDK.getPlatform(this, TencentWeibo.NAME);
		isTecentBind = tencent.isValid();
		if (isTecentBind) {
			iv_tencent.setImageResource(R.drawable.btn_switch_on);
		} else {
			iv_tencent.setImageResource(R.drawable.btn_switch_off);
		}
	}

	private void getQzoneState() {
		Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
		isQzoneBind = qzone.isValid();
		if (isQzoneBind) {
			iv_qzone.setImageResource(R.drawable.btn_switch_on);
		} else {
			iv_qzone.setImageResource(R.drawable.btn_switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sina:
			Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			// Unbinding is local and synchronous, so the state is re-read and the toast shown at
			// once; binding finishes later through the listener callbacks.
			if (isSinaBind) {
				sina.removeAccount();
				getSinaState();
				showToast(getResources().getString(R.string.SuccessUnbind));
			} else {
				sina.setPlatformActionListener(this);
				sina.authorize();
			}
			break;
		case R.id.iv_tencent:
			Platform tencent = ShareSDK.getPlatform(this,
					TencentWeibo.NAME);
			if (isTecentBind) {
				tencent.removeAccount();
				getTencentState();
				showToast(getResources().getString(R.string.SuccessUnbind));
			} else {
				tencent.setPlatformActionListener(this);
				tencent.authorize();
			}
			break;
		case R.id.iv_qzone:
			Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
			if (isQzoneBind) {
				qzone.removeAccount();
				getQzoneState();
				showToast(getResources().getString(R.string.SuccessUnbind));
			} else {
				qzone.setPlatformActionListener(this);
				qzone.authorize();
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the outcome: 1 from onComplete, 2 from onError, 3 from onCancel; arg2
			// holds the action but is not read.
			switch (msg.arg1) {
			case 1: // 成功
				Platform plarform;
				showToast(getResources().getString(R.string.BindSuccess));
				plarform=(Platform)msg.obj;
				// Only the platform named in the message is re-read; failure and cancel leave
				// images and flags as they were.
				String plat=plarform.getName();
				if (SinaWeibo.NAME.equals(plat)) {
					getSinaState();
				} else if(TencentWeibo.NAME.equals(plat)){
					getTencentState();
				} else if(QZone.NAME.equals(plat)){
					getQzoneState();
				}
				break;
			case 2: // 失败
				showToast(getResources().getString(R.string.BindFail));
				break;
			case 3: // 取消
				showToast(getResources().getString(R.string.BindStop));
				break;
			}
		}
	};

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		mHandler.sendMessage(msg);
	}
}
