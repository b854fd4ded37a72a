/*
 * Shows a one-wheel picker for a single value from the DiaMsgObj passed to newInstance. The wheel
 * lists getList_1 and starts at getDefaultitem. A change listener keeps msg equal to the item
 * under the wheel. The check button hands msg to the host through CheckOneListener. The host must
 * be a BaseActivity implementing that interface, and the list must not be empty.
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

/**
 * 单选滚轮
 */
public class DialogFragmentWheelOne extends DialogFragment implements View.OnClickListener {

	private View view;
	private LinearLayout ll_bg;
	private BaseActivity mActivity;

	private WheelView wv_one;
	private ArrayWheelAdapter adapter;
	private String[] mWheelDatas;
	private TextView tv_title;
	private ImageView iv_check, iv_cancle;
	private DiaMsgObj data;
	private String msg;
	private int defaultitem = 0;

	/**
	 * The DiaMsgObj travels in the fragment arguments, which the framework restores when it
	 * recreates the fragment.
	 */
	public static DialogFragmentWheelOne newInstance(DiaMsgObj obj) {
		DialogFragmentWheelOne frag = new DialogFragmentWheelOne();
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
		view = inflater.inflate(R.layout.dia_frag_form_wheel_one, container, false);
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
		// mWheelDatas ends up as the array returned by getList_1; the freshly sized array is
		// replaced on the next line.
		mWheelDatas = new String[data.getList_1().length];
		mWheelDatas = data.getList_1();

		// 先赋值一个当前为第一个item
		msg = mWheelDatas[0];

		// mActivity is already set here, because onAttach runs before onCreateView.
		adapter = new ArrayWheelAdapter(mActivity, mWheelDatas);
		wv_one.setViewAdapter(adapter);
		// defaultitem must be a valid index. For {"A","B","C"} with defaultitem 2, the wheel
		// starts on "C" and msg becomes "C".
		defaultitem = data.getDefaultitem();
		wv_one.setCurrentItem(defaultitem);
		msg = mWheelDatas[defaultitem];

		wv_one.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is an index into the same array, so msg follows each wheel move.
				msg = mWheelDatas[newValue];
			}
		});
	}

	private void refreshView() {
		tv_title.setText(data.getTitle());

		ViewGroup.LayoutParams lp = ll_bg.getLayoutParams(); // 重新布置总宽度
		// The panel width comes from AppSession.Wid, as in the other dialogs.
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
		case R.id.iv_cancle:
			dismiss();
			break;
		case R.id.iv_check:
			// Throws ClassCastException if the host does not implement CheckOneListener. If the
			// wheel was never moved, msg holds the default item.
			CheckOneListener listener = (CheckOneListener) mActivity;
			listener.ReturnCheckOneMsg(msg);
			dismiss();
			break;
		}
	}

	public interface CheckOneListener {
		public void ReturnCheckOneMsg(String msg);
	}

}
