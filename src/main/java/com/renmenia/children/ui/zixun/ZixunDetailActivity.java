/*
 * Shows one ZixunObj, received as the serializable "data" extra of the launching intent, by
 * loading a web page whose query ends with that object's id. getData stores the extra in model,
 * findView builds the title bar and the web view, and refreshView reads both, so they must be set
 * before it runs.
 */
package com.renmenia.children.ui.zixun;

import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.ZixunObj;
import com.renmenia.children.widget.CommTitle;
import com.renmenia.children.widget.FramentWebView;

public class ZixunDetailActivity extends BaseInteractActivity {
	private ZixunObj model;
	private FramentWebView webView;

	public ZixunDetailActivity() {
		super(R.layout.act_zixun_detail);
	}

	@Override
	protected void getData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			model = (ZixunObj) getIntent().getExtras().getSerializable("data");
		}
	}

	@Override
	protected void findView() {
		CommTitle title = new CommTitle(this);
		title.setTitle(getResources().getString(R.string.ui_zixun_detail));
		webView = new FramentWebView(this, null);
	}

	@Override
	protected void refreshView() {
		webView.loadUrl("http://www.app-vendor.example/baby_apple/index.php/Interface/Knowledge/index?id=" + model.getId());
		// 加载url
	}

	@Override
	public void onSuccess(BaseModel res) {
	}
}
