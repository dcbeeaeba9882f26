package com.galtevo.wheel;

/**
 * An interface for listener that will be called when an item of wheel is clicked.
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when a wheel is clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
