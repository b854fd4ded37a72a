/*
 * Stand-in for the wheel picker shipped with the app's copy of the pull-to-refresh library (not
 * served by any registry): draws the current item in the middle (between two lines) with its
 * neighbours above and below; dragging moves the items, a fling keeps them going, and on stopping
 * the wheel settles on the item nearest the middle. Each change of the current item is reported
 * to the changing listeners.
 */
package com.handmark.pulltorefresh.library.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter adapter;
	private int current;
	private boolean drawShadows = true;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint shadowPaint = new Paint();
	private final Scroller scroller;
	private final int minFling;
	private VelocityTracker velocity;
	private float lastY;
	/** How far (pixels) the items are drawn below their resting place; within half an item. */
	private int offset;
	private int lastScrollerY;
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(ArrayWheelAdapter adapter) {
		this.adapter = adapter;
		stopScrolling();
		current = Math.max(0, Math.min(current, count() - 1));
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		stopScrolling();
		moveTo(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float textSize() {
		return adapter != null ? adapter.getTextSize() : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
	}

	private int itemHeight() {
		return (int) (textSize() * 2.2f);
	}

	/** Makes index (clamped to the items) current, telling the listeners when it changes. */
	private void moveTo(int index) {
		if (count() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count() - 1));
		if (index != current) {
			int old = current;
			current = index;
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		scrolling = false;
		offset = 0;
	}

	/** Moves the items by dy pixels (down when positive), changing the current item as they pass the middle. */
	private void scrollItems(int dy) {
		int h = itemHeight();
		offset += dy;
		while (offset > h / 2 && current > 0) {
			offset -= h;
			moveTo(current - 1);
		}
		while (offset < -h / 2 && current < count() - 1) {
			offset += h;
			moveTo(current + 1);
		}
		if ((current == 0 && offset > 0) || (current >= count() - 1 && offset < 0)) {
			offset = 0; // no items beyond the ends
			scroller.forceFinished(true);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(textSize());
		float widest = 0;
		for (int i = 0; i < count(); i++) {
			widest = Math.max(widest, textPaint.measureText(adapter.getItemText(i).toString()));
		}
		int w = (int) widest + itemHeight() + getPaddingLeft() + getPaddingRight();
		int h = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		textPaint.setTextSize(textSize());
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		int reach = getHeight() / h / 2 + 1;
		for (int i = -reach; i <= reach; i++) {
			int index = current + i;
			if (index < 0 || index >= count()) {
				continue;
			}
			float y = cy + i * h + offset;
			boolean middle = Math.abs(y - cy) < h / 2f;
			textPaint.setColor(middle ? Color.BLACK : Color.GRAY);
			textPaint.setFakeBoldText(middle);
			canvas.drawText(adapter.getItemText(index).toString(), cx, y + baseline, textPaint);
		}
		canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, linePaint);
		canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, linePaint);
		if (drawShadows) {
			float edge = cy - h / 2f;
			shadowPaint.setShader(new LinearGradient(0, 0, 0, edge, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, getWidth(), edge, shadowPaint);
			shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - edge, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0, getHeight() - edge, getWidth(), getHeight(), shadowPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			scrolling = false;
			lastY = ev.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollItems((int) (ev.getY() - lastY));
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			int vy = (int) velocity.getYVelocity();
			velocity.recycle();
			velocity = null;
			lastScrollerY = 0;
			scrolling = true;
			if (Math.abs(vy) > minFling && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				int range = itemHeight() * count();
				scroller.fling(0, 0, 0, vy, 0, 0, -range, range);
			} else {
				scroller.startScroll(0, 0, 0, -offset, 200);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scrolling) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollItems(y - lastScrollerY);
			lastScrollerY = y;
		}
		if (scroller.isFinished()) {
			if (offset != 0) {
				lastScrollerY = 0;
				scroller.startScroll(0, 0, 0, -offset, 200); // settle on the nearest item
			} else {
				scrolling = false;
			}
		}
		invalidate();
	}
}
