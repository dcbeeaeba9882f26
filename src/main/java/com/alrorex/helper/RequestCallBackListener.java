package com.alrorex.helper;

/**
 * Receives the reply of a background request; result is null when the request failed.
 */
public interface RequestCallBackListener {
	void onRequestCallBack(int reqCode, String result);
}
