/*
 * Stand-in for the letter-indexed list shipped with the app's copy of the pull-to-refresh library
 * (not served by any registry): a ListView with a vertical bar of "#" and A-Z on its right.
 * Touching a letter asks the adapter's SectionIndexer for that letter's position
 * (getPositionForSection with the letter's char code) and scrolls the list there, showing the
 * letter large in the middle while the finger is down.
 */
package com.handmark.pulltorefresh.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class AlphaListView extends FrameLayout {
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final ListView listView;
	private final TextView overlay;
	private ListAdapter adapter;

	public AlphaListView(Context context) {
		this(context, null);
	}

	public AlphaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new LetterBar(context), new LayoutParams((int) (24 * density), LayoutParams.MATCH_PARENT, Gravity.END));
		overlay = new TextView(context);
		overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		overlay.setTextColor(Color.WHITE);
		overlay.setBackgroundColor(0x99000000);
		overlay.setGravity(Gravity.CENTER);
		overlay.setVisibility(GONE);
		int side = (int) (72 * density);
		addView(overlay, new LayoutParams(side, side, Gravity.CENTER));
	}

	public ListView getListView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	public void notifyDataSetChanged() {
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	/**
	 * Scrolls the list to the first row of letter ("#" or A-Z) as the adapter's SectionIndexer
	 * places it. Returns that position, or -1 when the adapter has no row for it. The letter bar
	 * calls this; tests may too.
	 */
	public int selectLetter(char letter) {
		if (!(adapter instanceof SectionIndexer)) {
			return -1;
		}
		int pos = ((SectionIndexer) adapter).getPositionForSection(letter);
		if (pos >= 0) {
			listView.setSelection(pos + listView.getHeaderViewsCount());
		}
		return pos;
	}

	/** The letters, drawn evenly down its height; a touch selects the letter under the finger. */
	private class LetterBar extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean touched;

		LetterBar(Context context) {
			super(context);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (touched) {
				canvas.drawColor(0x33000000);
			}
			float cell = (float) getHeight() / LETTERS.length();
			for (int i = 0; i < LETTERS.length(); i++) {
				canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touched = false;
				overlay.setVisibility(GONE);
			} else if (getHeight() > 0) {
				touched = true;
				int i = (int) (ev.getY() / getHeight() * LETTERS.length());
				char letter = LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, i)));
				overlay.setText(String.valueOf(letter));
				overlay.setVisibility(VISIBLE);
				selectLetter(letter);
			}
			invalidate();
			return true;
		}
	}
}
