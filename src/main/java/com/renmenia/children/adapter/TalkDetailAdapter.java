/*
 * Shows a chat transcript in which each item is either the child's message (type "0") or a
 * doctor's reply (any other type). One inflated layout holds both sides, and getView hides the
 * side that does not apply. A second switch on ask_type or answer_type shows the text views for
 * "0" and the image views for anything else. The content string goes both to the text views and to
 * the image loader, and a tap on either image view is passed on with the row position.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmenia.children.R;
import com.renmenia.children.obj.TalkListObj;

import java.util.ArrayList;

/**
 * 对话详情适配器
 * 
 */
public class TalkDetailAdapter extends BaseListAdapter<TalkListObj> {

	/**
	 * The child's avatar uses one placeholder while loading, for an empty URI and on failure.
	 * resetViewBeforeLoading clears the image a recycled row still holds. A radius of 0 leaves the
	 * corners square, and RGB_565 stores each pixel in 2 bytes with no alpha.
	 */
	protected DisplayImageOptions options_child = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.iv_default_child)
			.resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.iv_default_child)
			.showImageOnFail(R.drawable.iv_default_child).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0))
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * These are the same settings as options_child, but with the doctor placeholder for the
	 * doctor's avatar.
	 */
	protected DisplayImageOptions options_doctor = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.iv_default_doctor)
			.resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.iv_default_doctor)
			.showImageOnFail(R.drawable.iv_default_doctor).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0))
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public TalkDetailAdapter(Context context,
			ArrayList<TalkListObj> list) {

		// The loading drawable goes to the base class. The options field that setImg uses comes
		// from there.
		super(context, list, R.drawable.ic_img_loading);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_talk_detail, null);
			holder.iv_doctor = (ImageView) convertView
					.findViewById(R.id.iv_doctor);
			holder.iv_my = (ImageView) convertView.findViewById(R.id.iv_my);
			holder.iv_record = (ImageView) convertView
					.findViewById(R.id.iv_record);
			holder.iv_ask = (ImageView) convertView.findViewById(R.id.iv_ask);
			holder.tv_doctor = (TextView) convertView
					.findViewById(R.id.tv_doctor);
			holder.tv_my = (TextView) convertView.findViewById(R.id.tv_my);
			holder.tv_time_doctor = (TextView) convertView
					.findViewById(R.id.tv_time_doctor);
			holder.tv_time_my = (TextView) convertView
					.findViewById(R.id.tv_time_my);
			holder.tv_record = (TextView) convertView
					.findViewById(R.id.tv_record);
			holder.tv_ask = (TextView) convertView.findViewById(R.id.tv_ask);
			holder.ll_doctor = (LinearLayout) convertView
					.findViewById(R.id.ll_doctor);
			holder.ll_my = (LinearLayout) convertView.findViewById(R.id.ll_my);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TalkListObj ppvo = mList.get(position);
		// For the child side, type holds ask_type, and for the doctor side it holds answer_type.
		// One block below can then choose between text and image for either side.
		String type = "";
		// Only "0" selects the child's side. Any other value, including null, shows the doctor's
		// side.
		if ("0".equals(ppvo.getType())) {
			holder.tv_time_doctor.setVisibility(View.GONE);
			holder.ll_doctor.setVisibility(View.GONE);
			holder.tv_time_my.setVisibility(View.VISIBLE);
			holder.ll_my.setVisibility(View.VISIBLE);
			// The name on the hidden side is blanked, so it is not left over from the row this
			// view last showed.
			holder.tv_doctor.setText("");
			holder.tv_my.setText(ppvo.getChild_name());
			ImageLoader.getInstance().displayImage(ppvo.getAvatar(),
					holder.iv_my, options_child);
			type = ppvo.getAsk_type();
		} else {//Doctor
			holder.tv_time_doctor.setVisibility(View.VISIBLE);
			holder.ll_doctor.setVisibility(View.VISIBLE);
			holder.tv_time_my.setVisibility(View.GONE);
			holder.ll_my.setVisibility(View.GONE);
			holder.tv_doctor.setText(ppvo.getDoctor_name());
			holder.tv_my.setText("");
			ImageLoader.getInstance().displayImage(ppvo.getDoctor_img(),
					holder.iv_doctor, options_doctor);
			type = ppvo.getAnswer_type();
		}
		
		// The ask pair and the record pair are switched the same way. Which of them can be seen
		// then depends on the side container made visible above.
		if ("0".equals(type)) {// 文字
			holder.tv_ask.setVisibility(View.VISIBLE);
			holder.iv_ask.setVisibility(View.GONE);
			holder.tv_record.setVisibility(View.VISIBLE);
			holder.iv_record.setVisibility(View.GONE);
		} else {//图片
			holder.tv_ask.setVisibility(View.GONE);
			holder.iv_ask.setVisibility(View.VISIBLE);
			holder.tv_record.setVisibility(View.GONE);
			holder.iv_record.setVisibility(View.VISIBLE);
		}
		
		// Both time views get the same text because only one of them is visible for a given row.
		holder.tv_time_doctor.setText(DateUtil.format(ppvo.getTime(),
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		holder.tv_time_my.setText(DateUtil.format(ppvo.getTime(),
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		holder.tv_ask.setText(ppvo.getContent());
		holder.tv_record.setText(ppvo.getContent());
		
		// The content is passed to the image loader even for text messages. Their image views are
		// hidden by the block above.
		setImg(holder.iv_ask,ppvo.getContent());
		setImg(holder.iv_record,ppvo.getContent());
		
		// A new listener is attached on every bind, so the captured final position always matches
		// the row being shown and not one from before recycling.
		holder.iv_ask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The null check lets the adapter work when no listener has been set.
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		holder.iv_record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * This loads content as an image URI with the options from the base class.
	 */
	private void setImg(ImageView iv, String content){
		ImageLoader.getInstance().displayImage(content,
				iv, options);
	}

	private class ViewHolder {
		ImageView iv_doctor, iv_my, iv_record, iv_ask;
		TextView tv_doctor, tv_my, tv_time_doctor, tv_time_my, tv_record,
				tv_ask;
		LinearLayout ll_doctor, ll_my;
	}
}
