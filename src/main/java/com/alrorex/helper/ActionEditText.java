package com.alrorex.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ActionEditText extends EditText {

	public ActionEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ActionEditText(Context context) {
		super(context);
	}

	/**
	 * Need to override this function in order to handle custom soft done button clicking
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
		InputConnection connection = super.onCreateInputConnection(editorInfo);
		// Clear the  EditorInfo.IME_FLAG_NO_ENTER_ACTION flag from imeOptions
		editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		                      
		return connection;
	}
	
}
