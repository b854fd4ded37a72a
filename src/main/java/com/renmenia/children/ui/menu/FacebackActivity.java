/*
 * Collects and submits user feedback. refreshView sets the title and resets the category with
 * selectTag(0), and the four category views call selectTag with 1 to 4. The right title control
 * runs chackMes, and only non-blank text is sent as RQ_FACEBACK with uid, content and the current
 * tag. onSuccess then shows a toast and closes the screen.
 */
package com.renmenia.children.ui.menu;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DeviceUtil;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.UserObj;

import java.util.HashMap;

public class FacebackActivity extends BaseInteractActivity implements View.OnClickListener
{

	private LinearLayout ll_left;
	private TextView tv_title;
	private LinearLayout ll_right;
	private TextView tv_advice,tv_error,tv_help,tv_other;
	private EditText et_faceback;
	/**
	 * Category code from 0 to 4; it stays 0 and is still sent if the user submits without picking
	 * a category.
	 */
	private int tag=0;
	public FacebackActivity(){
		super(R.layout.act_faceback);
	}
	
	@Override
	public void onSuccess(BaseModel res)
	{
		// Only the RQ_FACEBACK response closes the screen.
		if (InterfaceFinals.RQ_FACEBACK.equals(res.getInfCode()))
		{
			showToast("反馈成功");
			finish();
		}
	}
	
	private void sendfaceback(int tag)
	{

		UserObj userInfo = getUserData();
		BaseAsyncTask<Object> request = new BaseAsyncTask<Object>(this,
				Object.class, InterfaceFinals.RQ_FACEBACK);
		request.setDialogMsg("正在提交...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userInfo.getUid());
		// Content is sent untrimmed even though chackMes trims it for the check, so "  hi " goes
		// out with its spaces.
		params.put("content", et_faceback.getText().toString());
		// Concatenating with "" turns the int into its decimal string, so tag 3 is sent as "3".
		params.put("tag", tag+"");
		request.execute(params);
	}

	@Override
	protected void getData()
	{

	}

	@Override
	protected void refreshView()
	{
		tv_title.setText(getResources().getString(R.string.faceback));
		// selectTag(0) matches no case, so all four labels keep the gray color and tag is reset to
		// 0.
		selectTag(0);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.ll_left:
			DeviceUtil.hideKeyboard(this, et_faceback);
			finish();
			break;
		case R.id.ll_right:
			DeviceUtil.hideKeyboard(this, et_faceback);
			if(chackMes()){
				sendfaceback(tag);
			}
			break;
		case R.id.tv_advice:
			selectTag(1);
			break;
		case R.id.tv_error:
			selectTag(2);
			break;
		case R.id.tv_help:
			selectTag(3);
			break;
		case R.id.tv_other:
			selectTag(4);
			break;
		}
	}
	
	private void selectTag(int index){
		// Every label is reset to gray first, so after the switch only the chosen one is white.
		tv_advice.setTextColor(getResources().getColor(R.color.t535353));
		tv_error.setTextColor(getResources().getColor(R.color.t535353));
		tv_help.setTextColor(getResources().getColor(R.color.t535353));
		tv_other.setTextColor(getResources().getColor(R.color.t535353));
		
		tv_advice.setSelected(true);
		tv_error.setSelected(false);
		tv_help.setSelected(false);
		tv_other.setSelected(true);
		// The index is stored before the switch, so a value outside 1 to 4 is still recorded and
		// sent.
		tag=index;
		switch (index)
		{
		case 1:
			tv_advice.setTextColor(getResources().getColor(R.color.white));
			tv_advice.setSelected(false);
			break;
		case 2:
			tv_error.setTextColor(getResources().getColor(R.color.white));
			tv_error.setSelected(true);
			break;
		case 3:
			tv_help.setTextColor(getResources().getColor(R.color.white));
			tv_help.setSelected(true);
			break;
		case 4:
			tv_other.setTextColor(getResources().getColor(R.color.white));
			tv_other.setSelected(false);
			break;
		}
	}
	
	private boolean chackMes()
	{
		boolean isOK = true;
		// The text is trimmed, so whitespace-only feedback counts as empty and is not sent.
		if (TextUtils.isEmpty(et_faceback.getText().toString().trim()))
		{
			showToast("请输入反馈内容");
			isOK = false;
		}
		return isOK;

	}

	@Override
	protected void findView()
	{
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		tv_advice=(TextView) findViewById(R.id.tv_advice);
		tv_error=(TextView) findViewById(R.id.tv_error);
		tv_help=(TextView) findViewById(R.id.tv_help);
		tv_other=(TextView) findViewById(R.id.tv_other);
		et_faceback=(EditText) findViewById(R.id.et_faceback);
		// All six views share this listener, and onClick tells them apart by view id.
		ll_left.setOnClickListener(this);
		ll_right.setOnClickListener(this);
		tv_advice.setOnClickListener(this);
		tv_error.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		tv_other.setOnClickListener(this);
	}
}
