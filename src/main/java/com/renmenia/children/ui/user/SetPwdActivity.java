/*
 * Second step of password recovery. It takes the phone number passed in the "data" extra, lets the
 * user enter a new password twice, and sends account and password to the server. On success it
 * sets RESULT_OK, so the calling recovery screen also closes, and it opens LoginActivity.
 */
package com.renmenia.children.ui.user;

import android.app.Activity;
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

public class SetPwdActivity extends BaseInteractActivity implements OnClickListener{

	private TextView tv_sure;
	private EditText et_newpwd;
	private EditText et_newpwd_again;
	
	private String phone;
	public SetPwdActivity() {
		super(R.layout.act_changepwd_new);
	}

	@Override
	public void onSuccess(BaseModel res) {
		// Set before finish so the caller receives it in onActivityResult.
		setResult(Activity.RESULT_OK);
		showToast("修改成功");
		startActivity(LoginActivity.class);
		finish();
	}

	@Override
	protected void getData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			// phone stays null if the screen was started without a "data" extra.
			phone = (String) getIntent().getExtras().getSerializable("data");
		}
	}
	
	private void changePWD(){
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, Object.class, InterfaceFinals.RQ_SETNEWPWD);
		task.setDialogMsg("正在修改...");
		HashMap<String, String> data = new HashMap<>();
		// The account sent is the phone number from the previous step, not anything typed on this
		// screen.
		data.put("account", phone);
		data.put("password", et_newpwd.getText().toString());
		task.execute(data);
	}

	@Override
	protected void refreshView() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			DeviceUtil.hideKeyboard(this, et_newpwd_again);
			if (checkPwd()) {
				changePWD();
			}
			break;
		}
	}

	private boolean checkPwd() {
		// Checks in order: non-empty, 6 to 16 characters counted untrimmed, confirmation
		// non-empty, exact match. The first failure shows its toast and returns false.
		if (TextUtils.isEmpty(et_newpwd.getText().toString())) {
			showToast("请输入密码");
			return false;
		}else if (et_newpwd.getText().toString().length()<6 || et_newpwd.getText().toString().length()>16) {
			showToast("密码必须是6到16位数字或英文");
			return false;
		}else if (TextUtils.isEmpty(et_newpwd_again.getText().toString())) {
			showToast("请输入确认密码");
			return false;
		}else if (!et_newpwd.getText().toString().equals(et_newpwd_again.getText().toString())) {
			showToast("两次密码输入不一致！");
			return false;
		}
		return true;
	}

	@Override
	protected void findView() {
		new CommTitle(this).setTitle(getResources().getString(R.string.newpwd));
		et_newpwd = (EditText) findViewById(R.id.et_newpwd); // 新密码编辑框
		et_newpwd_again = (EditText) findViewById(R.id.et_newpwd_again); // 再次输入密码编辑框
		tv_sure = (TextView) findViewById(R.id.tv_sure); // 确定按钮
		
		tv_sure.setOnClickListener(this);
	}

}
