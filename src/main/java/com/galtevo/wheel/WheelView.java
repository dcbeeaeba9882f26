/*
 * Rebuilds its child views from the adapter whenever the adapter, the visible count, the cyclic
 * flag or the current item changes. The children are laid out with equal weights. A drag is turned
 * into whole-row steps through setCurrentItem, which notifies the change listeners. The scroll
 * listeners hear the start and the end of each drag.
 */
package com.galtevo.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel that shows the visible items around the current one, the current one in the
 * middle. A vertical drag moves the current item one row per item height, wrapping when cyclic.
 */
public class WheelView extends LinearLayout {
	private static final int DEFAULT_ITEM_HEIGHT = 48;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/**
	 * True from the first MOVE until UP or CANCEL, so "started" and "finished" each fire once per
	 * drag.
	 */
	private boolean isScrolling = false;
	/**
	 * The Y of the last whole step, not of the last event, so movement smaller than a row builds
	 * up across events.
	 */
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context) {
		this(context, null);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		buildItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes wrap when cyclic and are ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) return;
		if (index < 0 || index >= count) {
			if (!isCyclic) return;
			// Example: with count 12, index -1 becomes ((-1 % 12) + 12) % 12 = 11, and index 13
			// becomes 1.
			index = ((index % count) + count) % count;
		}
		// The same index rebuilds nothing and notifies no one.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			buildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void buildItems() {
		removeAllViews();
		if (viewAdapter == null) return;
		int count = viewAdapter.getItemsCount();
		// With visibleItems 5 and current 0, i runs from -2 to 2, and when not cyclic slots -2 and
		// -1 get empty items. An even count such as 4 still draws 5 rows, because 4 / 2 = 2 on
		// each side.
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			int index = isCyclic && count > 0 ? ((i % count) + count) % count : i;
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			// Only the current item is drawn fully opaque; the others are faded.
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			// Height 0 with weight 1 gives every row an equal share of the wheel's height.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	private int itemHeight() {
		// Before layout getHeight() is 0, so 48 px is used instead.
		return getHeight() > 0 ? getHeight() / visibleItems : DEFAULT_ITEM_HEIGHT;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops parents such as a scroll view from taking over the drag.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// dragging down brings the previous items into the middle
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				lastY -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		// Any other action goes to LinearLayout's default handling.
		return super.onTouchEvent(event);
	}
}
