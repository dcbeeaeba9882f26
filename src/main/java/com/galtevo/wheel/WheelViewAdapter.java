package com.galtevo.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View adapter interface for wheel
 */
public interface WheelViewAdapter {
	/**
	 * Register an observer
	 * 
	 * @param observer the observer to register
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer
	 * 
	 * @param observer the observer to unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Get a View that displays the data at the specified position in the data set
	 * 
	 * @param index the item index
	 * @param cachedView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Get a View that displays an empty wheel item placed before the first or after the last wheel item.
	 * 
	 * @param cachedView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item View
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Get items count
	 * 
	 * @return the items count
	 */
	public int getItemsCount();
}
