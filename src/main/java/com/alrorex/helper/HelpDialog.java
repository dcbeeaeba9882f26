/*
 * Full-screen help dialog that closes only through its return button or the back key.
 */
package com.alrorex.helper;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alrorex.banglacalendar.CalendarActivity;
import com.alrorex.banglacalendar.R;

public class HelpDialog extends Dialog {
	private String TAG = "@HelpDialog";

	public HelpDialog(final CalendarActivity context) {
	    super(context, R.style.full_screen_dialog);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.dialog_help);
	    // The window is stretched to the whole screen and given the fullscreen flag after the
	    // content is set.
	    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); 
	    //required to make full screen
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	    
	     
	    
	    // Outside touches are ignored; back still works through the onBackPressed override below.
	    setCancelable(false);
	    setCanceledOnTouchOutside(false);
	    
	    
	    
	    findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	    
	}
	@Override
	public void onBackPressed() {
		dismiss();
	}
	
}
