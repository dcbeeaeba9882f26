/*
 * Shows array elements as centred TextViews with a size and colour that can be set. A cached view
 * is reused when it is a TextView. Empty slots get the same styling with no text, so they line up
 * with real items.
 */
package com.galtevo.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that shows each element of an array as a centred text line.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;
	/**
	 * TextView.setTextSize(float) reads this as scaled pixels. The colour 0xFF000000 is opaque
	 * black.
	 */
	private int textSize = 24;
	private int textColor = 0xFF000000;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** The array never changes, so there is nothing to tell observers. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = (TextView) getEmptyItem(cachedView, parent);
		// The caller passes an index from 0 to length - 1. toString is called on the element, so
		// each element must be non-null.
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		view.setText("");
		view.setTextSize(textSize);
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
