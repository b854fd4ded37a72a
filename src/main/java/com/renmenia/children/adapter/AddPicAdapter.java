/*
 * Binds a caller-owned list of bitmaps to gv_item_pic grid cells and keeps one tagged ViewHolder
 * per recycled view. Where the null entry sits in the list is up to the caller; this class only
 * reads the list.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmenia.children.R;

import java.util.List;

/**
 * 问题补充的图片格子：null条目是“添加”格；iv_pic、iv_delete的点击交给OnCustomListener(v, position)
 */
public class AddPicAdapter extends BaseListAdapter<Bitmap> {

	public AddPicAdapter(Context context, List<Bitmap> list) {
		super(context, list, R.drawable.ic_add_img);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh cell is inflated and searched for its views; a recycled cell brings its
		// holder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gv_item_pic, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bitmap bm = mList.get(position);
		// Visibility is set in both branches because a recycled cell may still carry the state of
		// its previous row.
		if (bm == null) {// 添加格
			holder.iv_pic.setImageResource(R.drawable.ic_add_img);
			holder.iv_delete.setVisibility(View.GONE);
		} else {
			holder.iv_pic.setImageBitmap(bm);
			holder.iv_delete.setVisibility(View.VISIBLE);
		}
		// 每次绑定都重设，位置跟随当前行
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Both images share this one listener, so the receiver tells a tap on the
					// picture from a tap on the delete badge by v's id.
					listener.onCustomerListener(v, position);
				}
			}
		};
		holder.iv_pic.setOnClickListener(click);
		holder.iv_delete.setOnClickListener(click);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_pic, iv_delete;
	}
}
