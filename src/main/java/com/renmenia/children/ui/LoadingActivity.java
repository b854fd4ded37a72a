/*
 * Launch screen. It saves the screen size and density, then either shows a first-run guide pager
 * or, on later starts, waits two seconds and routes on. A stored "user" preference sends the user
 * home, after re-sending the push id on a background thread and preparing the app session;
 * otherwise the user goes to login.
 */
package com.renmenia.children.ui;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.renmenia.children.AppSession;
import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;
import com.renmenia.children.adapter.OnCustomListener;
import com.renmenia.children.adapter.VPagerFirstInAdapter;
import com.renmenia.children.ui.user.LoginActivity;
import com.renmenia.children.util.HttpUtil;
import com.renmenia.children.util.PreferencesUtil;

import java.util.HashMap;

/**
 *	 进入loading界面
 *
 */
public class LoadingActivity extends BaseActivity {
	// -------------------------------------------------------------------------------------ViewPage
	private ViewPager vp_loading;									// 引导页

	public LoadingActivity(){
		super(R.layout.act_loading);
	}

	@Override
	protected void getData() {
		// Screen metrics are kept both in static AppSession fields and in preferences.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppSession.Wid = dm.widthPixels;
		AppSession.Hei = dm.heightPixels;
		AppSession.Den = dm.density;
		PreferencesUtil.setTotalScreen(this, AppSession.Wid, AppSession.Hei, AppSession.Den);
	}

	@Override
	protected void findView() {
		vp_loading = (ViewPager)findViewById(R.id.vp_loading);
	}

	@Override
	protected void refreshView(){
		// 判断是否第一次加载
		if(isFirst()){
			// The flag is cleared before the guide is shown, so the guide appears only once even
			// if the user leaves partway through.
			PreferencesUtil.setBooleanPreferences(LoadingActivity.this, "isFirst", false);
			// 设置ViewPager
			VPagerFirstInAdapter vpAdapter = new VPagerFirstInAdapter(LoadingActivity.this);
			vp_loading.setAdapter(vpAdapter);
			vp_loading.setVisibility(View.VISIBLE);
			// 更新状态
			vpAdapter.setOnEnterListener(new OnCustomListener(){
				@Override
				public void onCustomerListener(View v, int position) {
					// Only a callback with position 2 leaves the guide, opening login and closing
					// this screen. Other positions are ignored.
					if(position==2){
						startActivity(LoginActivity.class);
						finish();
					}
				}
			});
			
		}else{
			// 延时进入主页面Activity
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Any non-null stored value counts as logged in. Only a null result sends the
					// user to login.
					Object user = PreferencesUtil.getPreferences(LoadingActivity.this, "user");
					if(user!=null){
						commitPusdId();
						app.initForLogin();
						startActivity(HomeActivity.class);
					}else{
						startActivity(LoginActivity.class);
					}
					// The launch screen finishes on both routes, so back cannot return to it.
					finish();
				}
			},2*1000);
		}
	}
	
	// 判断是否是第一次加载
	private boolean isFirst(){
		return PreferencesUtil.getBooleanPreferences(this, "isFirst", true);
	}
	
	/**
	 * Back is swallowed entirely, so the user cannot leave during the delay or the guide.
	 */
	@Override
	public void onBackPressed() {
		// 此界面屏蔽点击返回键
	}
	
	
	// ============================================================================提交pushId===============================================================================
	private void commitPusdId(){
		// Posts the account, password and push id on a plain thread and only logs the result.
		// Nothing waits for it, so HomeActivity opens whether or not the post succeeds.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.e("commitPusdId","begin");
				HashMap<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("account",app.getAccount());
				requestMap.put("password",app.getPassword());
				requestMap.put("push_id",JPushInterface.getRegistrationID(app));
				String result = HttpUtil.httpPost("http://api.example/baby_apple/index.php/Interface/Interface/login",requestMap);
				Log.e("commitPusdId","end result:"+result);
			}
		}).start();
	}
	
}
