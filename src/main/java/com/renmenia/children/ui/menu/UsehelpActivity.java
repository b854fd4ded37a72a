/*
 * Lists four help topics; tapping one opens UsehelpDetailActivity with a topic code from "0" to
 * "3", which that screen uses to pick its title and the help page it loads.
 */
package com.renmenia.children.ui.menu;

import android.view.View;
import android.widget.RelativeLayout;

import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;
import com.renmenia.children.widget.CommTitle;

public class UsehelpActivity extends  BaseActivity implements View.OnClickListener {

	public UsehelpActivity() {
		super(R.layout.act_use_help);
	}
	// 点击每项帮助跳转
	private RelativeLayout rl_device_help ,rl_tiwen_help ,rl_yinei_help ,rl_sidu_help;

	@Override
	protected void getData() {
	
	}
	
	
	@Override
	protected void refreshView() {
		

	}

	@Override
	public void onClick(View v) {
		// Each code here must match a value UsehelpDetailActivity compares against, since that
		// screen chooses its title only for "0" to "3".
		switch (v.getId()) {
		case R.id.rl_device_help:// 存储仪
			startActivity(UsehelpDetailActivity.class, "0");
			break;
		case R.id.rl_tiwen_help:// 体温卡
			startActivity(UsehelpDetailActivity.class, "1");
			break;
		case R.id.rl_yinei_help:// 隐内
			startActivity(UsehelpDetailActivity.class, "2");
			break;
		case R.id.rl_sidu_help:// 丝度
			startActivity(UsehelpDetailActivity.class, "3");
			break;
		}
	}
	@Override
	protected void findView() {
		// Sets the title bar, then binds the four rows to this activity's onClick.
		new CommTitle(this).setTitle(getResources().getString(R.string.use_replain));
		rl_device_help = (RelativeLayout)findViewById(R.id.rl_device_help);
		rl_tiwen_help = (RelativeLayout)findViewById(R.id.rl_tiwen_help);
		rl_yinei_help  = (RelativeLayout)findViewById(R.id.rl_yinei_help);
		rl_sidu_help = (RelativeLayout)findViewById(R.id.rl_sidu_help);
	
		rl_device_help.setOnClickListener(this);
		rl_tiwen_help.setOnClickListener(this);
		rl_yinei_help.setOnClickListener(this);
		rl_sidu_help.setOnClickListener(this);
	}
}
