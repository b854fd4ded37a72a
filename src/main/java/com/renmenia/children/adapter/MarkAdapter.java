/*
 * Binds MarkObj records into item_temperature timeline rows: a time label, a coloured type bar,
 * and a sender name, head image and content chosen by the mark's type. The type passed to the
 * four-argument constructor picks the time format: 2 gives plain HH:mm, and anything else gives
 * today, yesterday or full-date labels. Only type 0 rows get a cancel area. Its click opens a
 * confirmation dialog whose listener hands the view and row position to the OnCustomListener.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DateUtil;
import com.handmark.pulltorefresh.library.util.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;
import com.renmenia.children.obj.MarkObj;

import java.util.ArrayList;

public class MarkAdapter extends BaseListAdapter implements View.OnClickListener {
	private Context context;
	/**
	 * Set only by the four-argument constructor; the three-argument one leaves it 0, which takes
	 * the relative-date path in getView.
	 */
	private int type;
	private OnCustomListener onCustomListener;// 回调

	/**
	 * Passes 0 as the default resource, then stores the page type and callback after the image
	 * options are built.
	 */
	public MarkAdapter(Context context, ArrayList list, OnCustomListener callback, int TYPE) {
		this(context, list, 0);
		this.type = TYPE;// 用来区分不同的页面调用
		this.onCustomListener = callback;

	}

	public MarkAdapter(Context context, ArrayList list, int default_res) {
		super(context, list, default_res);
		this.context = context;

		// Circular head images with iv_default_child_circle as placeholder, no memory or disk
		// cache and no reset before loading, decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.iv_default_child_circle)
				.resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
				.showImageForEmptyUri(R.drawable.iv_default_child_circle)
				.showImageOnFail(R.drawable.iv_default_child_circle)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.displayer(new RoundedBitmapDisplayer(1000)) // 设置成圆角图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHoder hoder;

		if (null == convertView) {
			hoder = new ViewHoder();
			convertView = mInflater.inflate(R.layout.item_temperature, null);
			hoder.tv_mark_title = (TextView) convertView.findViewById(R.id.tv_mark_title);
			hoder.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
			hoder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hoder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			hoder.iv_headimg = (ImageView) convertView.findViewById(R.id.iv_headimg);
			hoder.iv_headimg_baoj = (ImageView) convertView.findViewById(R.id.iv_headimg_baoj);
			hoder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hoder.ll_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
			hoder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			hoder.rl_mark_content = (RelativeLayout) convertView.findViewById(R.id.rl_mark_content);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}

		// The connecting line is hidden on the first row only, and shown again explicitly on other
		// rows because views are recycled.
		if (position == 0) {
			hoder.iv_line.setVisibility(View.GONE);
		} else {
			hoder.iv_line.setVisibility(View.VISIBLE);
		}
		if (type == 2) {
			hoder.tv_time.setText(DateUtil.format(((MarkObj) mList.get(position)).getTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
		} else {
			// 1.获取当前日期
			long now_time = DateUtil.getTimeMillis(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
			// 2.获取表记录对应的日期
			long record_time = DateUtil.getTimeMillis(DateUtil.format(((MarkObj) mList.get(position)).getTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), "yyyy-MM-dd");
			// Both times were cut to midnight of their day by formatting to yyyy-MM-dd and parsing
			// back, so they compare as whole days.
			String time = "";
			// The same day shows HH:mm. Exactly one day earlier gives a difference of 86400000,
			// which is not above the limit, so it shows 昨天 plus HH:mm. Two days earlier gives
			// 172800000 and shows the full year-month-day form.
			if (now_time == record_time) {
				time = DateUtil.format(((MarkObj) mList.get(position)).getTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
			} else if (now_time - record_time > 24 * 60 * 60 * 1000) {
				time = DateUtil.format(((MarkObj) mList.get(position)).getTime(), "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日 HH:mm");
			} else {
				time = "昨天" + "  " + DateUtil.format(((MarkObj) mList.get(position)).getTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
			}
			hoder.tv_time.setText(time);
		}
		// Name, name colour and both head images are reset first because a recycled row may come
		// from a different mark type.
		hoder.tv_name.setText("");
		hoder.tv_name.setTextColor(context.getResources().getColor(R.color.tb6b6b6));
		hoder.iv_headimg.setVisibility(View.GONE);
		hoder.iv_headimg_baoj.setVisibility(View.GONE);
		// Type 0 needs context to be a BaseActivity: its name and head come from the signed-in
		// user's data, not from the mark.
		switch (((MarkObj) mList.get(position)).getType()) {
		// 自己家备注
		case 0:
			hoder.iv_type.setBackgroundResource(R.color.t999999);
			hoder.ll_cancel.setVisibility(View.VISIBLE);
			// The listener and position tag are set on every bind so a recycled cancel area
			// reports the row it now shows.
			hoder.ll_cancel.setOnClickListener(this);
			hoder.ll_cancel.setTag(position);
			hoder.iv_headimg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(((BaseActivity)context).getUserData().getSdata().getThumb(), hoder.iv_headimg, options);
			hoder.tv_name.setText(((BaseActivity)context).getUserData().getSdata().getName());
			hoder.tv_content.setText(((MarkObj) mList.get(position)).getContent());
			break;

		// 系统提醒
		case 1:
			// System reminders show the app name in tff827d colour, with the fixed ic_remind image
			// instead of a loaded head.
			hoder.tv_name.setText(R.string.app_name);
			hoder.iv_type.setBackgroundResource(R.color.tff7973);
			hoder.ll_cancel.setVisibility(View.GONE);
			hoder.iv_headimg_baoj.setVisibility(View.VISIBLE);
			hoder.iv_headimg_baoj.setBackgroundResource(R.drawable.ic_remind);
			hoder.tv_name.setTextColor(context.getResources().getColor(R.color.tff827d));
			hoder.tv_content.setText(((MarkObj) mList.get(position)).getContent());
			break;

		// 医生备注
		case 2:
			hoder.iv_headimg.setVisibility(View.VISIBLE);
			hoder.iv_type.setBackgroundResource(R.color.t7dd6de);
			hoder.ll_cancel.setVisibility(View.GONE);

			// Built on each bind of a type 2 row; it differs from options only in using
			// iv_default_doctor as placeholder.
			DisplayImageOptions doctorOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.iv_default_doctor)
					.resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
					.showImageForEmptyUri(R.drawable.iv_default_doctor)
					.showImageOnFail(R.drawable.iv_default_doctor)
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.displayer(new RoundedBitmapDisplayer(1000)) // 设置成圆角图片
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// With no doctor name, the name stays empty from the reset above.
			if (((MarkObj) mList.get(position)).getDoctor_name() != null) {
				hoder.tv_name.setText(""+((MarkObj) mList.get(position)).getDoctor_name());
			}
			ImageLoader.getInstance().displayImage(((MarkObj) mList.get(position)).getDoctor_img(), hoder.iv_headimg, doctorOptions);
			String anwser_type = ((MarkObj) mList.get(position)).getAnswer_type();
			// answer_type "1" and "2" show the placeholder texts [图片] and [语音] instead of the
			// content; any other value shows getContent.
			if("1".equals(anwser_type)){
				hoder.tv_content.setText("[图片]");
			}else if("2".equals(anwser_type)){
				hoder.tv_content.setText("[语音]");
			}else{
				hoder.tv_content.setText(((MarkObj) mList.get(position)).getContent());
			}
			break;
		// Other types keep only the reset state, plus a visible head image.
		default:
			hoder.iv_headimg.setVisibility(View.VISIBLE);
			break;
		}
		return convertView;
	}

	private class ViewHoder {
		private TextView tv_mark_title;
		private ImageView iv_line;
		private TextView tv_time;
		private ImageView iv_type;
		private ImageView iv_headimg;
		private ImageView iv_headimg_baoj;
		private TextView tv_name;
		private LinearLayout ll_cancel;
		private TextView tv_content;
		private RelativeLayout rl_mark_content;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ll_cancel:
			// The position is read from the tag now and captured as final along with v, so the
			// dialog listener forwards the row that was tapped even if the list rebinds before the
			// user answers.
			final int position = Integer.valueOf(v.getTag().toString());
			DialogUtil.getAlertDialog(context, "提示", "确认要删除备注吗？", "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					onCustomListener.onCustomerListener(v, position);
				}
			}).show();
			break;
		default:
			break;
		}
	}
	

}
