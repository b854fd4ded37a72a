/*
 * Logs a user in with phone number and password, also sending the JPush registration ID as
 * push_id. On success, the returned UserObj, with the typed password added, is stored as the
 * current user data. If that user has no sdata record with a non-empty id, it opens
 * AddErTongActivity. Otherwise the app is initialised for login and HomeActivity opens. Other taps
 * lead to registration and password recovery.
 */
package com.renmenia.children.ui.user;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.util.DeviceUtil;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.menu.AddErTongActivity;

import java.util.HashMap;

public class LoginActivity extends BaseInteractActivity implements OnClickListener {
	// 登录页面控件
	private EditText et_phone, et_password;
	private TextView tv_login, tv_register, tv_forgotPwd;
	
	private void getLogin() {
		BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(this, UserObj.class, InterfaceFinals.RQ_LOGIN);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("account", et_phone.getText().toString());
		data.put("password", et_password.getText().toString());
		// The JPush registration ID is sent with the login so the account can be matched to this
		// device's push registration.
		data.put("push_id", JPushInterface.getRegistrationID(this));
		task.execute(data);
	}
	
	public LoginActivity() {
		// 登录的activity
		super(R.layout.act_login_new);
	}

	@Override
	protected void getData() {}

	@Override
	protected void refreshView() {}

	@Override
	public void onSuccess(BaseModel res) {
		showToast("登录成功");
		UserObj userObj = (UserObj) res.getData();
		// The password comes from the input field, not from the server reply, and is set before
		// the user data is stored.
		userObj.setPassword(et_password.getText().toString());
		setUserData(userObj);
		
		// Missing sdata and an empty sdata id both route to the child-adding screen.
		if (userObj.getSdata() == null || "".equals(userObj.getSdata()) || TextUtils.isEmpty(userObj.getSdata().getId())) {
			UserModelObj obj = new UserModelObj();
			obj.setType(1);
			startActivity(AddErTongActivity.class, obj);
		}else {
			app.initForLogin();
			startActivity(HomeActivity.class);
		}
		// Finishes in both branches, so Back does not return to the login form.
		finish();

	}

	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		// After the base handling, the password field is cleared so the user types it again.
		et_password.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:// 注册
			startActivity(RegisterActivity.class);
			break;
		case R.id.tv_forgotPwd:// 忘记密码
			startActivity(ForgotPwdActivity.class);
			break;
		case R.id.tv_login:// 登录
			// 主要是为了当键盘弹出时返回，键盘就会自动收起
			DeviceUtil.hideKeyboard(this, et_password);
			if (checkLogin()) {
				getLogin();
			}
			break;
		}

	}

	private boolean checkLogin() {
		// The phone is only checked for being non-blank here, without the 11-character rule of the
		// registration and recovery screens.
		if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
			showToast("请输入手机号");
			return false;
		} else if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
			showToast("请输入密码");
			return false;
		}
		else {
			return true;
		}

	}

	@Override
	protected void findView() {
		et_phone = (EditText) findViewById(R.id.et_phone); // 电话号码编辑框
		et_password = (EditText) findViewById(R.id.et_password); // 密码编辑框
		tv_login = (TextView) findViewById(R.id.tv_login); // 登录按钮
		tv_register = (TextView) findViewById(R.id.tv_register); // 注册
		tv_forgotPwd = (TextView) findViewById(R.id.tv_forgotPwd); // 忘记密码
		tv_login.setOnClickListener(this);
		tv_forgotPwd.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}

}
