/*
 * Shows one child's temperature history for a chosen day: a curve graph placed as the header of a
 * paged message list, a 31-day date strip, and a bottom dialog for switching children. getData
 * picks the child and findView builds the views. refreshView then asks for the child's last day
 * with data; that answer, or today on failure, sets year_c/month_c/day_c and the strip, and the
 * day's temperatures and page 0 of messages are then requested. Changing the day through the date
 * dialog, the strip or a child switch resets paging and repeats those requests. All replies return
 * through onSuccess/onFail, keyed by request code, and update the shared fields and adapters.
 */
package com.renmenia.children.ui.temperature;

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
import android.widget.ListView;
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
import com.renmenia.children.obj.HistoryTempObj;
import com.renmenia.children.obj.LastDateObj;
import com.renmenia.children.obj.MarkObj;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.ui.doctor.TalkDetailActivity;
import com.renmenia.children.widget.CommTitle;
import com.renmenia.children.widget.HistoryCurvaGraphWidget;
import com.renmenia.children.widget.PickerView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Is passed to MarkAdapter as its custom listener; onCustomerListener turns that callback into a
 * delete request for the message at the given position.
 */
public class HistoryTiwenActivity extends BaseInteractActivity implements
		View.OnClickListener, OnCustomListener {

	protected DisplayImageOptions options;

	/**
	 * Selected day, with month_c 1-based. Every request and the tv_date text are built from these
	 * three fields, so they must be set before getMark or getHistoryData runs.
	 */
	private int year_c, month_c, day_c;
	// 当前日期
	private String currentDate;

	// 留言列表页码
	private int page = 0;

	private PullToRefreshListView listView;// 留言列表

	private MarkAdapter adapter;// 留言列表

	private ArrayList<MarkObj> listdata;// 留言数据

	private ImageView iv_headimg, iv_tiwen_web;// 头像

	private TextView tv_name, tv_date;// 宝宝姓名.最新时间，留言选择时间

	private ImageView iv_line;

	HistoryCurvaGraphWidget historyCurvaGraphWidget;

	private LayoutInflater inflater;

	private PickerView pv_list;

	private RelativeLayout rl_time_date;

	private View ertongSelectView;

	private LinearLayout ll_dia_left;
	private ImageView iv_dia_right;

	// 儿童列表视图
	private PullToRefreshListView list;

	// 儿童列表适配器
	private HistoryErtongAdapter useradapter;

	// 儿童列表数据
	private ArrayList<UserModelObj> userdata;
	
	private UserModelObj user;
	
	private int selectedUserIndex = -1;// 对话框中点选的儿童，未点选为-1
	
	
	public HistoryTiwenActivity() {
		super(R.layout.act_history_tiewn);
	}

	/**
	 * Stays true until the child list has loaded once. Until then a tap on the name fetches the
	 * list; afterwards the dialog is reshown with the cached list. A failed fetch leaves it true,
	 * so the next tap retries.
	 */
	private boolean isFirstLoadMsg = true;// 第一次选择儿童
	
	private int selectPostion = -1;
	
	/**
	 * Rebuilt in place by fillTimeData to 31 days, with the centre day at index 15. The picker
	 * gets this list once in getInit and afterwards is only invalidated.
	 */
	private ArrayList<DateLineObj> timedata = new ArrayList<DateLineObj>();


	/**
	 * True until the first last-date reply, success or failure. That first reply calls getInit to
	 * give timedata to the picker; later replies only recentre it.
	 */
	private boolean isFirst = true;

	private Calendar calendar = null;

	private Dialog dialog = null;
	
	private Dialog ertongSelectDialog = null;
	
	@Override
	public void onSuccess(BaseModel res) {
		if (InterfaceFinals.RQ_REMARKLIST.equals(res.getInfCode())) {// 获取留言列表
			listView.onRefreshComplete();
			ArrayList<MarkObj> markObjs = (ArrayList<MarkObj>) res.getData();
			
			iv_line.setVisibility(View.VISIBLE);
			// Page 0 replaces the list, as after a date change or a delete. Higher pages append,
			// and an empty higher page only means the end was reached.
			if (page == 0) {
				listdata.clear();
				if (markObjs == null || markObjs.isEmpty()) {
					showToast("暂无数据");
					// The separator line is hidden only when the first page is empty.
					iv_line.setVisibility(View.GONE);
				} else {
					listdata.addAll(markObjs);
				}
			} else {
				if (markObjs == null || markObjs.isEmpty()) {
					showToast("没有更多数据");
				} else {
					listdata.addAll(markObjs);
				}
			}
			adapter.notifyDataSetChanged();
			
		} else if (InterfaceFinals.RQ_DELREMARK.equals(res.getInfCode())) {// 删除留言
			showToast("删除成功");
			// RESULT_OK lets the caller see that the messages changed; the list then reloads from
			// page 0.
			setResult(RESULT_OK);
			page = 0;
			getMark();
			
		} else if (InterfaceFinals.RQ_GETUSERINFO.equals(res.getInfCode())) {// 儿童列表数据
			ArrayList<UserModelObj> userModelObjs = (ArrayList<UserModelObj>) res.getData();
			userdata.clear();
			if (userModelObjs == null || userModelObjs.isEmpty()) {
				showToast("暂无数据");
			} else {
				userdata.addAll(userModelObjs);
			}
			useradapter.notifyDataSetChanged();
			isFirstLoadMsg = false;
			// The selector opens only after the reply arrives, even when the list came back empty.
			ertongSelectDialog.show();
		} else if (InterfaceFinals.RQ_GETLASTDATE.equals(res.getInfCode())) {
			LastDateObj obj = (LastDateObj) res.getData();
			getCurrentDate(obj.getDate());
			// On the first reply getInit shows the day and hands the strip to the picker. Later
			// replies, after a child switch, refill the same list and only redraw and recentre.
			if (isFirst) {
				getInit();
				
				getHistoryData();
				isFirst = false;
			} else {
				pv_list.invalidate();
				// Reselects index 31 / 2 = 15, the centre day, posted on tv_date to run after a
				// 998 ms delay rather than at once.
				tv_date.postDelayed(new Runnable() {
					@Override
					public void run() {
						pv_list.setSelected(timedata.size() / 2);
					}
				}, 998);

				getHistoryData();
				tv_date.setText(year_c + "-" + oneTo(month_c) + "-"
						+ oneTo(day_c));
			}
			// Messages are requested in both branches, after the day has been set.
			getMark();
		} else if (InterfaceFinals.RQ_GET_DAY_TEMP.equals(res.getInfCode())) {
			HistoryTempObj obj = (HistoryTempObj) res.getData();
			historyCurvaGraphWidget.createHistoryData(obj);
		}
	}

	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		// Any failure ends a pending pull-to-refresh so the list indicator stops.
		listView.onRefreshComplete();
		// Only the last-date request has a fallback: today replaces the missing day, and the same
		// steps as a success follow.
		if (InterfaceFinals.RQ_GETLASTDATE.equals(res.getInfCode())) {
			if (isFirst) {
				getCurrentDate(null);
				getInit();
				isFirst = false;
				getHistoryData();
				
				getMark();
			} else {
				getCurrentDate(null);
				pv_list.invalidate();
				tv_date.postDelayed(new Runnable() {
					@Override
					public void run() {
						pv_list.setSelected(timedata.size() / 2);
					}
				}, 998);
				tv_date.setText(year_c + "-" + oneTo(month_c) + "-"
						+ oneTo(day_c));

				getHistoryData();
				getMark();
			}
		}
	}
	/**
	 * Builds the generic Type ArrayList<UserModelObj> so the reply is parsed as a typed list. The
	 * reply fills userdata and opens the selector.
	 */
	@SuppressWarnings("unchecked")
	private void getErtongList() {// 请求儿童列表
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
		UserModelObj.class);
		BaseAsyncTask<ArrayList<UserModelObj>> task = new BaseAsyncTask<ArrayList<UserModelObj>>(
				this, t, InterfaceFinals.RQ_GETUSERINFO);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("uid", user.getUid());
		data.put("id", "");
		task.execute(data);
	}

	/**
	 * Sends the child's getUid() as child_id. The reply, or its failure, drives the first load and
	 * every later child switch.
	 */
	private void getLastDate() {// 宝宝有数据的最后时间
		BaseAsyncTask<LastDateObj> task = new BaseAsyncTask<LastDateObj>(this,
				LastDateObj.class, InterfaceFinals.RQ_GETLASTDATE);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("child_id", user.getUid());
		task.execute(data);
	}

	@SuppressWarnings("unchecked")
	private void getMark() {// 请求留言
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, MarkObj.class);
		BaseAsyncTask<ArrayList<MarkObj>> task = new BaseAsyncTask<ArrayList<MarkObj>>(this, t,InterfaceFinals.RQ_REMARKLIST,false);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("sid", user.getId());
		data.put("page_id", page+"");
		// The day is sent as the year followed by the two-digit month and day, with no separators;
		// for example, month 3 and day 7 end in 0307.
		data.put("time", year_c + oneTo(month_c) + oneTo(day_c));
		task.execute(data);
	}

	private void getHistoryData() {// 请求历史体温数据
		BaseAsyncTask<HistoryTempObj> task = new BaseAsyncTask<HistoryTempObj>(
				this, HistoryTempObj.class, InterfaceFinals.RQ_GET_DAY_TEMP,false);
		HashMap<String, String> data = new HashMap<String, String>();
	
		// Unlike getLastDate, this request sends getId(), under the key uid.
		data.put("uid", user.getId());
		data.put("time", year_c + oneTo(month_c) + oneTo(day_c));
		task.execute(data);

	}

	@Override
	protected void getData() {
		// Every request reads user, so this must run before refreshView. Confirming another child
		// in the selector replaces it later.
		user=getUserData().getSdata();

	}

	/**
	 * Sets year_c, month_c (1-based) and day_c from a "yyyy-MM-dd" string, or from today when
	 * dates is null or unreadable, then rebuilds the 31-day strip around that day.
	 */
	private void getCurrentDate(String dates) {
		Date date = null;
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

		// Reformatting the parsed date means a parsed string and today both go through the same
		// split below.
		currentDate = sdf.format(date);

		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		

		fillTimeData(currentDate);

	}

	/**
	 * Shows the selected day and gives the picker the timedata list; it is called only on the
	 * first last-date reply.
	 */
	private void getInit() {
		// 初始化当前年月日
		tv_date.setText(year_c + "-" + oneTo(month_c) + "-" + oneTo(day_c));
		pv_list.setData(timedata);
	}

	/**
	 * The first load uses the last day with data (today when that request fails) for both the
	 * graph and the messages.
	 */
	@Override
	protected void refreshView() {

		ImageLoader.getInstance().displayImage(user.getThumb(),
				iv_headimg, options);// 头像
		tv_name.setText(user.getName());// 姓名
		
		getLastDate();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_name:
			if(isFirstLoadMsg){
				getErtongList();
			}else{
				ertongSelectDialog.show();
			}
			break;
		case R.id.tv_date:
			// The date dialog opens on the date it was created with in initDia, not on the
			// selected day.
			dialog.show();
			break;
		case R.id.ll_dia_left:
			ertongSelectDialog.dismiss();
			break;
		case R.id.iv_dia_right:
			// Confirms the child tapped in the dialog and resets paging and the date to the last
			// day with data (today when none) for that child. With no child tapped (or none in the
			// list) the child shown stays.
			if (selectedUserIndex < 0) {
				ertongSelectDialog.dismiss();
				break;
			}
			// selectedUserIndex is not reset here, so reopening the dialog and confirming again
			// reselects the same child.
			user=userdata.get(selectedUserIndex);
			tv_name.setText(user.getName());
			ImageLoader.getInstance().displayImage(user.getThumb(), iv_headimg, options);
			ertongSelectDialog.dismiss();
			page = 0;
			getLastDate();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a non-cancelable bottom dialog at full width and 40% of the display height; a 1920 px
	 * display gives 768 px. Back does not close it, so ll_dia_left and iv_dia_right dismiss it.
	 */
	public Dialog getDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		dialog.setCancelable(false);
		dialog.getWindow().setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = (int) (d.getHeight() * 0.4);
		dialog.getWindow().setAttributes(p);
		return dialog;
	}

	private void initDia() {
		calendar = Calendar.getInstance();

		// The dialog starts on the date read from Calendar when initDia runs.
		dialog = new DatePickerDialog(HistoryTiwenActivity.this,new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {

						tv_date.setText(year + "-" + oneTo(month + 1) + "-"
								+ oneTo(dayOfMonth));
						year_c = year;
						// DatePicker months are 0-based, so month + 1 stores the 1-based month; 0
						// becomes 1, and tv_date shows 01.
						month_c = month + 1;
						day_c = dayOfMonth;
						tv_date.setText(year_c + "-" + oneTo(month_c) + "-"
								+ oneTo(day_c));
						// Rebuilds the strip around the chosen day; the delayed call below then
						// recentres the picker on index 15.
						fillTimeData(year_c + "-" + oneTo(month_c) + "-"
								+ oneTo(day_c));
						
						pv_list.invalidate();

						tv_date.postDelayed(new Runnable() {
							@Override
							public void run() {
								pv_list.setSelected(timedata.size() / 2);
							}
						}, 998);
						

						// Paging restarts so the new day's messages replace the old ones.
						page = 0;
						getMark();

						getHistoryData();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

	}

	private String oneTo(int num) {
		// Pads to two digits: 5 gives "05", and 12 stays "12".
		return num < 10 ? "0" + num : "" + num;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 comes from the MarkActivity launch in the message list; a RESULT_OK from
		// it reloads page 0 of messages.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				page = 0;
				getMark();
				break;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Fills timedata with 31 consecutive days, oldest first, from 15 days before the given day to
	 * 15 after. Each pass resets ca to the base day and adds -i, with i running from 15 down to
	 * -15. Index 0 is 15 days back, index 15 is the day itself and index 30 is 15 days ahead.
	 * Calendar handles month and year rollover.
	 */
	private void fillTimeData(String dateString) {
		timedata.clear();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dates = null;
		if (dateString != null) {
			try {
				dates = sdf.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// 以该日期为中心，取前后各15天共31天
		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		ca.setTime(dates); // 设置ca时间
		SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
		int j = 0;
		for (int i = 15; j < 31; j++, i--) {
			ca.add(Calendar.DATE, -i);
			Date lastdate = ca.getTime();
			String s = sdfdate.format(lastdate);
			DateLineObj c = new DateLineObj();

			// Month comes from the formatted string, so it is 1-based like month_c.
			c.setYear(Integer.parseInt(s.split("-")[0]));
			c.setMonth(Integer.parseInt(s.split("-")[1]));
			c.setDate(Integer.parseInt(s.split("-")[2]));
			ca.setTime(dates);
			timedata.add(c);
		}
		// Only prints each entry to standard output.
		for (int i = 0; i < timedata.size(); i++) {
			System.out.println("year=" + timedata.get(i).getYear() + " month="
					+ timedata.get(i).getMonth() + " date="
					+ timedata.get(i).getDate());
		}
	}



	@Override
	protected void findView() {
		// Avatar options: the default child image is shown for an empty or failed thumb URI, and
		// images are cached in memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.iv_default_child_circle)
				.showImageOnFail(R.drawable.iv_default_child_circle)
				.displayer(new RoundedBitmapDisplayer(1000)).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 显示配置
		new CommTitle(this).setTitle("历史体温");
		iv_headimg = (ImageView) findViewById(R.id.iv_headimg);// 头像
		tv_name = (TextView) findViewById(R.id.tv_name);// 姓名
		tv_date = (TextView) findViewById(R.id.tv_date);// 选择的时间

		listView = (PullToRefreshListView) findViewById(R.id.listview);// 留言列表
		// Pulling down reloads from page 0; pulling up asks for the next page, which onSuccess
		// appends.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> pullToRefreshBase) {// 刷新
				page = 0;
				getMark();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> pullToRefreshBase) {// 加载更多
				page++;
				getMark();
			}
		});// 设置刷新监听

		iv_tiwen_web = new ImageView(this);
		iv_line = (ImageView) findViewById(R.id.iv_line);// 分割线

		rl_time_date = (RelativeLayout) findViewById(R.id.rl_time_date);
		inflater = LayoutInflater.from(this);

		ertongSelectView = inflater.inflate(R.layout.dia_ertong_sel, null);
		ll_dia_left = (LinearLayout) ertongSelectView
				.findViewById(R.id.ll_dia_left);
		ll_dia_left.setOnClickListener(this);
		iv_dia_right = (ImageView) ertongSelectView
				.findViewById(R.id.iv_dia_right);
		iv_dia_right.setOnClickListener(this);
		list = (PullToRefreshListView) ertongSelectView.findViewById(R.id.list);

		pv_list = (PickerView) findViewById(R.id.pv_list);

		pv_list.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(DateLineObj obj) {
				// Recentres the strip on the tapped day at once at index 15, then reloads page 0
				// of messages and that day's graph.
				fillTimeData(obj.getYear() + "-" + oneTo(obj.getMonth()) + "-"
						+ oneTo(obj.getDate()));

				pv_list.setSelected(timedata.size() / 2);

				year_c = obj.getYear();
				month_c = obj.getMonth();
				day_c = obj.getDate();
				tv_date.setText(year_c + "-" + oneTo(month_c) + "-"
						+ oneTo(day_c));

				page = 0;
				getMark();

				getHistoryData();
			}
		});

		initDia();
		userdata=new ArrayList<UserModelObj>();
		useradapter=new HistoryErtongAdapter(this, userdata,0);
		list.setAdapter(useradapter);
		list.setMode(PullToRefreshBase.Mode.DISABLED);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id is used as the index into userdata, and a tap on the already
				// highlighted child changes nothing. Otherwise the tapped child gets defaults "1"
				// and the entry at useradapter.getSelItem() gets "0", which moves the highlight.
				// The actual switch waits for iv_dia_right.
				selectedUserIndex=(int) id;
				if("1".equals(userdata.get(selectedUserIndex).getDefaults())){
					return;
				}else{
					userdata.get(selectedUserIndex).setDefaults("1");
					userdata.get(useradapter.getSelItem()).setDefaults("0");
					useradapter.notifyDataSetChanged();
				}
				
			}
		});
		ertongSelectDialog = getDialog(this, ertongSelectView);
		
		
		listdata = new ArrayList<MarkObj>();
		adapter = new MarkAdapter(this, listdata, this, 2);// 留言列表
		iv_tiwen_web.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
						R.dimen.dim487)));
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 留言项列表单击事件

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracts the header count because the graph is added as a list header;
						// a tap on the graph gives -1 and is ignored.
						int i = position
								- listView.getRefreshableView()
										.getHeaderViewsCount();
						if (i > -1) {
							// Type 2 opens the talk detail for the shown child. Any other type
							// opens MarkActivity with request code 2, which onActivityResult
							// answers by reloading.
							if (listdata.get(i).getType() == 2) {
								TalkListObj talkListObj = new TalkListObj();
								
								// The talk detail is built from the child shown (picked in the
								// selector). Sex "1" is shown as 男, "2" as 女, and any other value
								// as an empty string.
								UserModelObj userModelObj=user;
								
								String sex = "";
								if ("1".equals(userModelObj.getSex())) {
									sex = "男";
								} else if ("2".equals(userModelObj.getSex())) {
									sex = "女";
								}
								String child_info = "宝宝详情资料：\n姓名：" + userModelObj.getName()
										+ "\n性别：" + sex + "\n年龄："
										+ userModelObj.getAge() + "岁\n身高："
										+ userModelObj.getHeight() + "cm\n体重："
										+ userModelObj.getWeight() + "Kg";
								talkListObj.setQ_id(listdata.get(i).getAnswer_q_id());
								talkListObj
										.setChild_id(userModelObj.getId());
								talkListObj.setChild_info(child_info);
								talkListObj
										.setChild_name(userModelObj.getName());

								startActivity(TalkDetailActivity.class,
										talkListObj);
							} else {
								startActivityForResult(MarkActivity.class,
										listdata.get(i), 2);
							}
						}
					}
				});
		tv_name.setOnClickListener(this);
		tv_date.setOnClickListener(this);

		// The graph widget becomes the list header. This is why item positions are offset, and
		// RQ_GET_DAY_TEMP replies are drawn into it.
		listView.getRefreshableView().addHeaderView(
				historyCurvaGraphWidget = new HistoryCurvaGraphWidget(this));
	}

	/**
	 * Deletes the message at position in listdata by its id. On success onSuccess shows a toast,
	 * sets RESULT_OK and reloads page 0.
	 */
	@Override
	public void onCustomerListener(View v, int position) {

		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
				Object.class, InterfaceFinals.RQ_DELREMARK,false);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("rid", listdata.get(position).getId());
		task.execute(data);
	}
}
