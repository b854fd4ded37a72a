/*
 * Binds UserModelObj rows into item_history_ertong views with thumbnail, name, sex icon, birthday,
 * height, weight and a select marker, with no click handling. While binding it stores in selItem
 * the position of a row whose defaults is "1", which callers read through getSelItem.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmenia.children.R;
import com.renmenia.children.obj.UserModelObj;

import java.util.ArrayList;

public class HistoryErtongAdapter extends BaseListAdapter {
	private Context context;
	protected DisplayImageOptions options_none;
	/**
	 * Stays -1 until a row with defaults "1" has been bound. getView then overwrites it with that
	 * row's position, so it reflects only rows already drawn, and if several rows are marked the
	 * last one bound wins.
	 */
	private int selItem = -1;

	public HistoryErtongAdapter(Context context, ArrayList list, int default_res) {
		super(context, list, default_res);
		this.context = context;

		// Circular thumbnail with iv_default_child_circle for loading, empty URI and failure,
		// cached in memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.iv_default_child_circle)
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.showImageForEmptyUri(R.drawable.iv_default_child_circle)
				.showImageOnFail(R.drawable.iv_default_child_circle)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(1000)) // 设置成圆角图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// No placeholder images are set here; getView uses these options only to load an empty URI
		// into the sex icon.
		options_none = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHoder hoder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_history_ertong, null);
			hoder = new ViewHoder();
			hoder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			hoder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hoder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			hoder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hoder.tv_hight = (TextView) convertView.findViewById(R.id.tv_hight);
			hoder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
			hoder.iv_selectbar = (ImageView) convertView.findViewById(R.id.iv_selectbar);

			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}

		// The head image comes from getThumb here, while ErTongAdapter uses getAvatar.
		ImageLoader.getInstance().displayImage(((UserModelObj) mList.get(position)).getThumb(), hoder.iv_head, options);

		hoder.tv_name.setText(((UserModelObj) mList.get(position)).getName());
		if ("1".equals(((UserModelObj) mList.get(position)).getSex())) {
			hoder.iv_sex.setBackgroundResource(R.drawable.ic_sex_m);
		} else if ("2".equals(((UserModelObj) mList.get(position)).getSex())) {
			hoder.iv_sex.setBackgroundResource(R.drawable.ic_sex_w);
		} else {
			// Sex values other than "1" and "2" clear the background and load an empty URI with
			// options_none, so a recycled row does not keep the previous row's icon background.
			hoder.iv_sex.setBackgroundResource(0);
			ImageLoader.getInstance().displayImage("", hoder.iv_sex, options_none);
		}
		hoder.tv_time.setText(DateUtil.format(((UserModelObj) mList.get(position)).getBirthday(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));

		String height = ((UserModelObj) mList.get(position)).getHeight();
		String weight = ((UserModelObj) mList.get(position)).getWeight();
		// Same unit rule as the main list: "95" shows as "95cm", and empty or null shows nothing.
		if (TextUtils.isEmpty(height)) {
			height = "";
		} else {
			height += "cm";
		}
		if (TextUtils.isEmpty(weight)) {
			weight = "";
		} else {
			weight += "kg";
		}

		hoder.tv_hight.setText(height);
		hoder.tv_weight.setText(weight);

		// Rows other than "1" leave selItem unchanged.
		if ("1".equals(((UserModelObj) mList.get(position)).getDefaults())) {
			hoder.iv_selectbar.setBackgroundResource(R.drawable.ic_ertong_check);
			setSelItem(position);
		} else {
			hoder.iv_selectbar.setBackgroundResource(R.drawable.ic_ertong_cancel);
		}

		return convertView;
	}

	private class ViewHoder {
		private ImageView iv_head;// 宝宝头像
		private TextView tv_name; // 宝宝姓名
		private ImageView iv_sex; // 宝宝性别
		private TextView tv_time; // 出生日期
		private TextView tv_hight;
		private TextView tv_weight;
		private ImageView iv_selectbar;// 选择状态
	}

	public int getSelItem() {
		return selItem;
	}

	public void setSelItem(int selItem) {
		this.selItem = selItem;
	}
}
