/*
 * Asks for a year, with a label that depends only on isBanglaYear. OK rejects an empty or negative
 * entry with a toast and keeps the dialog open. Otherwise OK closes the dialog and passes
 * {"JumpYear", text} to the listener. Cancel just closes the dialog.
 */
package com.alrorex.banglacalendar;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.helper.CustomListener;

public class YearJumpDialog extends Dialog 
{
	private EditText et1;

	public YearJumpDialog(final Context context, final CustomListener listener, boolean isBanglaYear) 
	{
		super(context);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_year_jump);		
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		String yearLabel = isBanglaYear? "Bangla year": "Gregorian year";
		((TextView)findViewById(R.id.title)).setText(Html.fromHtml("Jump to a year"));	
		((TextView)findViewById(R.id.textViewYearTitle)).setText(yearLabel);
		
		String limit = "";
		((TextView)findViewById(R.id.textViewYearRestriction)).setText(limit);

		et1 = findViewById(R.id.editTextYear);
		
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String msg = "";
				String val = et1.getText().toString().trim();
				int year;
				if(val.length() == 0)
				{
					msg = "Field can not be empty.";
				}
				else
				{
					// The parsed number is used only for the range check; the listener receives
					// the trimmed text, not the int.
					year = Integer.parseInt(val);
					if(year < 0)
					{
						msg = "Please enter a year within the given limit.";
					}
				}				
				
				if(msg.length() > 0)
				{
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				else
				{
					// The dialog is closed before the listener runs, so the listener may open
					// other UI.
					dismiss();					
					listener.onActionCompleted(new String[]{"JumpYear", val});
				}
			}
		});
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});
	}
}
