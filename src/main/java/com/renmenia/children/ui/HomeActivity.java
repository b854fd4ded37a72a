/*
 * Main screen: three bottom tabs switch the temperature, doctor and information fragments inside
 * one container, and a left panel fragment slides in and out. Fragments are created on first use
 * and swapped by hiding the current one in fromF, so their state survives tab changes. Every tab
 * switch asks the server about unread messages and shows or hides a red dot. Network results,
 * activity results and wheel dialog picks go only to the current fragment. Two presses of back
 * within two seconds log out.
 */
package com.renmenia.children.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.HasUnreadObj;
import com.renmenia.children.ui.fragment.DialogFragmentWheelOne;
import com.renmenia.children.ui.fragment.DialogFragmentWheelTwo;
import com.renmenia.children.ui.fragment.DoctorFragment;
import com.renmenia.children.ui.fragment.InfoFragment;
import com.renmenia.children.ui.fragment.LeftFragment;
import com.renmenia.children.ui.fragment.TemperatureFragment;
import com.renmenia.children.widget.CommTitle;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 *	 主页
 */
public class HomeActivity extends BaseInteractActivity implements View.OnClickListener,
	/* 接口 */			DialogFragmentWheelOne.CheckOneListener,DialogFragmentWheelTwo.CheckTwoListener{
	// -------------------------------------------------------------------------------------头部标题
	private CommTitle title;									// 自定义标题
	// -------------------------------------------------------------------------------------主体内容
	private FrameLayout fl_content,fl_left;						// 主体内容、左侧内容
	private ImageView iv_bot_red;								// 底部小红点
	private TextView tv_temperature,tv_doctor,tv_info;			// 温度探测；门诊；资讯；
	// -------------------------------------------------------------------------------------主体内容
	private TemperatureFragment temperatureFragment;			// 温度探测Fragment
	private DoctorFragment doctorFragment;						// 门诊Fragment
	private InfoFragment infoFragment;							// 资讯Fragment
	private LeftFragment leftFragment;							// 左侧内容Fragment
	/**
	 * Always the fragment currently shown in fl_content. refreshView sets it first and
	 * switchFragment updates it. The forwarding methods call equals on it, so it must be set
	 * before any callback arrives.
	 */
	private Fragment fromF;										// 当前Fragment
	// -------------------------------------------------------------------------------------读取未读消息
	private String hasUnread = "";								// 是否有未读消息  0=没有   1=有
	// ----------------------------------------------------------------------------------按两次退出控制
	private long exitTime = 0;

	public HomeActivity(){
		super(R.layout.act_home);
	}

	/**
	 * Runs the unread check once when the base activity loads data. Later checks come from
	 * switchFragment.
	 */
	@Override
	protected void getData() {
		requestUnread();
	}

	// 是否有未读消息
	public void requestUnread(){
		// BaseAsyncTask gets the result type and the code RQ_HASUNREAD. onSuccess matches that
		// code to recognise the reply.
		Type resultType = HasUnreadObj.class;
		BaseAsyncTask<HasUnreadObj> task =  new BaseAsyncTask<HasUnreadObj>(
				this, 
				resultType,
				InterfaceFinals.RQ_HASUNREAD,
				false);
		
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("uid", getUserData().getUid());
		task.execute(data);
	}
	
	@Override
	protected void findView() {
		fl_content = (FrameLayout)findViewById(R.id.fl_content);
		fl_left = (FrameLayout)findViewById(R.id.fl_left);
		iv_bot_red = (ImageView)findViewById(R.id.iv_bot_red);
		
		tv_temperature = (TextView)findViewById(R.id.tv_temperature);
		tv_temperature.setOnClickListener(this);
		tv_doctor = (TextView)findViewById(R.id.tv_doctor);
		tv_doctor.setOnClickListener(this);
		tv_info = (TextView)findViewById(R.id.tv_info);
		tv_info.setOnClickListener(this);
		
		title = new CommTitle(this);
	}

	@Override
	protected void refreshView() {
		tv_temperature.setSelected(true);
		title.setTitleViewShowStatus(View.GONE);
		title.setLeftImg(R.drawable.ic_menu);
		title.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeft();
			}
		});
		// The temperature fragment is added and the left fragment placed in one transaction. fromF
		// is set here, so forwarding and switchFragment have a current fragment from the start.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(temperatureFragment == null){
			temperatureFragment = new TemperatureFragment();
		}
		transaction.add(fl_content.getId(), temperatureFragment);
		fromF = temperatureFragment;
		
		if(leftFragment == null){
			leftFragment = new LeftFragment();
		}
		transaction.replace(fl_left.getId(), leftFragment);
		transaction.commit();
	}
	
	@Override
	public void onSuccess(BaseModel res) {
		// Handles the unread reply first, then still forwards every result, this one included, to
		// the current fragment.
		switch (res.getInfCode()) {
		case RQ_HASUNREAD:
			@SuppressWarnings("unchecked")
			HasUnreadObj obj = ((BaseModel<HasUnreadObj>)res).getData();
			this.hasUnread = obj.getHasRead();
			// Only the exact string "1" shows the dot. "0", null or any other value hides it.
			if(hasUnRead()){
				iv_bot_red.setVisibility(View.VISIBLE);
			}else{
				iv_bot_red.setVisibility(View.INVISIBLE);
			}
			// The doctor fragment is asked to refreshBot only while it is the shown tab. equals
			// against a doctorFragment that is still null is simply false.
			if(fromF.equals(doctorFragment)){
				doctorFragment.refreshBot();
			}
			break;
		default:;
		}
		
		// fromF is always one of the three tab fragments, so exactly one of them receives the
		// result.
		if(fromF.equals(infoFragment)){
			infoFragment.onSuccess(res);
		}else if(fromF.equals(doctorFragment)){
			doctorFragment.onSuccess(res);
		}else if(fromF.equals(temperatureFragment)){
			temperatureFragment.onSuccess(res);
		}
	}
	
	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		if(fromF.equals(infoFragment)){
			infoFragment.onFail(res);
		}else if(fromF.equals(doctorFragment)){
			doctorFragment.onFail(res);
		}else if(fromF.equals(temperatureFragment)){
			temperatureFragment.onFail(res);
		}
	}
	@Override
	public void onDestroy() {
		// ShareSDK is stopped before the base teardown. Only the temperature and left fragments
		// then get an onDestroys call; the doctor and info fragments get none here.
		ShareSDK.stopSDK(this);
		super.onDestroy();
		if(temperatureFragment!=null){
			temperatureFragment.onDestroys();
		}
		if(leftFragment!=null){
			leftFragment.onDestroys();
		}
	}
	
	// 选择性处理按键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;{
			// Back is always consumed here. Exitime starts at 0, so the first press only shows the
			// hint and starts a 2000 ms window. A press inside that window logs out; a later press
			// only restarts the window. For example, presses at t=0 and t=1500 log out, but
			// presses at t=0 and t=2500 just show the hint again.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				if((System.currentTimeMillis()-exitTime) > 2000){
					showToast(getResources().getString(R.string.pressAgain));
					exitTime = System.currentTimeMillis() ;
				} else {
					getExit();
					app.logout();
				}
				handled = true;
			}else{
				handled = super.onKeyDown( keyCode, event ) ;
			}
		}
		return handled ;
	}
	
	private void resetMenu(){
		tv_temperature.setSelected(false);
		tv_doctor.setSelected(false);
		tv_info.setSelected(false);
	}
	
	// 显示左侧菜单
	public void showLeft(){
		fl_left.setVisibility(View.VISIBLE);
		Animation anim_in_left = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		fl_left.startAnimation(anim_in_left);
	}
	
	//　隐藏左侧菜单
	public void hideLeft(){
		fl_left.setVisibility(View.GONE);
		Animation anim_out_left = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		fl_left.startAnimation(anim_out_left);
	}
	
	public boolean hasUnRead(){
		if("1".equals(hasUnread)){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		// All tabs are deselected first, then the clicked one is reselected. An id outside the
		// three cases leaves none selected.
		resetMenu();
		switch(v.getId()){
		case R.id.tv_temperature:													// 体温探测
			tv_temperature.setSelected(true);
			// The temperature tab hides the shared title; the other two tabs show it with their
			// own text.
			title.setTitleViewShowStatus(View.GONE);
			if(temperatureFragment == null){
				temperatureFragment = new TemperatureFragment();
			}
			switchFragment(temperatureFragment);
			break;
		case R.id.tv_doctor:														// 我的医生
			tv_doctor.setSelected(true);
			title.setTitle("我的医生");
			title.setTitleViewShowStatus(View.VISIBLE);
			if(doctorFragment == null){
				doctorFragment = new DoctorFragment();
			}
			switchFragment(doctorFragment);
			break;
		case R.id.tv_info:															// 资讯
			tv_info.setSelected(true);
			title.setTitle("资讯");
			title.setTitleViewShowStatus(View.VISIBLE);
			if(infoFragment == null){
				infoFragment = new InfoFragment();
			}
			switchFragment(infoFragment);
			break;
		}
	}
	
	// 切换Fragment
	private void switchFragment(Fragment f){
		// Every switch re-checks unread messages, so the red dot follows the server whenever tabs
		// change.
		requestUnread();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// A fragment is added only on its first visit and just shown afterwards. The previous
		// fragment is hidden, not removed, so its views and state are kept. Choosing the tab
		// already shown hides and then shows the same fragment, so it stays visible.
		if(!f.isAdded()){
			transaction.hide(fromF).add(fl_content.getId(), f);
		}else{
			transaction.hide(fromF).show(f);
		}
		// commitAllowingStateLoss lets the switch run even after the activity state was saved.
		// Such a change can then be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
		fromF = f;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results reach only the temperature fragment, and only while it is shown.
		if(fromF.equals(temperatureFragment)){
			temperatureFragment.onActivityResults(requestCode, resultCode, data);
		}
	}

	@Override
	public void ReturnCheckOneMsg(String msg) {
		// Wheel picks are compared by reference and go to the doctor fragment only when it is the
		// current tab. Other tabs drop them.
		if(fromF==doctorFragment){
			doctorFragment.ReturnCheckOneMsg(msg);
		}
	}

	@Override
	public void ReturnCheckTwoMsg(String msg_1, String msg_2) {
		if(fromF==doctorFragment){
			doctorFragment.ReturnCheckTwoMsg(msg_1,msg_2);
		}
	}
	
	// ============================================================================取消推送===============================================================================
	private void getExit(){
		// Builds the logout request under RQ_EXIT with a progress message. It sends the account
		// and the JPush registration id, matching the section's purpose of cancelling pushes.
		BaseAsyncTask<Object> task =  new BaseAsyncTask<Object>(this, Object.class, InterfaceFinals.RQ_EXIT);
		task.setDialogMsg("正在注销...");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("account", app.getAccount());
		data.put("push_id", JPushInterface.getRegistrationID(this));
		task.execute(data);
	}
}
