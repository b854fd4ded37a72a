/*
 * Shows a list of local file paths in the same gv_item_pic cell and loads each through Universal
 * Image Loader with the base options. Loading, empty and failed images all show ic_img_loading.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.renmenia.children.R;

import java.util.List;

/**
 * 问诊表单的图片格子：显示本地图片路径，不可删除
 */
public class ShowPicAdapter extends BaseListAdapter<String> {

	public ShowPicAdapter(Context context, List<String> list) {
		super(context, list, R.drawable.ic_img_loading);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gv_item_pic, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden on every bind because this grid never uses the delete badge that the shared
		// layout contains.
		holder.iv_delete.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mList.get(position)), holder.iv_pic, options);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_pic, iv_delete;
	}
}
