/*
 * Runs the first step of password recovery. The user enters a phone number, asks for a
 * verification code, then submits number and code for checking. Once the code request succeeds, a
 * 60-second countdown locks the get-code button. Once the code is accepted, SetPwdActivity opens
 * for a result with the trimmed phone number, and this screen closes when that one returns
 * RESULT_OK.
 */
package com.renmenia.children.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DeviceUtil;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.widget.CommTitle;

import java.util.HashMap;

public class ForgotPwdActivity extends BaseInteractActivity implements OnClickListener {

	private TextView tv_get_code;
	private TextView tv_next;
	private EditText et_phone_num;
	private EditText et_code;

	/**
	 * Countdown driving the get-code button: each tick keeps it unclickable and shows the seconds
	 * left, and finishing restores its label, background and clickability.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			tv_get_code.setText(R.string.get_code);
			tv_get_code.setClickable(true);
			tv_get_code.setBackgroundResource(R.drawable.shape_bg_btn_login_new);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			tv_get_code.setClickable(false);
			// Integer division truncates, so 59400 ms left shows 59s.
			tv_get_code.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
			tv_get_code.setBackgroundResource(R.drawable.shape_bg_btn_code);
		}
	}

	private TimeCount timeCount;

	public ForgotPwdActivity() {
		super(R.layout.act_forgotpwd_new);
	}

	@Override
	public void onSuccess(BaseModel res) {
		if(InterfaceFinals.RQ_COMPARECODE.equals(res.getInfCode())){
			// Request code 1 is passed along; onActivityResult checks only the result code.
			startActivityForResult(SetPwdActivity.class, et_phone_num.getText().toString().trim(), 1);
		}else if (InterfaceFinals.RQ_SETCODE.equals(res.getInfCode())) {//获取验证码
			// The countdown starts only after the server accepts the code request, so a failed
			// request leaves the button usable.
			timeCount.start();
			showToast(res.getInfo());
		}
	}

	@Override
	public void onFail(BaseModel res) {
		showToast(res.getInfo());
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void refreshView() {

		// 60000 ms in total with a tick every 1000 ms; onDestroy cancels this instance.
		timeCount = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			// 主要是为了当键盘弹出时返回，键盘就会自动收起
			DeviceUtil.hideKeyboard(this, et_code);
			finish();
			break;
		case R.id.tv_next:
			// 主要是为了当键盘弹出时返回，键盘就会自动收起
			DeviceUtil.hideKeyboard(this, et_code);
			if (checkNext()) {
				// Unlike the code request, this task is built without the false flag and gets a
				// progress message through setDialogMsg.
				BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, Object.class, InterfaceFinals.RQ_COMPARECODE);
				task.setDialogMsg("正在检验验证码...");
				HashMap<String, String> data = new HashMap<>();
				data.put("account", et_phone_num.getText().toString());
				data.put("code", et_code.getText().toString());
				task.execute(data);
			} 
			break;
		case R.id.tv_get_code:
			if (checkPhone()) {
				BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, Object.class, InterfaceFinals.RQ_SETCODE, false);
				HashMap<String, String> data = new HashMap<>();
				data.put("account", et_phone_num.getText().toString());
				task.execute(data);
			}
			break;
		}

	}

	private boolean checkPhone() {
		if (TextUtils.isEmpty(et_phone_num.getText().toString().trim())) {
			showToast("请输入手机号");
			return false;
		} else if (et_phone_num.getText().toString().trim().length() == 11
				&& "1".equals(et_phone_num.getText().toString().trim().substring(0, 1))) {
			return true;
		} else {
			showToast("手机号码错误");
			return false;
		}
	}
	private boolean checkNext() {
		// The phone is validated first, so a bad number is reported before a missing code.
		if(checkPhone()){
			if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
				showToast("请输入验证码");
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void findView() {
		CommTitle title = new CommTitle(this);
		title.setTitle(getResources().getString(R.string.ui_forgotPwd));
		title.setLeftOnClick(this);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num); // 手机号码编辑框
		et_code = (EditText) findViewById(R.id.et_code); // 验证码编辑框
		tv_get_code = (TextView) findViewById(R.id.tv_get_code); // 获取验证码按钮
		tv_next = (TextView) findViewById(R.id.tv_next); // 下一步按钮
		tv_get_code.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		timeCount.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SetPwdActivity sets RESULT_OK once the new password is saved, so this screen closes as
		// well.
		if (resultCode==Activity.RESULT_OK) {
			finish();
		}
	}
	
}
