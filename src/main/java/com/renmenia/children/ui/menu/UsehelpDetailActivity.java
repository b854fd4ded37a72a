/*
 * Shows one help topic in a web view: the topic code passed in the "data" extra chooses the screen
 * title and is appended to a fixed help address as its type query value.
 */
package com.renmenia.children.ui.menu;

import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;
import com.renmenia.children.widget.CommTitle;
import com.renmenia.children.widget.FramentWebView;

public class UsehelpDetailActivity extends BaseActivity {

	public UsehelpDetailActivity() {
		super(R.layout.act_usehelp_detail);
	}

	private FramentWebView webView;
	private String type; // 0存储仪 1体温卡 2隐内 3丝度

	@Override
	protected void getData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Left null when no extras arrive; then no title is set and the page is requested with
			// type=null.
			type = (String) getIntent().getExtras().getSerializable("data");
		}
	}

	@Override
	protected void findView() {
		CommTitle title = new CommTitle(this);
		if ("0".equals(type)) {
			title.setTitle(getResources().getString(R.string.device_help));
		} else if("1".equals(type)){
			title.setTitle(getResources().getString(R.string.tiwen_help));

		} else if("2".equals(type)){
			title.setTitle(getResources().getString(R.string.yinei_help));

		} else if("3".equals(type)){
			title.setTitle(getResources().getString(R.string.sidu_help));
		}
		// refreshView loads the page through this view, so findView must run before it.
		webView = new FramentWebView(this, null);
	}

	@Override
	protected void refreshView() {
		webView.loadUrl("http://www.device-maker.example/baby_apple/index.php/Interface/Index/help?type=" + type);
	}

}
