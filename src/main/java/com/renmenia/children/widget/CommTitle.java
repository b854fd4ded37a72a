/*
 * Binds the title bar already laid out in an activity's content view. The constructor looks up the
 * bar's views by id and makes the left area finish the activity by default, and the setters then
 * change the bar's text, icon, visibility and click handlers.
 */
package com.renmenia.children.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;

public class CommTitle {
	private LinearLayout ll_left;
	private ImageView iv_left;
	private TextView tv_title;
	private TextView tv_right;
	private LinearLayout ll_title;
	private BaseActivity activity ;
	/**
	 * The activity must be a BaseActivity, or the cast throws, and it must have set its content
	 * view first, because the lookups run here.
	 */
	public CommTitle(Activity act){
		activity = (BaseActivity) act;
		findTitleView();
	}
	private void findTitleView(){
		ll_left = (LinearLayout) activity.findViewById(R.id.ll_left);
		ll_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		ll_title = (LinearLayout) activity.findViewById(R.id.ll_title);
		tv_title = (TextView) activity.findViewById(R.id.tv_title);
		tv_right = (TextView) activity.findViewById(R.id.tv_right);
		iv_left = (ImageView) activity.findViewById(R.id.iv_left);
	}
	/**
	 * Replaces the default handler that finishes the activity.
	 */
	public void setLeftOnClick(View.OnClickListener listener){
		ll_left.setOnClickListener(listener);
	}
	public void setTitle(String txt){
		tv_title.setText(txt);
	}
	public void setLeftImg(int imgId){
		iv_left.setImageResource(imgId);
	}
	public void setTitleViewShowStatus(int v){
		ll_title.setVisibility(v);
	}
	public void setRightTxt(String txt) {
		tv_right.setText(txt);
	}
	
	public void setRightOnClick(View.OnClickListener click) {
		tv_right.setOnClickListener(click);
	}
}
