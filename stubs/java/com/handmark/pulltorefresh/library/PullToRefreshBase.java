/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (not served by any registry):
 * a vertical LinearLayout around a refreshable view. Dragging the view past its start (top) or
 * end (bottom) by PULL_DISTANCE_DP and letting go calls the refresh listener, as the Mode allows;
 * a small text indicator shows the state until onRefreshComplete. pullToRefresh(boolean) is the
 * same pull without the gesture (the touch handler calls it; tests may too).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls start a refresh. MANUAL_REFRESH_ONLY and DISABLED allow none. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
	}

	/** Called for a pull from either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the end the pull came from. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE_DP = 60;

	private final T refreshableView;
	/** Holds startIndicator; placed before the content by placeStartSlot while the mode allows pulls from start. */
	private final FrameLayout startSlot;
	private final TextView startIndicator, endIndicator;
	private boolean startSlotPlaced;
	/**
	 * Pulls from both ends are allowed by default here. The library's default mode allows pulls
	 * from the start only.
	 */
	private Mode mode = Mode.BOTH;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing;
	private final int touchSlop, pullDistance;
	private float downY;
	/** 1 while dragging from the start, -1 from the end, 0 otherwise. */
	private int dragging;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_DISTANCE_DP,
				getResources().getDisplayMetrics());
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		startIndicator = indicator(context);
		startSlot = new FrameLayout(context);
		startSlot.addView(startIndicator);
		endIndicator = indicator(context);
		addView(endIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setMode(Mode.BOTH);
	}

	private static TextView indicator(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(GONE);
		return tv;
	}

	/** The wrapped view; called from this class's constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content is scrolled to its start, so a further drag down is a pull. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the content is scrolled to its end, so a further drag up is a pull. */
	protected abstract boolean isReadyForPullEnd();

	/** Puts the start indicator's slot before the content (show) or takes it away. */
	protected void placeStartSlot(View slot, boolean show) {
		if (show) {
			addView(slot, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			removeView(slot);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode == null ? Mode.BOTH : mode;
		boolean show = allows(true);
		if (show != startSlotPlaced) {
			placeStartSlot(startSlot, show);
			startSlotPlaced = show;
		}
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
		this.listener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
		this.listener = null;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Ends the refresh the last pull started and hides the indicator. */
	public void onRefreshComplete() {
		refreshing = false;
		startIndicator.setVisibility(GONE);
		endIndicator.setVisibility(GONE);
	}

	private boolean allows(boolean fromStart) {
		return mode == Mode.BOTH || mode == (fromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
	}

	/**
	 * A pull from the start (true) or the end (false): when the mode allows it, no refresh is
	 * running and a listener is set, shows the refreshing indicator and calls the listener
	 * (onRefresh, or onPullDownToRefresh / onPullUpToRefresh). Returns whether it did.
	 */
	public boolean pullToRefresh(boolean fromStart) {
		if (refreshing || !allows(fromStart) || (listener == null && listener2 == null)) {
			return false;
		}
		refreshing = true;
		TextView tv = fromStart ? startIndicator : endIndicator;
		tv.setText(fromStart ? "正在刷新…" : "正在加载…");
		tv.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefresh(this);
		} else if (fromStart) {
			listener2.onPullDownToRefresh(this);
		} else {
			listener2.onPullUpToRefresh(this);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging == 0 && !refreshing) {
				float dy = ev.getY() - downY;
				if (dy > touchSlop && allows(true) && isReadyForPullStart()) {
					dragging = 1;
				} else if (dy < -touchSlop && allows(false) && isReadyForPullEnd()) {
					dragging = -1;
				}
			}
			break;
		}
		return dragging != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float distance = (ev.getY() - downY) * dragging;
		TextView tv = dragging > 0 ? startIndicator : endIndicator;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging != 0) {
				tv.setText(distance >= pullDistance ? "松开刷新" : dragging > 0 ? "下拉刷新" : "上拉加载更多");
				tv.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging != 0) {
				boolean fromStart = dragging > 0;
				dragging = 0;
				if (!(ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= pullDistance && pullToRefresh(fromStart))) {
					tv.setVisibility(GONE);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
