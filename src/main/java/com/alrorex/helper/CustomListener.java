package com.alrorex.helper;

/**
 * Receives the outcome of a dialog or an action: a button label, a view id or a String[].
 */
public interface CustomListener {
	void onActionCompleted(Object result);
}
