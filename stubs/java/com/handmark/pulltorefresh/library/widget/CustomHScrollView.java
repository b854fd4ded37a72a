/*
 * Stand-in for the swipe row shipped with the app's copy of the pull-to-refresh library (not
 * served by any registry): a HorizontalScrollView whose row is wider than the screen, the actions
 * (edit, delete) lying past the right edge. On release it settles either fully open (actions
 * shown) when swiped past half of them, or closed.
 */
package com.handmark.pulltorefresh.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHScrollView extends HorizontalScrollView {

	public CustomHScrollView(Context context) {
		this(context, null);
	}

	public CustomHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int hidden = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
			// Settle rather than fling.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			smoothScrollTo(getScrollX() * 2 > hidden ? hidden : 0, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
