/*
 * Shows a two-wheel picker for a pair of values from the DiaMsgObj passed to newInstance. The
 * first wheel lists getList_1 and the second getList_2. Each starts at index 0, and each has its
 * own change listener that updates msg_1 or msg_2. The check button returns both values at once
 * through CheckTwoListener. Both lists must be non-empty, and the host must be a BaseActivity
 * implementing that interface.
 */
package com.renmenia.children.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.widget.wheel.ArrayWheelAdapter;
import com.handmark.pulltorefresh.library.widget.wheel.OnWheelChangedListener;
import com.handmark.pulltorefresh.library.widget.wheel.WheelView;
import com.renmenia.children.AppSession;
import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;
import com.renmenia.children.obj.DiaMsgObj;

public class DialogFragmentWheelTwo extends DialogFragment implements View.OnClickListener {

	private View view;
	private LinearLayout ll_bg;
	private BaseActivity mActivity;

	private WheelView wv_one, wv_two;
	private ArrayWheelAdapter adapter_1, adapter_2;
	private String[] mWheelDatas_1, mWheelDatas_2;
	private TextView tv_title;
	private ImageView iv_check, iv_cancle;
	private DiaMsgObj data;
	/**
	 * The currently selected strings of wv_one and wv_two; each starts as its list's first item.
	 */
	private String msg_1, msg_2;

	/**
	 * Arguments go into a Bundle so the framework restores them if it recreates the fragment.
	 */
	public static DialogFragmentWheelTwo newInstance(DiaMsgObj obj) {
		DialogFragmentWheelTwo frag = new DialogFragmentWheelTwo();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", obj);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyles); // 无标题
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dia_frag_form_wheel_two, container, false);
		// Read before findView, which needs both lists.
		data = (DiaMsgObj) getArguments().get("data");
		findView();
		refreshView();
		return view;
	}

	private void findView() {
		ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_check = (ImageView) view.findViewById(R.id.iv_check);
		iv_check.setOnClickListener(this);
		iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);
		iv_cancle.setOnClickListener(this);

		wv_one = (WheelView) view.findViewById(R.id.wv_one);
		wv_one.setDrawShadows(false);
		mWheelDatas_1 = new String[data.getList_1().length];
		// mWheelDatas_1 ends up as the array returned by getList_1.
		mWheelDatas_1 = data.getList_1();

		// 先赋值一个当前为第一个item
		msg_1 = mWheelDatas_1[0];

		adapter_1 = new ArrayWheelAdapter(mActivity, mWheelDatas_1);
		wv_one.setViewAdapter(adapter_1);
		// Unlike DialogFragmentWheelOne, no default item is read, so this wheel always opens on
		// index 0.
		wv_one.setCurrentItem(0);
		wv_one.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only msg_1 changes here; the two wheels do not constrain each other.
				msg_1 = mWheelDatas_1[newValue];
			}
		});

		wv_two = (WheelView) view.findViewById(R.id.wv_two);
		wv_two.setDrawShadows(false);
		mWheelDatas_2 = new String[data.getList_2().length];
		// mWheelDatas_2 ends up as the array returned by getList_2.
		mWheelDatas_2 = data.getList_2();

		// 先赋值一个当前为第一个item
		msg_2 = mWheelDatas_2[0];

		adapter_2 = new ArrayWheelAdapter(mActivity, mWheelDatas_2);
		wv_two.setViewAdapter(adapter_2);
		wv_two.setCurrentItem(0);
		wv_two.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Keeps msg_2 on the second wheel's current item.
				msg_2 = mWheelDatas_2[newValue];
			}
		});
	}

	private void refreshView() {
		tv_title.setText(data.getTitle());
		ViewGroup.LayoutParams lp = ll_bg.getLayoutParams(); // 重新布置总宽度
		// The panel width comes from AppSession.Wid.
		lp.width = AppSession.Wid;
		ll_bg.setLayoutParams(lp);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set in onAttach, which runs before onCreateView, so the adapters get a non-null context.
		mActivity = (BaseActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancle:
			dismiss();
			break;
		case R.id.iv_check:
			CheckTwoListener listener = (CheckTwoListener) mActivity;
			// With lists {"1","2"} and {"a","b","c"}, moving only the second wheel to index 2
			// returns ("1","c"). A cast failure on the line above would throw before dismiss.
			listener.ReturnCheckTwoMsg(msg_1, msg_2);
			dismiss();
			break;
		}
	}

	public interface CheckTwoListener {
		public void ReturnCheckTwoMsg(String msg_1, String msg_2);
	}

}
