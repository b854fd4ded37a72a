/*
 * Shows one row per conversation, with the child's avatar, the child's name, a dot for unread
 * chats, a short label for the last chat time and the consultation date. Each row view is reused
 * through a ViewHolder kept in the view's tag. The time label is an hour and minute for today,
 * "昨天" (yesterday) for the day before, and a Chinese year-month-day date for anything else.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.children.R;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 对话列表适配器
 * 
 */
public class TalkAdapter extends BaseListAdapter<TalkListObj> {

	public TalkAdapter(Context context,
			ArrayList<TalkListObj> list) {

		// The default avatar drawable and the number 1000 are passed to the base class, which
		// provides mInflater, mList and the options used below.
		super(context, list, R.drawable.iv_default_child_circle, 1000);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_talk, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.iv_bot_red = (ImageView) convertView
					.findViewById(R.id.iv_bot_red);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TalkListObj ppvo = mList.get(position);
		// Only the literal "0" shows the unread dot. Any other status, including null, hides it.
		// Both branches set the visibility because a recycled row keeps the state of the row it
		// last showed.
		if ("0".equals(ppvo.getRead_status())) {
			holder.iv_bot_red.setVisibility(View.VISIBLE);
		} else {
			holder.iv_bot_red.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(ppvo.getAvatar(),
				holder.iv_pic, options);

		holder.tv_name.setText(ppvo.getChild_name());
		Date sendTime = TimeUtil.getDateByENAll(ppvo.getLast_chat_time());
		Date nowTime = new Date(System.currentTimeMillis());
		// The date the day before now is the reference for the "昨天" case, so an earlier chat date
		// falls through to the full date.
		Date beforeOneTime = TimeUtil.countDate(nowTime, -1);
		String temp = "";
		if (TimeUtil.isSameDay(sendTime, nowTime)) {// 当天
			temp = TimeUtil.getDateStringByHM(sendTime);
		} else if (TimeUtil.isSameDay(sendTime, beforeOneTime)) {// 向前一天
			temp = "昨天";
		} else {
			temp = TimeUtil.getDateStringByCNYMD(sendTime);
		}
		holder.tv_time.setText(temp);

		// The server's "yyyy-MM-dd HH:mm:ss" stamp is reduced to a Chinese date, and " 问诊"
		// (consultation) is appended.
		holder.tv_date.setText(DateUtil.format(ppvo.getServer_record_time(),
				"yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日")
				+ " 问诊");

		return convertView;
	}

	private class ViewHolder {
		ImageView iv_pic, iv_bot_red;
		TextView tv_name, tv_time, tv_date;
	}

}
