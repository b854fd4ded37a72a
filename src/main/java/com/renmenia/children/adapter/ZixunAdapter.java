/*
 * Shows news items with a title, a relative time label and a description cut to 60 characters. The
 * list is a raw type, so each item is cast to ZixunObj. The time label compares the midnight of
 * today with the midnight of the item's day to choose an hour and minute, "昨天" or a Chinese date.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DateUtil;
import com.renmenia.children.R;
import com.renmenia.children.obj.ZixunObj;

import java.util.ArrayList;

/**
 *  资讯列表首页adapter
 *
 */
public class ZixunAdapter extends BaseListAdapter{

	public ZixunAdapter(Context context, ArrayList list,
			int defaultIco) {
		super(context, list, defaultIco);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder = null;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = mInflater.inflate(R.layout.item_zixun, null);
			hoder.tv_title_name = (TextView) convertView.findViewById(R.id.tv_title_name);
			hoder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hoder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}

		hoder.tv_title_name.setText(((ZixunObj)mList.get(position)).getTitle());
		// Formatting the current time to "yyyy-MM-dd" and parsing it back gives today's midnight
		// in milliseconds. record_time does the same with the item's time, so the two can be
		// compared as whole days.
		long now_time = DateUtil.getTimeMillis(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
		long record_time = DateUtil.getTimeMillis(DateUtil.format(((ZixunObj)mList.get(position)).getTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), "yyyy-MM-dd");
		String time ="";
		// Equal midnights mean the item is from today, so only HH:mm is shown.
		if(now_time == record_time)
			time = DateUtil.format(((ZixunObj)mList.get(position)).getTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
		else{
			// A gap of more than 86,400,000 ms means at least two days. For example, two days back
			// gives 172,800,000, which shows the full date. A gap of exactly one day, or a
			// negative one for a future time, shows "昨天".
			if(now_time-record_time>1000*60*60*24){
				time = DateUtil.format(((ZixunObj)mList.get(position)).getTime(), "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
			}else{
				time = "昨天";
			}
		}
		
		hoder.tv_time.setText(time);
		
		String content = ((ZixunObj)mList.get(position)).getDescription();
		// A 75-character description is shown as its first 60 characters plus "...", which makes
		// 63.
		if(content.length()>60){
			hoder.tv_content.setText(content.substring(0, 60) + "...");
		}else{
			hoder.tv_content.setText(content);
		}
		
		return convertView;
	}
	
	private class ViewHoder{
		private TextView tv_title_name;
		private TextView tv_time;
		private TextView tv_content;
	}

}
