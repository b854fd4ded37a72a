/*
 * Shows a small, untitled dialog with three choices: take a photo, pick from the album, or cancel.
 * A choice is passed to the host activity by casting it to TakeListener or SelectListener, and the
 * dialog then dismisses itself. The host must therefore be a BaseActivity that implements both
 * interfaces.
 */
package com.renmenia.children.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenia.children.AppSession;
import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;

public class DialogFragmentCamera extends DialogFragment implements View.OnClickListener {

	private View view;
	/**
	 * Set in onAttach, before onCreateView runs, and used as the listener target in onClick.
	 */
	private BaseActivity mActivity;

	private TextView tv_take, tv_select, tv_cancle;
	private LinearLayout ll_bg;

	public static DialogFragmentCamera newInstance() {
		return new DialogFragmentCamera();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyles); // 无标题
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dia_frag_photo, container, false);
		findView();
		refreshView();
		return view;
	}

	private void findView() {
		tv_take = (TextView) view.findViewById(R.id.tv_take);
		tv_take.setOnClickListener(this);
		tv_select = (TextView) view.findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);
		tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(this);
		ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
	}

	private void refreshView() {
		ViewGroup.LayoutParams lp = ll_bg.getLayoutParams(); // 重新布置总宽度
		// The panel is stretched to the width stored in AppSession.Wid.
		lp.width = AppSession.Wid;
		ll_bg.setLayoutParams(lp);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_take: // 照
			// Throws ClassCastException if the host does not implement TakeListener; the callback
			// runs before the dialog is dismissed.
			TakeListener take = (TakeListener) mActivity;
			take.ReturnTake();
			dismiss();
			break;
		case R.id.tv_select: // 选
			SelectListener select = (SelectListener) mActivity;
			select.ReturnSelect();
			dismiss();
			break;
		case R.id.tv_cancle:
			dismiss();
			break;
		}
	}

	public interface TakeListener {
		public void ReturnTake();
	}

	public interface SelectListener {
		public void ReturnSelect();
	}

}
