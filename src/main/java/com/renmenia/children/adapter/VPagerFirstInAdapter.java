/*
 * Supplies the three pages of the first-launch intro, each a full-screen drawable built when the
 * ViewPager asks for it and removed when it is destroyed. Each page's ImageView is also its key
 * object. A click on the last page calls the registered listener with a null view and the page
 * position.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmenia.children.R;

/**
 * 第一次启动动画页面适配器
 *
 */
public class VPagerFirstInAdapter extends PagerAdapter {
	private Context mContext;

	private final int[] resId = new int[] { R.drawable.loading_1, R.drawable.loading_2, R.drawable.loading_3 };
	
	public VPagerFirstInAdapter(Context context){
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return resId.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// A plain reference check is enough because instantiateItem returns the view itself as the
		// key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView imageView = CreateImageView(resId[position]);
		// Only the last index gets a click listener. With three drawables that is position 2.
		if(getCount()-1 == position){
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is read when the click happens, so setOnEnterListener may be
					// called after the pages are built.
					if(listener!=null)
						listener.onCustomerListener(null, position);
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}
	
	private OnCustomListener listener;
	
	public void setOnEnterListener(OnCustomListener l){
		listener = l;
	}

	// 创建ImageView
	private ImageView CreateImageView(int resId) {
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// CENTER_CROP scales the image to fill the page and crops whatever overflows.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(resId);
		return imageView;
	}

}
