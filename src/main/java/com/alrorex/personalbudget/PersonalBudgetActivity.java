/*
 * Hosts the budget screen. A container shows one tab panel at a time, switched by two header
 * buttons; HandlerTab1 manages the date-range list and HandlerTab2 the search. The activity owns
 * the BudgetDB handle that both handlers query. It also shows a banner ad, keeps the system UI
 * hidden, and hides the soft keyboard when a touch lands outside the focused text field.
 */
package com.alrorex.personalbudget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alrorex.banglacalendar.R;
import com.alrorex.helper.AdManager;
import com.alrorex.helper.Config;
import com.alrorex.helper.Util;
import com.alrorex.sqlitehandler.BudgetDB;

public class PersonalBudgetActivity extends Activity
{
	private LinearLayout tabContainer;
	private LinearLayout[] panelTabs = new LinearLayout[3];
	private Button[] btnTabs = new Button[2];
	
	/**
	 * -1 matches no tab, so the first showTab call always runs.
	 */
	private int selectedTabId=-1;
	
	protected HandlerTab1 ht1;
	protected HandlerTab2 ht2;

	/**
	 * Created in onCreate before the handlers, which query it and close it after each load.
	 */
	protected BudgetDB bdb;
	
	private String TAG = "@PersonalBudgetActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_budget);

		tabContainer = (LinearLayout) findViewById(R.id.tabContainer);
		
		panelTabs[0] = (LinearLayout) findViewById(R.id.tab1);
		panelTabs[1] = (LinearLayout) findViewById(R.id.tab2);
		panelTabs[2] = (LinearLayout) findViewById(R.id.tab3);
		
		btnTabs[0] = (Button) findViewById(R.id.btnTab1);
		btnTabs[1] = (Button) findViewById(R.id.btnTab2);

		btnTabs[0].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		
		btnTabs[1].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});

		// init database and tabs
		bdb = new BudgetDB(this);
		// The handlers are built after bdb because their constructors query it, and before
		// showTab(0) because showTab calls into them.
		ht1 = new HandlerTab1(this);
		ht2 = new HandlerTab2(this);

		// default tab is 0
		showTab(0);

		AdManager.getInstance().loadAndShowBannerAd(this, Config.SHOW_AD ,TAG + ":onCreate()");
		
		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	
	@Override
	protected void onResume() 
	{
		super.onResume();
		//hide system UI
		Util.getInstance().hideSystemUI(this);
		AdManager.getInstance().loadAndShowBannerAd(this, Config.SHOW_AD ,TAG + ":onResume()");
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// Hides the system UI again each time the window regains focus, such as when a date picker
		// dialog closes.
		super.onWindowFocusChanged(hasFocus);
		Util.getInstance().printLog(TAG, "Window focus: " + hasFocus);
		
		//hide system UI
		if(hasFocus)
			Util.getInstance().hideSystemUI(this);
	}
	

	
	/**
	 * Does nothing if tabId is already selected. Otherwise it swaps the container's only child for
	 * the chosen panel, gives that button the selected background and reloads the tab's data, so
	 * each return to a tab shows fresh rows.
	 */
	private void showTab(int tabId)
	{
		if(selectedTabId != tabId)
		{
			selectedTabId = tabId;
			
			// All buttons are reset first, so only the chosen one keeps the selected background.
			for (int i = 0; i < btnTabs.length; i++) {
				btnTabs[i].setBackgroundResource(R.drawable.tab_normal_bg);
			}
			
			// remove previous UI
			tabContainer.removeAllViews();
			
			// add selected tab view
			tabContainer.addView(panelTabs[selectedTabId]);
			
			// set tab-header selected
			btnTabs[selectedTabId].setBackgroundResource(R.drawable.tab_selected_bg);
			
			// additional task
			switch (selectedTabId) 
			{
				case 0:
					// refresh list
					ht1.listOfIndividuals();
					break;
				case 1:
					// refresh search results
					ht2.listOfIndividuals();
					break;
			}
		}
	}
	
	/**
	 * On each touch-down outside the focused EditText's global visible rectangle, compared against
	 * the raw touch position, it clears the field's focus and hides the keyboard. The event is
	 * still passed on, so the touched view reacts as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if ( v instanceof EditText) {
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
			}
		}
		return super.dispatchTouchEvent( ev );
	}	
	
}
