/*
 * Hosts a doctor screen with two tabs: an ask tab where the user fills in a fever questionnaire,
 * and a talk tab that lists consultations in a pull-to-refresh list. On creation it registers a
 * broadcast receiver on the HomeActivity, binds the views, then requests temperature data, whose
 * reply fills in the four temperature readings. Replies come back through onSuccess and onFail,
 * keyed by request code; the talk list relies on the shared page counter, which is reset to 0 to
 * reload and stepped back when a later page fails or comes back empty. Picker values go out
 * through DialogReset, which records the tapped field in TextViewId, and come back through
 * ReturnCheckOneMsg or ReturnCheckTwoMsg, which use that id to route them. Tapping next collects
 * the answers and values into a FormDataObj and opens ProblemMoreActivity with it.
 */
package com.renmenia.children.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmenia.children.R;
import com.renmenia.children.adapter.TalkAdapter;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.finals.OtherFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.DiaMsgObj;
import com.renmenia.children.obj.FormDataObj;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.obj.TemperatureDataObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.doctor.ProblemMoreActivity;
import com.renmenia.children.ui.doctor.TalkDetailActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DoctorFragment extends Fragment implements View.OnClickListener {

	private Animation rotateAnimation; // 旋转动画

	private View view;
	private ImageView iv_refresh, iv_bot_red; // 刷新按钮、底部红点
	private TextView tv_ask, tv_talk, tv_next, tv_item1_yes, tv_item1_no,
			tv_item1_none, tv_item2_yes, tv_item2_no, tv_item3_yes, tv_item3_no,
			tv_item4_yes, tv_item4_no, tv_high_temp, tv_fever_days,
			tv_low_temp, tv_high_temp_hours, tv_temp_to, tv_fever_time_to,
			tv_showdetail; // 问答、秒回、下一步、单选项及体温项
	private LinearLayout ll_ask, ll_talk, ll_showdetail;
	private PullToRefreshListView lv_doctor;
	private TalkAdapter adapter;
	private ArrayList<TalkListObj> mList;
	/**
	 * Page index sent as start in the talk request; onSuccess and onFail read it to decide between
	 * replacing the list and appending to it.
	 */
	private int page = 0; // 分页
	/**
	 * Set true when a temperature reply or failure arrives, and cleared when the refresh icon is
	 * tapped; the animation listener checks it before restarting the rotation.
	 */
	private boolean isStop = false;
	/**
	 * Incremented each time the rotation animation ends; nothing in this class resets it.
	 */
	private int round_num = 0;

	/**
	 * Set in onAttach; every request, toast, navigation and the receiver registration go through
	 * it.
	 */
	private HomeActivity mActivity;

	// 输出数据
	private String s1, s2, s3, s4, highTemp, lowTemp, feverDays, highTempHours,
			temp_to, fever_time_to;

	// 弹窗信息变量
	private int TextViewId;

	/**
	 * Order matters: findView must bind the views and build the animation before refreshView runs,
	 * because getTemperatureData starts the animation on iv_refresh and refreshView selects
	 * tv_ask.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_doctor, container, false);

		getData();
		findView();
		refreshView();

		return view;
	}

	/**
	 * Registers the receiver on the host activity. This depends on mActivity, which onAttach sets
	 * before onCreateView runs. onDestroyView unregisters it.
	 */
	protected void getData() {

		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renmenia.children.ProblemFormActivity");
		filter.addAction("com.renmenia.children.HomeActivity");
		filter.addAction("com.renmenia.children.doctorfragment");

		mActivity.registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * Requests temperature data for the current child's id and starts the refresh icon spinning;
	 * isStop is set when the reply or failure arrives.
	 */
	private void getTemperatureData() { // 获取体温数据

		// A plain class literal is enough here because the reply is a single object, unlike the
		// list parsed in getTalk.
		Type type = TemperatureDataObj.class;

		BaseAsyncTask<TemperatureDataObj> task = new BaseAsyncTask<TemperatureDataObj>(
				mActivity, type, InterfaceFinals.RQ_TEMPERATURE_DATA, false);

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("child_id", mActivity.getUserData().getSdata().getId());

		task.execute(data);

		iv_refresh.startAnimation(rotateAnimation);
	}

	private void getTalk() { // 获取问诊列表

		// Gson needs a parameterized Type for ArrayList<TalkListObj>, since a class literal would
		// lose the element type to erasure.
		Type type = $Gson$Types.newParameterizedTypeWithOwner(null,
				ArrayList.class, TalkListObj.class);
		BaseAsyncTask<ArrayList<TalkListObj>> task = new BaseAsyncTask<ArrayList<TalkListObj>>(
				mActivity, type, InterfaceFinals.RQ_TALKLIST, false);

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("uid", mActivity.getUserData().getUid());
		// start is the page counter sent as a string, so after two pull-ups from a fresh list it
		// sends 2.
		data.put("start", "" + page);

		task.execute(data);
	}

	protected void findView() {
		tv_ask = (TextView) view.findViewById(R.id.tv_ask);
		tv_ask.setOnClickListener(this);
		tv_talk = (TextView) view.findViewById(R.id.tv_talk);
		tv_talk.setOnClickListener(this);

		tv_next = (TextView) view.findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_showdetail = (TextView) view.findViewById(R.id.tv_showdetail);
		tv_showdetail.setOnClickListener(this);

		tv_item1_yes = (TextView) view.findViewById(R.id.tv_item1_yes);
		tv_item1_yes.setOnClickListener(this);
		tv_item1_no = (TextView) view.findViewById(R.id.tv_item1_no);
		tv_item1_no.setOnClickListener(this);
		tv_item1_none = (TextView) view.findViewById(R.id.tv_item1_none);
		tv_item1_none.setOnClickListener(this);

		tv_item2_yes = (TextView) view.findViewById(R.id.tv_item2_yes);
		tv_item2_yes.setOnClickListener(this);
		tv_item2_no = (TextView) view.findViewById(R.id.tv_item2_no);
		tv_item2_no.setOnClickListener(this);

		tv_item3_yes = (TextView) view.findViewById(R.id.tv_item3_yes);
		tv_item3_yes.setOnClickListener(this);
		tv_item3_no = (TextView) view.findViewById(R.id.tv_item3_no);
		tv_item3_no.setOnClickListener(this);

		tv_item4_yes = (TextView) view.findViewById(R.id.tv_item4_yes);
		tv_item4_yes.setOnClickListener(this);
		tv_item4_no = (TextView) view.findViewById(R.id.tv_item4_no);
		tv_item4_no.setOnClickListener(this);

		tv_high_temp = (TextView) view.findViewById(R.id.tv_high_temp);
		tv_high_temp.setOnClickListener(this);
		tv_fever_days = (TextView) view.findViewById(R.id.tv_fever_days);
		tv_fever_days.setOnClickListener(this);

		tv_low_temp = (TextView) view.findViewById(R.id.tv_low_temp);
		tv_low_temp.setOnClickListener(this);
		tv_high_temp_hours = (TextView) view
				.findViewById(R.id.tv_high_temp_hours);
		tv_high_temp_hours.setOnClickListener(this);

		tv_temp_to = (TextView) view.findViewById(R.id.tv_temp_to);
		tv_temp_to.setOnClickListener(this);
		tv_fever_time_to = (TextView) view.findViewById(R.id.tv_fever_time_to);
		tv_fever_time_to.setOnClickListener(this);

		iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(this);
		iv_bot_red = (ImageView) view.findViewById(R.id.iv_bot_red);

		ll_ask = (LinearLayout) view.findViewById(R.id.ll_ask);
		ll_showdetail = (LinearLayout) view.findViewById(R.id.ll_showdetail);
		ll_talk = (LinearLayout) view.findViewById(R.id.ll_talk);

		lv_doctor = (PullToRefreshListView) view.findViewById(R.id.lv_doctor);
		mList = new ArrayList<TalkListObj>();
		// mList is handed to the adapter here; onSuccess changes this same list and then calls
		// notifyDataSetChanged.
		adapter = new TalkAdapter(mActivity, mList);
		lv_doctor.setAdapter(adapter);
		lv_doctor.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				page = 0;
				// The page is reset to 0 first, so onSuccess clears the old rows before adding the
				// reply.
				getTalk();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				page++;
				// The page is advanced before the request; onSuccess or onFail step it back if
				// nothing arrives.
				getTalk();
			}
		});

		lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position counts the list view's header views, so they are subtracted to
				// index mList; for example, with one header, position 1 is mList item 0.
				int i = position
						- lv_doctor.getRefreshableView()
								.getHeaderViewsCount();
				mActivity.startActivity(TalkDetailActivity.class, mList.get(i));
			}
		});

		// Loaded here, after onAttach, because it needs the attached activity as its context.
		rotateAnimation = AnimationUtils
				.loadAnimation(mActivity, R.anim.rotate);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// A repeat count of 1 runs the rotation twice per start, and setFillAfter keeps the final
		// angle when it ends.
		rotateAnimation.setRepeatCount(1);
		rotateAnimation.setFillAfter(true);

		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				round_num++;
				if (!isStop) {
					if (round_num < 1) {
						iv_refresh.startAnimation(rotateAnimation);
					}
				}
			}
		});
	}

	/**
	 * Runs once per view creation: fetches temperature data, marks the ask tab as selected and
	 * syncs the unread dot.
	 */
	protected void refreshView() {
		getTemperatureData();
		tv_ask.setSelected(true);
		refreshBot();
	}

	/**
	 * Handles the three actions registered in getData: the form action moves to the talk tab and
	 * resets the questionnaire, the home action reloads the list, and the fragment action also
	 * refreshes the unread state.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Moving to the talk tab resets the ask form: the detail panel is folded, the trend
			// labels are blanked, temperature data is fetched again (its reply refills the four
			// readings) and all four answer groups are deselected.
			if (action.equals("com.renmenia.children.ProblemFormActivity")) {
				tv_ask.setSelected(false);
				tv_talk.setSelected(true);
				ll_ask.setVisibility(View.GONE);
				ll_talk.setVisibility(View.VISIBLE);
				ll_showdetail.setVisibility(View.GONE);

				tv_showdetail.setText("展开详情");
				tv_temp_to.setText("体温越来越:");
				tv_fever_time_to.setText("发热间隔:");

				getTemperatureData();
				// The page is reset before getTalk so that onSuccess drops the old list.
				page = 0;
				getTalk();

				s1 = "";
				s2 = "";
				s3 = "";
				s4 = "";

				tv_item1_yes.setSelected(false);
				tv_item1_no.setSelected(false);
				tv_item1_none.setSelected(false);

				tv_item2_yes.setSelected(false);
				tv_item2_no.setSelected(false);
				tv_item3_yes.setSelected(false);
				tv_item3_no.setSelected(false);
				tv_item4_yes.setSelected(false);
				tv_item4_no.setSelected(false);
			} else if (action.equals("com.renmenia.children.HomeActivity")) {

				page = 0;
				getTalk();
			} else if (action
					.equals("com.renmenia.children.doctorfragment")) {

				mActivity.requestUnread();
				refreshBot();
				page = 0;
				getTalk();
			}
		}
	};

	/**
	 * Shows the red dot when the activity reports unread items; INVISIBLE rather than GONE keeps
	 * the dot's space in the layout.
	 */
	public void refreshBot() {
		if (mActivity.hasUnRead()) {
			iv_bot_red.setVisibility(View.VISIBLE);
		} else {
			iv_bot_red.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The info code tells which request a reply answers; onRefreshComplete runs for every reply so
	 * the pull indicator stops even after the temperature request.
	 */
	public void onSuccess(BaseModel res) {

		lv_doctor.onRefreshComplete();

		switch (res.getInfCode()) {

		case RQ_TEMPERATURE_DATA:

			// Marks the temperature request as answered for the animation listener.
			isStop = true;
			TemperatureDataObj data = (TemperatureDataObj) res.getData();
			// A null payload clears all four readings, so the labels below show '-' placeholders.
			if (data == null) {

				highTemp = "";
				lowTemp = "";
				feverDays = "";
				highTempHours = "";

			} else {
				highTemp = data.getHighTemp();
				lowTemp = data.getLowTemp();
				feverDays = data.getFeverDays();
				highTempHours = data.getHighTempHours();
			}
			// An empty or null value shows '-' in place of the number; for example, highTemp
			// "38.5" gives 最高体温:38.5℃.
			if (!TextUtils.isEmpty(highTemp)) {
				tv_high_temp.setText("最高体温:" + highTemp + "℃");
			} else {
				tv_high_temp.setText("最高体温:-℃");
			}

			if (!TextUtils.isEmpty(feverDays)) {
				tv_fever_days.setText("发热天数:" + feverDays + "天");
			} else {
				tv_fever_days.setText("发热天数:-天");
			}

			if (!TextUtils.isEmpty(lowTemp)) {
				tv_low_temp.setText("体温最低降至:" + lowTemp + "℃");
			} else {
				tv_low_temp.setText("体温最低降至:-℃");
			}

			if (!TextUtils.isEmpty(highTempHours)) {
				tv_high_temp_hours.setText("体温高峰时间间隔:" + highTempHours + "小时");
			} else {
				tv_high_temp_hours.setText("体温高峰时间间隔:-小时");
			}

			// The two trend answers come only from the user's picks, so each temperature reply
			// clears them and resets their labels.
			temp_to = "";
			fever_time_to = "";
			tv_temp_to.setText("体温越来越:");
			tv_fever_time_to.setText("发热间隔:");

			break;

		case RQ_TALKLIST:

			@SuppressWarnings("unchecked")
			ArrayList<TalkListObj> obj = (ArrayList<TalkListObj>) res.getData();

			// Page 0 means a fresh load, so the old rows are dropped before adding; any later page
			// is appended.
			if (page == 0) {
				mList.clear();
			}

			// A null or empty reply shows a toast. On page 0 the list has already been cleared, so
			// it ends up empty; a later page is stepped back, so the next pull-up asks for it again.
			if (obj == null || obj.isEmpty()) {
				mActivity
						.showToast(getResources().getString(R.string.err_none));
				if (page > 0) {
					page--;
				}
			} else {
				mList.addAll(obj);
			}
			adapter.notifyDataSetChanged();

			break;
		default:
			break;
		}
	}

	/**
	 * Failures are keyed by request code, as in onSuccess; the pull indicator is stopped first in
	 * every case.
	 */
	public void onFail(BaseModel res) {
		lv_doctor.onRefreshComplete();
		switch (res.getInfCode()) {
		case RQ_TALKLIST:
			lv_doctor.onRefreshComplete();
			// The failed page is asked again by the next pull-up.
			if (page > 0) {
				page--;
			}
			break;
		case RQ_TEMPERATURE_DATA:
			// A failed temperature request also sets isStop; the case then falls through to
			// default, which does nothing.
			isStop = true;

		default:
			break;

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a HomeActivity.
		mActivity = (HomeActivity) activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in getData, so each view creation registers the receiver
		// once and each view destruction unregisters it once.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:

			// Clickable is switched off here and restored 1000 ms later by the Handler below, so
			// repeated taps within that second are ignored.
			tv_next.setClickable(false);
			// checkSelect must run first so that s1 to s4 match the current toggles before they
			// are copied into the form.
			checkSelect();
			if (checkMsg()) {
				FormDataObj data = new FormDataObj();
				data.setHighTemp(highTemp);
				data.setFeverDays(feverDays);
				data.setLowTemp(lowTemp);
				data.setHighTempHours(highTempHours);
				data.setTempTo(temp_to);
				data.setFeverTimeTo(fever_time_to);
				data.setSelect_1(s1);
				data.setSelect_2(s2);
				data.setSelect_3(s3);
				data.setSelect_4(s4);
				mActivity.startActivity(ProblemMoreActivity.class, data);
			}

			// A Handler created with no arguments uses the calling thread's looper, here the UI
			// thread, so the re-enable runs on the UI thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					tv_next.setClickable(true);
				}
			}, 1000);
			break;
		case R.id.tv_ask:
			tv_ask.setSelected(true);
			tv_talk.setSelected(false);
			ll_ask.setVisibility(View.VISIBLE);
			ll_talk.setVisibility(View.GONE);
			break;
		case R.id.tv_talk:
			tv_ask.setSelected(false);
			tv_talk.setSelected(true);
			ll_ask.setVisibility(View.GONE);
			ll_talk.setVisibility(View.VISIBLE);
			// The list is fetched here only when the tab opens with no rows; later reloads come
			// from pulls or broadcasts.
			if (mList == null || mList.isEmpty()) {
				getTalk();
			}
			break;
		case R.id.iv_refresh:
			// Clearing isStop before the request marks the temperature data as pending again.
			isStop = false;
			getTemperatureData();
			break;
		case R.id.tv_showdetail:
			// isShown is false when the panel or any of its ancestors is hidden, and in that case
			// the tap opens the panel.
			if (ll_showdetail.isShown()) {
				ll_showdetail.setVisibility(View.GONE);
				tv_showdetail.setText("展开详情");
			} else {
				ll_showdetail.setVisibility(View.VISIBLE);
				tv_showdetail.setText("收起详情");
			}
			break;
		// Each item works as a radio group that can also be left empty: a tap clears the siblings
		// and toggles the tapped option, so tapping yes and then yes again leaves item 1
		// unanswered.
		case R.id.tv_item1_yes:
			tv_item1_no.setSelected(false);
			tv_item1_none.setSelected(false);
			tv_item1_yes.setSelected(tv_item1_yes.isSelected() ? false : true);
			break;
		case R.id.tv_item1_no:
			tv_item1_yes.setSelected(false);
			tv_item1_none.setSelected(false);
			tv_item1_no.setSelected(tv_item1_no.isSelected() ? false : true);
			break;
		case R.id.tv_item1_none:
			tv_item1_yes.setSelected(false);
			tv_item1_no.setSelected(false);
			tv_item1_none.setSelected(tv_item1_none.isSelected() ? false : true);
			break;
		case R.id.tv_item2_yes:
			tv_item2_no.setSelected(false);
			tv_item2_yes.setSelected(tv_item2_yes.isSelected() ? false : true);
			break;
		case R.id.tv_item2_no:
			tv_item2_yes.setSelected(false);
			tv_item2_no.setSelected(tv_item2_no.isSelected() ? false : true);
			break;
		case R.id.tv_item3_yes:
			tv_item3_no.setSelected(false);
			tv_item3_yes.setSelected(tv_item3_yes.isSelected() ? false : true);
			break;
		case R.id.tv_item3_no:
			tv_item3_yes.setSelected(false);
			tv_item3_no.setSelected(tv_item3_no.isSelected() ? false : true);
			break;
		case R.id.tv_item4_yes:
			tv_item4_no.setSelected(false);
			tv_item4_yes.setSelected(tv_item4_yes.isSelected() ? false : true);
			break;
		case R.id.tv_item4_no:
			tv_item4_yes.setSelected(false);
			tv_item4_no.setSelected(tv_item4_no.isSelected() ? false : true);
			break;

		case R.id.tv_high_temp:
			// The second argument picks the dialog: 2 for the whole-and-decimal picker used for
			// temperatures, 1 for a single wheel.
			DialogReset(R.id.tv_high_temp, 2);
			break;
		case R.id.tv_fever_days:
			DialogReset(R.id.tv_fever_days, 1);
			break;
		case R.id.tv_low_temp:
			DialogReset(R.id.tv_low_temp, 2);
			break;
		case R.id.tv_high_temp_hours:
			DialogReset(R.id.tv_high_temp_hours, 1);
			break;
		case R.id.tv_temp_to:
			DialogReset(R.id.tv_temp_to, 1);
			break;
		case R.id.tv_fever_time_to:
			DialogReset(R.id.tv_fever_time_to, 1);
			break;

		default:
			break;

		}
	}

	/**
	 * Records in TextViewId which field opened the picker; ReturnCheckOneMsg and ReturnCheckTwoMsg
	 * later switch on it to store the value.
	 */
	private void DialogReset(int Id, int type) { // 类型（1一格，2两格）

		TextViewId = Id;
		String title_name = "";
		DiaMsgObj obj = new DiaMsgObj();
		FragmentTransaction ft = mActivity.getSupportFragmentManager()
				.beginTransaction();
		// Any existing fragment tagged "dialog" is removed in the same transaction, so the new
		// picker replaces the old one instead of stacking on it.
		Fragment prev = mActivity.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Putting the transaction on the back stack lets Back dismiss the dialog by popping it.
		ft.addToBackStack(null);

		switch (TextViewId) {

		case R.id.tv_high_temp:
			title_name = "最高体温(℃)";
			obj.setList_1(OtherFinals.TEMPERATURE);
			obj.setList_2(OtherFinals.TEMPERATURE_DECIMAL);
			break;
		case R.id.tv_fever_days:
			title_name = "发热天数";
			obj.setList_1(OtherFinals.FEVER_DAYS);
			break;
		case R.id.tv_low_temp:
			title_name = "体温降到最低(℃)";
			obj.setList_1(OtherFinals.TEMPERATURE);
			obj.setList_2(OtherFinals.TEMPERATURE_DECIMAL);
			break;
		case R.id.tv_high_temp_hours:
			title_name = "体温高峰时间间隔";
			obj.setList_1(OtherFinals.TEMPERATURE_INTERVAL);
			break;
		case R.id.tv_temp_to:
			title_name = "体温越来越";
			obj.setList_1(OtherFinals.TEMPERATURE_TO);
			break;
		case R.id.tv_fever_time_to:
			title_name = "发热间隔";
			obj.setList_1(OtherFinals.DECIMAL_TO);
			break;

		default:
			break;
		}

		obj.setTitle(title_name);
		// Any type other than 1 or 2 opens no dialog, although TextViewId has already been
		// updated.
		if (1 == type) {
			DialogFragmentWheelOne.newInstance(obj).show(ft, "dialog");
		} else if (2 == type) {
			DialogFragmentWheelTwo.newInstance(obj).show(ft, "dialog");
		}
	}

	/**
	 * Turns the toggle states into answer strings; the first selected option in each group wins,
	 * and a group with nothing selected gives an empty string.
	 */
	private void checkSelect() {
		if (tv_item1_yes.isSelected()) {
			s1 = "正常";
		} else if (tv_item1_no.isSelected()) {
			s1 = "不正常";
		} else if (tv_item1_none.isSelected()) {
			s1 = "未服药";
		} else {
			s1 = "";
		}

		if (tv_item2_yes.isSelected()) {
			s2 = "是";
		} else if (tv_item2_no.isSelected()) {
			s2 = "否";
		} else {
			s2 = "";
		}

		if (tv_item3_yes.isSelected()) {
			s3 = "是";
		} else if (tv_item3_no.isSelected()) {
			s3 = "否";
		} else {
			s3 = "";
		}

		if (tv_item4_yes.isSelected()) {
			s4 = "是";
		} else if (tv_item4_no.isSelected()) {
			s4 = "否";
		} else {
			s4 = "";
		}

	}

	private boolean checkMsg() {

		return true;
	}

	/**
	 * Routes by the TextViewId set in DialogReset; an id belonging to a two-wheel field falls to
	 * default and the value is dropped.
	 */
	public void ReturnCheckOneMsg(String msg) { // 单格值返回

		switch (TextViewId) {

		case R.id.tv_fever_days:
			feverDays = msg;
			tv_fever_days.setText("发热天数:" + feverDays + "天");
			break;
		case R.id.tv_high_temp_hours:
			highTempHours = msg;
			tv_high_temp_hours.setText("体温高峰时间间隔:" + highTempHours + "小时");
			break;
		case R.id.tv_temp_to:
			temp_to = msg;
			tv_temp_to.setText("体温越来越:" + temp_to);
			break;
		case R.id.tv_fever_time_to:
			fever_time_to = msg;
			tv_fever_time_to.setText("发热间隔:" + fever_time_to);
			break;
		default:
			break;

		}

	}

	/**
	 * Joins the whole and decimal parts with a dot; for example, 38 and 5 give highTemp "38.5",
	 * shown as 最高体温:38.5℃.
	 */
	public void ReturnCheckTwoMsg(String msg_1, String msg_2) { // 两格值返回

		switch (TextViewId) {

		case R.id.tv_high_temp:
			highTemp = msg_1 + "." + msg_2;
			tv_high_temp.setText("最高体温:" + highTemp + "℃");
			break;
		case R.id.tv_low_temp:
			lowTemp = msg_1 + "." + msg_2;
			tv_low_temp.setText("体温最低降至:" + lowTemp + "℃");
			break;
		default:
			break;

		}

	}
}
