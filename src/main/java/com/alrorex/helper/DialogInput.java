/*
 * Modal dialog that asks for a new entry and reports the result to a CustomListener as a String
 * array. In "category" mode both a category and an item name are required. In any other mode the
 * category row is removed and only the name is needed, and "payby" relabels it. Each array starts
 * with "ok" or "cancelled", followed by the type and the position.
 */
package com.alrorex.helper;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.banglacalendar.R;

public class DialogInput extends Dialog {
	public DialogInput(final Context context, String title, final CustomListener cl, final String type, final int position) {
	    super(context);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialog_other_field);
	    setCanceledOnTouchOutside(false);
	    setCancelable(false);
	    
	    ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(title));
	    

	    TextView t1 = (TextView) findViewById(R.id.textViewCategory);
	    TextView t2 = (TextView) findViewById(R.id.textViewItemName);
	    final EditText et1 = (EditText) findViewById(R.id.editTextCategory);
	    final EditText et2 = (EditText) findViewById(R.id.editTextItemName);
	    
	    // t1 and et1 are removed from t2's parent layout, so they must sit in that same
	    // LinearLayout.
	    if(!type.equals("category")){
	    	((LinearLayout) t2.getParent()).removeView(t1);
	    	((LinearLayout) t2.getParent()).removeView(et1);
	    	
	    } 
	    if(type.equals("payby")){
    		t2.setText("Pay By");
    		et2.setHint("Enter new payment type");
    	}
	    
	    findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are trimmed, so an entry of spaces counts as empty and keeps the dialog
				// open with a toast; Ok does not call dismiss here.
				if(!type.equals("category")){
					if(et2.getText().toString().trim().length() == 0){
						Toast.makeText(context, "Field can not be empty.", Toast.LENGTH_LONG).show();
			    		return;
					}
					
					// Result is {"ok", type, position, name}; category mode inserts the category
					// before the name.
					cl.onActionCompleted(new String[]{"ok", type, "" + position, et2.getText().toString().trim()});
					
				} else {
					if(et1.getText().toString().trim().length() == 0 ||
							et2.getText().toString().trim().length() == 0){
						Toast.makeText(context, "Field can not be empty.", Toast.LENGTH_LONG).show();
			    		return;
					}
					
					cl.onActionCompleted(new String[]{"ok", type, "" + position, et1.getText().toString().trim(), 
							et2.getText().toString().trim()});
				}
			} 
	    });
	    
	    findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses the dialog first, then reports {"cancelled", type, position}.
				dismiss();
				cl.onActionCompleted(new String[]{"cancelled", type, "" + position});
			}
		});
	}
	
}
