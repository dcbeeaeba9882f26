/*
 * Modal dialog showing an HTML-formatted title and message, with one button that dismisses it;
 * touching outside or pressing back does not close it.
 */
package com.alrorex.helper;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrorex.banglacalendar.R;

public class CalendarEventsDialog extends Dialog {
	private String TAG = "@MessageDialog";

	/**
	 * Both strings go through Html.fromHtml, so they may carry simple markup.
	 */
	public CalendarEventsDialog(Context context, String title, String message) {
	    super(context);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialog_calendar_events);
	    setCanceledOnTouchOutside(false);
	    setCancelable(false);
	    
	    ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(title));
	    ((TextView) findViewById(R.id.message)).setText(Html.fromHtml(message));
	    
	    findViewById(R.id.bt1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
}
