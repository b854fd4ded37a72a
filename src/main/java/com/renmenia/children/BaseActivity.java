/*
 * Base for the app's screens. A subclass passes its layout id to the constructor. onCreate stores
 * app and context, inflates the layout and registers the finish receiver before the three abstract
 * hooks run, so the hooks can already use all of them. The receiver is unregistered in onDestroy,
 * which pairs each registration with one activity lifetime. The other methods are shared helpers:
 * starting screens with a "data" extra, the saved login user, toasts and the soft keyboard.
 */
package com.renmenia.children;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renmenia.children.filter.FinishBroadcast;
import com.renmenia.children.finals.PreferenceFinals;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.util.PreferencesUtil;

import java.io.Serializable;

/**
 * Activity基类：设置布局，依次调用getData、findView、refreshView
 */
public abstract class BaseActivity extends FragmentActivity {
	// 布局id
	private int resId;
	protected ErTongApplication app;
	protected Context context;
	// 退出登录时关闭所有界面
	private FinishBroadcast finishBroadcast = new FinishBroadcast(this);

	public BaseActivity(int resId) {
		this.resId = resId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the running Application is an
		// ErTongApplication.
		app = (ErTongApplication) getApplication();
		context = this;
		setContentView(resId);
		// Only a broadcast with exactly this action string reaches the receiver.
		registerReceiver(finishBroadcast, new IntentFilter("com.renmenia.children.finshAllActivity"));
		getData();
		findView();
		refreshView();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishBroadcast);
		super.onDestroy();
	}

	protected abstract void getData();

	protected abstract void findView();

	protected abstract void refreshView();

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Object data) {
		startActivity(makeIntent(cls, data));
	}

	public void startActivityForResult(Class<?> cls, Object data, int requestCode) {
		startActivityForResult(makeIntent(cls, data), requestCode);
	}

	// 对象作为"data"传递
	private Intent makeIntent(Class<?> cls, Object data) {
		Intent intent = new Intent(this, cls);
		if (data != null) {
			intent.putExtra("data", (Serializable) data);
		}
		return intent;
	}

	public UserObj getUserData() {
		// Casts whatever PreferencesUtil holds under KEY_USER; setUserData writes that same key.
		return (UserObj) PreferencesUtil.getPreferences(this, PreferenceFinals.KEY_USER);
	}

	public void setUserData(UserObj user) {
		PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_USER, user);
	}

	public void hideKeyboard() {
		View view = getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
