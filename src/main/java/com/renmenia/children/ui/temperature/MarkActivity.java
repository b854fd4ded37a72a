/*
 * Shows and edits one remark. When a MarkObj arrives in the "data" extra, it is either a
 * temperature alert (type 1) or an existing remark. An alert is shown read-only with its time and
 * no save button. An existing remark's text can be edited and sent as an update. With no MarkObj,
 * saving creates a new remark for the current user's sdata id. The save button is disabled while a
 * request is pending and re-enabled by each result callback, and a saved remark ends the screen
 * with RESULT_OK.
 */
package com.renmenia.children.ui.temperature;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DateUtil;
import com.handmark.pulltorefresh.library.util.DeviceUtil;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.MarkObj;
import com.renmenia.children.util.Kit;

import java.util.HashMap;

public class MarkActivity extends BaseInteractActivity implements OnClickListener {
	private LinearLayout ll_left, ll_right, ll_mark_content, ll_mark_content_error;
	private TextView tv_title, tv_right, tv_mark_time;
	private EditText et_mark_content, et_mark_content_error;

	/**
	 * Null means a new remark; non-null selects update or read-only alert mode in refreshView and
	 * onClick.
	 */
	private MarkObj markObj = null;

	public MarkActivity() {
		super(R.layout.act_mark);
	}

	@Override
	protected void getData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			markObj = (MarkObj) getIntent().getExtras().getSerializable("data");
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		// Re-enabled here, in onFail and in onCancel, undoing the setClickable(false) in onClick
		// so the user can retry.
		ll_right.setClickable(true);
		if (InterfaceFinals.RQ_UPDATEREMARK.equals(res.getInfCode())) {
			showToast("修改成功");
			// RESULT_OK lets the caller tell the remark was saved.
			setResult(RESULT_OK);
			finish();
		} else if (InterfaceFinals.RQ_ADDREMARK.equals(res.getInfCode())) {
			showToast("添加成功");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onFail(BaseModel res) {
		ll_right.setClickable(true);
		// A status of 3 is handled like a successful update, with the same toast, RESULT_OK and
		// finish. Any other status only shows the server message and leaves the screen open.
		if (res.getStatus() == 3) {
			showToast("修改成功");
			setResult(RESULT_OK);
			finish();
		} else {
			showToast(res.getInfo());
		}
	}

	@Override
	public void onCancel(BaseModel res) {
		ll_right.setClickable(true);
	}

	private void sendMark() {
		// The update is keyed by the remark's own id ("rid"). It is only reached from onClick when
		// markObj is non-null.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, Object.class, InterfaceFinals.RQ_UPDATEREMARK, false);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("rid", markObj.getId());
		// The text is sent untrimmed; chackMes uses the trimmed form only to reject blank input.
		data.put("content", et_mark_content.getText().toString());
		task.execute(data);
	}

	private void addMark() {
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, Object.class, InterfaceFinals.RQ_ADDREMARK, false);
		HashMap<String, String> data = new HashMap<String, String>();
		// A new remark is tied to the logged-in user's sdata id instead of to an existing remark.
		data.put("sid", getUserData().getSdata().getId());
		data.put("content", et_mark_content.getText().toString());
		task.execute(data);
	}

	@Override
	protected void refreshView() {
		// Type 1 selects the read-only alert layout; any other type, or no MarkObj at all, gets
		// the editable layout.
		if (markObj != null && markObj.getType()==1){
			ll_right.setVisibility(View.GONE);
			ll_mark_content.setVisibility(View.GONE);
			ll_mark_content_error.setVisibility(View.VISIBLE);
			tv_title.setText("体温报警");
			// Together these two calls keep the alert text from being edited.
			et_mark_content_error.setFocusable(false);
			et_mark_content_error.setEnabled(false);
			tv_right.setVisibility(View.VISIBLE);
			// Reformats the stored time from "yyyy-MM-dd HH:mm:ss" into a year/month/day pattern
			// with Chinese unit characters and no seconds.
			tv_mark_time.setText(DateUtil.format(markObj.getTime(), "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日 HH:mm"));
			et_mark_content_error.setText(markObj.getContent());
		}else {
			ll_mark_content.setVisibility(View.VISIBLE);
			ll_mark_content_error.setVisibility(View.GONE);
			if (markObj != null) {
				et_mark_content.setText(markObj.getContent());
			}
			ll_right.setVisibility(View.VISIBLE);
			tv_title.setText("备注");
			tv_right.setVisibility(View.GONE);
		}
		
	}

	private boolean chackMes() {
		// Whitespace-only input counts as empty, so "   " is rejected.
		if (TextUtils.isEmpty(et_mark_content.getText().toString().trim())) {
			showToast("请输入备注内容");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		// Returns early when Kit.isFastDoubleClick reports a rapid repeat tap.
		if (Kit.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_left:
			// 主要是为了当键盘弹出时返回，键盘就会自动收起
			DeviceUtil.hideKeyboard(this, et_mark_content);
			finish();
			break;
		case R.id.ll_right:
			DeviceUtil.hideKeyboard(this, et_mark_content);
			if (chackMes()) {
				// Disabled before the request so a second tap cannot send a duplicate while the
				// first is pending.
				ll_right.setClickable(false);
				if (markObj != null) {
					sendMark();
				} else {
					addMark();
				}

			}
			break;
		}
	}

	@Override
	protected void findView() {
		ll_left = (LinearLayout) findViewById(R.id.ll_left);// 返回
		tv_title = (TextView) findViewById(R.id.tv_title);// 标题
		tv_right = (TextView) findViewById(R.id.tv_right);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);// 保存
		ll_mark_content = (LinearLayout) findViewById(R.id.ll_mark_content);
		ll_mark_content_error = (LinearLayout) findViewById(R.id.ll_mark_content_error);
		
		et_mark_content = (EditText) findViewById(R.id.et_mark_content);// 备注
		tv_mark_time = (TextView) findViewById(R.id.tv_mark_time);
		et_mark_content_error = (EditText) findViewById(R.id.et_mark_content_error);

		ll_left.setOnClickListener(this);// 返回
		ll_right.setOnClickListener(this);// 保存
	}

}
