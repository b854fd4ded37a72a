/*
 * Draws a horizontal strip of dates from mData. Each day sits at its slot relative to mSelected,
 * shifted by the drag offset mOffset, and the selected day is centered on a filled circle. Touch
 * moves mSelected by whole slots as the finger crosses half a slot. finishTouch then snaps the
 * offset to zero and reports a changed selection. setData and setSelected change the selection
 * silently.
 */
package com.renmenia.children.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renmenia.children.obj.DateLineObj;

import java.util.List;

/**
 * 历史体温的日期选择条：横向排列的日期，选中项居中高亮。
 * 点击某天或左右拖动后松手即选中，并回调onSelectListener.onSelect。
 * setData保留调用方的列表（调用方原地刷新后invalidate重画）。
 */
public class PickerView extends View {
	// 同时可见的天数
	private static final int VISIBLE = 7;
	private static final int COLOR_TEXT = 0xFF999999;
	private static final int COLOR_SELECTED = 0xFFFF7070;

	/**
	 * This is the caller's own list, not a copy; onDraw reads it on every frame.
	 */
	private List<DateLineObj> mData;
	/**
	 * Index of the centered day. clampSelected pulls it into [0, size-1] before drawing and after
	 * each touch.
	 */
	private int mSelected;
	// 拖动偏移（像素，右移为正）
	private float mOffset;
	/**
	 * mDownX measures the distance from the press for the slop test; mLastX gives the step since
	 * the previous move.
	 */
	private float mDownX, mLastX;
	private int mDownSelected;
	private boolean mDragging;
	private int mTouchSlop;
	private Paint mDayPaint, mMonthPaint, mBgPaint;
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(DateLineObj obj);
	}

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float sd = getResources().getDisplayMetrics().scaledDensity;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDayPaint.setTextAlign(Paint.Align.CENTER);
		mDayPaint.setTextSize(16 * sd);
		mMonthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMonthPaint.setTextAlign(Paint.Align.CENTER);
		mMonthPaint.setTextSize(10 * sd);
		mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBgPaint.setColor(COLOR_SELECTED);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	// 绑定日期列表，默认选中中间一天
	public void setData(List<DateLineObj> data) {
		mData = data;
		// size/2 picks the middle day: 7 days select index 3, and 8 days select index 4.
		mSelected = data == null ? 0 : data.size() / 2;
		mOffset = 0;
		invalidate();
	}

	// 选中第index天（居中），不回调
	public void setSelected(int index) {
		mSelected = index;
		mOffset = 0;
		clampSelected();
		invalidate();
	}

	private int size() {
		return mData == null ? 0 : mData.size();
	}

	private void clampSelected() {
		// The upper bound is applied first, so an empty list (where size-1 is -1) still ends at 0.
		if (mSelected > size() - 1) {
			mSelected = size() - 1;
		}
		if (mSelected < 0) {
			mSelected = 0;
		}
	}

	private float itemWidth() {
		return getWidth() / (float) VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = (int) (56 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = size();
		if (n == 0) {
			return;
		}
		clampSelected();
		float w = itemWidth();
		float cx = getWidth() / 2f;
		float h = getHeight();
		float monthY = h * 0.3f;
		float dayY = h * 0.72f;
		Paint.FontMetrics fm = mDayPaint.getFontMetrics();
		float dayCenter = dayY + (fm.ascent + fm.descent) / 2;
		for (int i = 0; i < n; i++) {
			// With a 700 px width, slots are 100 px and the center is at 350. Day 5, with day 3
			// selected and a -30 px drag, sits at 350 + 200 - 30 = 520.
			float x = cx + (i - mSelected) * w + mOffset;
			if (x < -w || x > getWidth() + w) {
				continue;
			}
			DateLineObj d = mData.get(i);
			boolean sel = i == mSelected;
			// 离中心越远越淡
			int alpha = (int) (255 * Math.max(0.3f, 1 - Math.abs(x - cx) / (cx + w)));
			if (sel) {
				canvas.drawCircle(x, dayCenter, Math.min(w, h * 0.5f) * 0.45f, mBgPaint);
			}
			mMonthPaint.setColor(sel ? COLOR_SELECTED : COLOR_TEXT);
			// setColor also sets the alpha, so the alpha is applied after it.
			mMonthPaint.setAlpha(sel ? 255 : alpha);
			canvas.drawText(d.getMonth() + "月", x, monthY, mMonthPaint);
			mDayPaint.setColor(sel ? 0xFFFFFFFF : COLOR_TEXT);
			mDayPaint.setAlpha(sel ? 255 : alpha);
			mDayPaint.setFakeBoldText(sel);
			canvas.drawText(String.valueOf(d.getDate()), x, dayY, mDayPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (size() == 0 || getWidth() == 0) {
			return super.onTouchEvent(event);
		}
		float w = itemWidth();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownSelected = mSelected;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				if (getParent() != null) {
					// Stops a scrolling parent from taking over once the drag is confirmed.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				mOffset += event.getX() - mLastX;
				// 拖过半格即换到相邻一天
				while (mOffset > w / 2 && mSelected > 0) {
					mSelected--;
					mOffset -= w;
				}
				while (mOffset < -w / 2 && mSelected < size() - 1) {
					mSelected++;
					mOffset += w;
				}
				// 两端不再越界
				if (mSelected == 0 && mOffset > 0 || mSelected == size() - 1 && mOffset < 0) {
					mOffset = 0;
				}
				invalidate();
			}
			mLastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {// 点击：选中点到的那天
				// A tap 300 px right of center on 100 px slots adds 3; finishTouch then clamps the
				// result to the list.
				mSelected += Math.round((event.getX() - getWidth() / 2f) / w);
				performClick();
			}
			finishTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			finishTouch();
			return true;
		}
		return super.onTouchEvent(event);
	}

	// 对齐到选中项；选中项变了才回调
	private void finishTouch() {
		mDragging = false;
		mOffset = 0;
		clampSelected();
		invalidate();
		// The check compares against the day held at the press, so a drag that returns to where it
		// started reports nothing.
		if (mSelected != mDownSelected && mSelectListener != null) {
			mSelectListener.onSelect(mData.get(mSelected));
		}
	}
}
