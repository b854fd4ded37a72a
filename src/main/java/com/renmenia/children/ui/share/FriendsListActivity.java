/*
 * Loads the signed-in user's friends from one ShareSDK platform, named by the "data" extra, lets
 * the user filter them by name and returns the picked one as an "@" mention. refreshView resets
 * the paging state and requests page 0; each onComplete parses a page into friends, dropping uids
 * already in map, and asks for the next. When paging ends or fails, handler assigns first letters,
 * sorts, copies the list into friTmp and closes the progress dialog. Search rebuilds friTmp from
 * friends without changing the full list.
 */
package com.renmenia.children.ui.share;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.handmark.pulltorefresh.library.widget.AlphaListView;
import com.handmark.pulltorefresh.library.widget.ClearEditText;
import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;
import com.renmenia.children.adapter.FriendsListAdapter;
import com.renmenia.children.obj.FriendObj;
import com.renmenia.children.util.Pinyin4jUtil;
import com.renmenia.children.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FriendsListActivity extends BaseActivity implements PlatformActionListener, View.OnClickListener {

	public FriendsListActivity() {
		super(R.layout.act_friend_list);
	}

	private Platform platform;
	private ArrayList<FriendObj> friends;
	/**
	 * Maps uid to friend, used only to skip a friend that a later page repeats.
	 */
	private HashMap<String, FriendObj> map;

	private AlphaListView lv_friends;
	/**
	 * Passed to the adapter at creation and cleared and refilled in place rather than reassigned;
	 * item clicks index this list by position.
	 */
	private ArrayList<FriendObj> friTmp;
	private FriendsListAdapter friAdapter;
	private ClearEditText et_search;

	private boolean hasNext = true;// 下一页
	/**
	 * Last page requested; starts at -1 because nextPageFriends increments before requesting, so
	 * the first call asks for page 0.
	 */
	private int page = -1;
	private Handler handler;// 好友加载完成后刷新列表

	private ProgressDialog proDialog;

	@Override
	@SuppressLint("HandlerLeak") protected  void getData() {
		ShareSDK.initSDK(this);
		friends = new ArrayList<FriendObj>();
		map = new HashMap<String, FriendObj>();
		String plat = getIntent().getStringExtra("data");
		platform = ShareSDK.getPlatform(this, plat);
	}

	@Override
	@SuppressLint("HandlerLeak") protected  void findView() {
		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		et_search = (ClearEditText) findViewById(R.id.et_search);

		lv_friends = (AlphaListView) findViewById(R.id.lv_friends);
		friTmp = new ArrayList<FriendObj>();
		friAdapter = new FriendsListAdapter(this, friTmp);
		lv_friends.setAdapter(friAdapter);
		lv_friends.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> mParent, View mView, int mPosition,
					long mId) {
				Intent intent = new Intent();
				if (platform.getName().equals(TencentWeibo.NAME)) {
					// For Tencent, getNick() holds the API's "name" value and getName() its "nick"
					// (see parseList), so this branch returns the API name.
					intent.putExtra("result", "@" + friTmp.get(mPosition).getNick());
				} else {
					intent.putExtra("result", "@" + friTmp.get(mPosition).getName());
				}

				setResult(RESULT_OK, intent);
				finish();
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs once, after paging ends or a page fails. Each friend gets the upper-cased
				// first pinyin letter, or "#" for an empty name or a non A–Z letter, then the list
				// is sorted.
				super.handleMessage(msg);
				String frist;
				for (FriendObj o : friends) { // 设置首字母
					if(TextUtils.isEmpty(o.getName())){
						o.setLetter("#");
						continue;
					}
					frist = Pinyin4jUtil.getPinyinFirstToUpperCase(o.getName()).substring(0, 1).toUpperCase();
					if (frist.charAt(0) >= 'A' && frist.charAt(0) <= 'Z') {
						o.setLetter(frist);
					} else {
						o.setLetter("#");
					}
				}
				// 根据a-z进行排序
				Collections.sort(friends, new PinyinComparator());
				friTmp.addAll(friends);
				lv_friends.notifyDataSetChanged();

				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
			}
		};
		// Registers for the listFriend results; must run before refreshView issues the first
		// request.
		platform.setPlatformActionListener(this);
	}

	@Override
	protected void refreshView() {
		// Clearing map lets a reload re-add every friend; friTmp is emptied so the handler's
		// addAll does not append to the old list.
		friends.clear();
		friTmp.clear();
		hasNext = true;
		page = -1;
		map.clear();

		showDialog();
		nextPageFriends();
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> mHashMap) {
		// Each page requests the next one, so loading chains until hasNext is false. onError ends
		// the chain with the friends loaded so far; onCancel does not continue it.
		parseList(mHashMap);
		nextPageFriends();
	}

	@Override
	public void onError(Platform paramPlatform, int paramInt, Throwable throwable) {
		throwable.printStackTrace();
		handler.sendEmptyMessage(0);
	}

	private void nextPageFriends() {
		if (hasNext) {
			// Requests 30 friends per page; the result arrives asynchronously in onComplete or
			// onError.
			platform.listFriend(30, ++page, null);
		} else {
			// No more pages: hands off to handler for lettering, sorting and display.
			handler.sendEmptyMessage(0);
		}
	}

	private void showDialog() {
		proDialog = new ProgressDialog(this);
		proDialog.setMessage(getResources().getString(R.string.LoadingData));
		// Touches outside don't close the dialog; handler dismisses it and clears proDialog, so
		// the dismiss runs only once.
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.show();
	}

	@SuppressWarnings("unchecked")
	private void parseList(HashMap<String, Object> res) {
		if (res == null || res.isEmpty()) {
			return;
		}

		// Sina stores the API's "name" in name; Tencent stores "nick" there and "name" in nick, so
		// search and lettering use the nick for Tencent.
		if (SinaWeibo.NAME.equals(platform.getName())) {
			ArrayList<HashMap<String, Object>> users = (ArrayList<HashMap<String, Object>>) res.get("users");
			FriendObj fri;
			for (HashMap<String, Object> user : users) {
				fri = new FriendObj();
				fri.setUid(String.valueOf(user.get("id")));
				fri.setName(String.valueOf(user.get("name")));
				fri.setHead(String.valueOf(user.get("profile_image_url")));

				if (!map.containsKey(fri.getUid())) {
					map.put(fri.getUid(), fri);
					friends.add(fri);
				}
			}

			// Sina: more pages while total_number exceeds the users asked for so far (repeated
			// uids dropped above still count). With a total of 75, pages 0, 1 and 2 reach 90 and
			// paging stops.
			hasNext = ((Integer) res.get("total_number")) > (page + 1) * 30;
		} else if (TencentWeibo.NAME.equals(platform.getName())) {
			// Set before the empty-list check so a page with no info still updates paging; more
			// pages exist when hasnext is 0.
			hasNext = ((Integer) res.get("hasnext")) == 0;

			ArrayList<HashMap<String, Object>> infos = (ArrayList<HashMap<String, Object>>) res.get("info");
			if (infos == null || infos.isEmpty()) {
				return;
			}

			FriendObj fri;
			for (HashMap<String, Object> info : infos) {
				fri = new FriendObj();
				fri.setUid(String.valueOf(info.get("openid")));
				fri.setName(String.valueOf(info.get("nick"))); // 昵称
				fri.setNick(String.valueOf(info.get("name"))); // 名字
				fri.setHead(String.valueOf(info.get("head") + "/100"));

				if (!map.containsKey(fri.getUid())) {
					map.put(fri.getUid(), fri);
					friends.add(fri);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right:
			refreshView();
			break;
		case R.id.iv_search: // 搜索列表
			localSearch();
			break;
		}
	}
	
	private void localSearch(){
		friTmp.clear();
		String search = et_search.getText().toString();
		// An empty query restores all friends; otherwise matching is a case-sensitive substring
		// test on the name, keeping the order of friends.
		if(TextUtils.isEmpty(search)){
			friTmp.addAll(friends);
		}else{
			for(FriendObj obj : friends){
				if(obj.getName().contains(search)){
					friTmp.add(obj);
				}
			}
		}
		lv_friends.notifyDataSetChanged();
	}
}
