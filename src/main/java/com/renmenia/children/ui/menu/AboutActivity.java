/*
 * Shows the about-us screen: a common title taken from a string resource, and a fixed web page
 * loaded into a FramentWebView.
 */
package com.renmenia.children.ui.menu;

import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;
import com.renmenia.children.widget.CommTitle;
import com.renmenia.children.widget.FramentWebView;

public class AboutActivity extends BaseActivity {
    private FramentWebView webView;
    public AboutActivity() {
        // BaseActivity receives the layout id to show.
        super(R.layout.act_about_us);
    }
    @Override
    protected void getData() {
    }
    @Override
    protected void findView() {
        new CommTitle(this).setTitle(getResources().getString(R.string.about_us));
        webView=new FramentWebView(this, null);
    }
    @Override
    protected void refreshView() {
        // webView is created in findView, so findView must run before this call.
        webView.loadUrl("http://www.vendor.example/baby_apple/index.php/Interface/Index/help?type=4");
    }
}
