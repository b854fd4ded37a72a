/*
 * Registers a new account. The user requests a verification code for a phone number, then submits
 * phone, code and password. Tapping get-code starts a 60-second countdown at once, alongside the
 * code request. A successful registration opens LoginActivity and closes this screen. Validation
 * runs in a fixed order and stops at the first failing field with a toast.
 */
package com.renmenia.children.ui.user;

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

public class RegisterActivity extends BaseInteractActivity implements OnClickListener {

	private TextView tv_get_code; // 提示，计时器
	private TextView tv_register; // 注册按钮
	private EditText et_phone_num, et_code, et_password, et_password_again; // 编辑框

	/**
	 * Same countdown behaviour as on the recovery screen: ticks lock the button and show seconds
	 * left, and finishing unlocks and restores it.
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
			// 45999 ms left shows 45s, since the division truncates.
			tv_get_code.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
			tv_get_code.setBackgroundResource(R.drawable.shape_bg_btn_code);
		}
	}

	private TimeCount timeCount;

	public RegisterActivity() {
		super(R.layout.act_register_new);
	}

	@Override
	public void onSuccess(BaseModel res) {
		if (InterfaceFinals.RQ_REGIST.equals(res.getInfCode())) {
			startActivity(LoginActivity.class);
			finish();
		} else if (InterfaceFinals.RQ_REGISTCODE.equals(res.getInfCode())) {
			// Success of the code request only shows the server message; the countdown is already
			// running.
			showToast(res.getInfo());
		}
	}

	private void getYanZM() {
		// The false flag is passed for this code request but not for registration, which gets a
		// progress message instead.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, Object.class, InterfaceFinals.RQ_REGISTCODE, false);
		HashMap<String, String> data = new HashMap<>();
		data.put("account", et_phone_num.getText().toString());
		task.execute(data);
	}

	private void getRegister() {
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, Object.class, InterfaceFinals.RQ_REGIST);
		task.setDialogMsg("正在注册...");
		HashMap<String, String> data = new HashMap<>();
		// Only one password copy is sent; the confirmation field is checked locally and not
		// submitted.
		data.put("phone", et_phone_num.getText().toString());
		data.put("password", et_password.getText().toString());
		data.put("verify", et_code.getText().toString());
		task.execute(data);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void refreshView() {
		// 60000 ms in total with 1000 ms ticks; onDestroy cancels it.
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
		case R.id.tv_get_code:
			if (checkPhone()) {
				// Started before the request, so the button stays locked for the full 60 seconds
				// even if the request fails.
				timeCount.start();
				getYanZM();
			}
			break;
		case R.id.tv_register:
			DeviceUtil.hideKeyboard(this, et_password);
			if (checkRegist()) {
				getRegister();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		timeCount.cancel();
		super.onDestroy();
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

	private boolean checkRegist() {
		// Checks run in this order: phone, code, password present, length, confirmation present,
		// confirmation matches. Each failing branch falls through to return false.
		if (checkPhone()) {
			if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
				showToast("请输入验证码");
			} else if (TextUtils.isEmpty(et_password.getText().toString())) {
				showToast("请输入密码");
			} else if (et_password.getText().toString().length() < 6 || et_password.getText().toString().length() > 16) {
				showToast("密码必须是6到16位数字或英文");
			} else if (TextUtils.isEmpty(et_password_again.getText().toString())) {
				showToast("请输入确认密码");
			} else if (!et_password.getText().toString().equals(et_password_again.getText().toString())) {
				showToast("两次密码输入不一致！");
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void findView() {
		CommTitle title = new CommTitle(this);
		title.setTitle(getResources().getString(R.string.registers));
		title.setLeftOnClick(this);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num); // 手机号码编辑框
		et_code = (EditText) findViewById(R.id.et_code); // 验证码编辑框
		tv_get_code = (TextView) findViewById(R.id.tv_get_code); // 验证码获取按钮
		et_password = (EditText) findViewById(R.id.et_password); // 密码编辑框
		et_password_again = (EditText) findViewById(R.id.et_password_again); // 再次输入密码编辑框
		tv_register = (TextView) findViewById(R.id.tv_register); // 注册按钮
		tv_get_code.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}

}
