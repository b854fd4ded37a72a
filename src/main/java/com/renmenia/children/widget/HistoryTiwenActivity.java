/*
 * Shows one child's temperature remarks for a single day, with a child picker dialog, a date
 * picker dialog and a 31-day PickerView. refreshView shows the avatar and name and requests the
 * last recorded date. The reply, or a failure, sets year_c, month_c and day_c, rebuilds timedata
 * around that day and then calls getMark, whose reply fills listdata. Every path that changes the
 * day (reply, date dialog, picker) writes the same three fields and ends in getMark. Tapping a row
 * opens a doctor conversation or MarkActivity. Deleting a remark, or a RESULT_OK return from
 * MarkActivity, reloads the list.
 */
package com.renmenia.children.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.adapter.HistoryErtongAdapter;
import com.renmenia.children.adapter.MarkAdapter;
import com.renmenia.children.adapter.OnCustomListener;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.DateLineObj;
import com.renmenia.children.obj.LastDateObj;
import com.renmenia.children.obj.MarkObj;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.ui.doctor.TalkDetailActivity;
import com.renmenia.children.ui.temperature.MarkActivity;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 历史体温
 */
public class HistoryTiwenActivity extends BaseInteractActivity implements
		View.OnClickListener, OnCustomListener {
	private TextView tv_name, tv_date;
	private PullToRefreshListView listView, list;
	private ImageView iv_tiwen_web, iv_line, iv_headimg,iv_dia_right;
	private MarkAdapter adapter;
	private HistoryErtongAdapter useradapter;
	protected DisplayImageOptions options;
	/**
	 * Decides whether a remark-list reply replaces listdata (0) or is appended to it.
	 */
	private int page = 0;
	/**
	 * After the child list has loaded once, tapping the name reopens the dialog without fetching
	 * again.
	 */
	private boolean isFirstLoadMsg = true; // 是否第一次加载数据
	private ArrayList<MarkObj> listdata;
	private ArrayList<UserModelObj> userdata;
	private UserModelObj user;
	private LinearLayout ll_dia_left;
	private LayoutInflater inflater;
	private View ertongSelectView;
	private RelativeLayout rl_time_date;
	/**
	 * Row index of the child picked in the dialog, -1 until one is picked. It is read when the
	 * confirm button is tapped.
	 */
	private int selectedUserIndex = -1;
	private int selectPostion = -1;
	private PickerView pv_list;

	/**
	 * Holds the 31 days centred on the current day; index 15, which is size / 2, is the centre the
	 * picker is set to.
	 */
	private ArrayList<DateLineObj> timedata = new ArrayList<DateLineObj>();
	/**
	 * The first last-date reply hands timedata to the picker. Later replies only redraw it and
	 * reselect the centre.
	 */
	private boolean isFirst = true;
	private String currentDate;
	/**
	 * year_c, month_c and day_c hold the shown day; month_c is 1-based (1 to 12), unlike Calendar
	 * and DatePicker months.
	 */
	private int year_c;
	private int month_c;
	private int day_c;

	public HistoryTiwenActivity() {
		super(R.layout.act_history_tiewn);
	}

	@Override
	public void onSuccess(BaseModel res) {
		// Replies are routed by their interface code; each request type below is handled in its
		// own branch.
		if (InterfaceFinals.RQ_REMARKLIST.equals(res.getInfCode()) == true) {
			listView.onRefreshComplete();
			ArrayList<MarkObj> markObjs = (ArrayList<MarkObj>) res.getData();

			iv_line.setVisibility(View.VISIBLE);

			// Page 0 replaces the list, so an empty reply shows the no-data toast and hides the
			// divider line. Later pages only append, and an empty one shows the no-more-data
			// toast.
			if (page == 0) {
				listdata.clear();
				if (markObjs == null || markObjs.isEmpty() == true) {
					showToast("暂无数据");
					iv_line.setVisibility(View.GONE);
				} else {
					listdata.addAll(markObjs);
				}
			} else {
				if (markObjs == null || markObjs.isEmpty() == true) {
					showToast("没有更多数据");
				} else {
					listdata.addAll(markObjs);
				}
			}
			adapter.notifyDataSetChanged();
		} else if (InterfaceFinals.RQ_DELREMARK.equals(res.getInfCode()) == true) {
			showToast("删除成功");
			// RESULT_OK tells the caller that a remark was deleted; the list for the same day is
			// then fetched again.
			setResult(RESULT_OK);
			getMark();
		} else if (InterfaceFinals.RQ_GETUSERINFO.equals(res.getInfCode()) == true) {
			ArrayList<UserModelObj> userModelObjs = (ArrayList<UserModelObj>) res.getData();
			userdata.clear();
			if (userModelObjs == null || userModelObjs.isEmpty() == true) {
				showToast("暂无数据");
			} else {
				userdata.addAll(userModelObjs);
			}
			useradapter.notifyDataSetChanged();

			// From here on, tapping the name reuses userdata and skips getErtongList.
			isFirstLoadMsg = false;
			dia.show();
		} else if (InterfaceFinals.RQ_GETLASTDATE.equals(res.getInfCode())) {
			// getCurrentDate parses the yyyy-MM-dd reply, sets the three date fields and rebuilds
			// timedata before the picker is touched.
			LastDateObj date = (LastDateObj) res.getData();
			getCurrentDate(date.getDate());
			if (isFirst) {
				getInit();
				isFirst = false;
			}else{
				pv_list.invalidate();
				// The text shows the new day at once, while the centre row is selected 998 ms
				// later.
				tv_date.postDelayed(new Runnable() {

					@Override
					public void run() {
						pv_list.setSelected(timedata.size() / 2);

					}
				}, 998L);
				tv_date.setText(year_c + "-" + oneTo(month_c) + "-"
						+ oneTo(day_c));
			}
			// getMark runs on both branches, so the remark list always follows the new day.
			getMark();
		}

	}

	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		
		listView.onRefreshComplete();
		// Only a failed last-date request is handled here. The day falls back to today through
		// getCurrentDate(null), and the rest of the flow matches the success branch, so the list
		// still loads.
		if (InterfaceFinals.RQ_GETLASTDATE.equals(res.getInfCode())) {
			if (isFirst) {
				getCurrentDate(null);
				getInit();
				isFirst = false;
				getMark();
			}else{
				getCurrentDate(null);
				pv_list.invalidate();
				tv_date.postDelayed(new Runnable() {

					@Override
					public void run() {
						pv_list.setSelected(timedata.size() / 2);

					}
				}, 998L);
				tv_date.setText(year_c + "-" + oneTo(month_c) + "-"
						+ oneTo(day_c));
				getMark();
			}
		}
	}

	private void getErtongList() {
		// Builds the ArrayList<UserModelObj> type so the reply is parsed as a list; it arrives in
		// onSuccess under RQ_GETUSERINFO.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
				UserModelObj.class);
		BaseAsyncTask<ArrayList<UserModelObj>> task = new BaseAsyncTask<ArrayList<UserModelObj>>(
				this, t, InterfaceFinals.RQ_GETUSERINFO);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("uid", user.getUid());
		data.put("id", "");
		task.execute(data);
	}

	private void getLastDate() {
		BaseAsyncTask<LastDateObj> task = new BaseAsyncTask<LastDateObj>(this,
				LastDateObj.class, InterfaceFinals.RQ_GETLASTDATE);
		HashMap<String, String> data = new HashMap<String, String>();
		// The child is sent here as its uid, while getMark sends the id field as sid.
		data.put("child_id", user.getUid());
		task.execute(data);
	}

	private void getMark() {
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
				MarkObj.class);
		BaseAsyncTask<ArrayList<MarkObj>> task = new BaseAsyncTask<ArrayList<MarkObj>>(
				this, t, InterfaceFinals.RQ_REMARKLIST, false);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("sid", user.getId());
		data.put("page_id", "");
		// An int plus a String concatenates, so month 7 and day 5 give the year digits followed by
		// "0705", an eight-digit yyyyMMdd value.
		data.put("time", year_c + oneTo(month_c) + oneTo(day_c));
		task.execute(data);
	}

	@Override
	protected void getData() {
		user = getUserData().getSdata();
	}

	/**
	 * 获取当前日期
	 * 
	 * @param dates
	 */
	private void getCurrentDate(String dates) {
		Date date = null;
		// Input that can't be parsed falls back to today. The date is then formatted back to
		// yyyy-MM-dd and split into three numbers, with the month already 1-based.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (dates != null) {
			try {
				date = sdf.parse(dates);
			} catch (ParseException e) {
				e.printStackTrace();
				date = new Date();
			}
		} else {
			date = new Date();
		}
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		// fillTimeData gets the reformatted string, which its own parse accepts.
		fillTimeData(currentDate);
	}

	private void getInit() {
		// First-time setup: it shows the day and gives the picker the list it will keep reading,
		// since later updates refill the same timedata object.
		tv_date.setText(year_c + "-" + oneTo(month_c) + "-" + oneTo(day_c));
		pv_list.setData(timedata);
	}

	@Override
	protected void refreshView() {
		ImageLoader.getInstance().displayImage(user.getThumb(), iv_headimg,
				options);
		tv_name.setText(user.getName());
		getLastDate();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_name:
			// The first tap fetches the children and the reply opens the dialog; later taps open
			// it straight away.
			if (isFirstLoadMsg) {
				getErtongList();
			} else {
				dia.show();
			}
			break;
		case R.id.tv_date:
			dialog.show();
			break;
		case R.id.ll_dia_left:
			dia.dismiss();
			break;
		case R.id.iv_dia_right:
			// Switching child replaces user with the picked row, resets page and restarts the date
			// and mark loading for that child. With no row picked the child shown stays.
			if (selectedUserIndex < 0) {
				dia.dismiss();
				break;
			}
			// user is replaced before the reload, so getLastDate and the getMark that follows use
			// the new child's ids.
			user = userdata.get(selectedUserIndex);
			tv_name.setText(user.getName());
			ImageLoader.getInstance().displayImage(user.getThumb(), iv_headimg,
					options);
			dia.dismiss();
			page = 0;
			getLastDate();
			break;
		default:
			break;
		}
	}

	private Dialog dia = null;

	/**
	 * Builds a bottom-anchored dialog that the back key can't cancel, full width and 40% of the
	 * display height (1920 px gives 768). It closes only through the dismiss calls in onClick.
	 */
	public Dialog getDialog(Context context, View view) {
		@SuppressWarnings("deprecation")
		Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		dialog.setCancelable(false);
		dialog.getWindow().setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = (int) (d.getHeight() * 0.4);
		dialog.getWindow().setAttributes(p);
		return dialog;
	}

	private Dialog dialog = null;
	private Calendar calendar = null;

	private void initDia() {
		// The date dialog opens on today's date, not on year_c, month_c and day_c.
		calendar = Calendar.getInstance();
		dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						// DatePicker months are 0-based, hence month + 1 for both the text and
						// month_c.
						tv_date.setText(year + "-" + oneTo(month + 1) + "-"
								+ oneTo(dayOfMonth));
						year_c = year;
						month_c = month + 1;
						day_c = dayOfMonth;

						tv_date.setText(year_c + "-" + oneTo(month_c) + "-"
								+ oneTo(day_c));
						// The rest mirrors a later last-date reply: rebuild the window around the
						// new day, select its centre after 998 ms and reload the marks.
						fillTimeData(year_c + "-" + oneTo(month_c) + "-"
								+ oneTo(day_c));
						pv_list.invalidate();
						tv_date.postDelayed(new Runnable() {

							@Override
							public void run() {
								pv_list.setSelected(timedata.size() / 2);

							}
						}, 998L);
						getMark();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Zero-pads to two digits: 7 gives "07", 12 gives "12".
	 */
	private String oneTo(int num) {
		if (num < 10) {
			return "0" + num;
		} else {
			return "" + num;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 2 is the one used to start MarkActivity from a row click, so an edited
			// remark reloads the day's list.
			case 2:
				getMark();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 以给定日期为中心，生成前后各15天共31天的日期列表
	 */
	private void fillTimeData(String date) {
		// Cleared first, so repeated calls always leave exactly 31 entries.
		timedata.clear();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dates = null;
		if (date != null) {
			try {
				dates = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		ca.setTime(dates); // 设置为给定日期
		SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");

		// 从15天前到15天后逐日生成
		int i = 15, j = 0;
		// Each pass moves ca back i days, records that day and resets ca to the base date. i runs
		// from 15 down to -15, so index 0 is 15 days before, index 15 the day itself and index 30
		// 15 days after. Calendar.add carries across month and year boundaries.
		while (j < 31) {
			ca.add(Calendar.DATE, -i);
			Date lastdate = ca.getTime();
			String s = sdfdate.format(lastdate);
			DateLineObj c = new DateLineObj();
			c.setYear(Integer.parseInt((s.split("-")[0])));
			c.setMonth(Integer.parseInt((s.split("-")[1])));
			c.setDate(Integer.parseInt((s.split("-")[2])));
			ca.setTime(dates);
			timedata.add(c);
			i--;
			j++;
		}
		// Prints every entry to standard output.
		for (int k = 0; k < timedata.size(); k++) {
			System.out.println("year=" + timedata.get(k).getYear() + " month="
					+ timedata.get(k).getMonth() + " date="
					+ timedata.get(k).getDate());
		}
	}

	@Override
	protected void findView() {
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.iv_default_child_circle) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.iv_default_child_circle) // 设置图片加载或解码过程中发生错误显示的图片
		.displayer(new RoundedBitmapDisplayer(1000)) // 设置成圆角图片
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		CommTitle title = new CommTitle(this);
		title.setTitle("历史体温");
		iv_headimg = (ImageView) findViewById(R.id.iv_headimg);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_date = (TextView) findViewById(R.id.tv_date);

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// The header image is created in code rather than found in the layout, and it sits above
		// the remark rows with its height from dim487.
		iv_tiwen_web = new ImageView(this);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		rl_time_date = (RelativeLayout) findViewById(R.id.rl_time_date);

		inflater = LayoutInflater.from(this);
		// The child picker content is inflated without a parent and is wrapped in the bottom
		// dialog by getDialog below.
		ertongSelectView = inflater.inflate(R.layout.dia_ertong_sel, null);
		ll_dia_left = (LinearLayout) ertongSelectView.findViewById(R.id.ll_dia_left);
		ll_dia_left.setOnClickListener(this);
		iv_dia_right = (ImageView) ertongSelectView.findViewById(R.id.iv_dia_right);
		iv_dia_right.setOnClickListener(this);
		list = (PullToRefreshListView) ertongSelectView.findViewById(R.id.list);

		pv_list = (PickerView) findViewById(R.id.pv_list);
		pv_list.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(DateLineObj obj) {
				// A picked day becomes the new centre: the window is rebuilt around it and index
				// 15 reselected before the fields update and the list reloads.
				fillTimeData(obj.getYear() + "-" + oneTo(obj.getMonth()) + "-"
						+ oneTo(obj.getDate()));
				pv_list.setSelected(timedata.size() / 2);
				year_c = obj.getYear();
				month_c = obj.getMonth();
				day_c = obj.getDate();
				tv_date.setText(year_c + "-" + oneTo(month_c) + "-"
						+ oneTo(day_c));
				getMark();
			}
		});

		initDia();

		userdata = new ArrayList<UserModelObj>();
		useradapter = new HistoryErtongAdapter(HistoryTiwenActivity.this,
				userdata, 0);
		list.setAdapter(useradapter);
		// DISABLED turns off pull-to-refresh, so both of these lists behave as plain lists.
		list.setMode(PullToRefreshBase.Mode.DISABLED);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id serves as the index into userdata and as the pending choice for the
				// confirm button. If that row isn't already the default, its flag becomes "1", the
				// row reported by getSelItem gets "0", and the list redraws.
				selectedUserIndex = (int) id;
				if ("1".equals(userdata.get(selectedUserIndex).getDefaults()) == false) {
					userdata.get(selectedUserIndex).setDefaults("1");
					userdata.get(useradapter.getSelItem()).setDefaults("0");
					useradapter.notifyDataSetChanged();
				}
			}
		});

		dia = getDialog(this, ertongSelectView);

		listdata = new ArrayList<MarkObj>();
		// Passing this activity as the OnCustomListener routes the adapter's row callbacks to
		// onCustomerListener.
		adapter = new MarkAdapter(this, listdata, this, 2);
		iv_tiwen_web.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.dim487)));
		listView.getRefreshableView().addHeaderView(iv_tiwen_web);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header image row reports id -1 and is ignored; other ids index listdata.
				// Non-type-2 rows open MarkActivity with request code 2, which onActivityResult
				// watches.
				if (id != -1) {
					// Type 2 opens the doctor conversation. Child details come from the
					// selected child.
					if (listdata.get((int) id).getType() == 2) {
						TalkListObj talkListObj = new TalkListObj();
						UserModelObj userModelObj = user;
						String sex = "";
						// Sex code "1" or "2" picks one of the two labels; any other value leaves
						// the label empty.
						if ("1".equals(userModelObj.getSex())) {
							sex = "男";
						} else if ("2".equals(userModelObj.getSex())) {
							sex = "女";
						}
						String child_info = "宝宝详情资料：\n姓名：" + userModelObj.getName()
								+ "\n性别：" + sex + "\n年龄：" + userModelObj.getAge()
								+ "岁\n身高：" + userModelObj.getHeight()
								+ "cm\n体重：" + userModelObj.getWeight() + "Kg";
						talkListObj.setQ_id(listdata.get((int) id)
								.getAnswer_q_id());
						talkListObj.setChild_id(userModelObj.getId());
						talkListObj.setChild_info(child_info);
						talkListObj.setChild_name(userModelObj.getName());
						startActivity(TalkDetailActivity.class, talkListObj);
					} else {
						// 备注
						startActivityForResult(MarkActivity.class,
								listdata.get((int) id), 2);
					}
				}
			}
		});

		tv_name.setOnClickListener(this);
		tv_date.setOnClickListener(this);
	}

	@Override
	public void onCustomerListener(View v, int position) {
		// Deletes the remark at the given row by its id. The reply is handled in onSuccess under
		// RQ_DELREMARK, which fetches the list again.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
				Object.class, InterfaceFinals.RQ_DELREMARK, false);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("rid", listdata.get(position).getId());
		task.execute(data);
	}
}
