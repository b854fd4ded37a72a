/*
 * Stand-in for the pull-to-refresh library's PullToRefreshListView (not served by any registry):
 * a PullToRefreshBase around a real ListView. While the mode allows pulls from the start, the
 * start indicator is the list's first header row (not selectable), so row positions count it;
 * the end indicator sits below the list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Extends PullToRefreshBase directly, unlike the library's class, which extends
 * PullToRefreshAdapterViewBase and so also offers setEmptyView and setOnLastItemVisibleListener.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A ListView taking the layout's list attributes (divider, selector...), without its id or padding. */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = attrs == null ? new ListView(context) : new ListView(context, attrs);
		// Leaves the list without an id, whereas the library sets android.R.id.list on it.
		lv.setId(View.NO_ID);
		lv.setPadding(0, 0, 0, 0);
		lv.setVisibility(View.VISIBLE);
		return lv;
	}

	@Override
	protected void placeStartSlot(View slot, boolean show) {
		if (show) {
			getRefreshableView().addHeaderView(slot, null, false);
		} else {
			getRefreshableView().removeHeaderView(slot);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
