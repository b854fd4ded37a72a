/*
 * Settings screen: it shows the account and installed version, opens the password, feedback and
 * about screens, checks for updates and logs out. Both network calls go through BaseAsyncTask with
 * a request code, and onSuccess tells the replies apart by that code. A version reply leads to an
 * update prompt, and an exit reply clears local session data and returns to login. Update checks
 * compare against versionName, which refreshView reads from the package manager, so refreshView
 * must have run before a version reply arrives.
 */
package com.renmenia.children.ui.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.util.DialogUtil;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.UpdateObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.user.LoginActivity;
import com.renmenia.children.util.Kit;
import com.renmenia.children.widget.CommTitle;

import java.util.HashMap;

public class SetActivity extends BaseInteractActivity implements
		View.OnClickListener {
	private TextView tv_number, tv_exit, tv_version;
	private RelativeLayout rl_change_pwd, rl_faceback, rl_version, rl_about_us;
	private UserObj userInfo;
	private String versionName;

	public SetActivity() {
		super(R.layout.act_set);
	}

	@Override
	protected void getData() {

	}

	@Override
	public void onSuccess(BaseModel res) {
		if (InterfaceFinals.RQ_VERSION.equals(res.getInfCode())) {
			UpdateObj versionModel = (UpdateObj) res
					.getData();
			visionUpdata(versionModel);
		} else if (InterfaceFinals.RQ_EXIT.equals(res.getInfCode())) {
			// Session teardown happens only after the server confirms the exit: user data, the
			// last download time and the app login state are cleared before the login screen
			// opens.
			setUserData(null);
			app.setLastDownloadDataTime("");
			app.logout();
			showToast("退出登录成功");
			startActivity(LoginActivity.class);
		}
	}

	private void getCheckUpdate() {
		BaseAsyncTask<UpdateObj> mTask = new BaseAsyncTask<UpdateObj>(
				this, UpdateObj.class,
				InterfaceFinals.RQ_VERSION);
		mTask.setDialogMsg("正在检查更新...");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("diviceType", "android");
		// The task takes an array of maps; one map of request parameters is passed.
		mTask.execute(new HashMap[] { data });
	}

	private void getExit() {
		BaseAsyncTask<Object> mTask = new BaseAsyncTask<Object>(
				this, Object.class,
				InterfaceFinals.RQ_EXIT);
		mTask.setDialogMsg("正在注销...");
		HashMap<String, String> data = new HashMap<String, String>();
		// userInfo comes from refreshView, so this call relies on it having run first.
		data.put("account", userInfo.getAccount());
		data.put("push_id", JPushInterface.getRegistrationID(this));
		mTask.execute(new HashMap[] { data });
	}

	@Override
	protected void refreshView() {
		userInfo = getUserData();
		tv_number.setText(userInfo.getAccount());
		PackageManager pm = this.getPackageManager();
		try {
			// If the package lookup fails, versionName keeps its earlier value and the version
			// label shows that.
			versionName = pm.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText(versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_change_pwd:
			startActivity(ChangePwdActivity.class);
			break;
		case R.id.rl_faceback:
			startActivity(FacebackActivity.class);
			break;
		case R.id.rl_version:
			getCheckUpdate();
			break;
		case R.id.rl_about_us:
			startActivity(AboutActivity.class);
			break;
		case R.id.tv_exit:

			// Logout needs confirmation; only the positive button sends the exit request.
			DialogUtil.getAlertDialog(this, "提示", "是否退出登录", "确定", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getExit();
						}
					}).show();

			break;
		default:
			break;
		}
	}

	/**
	 * 版本提示
	 */
	private void visionUpdata(final UpdateObj model) {
		// 发现更新大版本
		if (Kit.compareVersion(model.getFcode(), versionName) > 0) {
			// Major update: when fcode is newer than the installed version, the dialog offers only
			// an update button, which opens the download URL with an ACTION_VIEW intent.
			String toast = "发现最新版本" + model.getVcode() + "，是否更新？";
			DialogUtil.getAlertDialog(this, "版本更新", toast, "立即更新",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Uri uri = Uri.parse(model.getDownurl());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}).show();
		} else {
			// 发现更新小版本
			if (Kit.compareVersion(model.getVcode(), versionName) > 0) {
				// Minor update: checked only when the major check does not fire; a newer vcode
				// offers update or a dismiss button, and both dialogs show vcode as the new
				// version.
				String toast = "发现最新版本" + model.getVcode() + "，是否更新？";
				DialogUtil.getAlertDialog(this, "版本更新", toast, "立即更新", "下次再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Uri uri = Uri.parse(model.getDownurl());
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}

		}

	}

	@Override
	protected void findView() {
		CommTitle commTitle = new CommTitle(this);
		commTitle.setTitle(getResources().getString(R.string.set));
		tv_number = (TextView) findViewById(R.id.tv_number);

		rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		rl_faceback = (RelativeLayout) findViewById(R.id.rl_faceback);
		rl_version = (RelativeLayout) findViewById(R.id.rl_version);
		tv_version = (TextView) findViewById(R.id.tv_version);
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		tv_exit = (TextView) findViewById(R.id.tv_exit);

		// All five rows route to onClick, which switches on the view ID.
		rl_change_pwd.setOnClickListener(this);
		rl_faceback.setOnClickListener(this);
		rl_version.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
	}
}
