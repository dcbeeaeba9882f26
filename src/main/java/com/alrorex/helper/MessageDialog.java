/*
 * Builds a modal dialog with no window title. Its title and message are rendered from HTML, and
 * one button is created at run time for each label. Tapping any button closes the dialog and
 * passes that button's label to the listener.
 */
package com.alrorex.helper;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.banglacalendar.R;

/**
 * Title, HTML message and one button per label; a tap closes the dialog and hands the label to
 * the listener.
 */
public class MessageDialog extends Dialog {

	public MessageDialog(Context context, String title, final CustomListener listener, String[] buttonLabels,
			String message, Object tag) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		setCanceledOnTouchOutside(false);
		// Back and outside taps are both turned off, so the user can only leave through one of the
		// buttons.
		setCancelable(false);

		((TextView) findViewById(R.id.title)).setText(Html.fromHtml(title));
		((TextView) findViewById(R.id.message)).setText(Html.fromHtml(message));

		LinearLayout buttons = (LinearLayout) findViewById(R.id.buttons);
		for (final String label : buttonLabels) {
			Button button = new Button(context);
			button.setText(label);
			// Each button gets width 0 and weight 1, so the row is split equally whatever the
			// number of labels.
			button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs. A null listener just
					// closes it.
					dismiss();
					if (listener != null)
						listener.onActionCompleted(label);
				}
			});
			buttons.addView(button);
		}
	}
}
