/*
 * A LinearLayout that turns vertical drags into pull-to-refresh scrolling of its own content.
 * onFinishInflate searches the child tree for a ListView, and onInterceptTouchEvent takes over a
 * downward drag once that list is at its top; onTouchEvent then scrolls by half the finger
 * movement. On release or cancel, complatePull either animates back to scrollY 0 or, past a third
 * of headHeight, calls refreshDownPull, which tells the listener to connectDevice. The Scroller
 * animations advance through computeScroll, and showRefreshTxt reports whether the pull is still
 * under the one-third threshold.
 */
package com.renmenia.children.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

public class PullDownView extends LinearLayout {

	private float xLast;
	/**
	 * Raw screen Y of the previous event, so each move's offset is the change since the last
	 * event.
	 */
	private float yLast;
	private float xCurr;
	private float yCurr;
	private boolean interceptTouch = false;
	private boolean touchStatus = false;
	/**
	 * Holds an enum name as a string; set by direction in onInterceptTouchEvent and compared by
	 * string in onTouchEvent.
	 */
	private String pullStatus = Status.normal.toString();
	private boolean movingUp = false;
	/**
	 * Positive when the finger moved up, negative when it moved down; for example, yLast 500 and
	 * rawY 520 give -20.
	 */
	private float offset;
	private ListView listView;
	OnRefreshListener onRefreshListener;
	public static enum Status {down, up, normal}

	// 下拉头高度
	int headHeight = 300;
	public Scroller scroller;

	/**
	 * The 160dp header height becomes pixels through dip2px, so at density 2 it is 320px.
	 */
	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		// 下拉头高度用dp换算
		headHeight = dip2px(160);
	}

	/**
	 * Only measures the given view and takes its height as headHeight; the view is not added to
	 * the layout.
	 */
	public void addHeadView(View view) {
		measureView(view);
		headHeight = view.getMeasuredHeight();
	}

	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; anything else is unspecified, so the view
		// reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		xCurr = event.getRawX();
		yCurr = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStatus = false;
			xLast = xCurr;
			xCurr = event.getRawX();
			yLast = yCurr;
			yCurr = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			touchStatus = false;
			offset = yLast - event.getRawY();
			yLast = yCurr;
			if (offset > 0) {
				movingUp = true;
	
			} else if (offset < 0) {
				movingUp = false;
				if (onRefreshListener != null) {
					// While less than a third of the header is showing, the listener is told to
					// show its refresh text.
					if (Math.abs(getScrollY()) < (headHeight / 3)) {
						onRefreshListener.showRefreshTxt(true);
					}else {
						onRefreshListener.showRefreshTxt(false);
					}
				}
			}
			// Java reads this as (down && movingUp) ? scrollY >= 0 : (up && !movingUp &&
			// scrollY <= 0); returning false leaves the move unconsumed.
			if (pullStatus.equals(Status.down.toString()) && movingUp ? getScrollY() >= 0
					: pullStatus.equals(Status.up.toString()) && !movingUp
							&& getScrollY() <= 0) {
				return false;
			} else {
				// The cast binds before the division, so an offset of -21.4 becomes -21 and then
				// -10: the content moves half as far as the finger.
				scrollBy(0, (int) offset / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The flag is set just before the check, so every ACTION_UP ends the pull.
			touchStatus = true;
			if (touchStatus) {
				complatePull();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			complatePull();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean interceptTouchFlag = false;
		xCurr = event.getRawX();
		yCurr = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xLast = xCurr;
			yLast = yCurr;
			xCurr = event.getRawX();
			yCurr = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float xDistance = xLast - event.getRawX();
			float yDistance = yLast - event.getRawY();
			// 横向滑动不拦截
			if (Math.abs(yDistance) < Math.abs(xDistance)) {
				return false;
			}
			offset = yLast - event.getRawY();
			yLast = yCurr;
			interceptTouch = false;
			if (offset > 0) {
				pullStatus = Status.up.toString();

			} else if (offset < 0) {
				pullStatus = Status.down.toString();
				if (listView!=null && listView.getVisibility()==View.VISIBLE) {
					// An empty list counts as being at the top; otherwise its first row must be shown
					// with its top at 0.
					if (listView.getFirstVisiblePosition() == 0 && listView.getChildCount() == 0){
						interceptTouch = true;
					}else {
						if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop()==0) {
							interceptTouch = true;
						}
					}
				}
			}
			break;
		}
		// Intercepts once a downward drag at the list top passes 10px, or whenever a full header
		// height is already showing.
		if ((interceptTouch && Math.abs(offset) > 10)
				|| Math.abs(getScrollY()) >= headHeight) {
			interceptTouchFlag = true;
		}
		return interceptTouchFlag;
	}

	/**
	 * 查找子View列表布局
	 * 
	 * @param view
	 */
	private void findView(ViewGroup view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			// The search is depth-first, so if there are several ListViews, the last one found
			// wins.
			if (child instanceof ListView) {
				listView = (ListView) child;
			}else if (child instanceof LinearLayout) {

			}
			if (child instanceof ViewGroup
					&& ((ViewGroup) child).getChildCount() > 0) {
				findView((ViewGroup) child);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		// The child tree must be searched before any touch event uses listView.
		findView(this);
		super.onFinishInflate();
	}

	/**
	 * 滚动完成
	 */
	public void complatePull() {
		interceptTouch = false;
		// If the last movement was upward, the content returns to scrollY 0 over 500ms without
		// refreshing.
		if (movingUp) {
			// 滚回原位
			scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 500);
			postInvalidate();
		} else {
			// With headHeight 320, a release at scrollY -107 or beyond refreshes; smaller pulls
			// spring back.
			if (Math.abs(getScrollY()) >= headHeight / 3) {
				refreshDownPull();
			} else {
				pullDown();
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	public void refreshDownPull() {
		Log.d("PullDownView", movingUp?"上":"下");
		interceptTouch = true;
		// 滚动到下拉头完全露出的位置
		if (Math.abs(getScrollY()) >= headHeight) {
			// The scroll stops with exactly the header showing; scrollY -400 with headHeight 300
			// scrolls by 100 and ends at -300.
			scroller.startScroll(0, getScrollY(), 0, Math.abs(getScrollY()
					+ headHeight), 500);
			if (onRefreshListener != null) {
				onRefreshListener.connectDevice();
			}
		} else {
			if (Math.abs(getScrollY()) >= headHeight / 3) {
				scroller.startScroll(0, getScrollY(), 0, -Math.abs(getScrollY()
						+ headHeight), 500);
				if (onRefreshListener != null) {
					onRefreshListener.connectDevice();
				}
			} else {
				pullDown();
			}
		}
		if (onRefreshListener != null) {
			// getScrollY still gives the release position here, because the Scroller moves nothing
			// until computeScroll runs.
			if (Math.abs(getScrollY()) < (headHeight / 3)) {
				onRefreshListener.showRefreshTxt(true);
			}else {
				onRefreshListener.showRefreshTxt(false);
			}
		}
		postInvalidate();
	}

	/**
	 * 向下滚回
	 */
	public void pullDown() {
		// 滚动-getScrollY()个距离，回到原位
		post(new Runnable() {
			// Posted so that the reset runs on the UI thread after the current event is handled.
			public void run() {
				interceptTouch = false;
				scroller.startScroll(0, getScrollY(), 0,
						-getScrollY(), 500);
				postInvalidate();
			}
		});
	}

	/**
	 * 实现了这个方法，才能使scroller结合UI实现滚动
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame applies the Scroller's current position and asks for another draw until
			// the animation ends.
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 设置刷新监听
	 * 
	 * @param onRefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 刷新控制
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新时连接设备
		 */
		void connectDevice();
		/*
		 * 显示刷新文字
		 */
		void showRefreshTxt(boolean show);
	}

	/**
	 * dip转为PX
	 */
	public int dip2px(float fDipValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// The 0.5 rounds to the nearest pixel before truncation.
		return (int) (fDipValue * scale + 0.5f);
	}

}
