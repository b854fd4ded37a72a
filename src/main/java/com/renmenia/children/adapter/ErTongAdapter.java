/*
 * Binds UserModelObj rows into item_ertong views showing avatar, name, sex icon, birthday, height,
 * weight and a default marker. getView reuses recycled rows through ViewHoder. It tags ll_item,
 * tv_edit and tv_delete with the row position and points all three at the shared onclick listener.
 * onclick reads that tag back and hands the view and position to the OnCustomListener given to the
 * four-argument constructor, so the receiver tells edit, delete and row taps apart by view id.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DateUtil;
import com.handmark.pulltorefresh.library.widget.CustomHScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmenia.children.AppSession;
import com.renmenia.children.R;
import com.renmenia.children.obj.UserModelObj;

import java.util.ArrayList;

public class ErTongAdapter extends BaseListAdapter {
	private Context context;
	protected DisplayImageOptions options_none;
	private OnCustomListener callBack;

	/**
	 * Delegates to the three-argument constructor first, so the image options are built before the
	 * callback is stored.
	 */
	public ErTongAdapter(Context context, ArrayList list, int default_res, OnCustomListener callBack) {
		this(context, list, default_res);
		this.callBack = callBack;
	}
	
	public ErTongAdapter(Context context, ArrayList list, int default_res) {
		super(context, list, default_res);
		this.context = context;

		// Replaces the inherited options used for avatars: a circular crop with
		// iv_default_child_circle shown while loading, for an empty URI and on failure, cached in
		// memory and on disk, decoded as RGB_565.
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
			// Inflated only when there is no view to recycle; the holder is kept as the view's tag
			// so later binds skip the findViewById lookups.
			convertView = mInflater.inflate(R.layout.item_ertong, null);
			hoder = new ViewHoder();
			hoder.ll_item_ertong 	= (LinearLayout) convertView.findViewById(R.id.ll_item_ertong);
			hoder.cs_view 			= (CustomHScrollView) convertView.findViewById(R.id.cs_view);
			hoder.ll_item 			= (LinearLayout) convertView.findViewById(R.id.ll_item);
			hoder.iv_head 			= (ImageView) convertView.findViewById(R.id.iv_head);
			hoder.tv_name 			= (TextView) convertView.findViewById(R.id.tv_name);
			hoder.iv_sex 			= (ImageView) convertView.findViewById(R.id.iv_sex);
			hoder.tv_time 			= (TextView) convertView.findViewById(R.id.tv_time);
			hoder.tv_hight 			= (TextView) convertView.findViewById(R.id.tv_hight);
			hoder.tv_weight 		= (TextView) convertView.findViewById(R.id.tv_weight);
			hoder.iv_selectbar 		= (ImageView) convertView.findViewById(R.id.iv_selectbar);
			hoder.tv_edit 			= (TextView) convertView.findViewById(R.id.tv_edit);
			hoder.tv_delete 		= (TextView) convertView.findViewById(R.id.tv_delete);

			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		
        // 头像
		ImageLoader.getInstance().displayImage(((UserModelObj) mList.get(position)).getAvatar(), hoder.iv_head, options);
		
		// 名字
		hoder.tv_name.setText(((UserModelObj) mList.get(position)).getName());
		
		// 性别
		if ("1".equals(((UserModelObj) mList.get(position)).getSex())) {
			// Sex "1" shows ic_sex_m and "2" shows ic_sex_w. Any other value, null included, keeps
			// ic_sex_w set but makes the icon INVISIBLE, so it still takes its space in the row.
			hoder.iv_sex.setBackgroundResource(R.drawable.ic_sex_m);
			hoder.iv_sex.setVisibility(View.VISIBLE);
		} else if ("2".equals(((UserModelObj) mList.get(position)).getSex())) {
			hoder.iv_sex.setBackgroundResource(R.drawable.ic_sex_w);
			hoder.iv_sex.setVisibility(View.VISIBLE);
		} else {
			hoder.iv_sex.setBackgroundResource(R.drawable.ic_sex_w);
			hoder.iv_sex.setVisibility(View.INVISIBLE);
		}
		
		// 生日时间
		hoder.tv_time.setText(DateUtil.format(((UserModelObj) mList.get(position)).getBirthday(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
		
		// 身高体重
		String height = ((UserModelObj) mList.get(position)).getHeight(); // 身高
		String weight = ((UserModelObj) mList.get(position)).getWeight(); // 体重
		// Empty or null values become empty text; otherwise the unit is appended, so "95" becomes
		// "95cm" and "14" becomes "14kg".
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

		// 默认
		if ("1".equals(((UserModelObj) mList.get(position)).getDefaults())) {
			// Only defaults "1" shows ic_ertong_check; every other value shows ic_ertong_cancel.
			hoder.iv_selectbar.setBackgroundResource(R.drawable.ic_ertong_check);
		} else {
			hoder.iv_selectbar.setBackgroundResource(R.drawable.ic_ertong_cancel);
		}

		// The position goes into the tag on every bind because a recycled row is rebound to a
		// different position, and onclick reads it back from here.
		hoder.ll_item.setTag(position);
		hoder.ll_item.setOnClickListener(onclick);
		// 编辑删除
		hoder.tv_edit.setTag(position);
		hoder.tv_edit.setOnClickListener(onclick);
		hoder.tv_delete.setTag(position);
		hoder.tv_delete.setOnClickListener(onclick);
		//设置条目宽度
		ViewGroup.LayoutParams lp = hoder.ll_item.getLayoutParams();
		// Gives ll_item the width in AppSession.Wid on every bind. The scroll view is then
		// returned to offset 0,0 because a recycled row may still be scrolled sideways from the
		// row it showed before.
		lp.width = AppSession.Wid;
		hoder.ll_item.setLayoutParams(lp);
		//将视图回滚到原位置
		hoder.cs_view.scrollTo(0,0);
		return convertView;
	}

	private class ViewHoder {
		private LinearLayout ll_item_ertong;//条目总布局
		private CustomHScrollView cs_view;//侧滑
		private LinearLayout ll_item;//条目child
		private ImageView iv_head;// 头像
		private TextView tv_name;// 名字
		private ImageView iv_sex;// 性别
		private TextView tv_time;// 生日时间
		private TextView tv_hight;// 身高
		private 		TextView tv_weight;// 体重
		private ImageView iv_selectbar;// 默认宝贝状态
		private TextView tv_edit;// 编辑
		private TextView tv_delete;// 删除
	}

	
	/**
	 * Shared by ll_item, tv_edit and tv_delete; the row position comes from the view tag set in
	 * getView, parsed from its string form.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = Integer.valueOf(v.getTag().toString());
			// Edit and delete are always forwarded; the callback gets the clicked view itself, so
			// it must check the id to tell them apart.
			if (v.getId() == R.id.tv_edit) {
				callBack.onCustomerListener(v, pos);
			} else if (v.getId() == R.id.tv_delete) {
				callBack.onCustomerListener(v, pos);
			} else if (v.getId() == R.id.ll_item) {
				// 不是默认宝贝才有点击修改默认宝贝的操作
				if ("0".equals(((UserModelObj) mList.get(pos)).getDefaults())) {
					// Reached only when the tapped row's defaults is "0"; for "1" or any other
					// value a row tap is ignored.
					callBack.onCustomerListener(v, pos);
				}
			}
		}
	};
	
	
	

}
