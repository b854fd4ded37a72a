/*
 * Shows a read-only summary of a consultation form, then submits it as one question followed by
 * its pictures. refreshView fills the screen from the child profile and the FormDataObj extra,
 * building child_info and ask_info as it goes. Submitting posts the text once. Each successful
 * reply in onSuccess starts the next picture upload, taking paths from the front of mList until it
 * is empty. Afterwards a broadcast closes the supplement screen, and this one closes half a second
 * later. Leaving without submitting deletes the first picture file.
 */
package com.renmenia.children.ui.doctor;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DateUtil;
import com.handmark.pulltorefresh.library.widget.MyGridView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.adapter.ShowPicAdapter;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.FormDataObj;
import com.renmenia.children.obj.RecordObj;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.widget.CommTitle;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问诊表单
 * 
 */
public class ProblemFormActivity extends BaseInteractActivity {
	/**
	 * Local picture paths, shown in the grid and also used as the upload queue; the head is
	 * removed after each uploaded picture.
	 */
	private ArrayList<String> mList;
	private ShowPicAdapter adapter;
	private TextView tv_name, tv_sex, tv_weight, tv_age, tv_height, tv_symptom,
			tv_more;
	private MyGridView gv_pic;
	private FormDataObj data;
	private UserModelObj s_user;
	/**
	 * Profile text sent with every request; built in refreshView.
	 */
	private String child_info;
	/**
	 * Question text built in refreshView and sent only with the first request; picture requests
	 * send empty content.
	 */
	private String ask_info = "";
	/**
	 * Set from the first reply and sent with each picture upload.
	 */
	private String record_id;

	public ProblemFormActivity() {
		super(R.layout.act_problem_form);
	}

	// 跳转传值
	@Override
	protected void getData() {
		data = (FormDataObj) getIntent().getSerializableExtra("data");
		s_user = getUserData().getSdata();
	}

	/**
	 * Posts the question text with ask_type 0 and an empty record_id and file entry. The reply
	 * carries the record id that later picture uploads attach to.
	 */
	private void update() {
		Type type = RecordObj.class;
		BaseAsyncTask<RecordObj> task = new BaseAsyncTask<RecordObj>(this,
				type, InterfaceFinals.RQ_UPDATE_QUESTION);
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("child_name", s_user.getName());
		postMap.put("child_info", child_info);
		postMap.put("child_id", s_user.getId());
		postMap.put("content", ask_info);
		postMap.put("ask_type", "0");
		postMap.put("record_id", "");
		HashMap<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("file", "");
		task.execute(postMap, fileMap);
	}

	/**
	 * Uploads one picture file with ask_type 1 under record_id, so it must run only after the
	 * first reply has set that id.
	 */
	private void updatePic(String pic_path) {
		Type type = Object.class;
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
				type, InterfaceFinals.RQ_UPDATE_QUESTION_PIC);
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("child_name", s_user.getName());
		postMap.put("child_info", child_info);
		postMap.put("child_id", s_user.getId());
		postMap.put("content", "");
		postMap.put("ask_type", "1");
		postMap.put("record_id", record_id);
		HashMap<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("file", pic_path);
		task.execute(postMap, fileMap);
	}

	// 组装布局
	@Override
	protected void findView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_symptom = (TextView) findViewById(R.id.tv_symptom);
		tv_more = (TextView) findViewById(R.id.tv_more);
		gv_pic = (MyGridView) findViewById(R.id.gv_pic);

		mList = new ArrayList<String>();
		adapter = new ShowPicAdapter(this, mList);
		gv_pic.setAdapter(adapter);
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(PicPreviewActivity.class, ImageDownloader.Scheme.FILE.wrap(mList.get(position)));
			}
		});
	}

	// 详细数据填充
	@Override
	protected void refreshView() {
		// These are picture files written by the supplement screen; this activity deletes them as
		// it uploads them.
		mList.addAll(data.getPicList_path());
		adapter.notifyDataSetChanged();
		CommTitle title = new CommTitle(this);
		title.setTitle("问诊表单");
		title.setRightTxt("提交");
		title.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePic();
				finish();
			}
		});
		title.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(ask_info)) {
					ask_info = "";
				}
				update();
			}
		});
		// 宝宝个人信息赋值
		tv_name.setText("姓名：" + s_user.getName());
		// 性别
		String sex = "";
		if ("1".equals(s_user.getSex())) {
			sex = "男";
		} else if ("2".equals(s_user.getSex())) {
			sex = "女";
		}
		tv_sex.setText("性别：" + sex);

		String weight = s_user.getWeight();
		String height = s_user.getHeight();
		String birthday = s_user.getBirthday();
		String age = "";
		// Age is counted in whole years: elapsed milliseconds are divided down to 365-day years
		// and truncated. For example, 800 days gives 800 / 365 = 2, shown as 2岁. A birthday in the
		// future is clamped to 0, giving 0岁, and with no birthday the age stays blank.
		if (!TextUtils.isEmpty(birthday)) {
			long time = System.currentTimeMillis()
					- DateUtil.getTimeMillis(birthday, "yyyy-MM-dd HH:mm:ss");
			if (time < 0) {
				time = 0;
			}
			int year = (int) (time / 1000 / 60 / 60 / 24 / 365);
			age = year + "岁";
		}

		tv_weight.setText("体重：" + weight + "Kg");
		tv_age.setText("年龄：" + age);
		tv_height.setText("身高：" + height + "cm");

		child_info = "宝宝详情资料：" + "\n姓名：" + s_user.getName() + "\n" + "性别："
				+ sex + "\n" + "年龄：" + age + "\n" + "身高：" + height + "cm" + "\n"
				+ "体重：" + weight + "Kg";
		// msg is the on-screen summary and ask_info is the text sent to the server; they word the
		// same answers differently.
		String msg = "";
		// The fever heading is added only when one of these seven fields is set. The chill,
		// seizure and rash answers below fall outside this check, so they can appear without the
		// heading.
		if (!TextUtils.isEmpty(data.getHighTemp())
				|| !TextUtils.isEmpty(data.getFeverDays())
				|| !TextUtils.isEmpty(data.getSelect_1())
				|| !TextUtils.isEmpty(data.getTempTo())
				|| !TextUtils.isEmpty(data.getLowTemp())
				|| !TextUtils.isEmpty(data.getHighTempHours())
				|| !TextUtils.isEmpty(data.getFeverTimeTo())) {
			ask_info = ask_info + "\n发热问题：";
		}
		if (!TextUtils.isEmpty(data.getHighTemp())) {
			msg = "最高温度为多少：" + data.getHighTemp() + "℃";
			ask_info = ask_info + "\n最高体温：" + data.getHighTemp() + "℃";
		}
		if (!TextUtils.isEmpty(data.getFeverDays())) {
			msg = msg + "\n已发热天数为多少：" + data.getFeverDays() + "天";
			ask_info = ask_info + "\n发热天数：" + data.getFeverDays() + "天";
		}
		if (!TextUtils.isEmpty(data.getSelect_1())) {
			msg = msg + "\n口服退烧药后有什么症状：" + data.getSelect_1();
			ask_info = ask_info + "\n口服退烧药后：" + data.getSelect_1();
		}
		if (!TextUtils.isEmpty(data.getTempTo())) {
			msg = msg + "\n体温高峰越高或越低：" + data.getTempTo();
			ask_info = ask_info + "\n体温高峰越来越：" + data.getTempTo();
		}
		if (!TextUtils.isEmpty(data.getLowTemp())) {
			msg = msg + "\n体温高峰最低降到多少度：" + data.getLowTemp() + "℃";
			ask_info = ask_info + "\n体温高峰最低降至：" + data.getLowTemp() + "℃";
		}
		if (!TextUtils.isEmpty(data.getHighTempHours())) {
			msg = msg + "\n体温高峰时间间隔为多少：" + data.getHighTempHours() + "小时";
			ask_info = ask_info + "\n体温高峰时间间隔：" + data.getHighTempHours() + "小时";
		}
		if (!TextUtils.isEmpty(data.getFeverTimeTo())) {
			msg = msg + "\n发热间隔逐渐变化或不变：" + data.getFeverTimeTo();
			ask_info = ask_info + "\n发热间隔变化：" + data.getFeverTimeTo();
		}
		if (!TextUtils.isEmpty(data.getSelect_3())) {
			msg = msg + "\n发热有没有寒颤：" + data.getSelect_3();
			// Any non-empty answer other than 是 is sent as 无.
			if ("是".equals(data.getSelect_3())) {
				ask_info = ask_info + "\n发热有没有寒颤：是";
			} else {
				ask_info = ask_info + "\n发热有没有寒颤：无";
			}
		}
		if (!TextUtils.isEmpty(data.getSelect_4())) {
			msg = msg + "\n有没有热性惊厥病史：" + data.getSelect_4();
			if ("是".equals(data.getSelect_4())) {
				ask_info = ask_info + "\n有没有热性惊厥病史：是";
			} else {
				ask_info = ask_info + "\n有没有热性惊厥病史：无";
			}
		}
		if (!TextUtils.isEmpty(data.getSelect_2())) {
			msg = msg + "\n有没有皮疹：" + data.getSelect_2();
			if ("是".equals(data.getSelect_2())) {
				ask_info = ask_info + "\n有没有皮疹：是";
			} else {
				ask_info = ask_info + "\n有没有皮疹：无";
			}
		}
		// The free-text supplement goes into ask_info only; on screen it is shown separately in
		// tv_more.
		if (!TextUtils.isEmpty(data.getMore())) {
			ask_info = ask_info + "\n\n问题补充：" + "\n" + data.getMore();
		}

		tv_symptom.setText(msg);
		if (TextUtils.isEmpty(msg)) {
			tv_symptom.setVisibility(View.GONE);
		}
		tv_more.setText(data.getMore());
	}

	@Override
	public void onBackPressed() {
		deletePic();
		super.onBackPressed();
	}

	/**
	 * Deletes only the file at index 0 and leaves the list unchanged; onSuccess removes the entry
	 * itself after calling this.
	 */
	private void deletePic() {
		if (!mList.isEmpty() && mList != null) {
			File newFile = new File(mList.get(0));
			newFile.delete();
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		// The two replies form a chain. The question reply starts the first picture upload, and
		// each picture reply deletes and dequeues its picture, then starts the next. Three
		// pictures make one question request and three picture requests before finishUpdate. Only
		// this method starts the next request, so a request that never reaches here ends the
		// chain.
		switch (res.getInfCode()) {
		case RQ_UPDATE_QUESTION:
			RecordObj obj = (RecordObj) res.getData();
			record_id = obj.getRecord_id();
			if (!mList.isEmpty() && mList != null) {
				updatePic(mList.get(0));
			} else {
				showToast("提交成功！");
				finishUpdate();
			}
			break;
		case RQ_UPDATE_QUESTION_PIC:
			deletePic();
			mList.remove(0);
			if (!mList.isEmpty() && mList != null) {
				updatePic(mList.get(0));
			} else {
				showToast("提交成功！");
				finishUpdate();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The broadcast action matches the receiver on the supplement screen, which finishes that
	 * screen; this screen then finishes 500 ms later.
	 */
	private void finishUpdate() {
		// 通知问题补充页面关闭
		Intent mIntent = new Intent("com.renmenia.children.ProblemFormActivity");
		sendBroadcast(mIntent);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500);
	}
}
