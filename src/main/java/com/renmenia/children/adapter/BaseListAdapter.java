/*
 * Common base for list and grid adapters. It keeps a reference to the caller's list without
 * copying it, along with one inflater and one image-display setup built from the default icon and
 * the corner radius. Subclasses write only getView and read mList, mInflater, options and listener
 * directly. Changes to the list appear after notifyDataSetChanged.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 列表适配器基类：持有数据、inflater和图片显示配置，子类只写getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList;
	protected LayoutInflater mInflater;
	// 图片显示配置：加载中、空地址、失败都显示默认图
	protected DisplayImageOptions options;
	// 条目内控件点击回调
	protected OnCustomListener listener;

	public BaseListAdapter(Context context, List<T> list, int defaultIcon) {
		this(context, list, defaultIcon, 0);
	}

	/**
	 * cornerRadius in pixels (RoundedBitmapDisplayer); 0 keeps square corners, a large value
	 * (e.g. 1000) gives a round image.
	 */
	public BaseListAdapter(Context context, List<T> list, int defaultIcon, int cornerRadius) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		// Built once per adapter and shared by every row. RGB_565 uses 2 bytes per pixel instead
		// of 4 and drops transparency. Memory and disk caching let rows scrolled back into view
		// skip reloading.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultIcon)
				.showImageForEmptyUri(defaultIcon)
				.showImageOnFail(defaultIcon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setOnCustomListener(OnCustomListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the view shows no rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	// 行号即id（HistoryTiwenActivity用id作下标）
	@Override
	public long getItemId(int position) {
		return position;
	}
}
