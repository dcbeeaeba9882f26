/*
 * Shows a full-screen, non-cancelable list of prayer times for days 1 to 30, built from the
 * CalendarUtility passed in, and highlights the current day. The constructor fills listItems and
 * the inflater before attaching the adapter, because the inner adapter reads both outer fields
 * when it draws rows. The header shows the location and calculation settings from Config. Tapping
 * either header line asks the parent activity to open the prayer-time settings and then closes the
 * dialog.
 */
package com.alrorex.banglacalendar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.helper.Config;
import com.alrorex.prayer.PrayTime;

import java.util.ArrayList;

public class RamadanTimeDialog extends Dialog
{	
	private String TAG = "@RamadanTimeDialog";		
	private CalendarActivity parent;
	/**
	 * Stays -1 when no day is current. Since dates start at 1, no row is highlighted then.
	 */
	private int currentDate = -1;
	
	private ArrayList<RamadanTime> listItems;
	private LayoutInflater inflater;
	
	public RamadanTimeDialog(CalendarActivity parent, CalendarUtility cu) 
	{
		super(parent, R.style.full_screen_dialog);
		this.parent = parent;	
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dialog_ramadan_time);		
		
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		setCancelable(false);		
		setCanceledOnTouchOutside(false);
		
		listItems = new ArrayList<>();
		
		try 
		{
			// Builds one row per day, from 1 through 30. An exception on any day ends the loop,
			// and the rows added before it are still shown.
			for(int i=1; i<31; i++) 
			{
				Object[] timeNames = cu.getPrayerTimes(i);					
				RamadanTime ramadanTime = new RamadanTime();
				ramadanTime.date = i;
				ramadanTime.fajr = timeNames[0].toString().toUpperCase();
				ramadanTime.sunrise = timeNames[1].toString().toUpperCase();
				ramadanTime.dhuhr = timeNames[2].toString().toUpperCase();
				ramadanTime.asr = timeNames[3].toString().toUpperCase();
				// Maghrib is read from index 5, so the value at index 4 of the prayer-time array
				// is not shown.
				ramadanTime.magrib = timeNames[5].toString().toUpperCase();
				ramadanTime.isha = timeNames[6].toString().toUpperCase();
				listItems.add(ramadanTime);	
				
				
				// If several days report as current, the last one wins.
				if(cu.isCurrent(i)) {
					currentDate = i;
				}
			}			
		} 
		catch (Exception e) 
		{		
		}
		
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ListView listView = findViewById(R.id.ramadanTimingList);
		listView.setDividerHeight(0);		
		RamadanTimeListAdapter adapter = new RamadanTimeListAdapter(this);
		listView.setAdapter(adapter);   
		
		setSettingsInfo(parent);
	}

	private void setSettingsInfo(final CalendarActivity parent)
	{
		// Runs only when both city and country are set; otherwise the header texts keep whatever
		// the layout defines.
		if(!Config.COUNTRY_NAME.isEmpty() && !Config.CITY_NAME.isEmpty()) 
		{
			try 
			{
				String text1 = Config.CITY_NAME+", "+Config.COUNTRY_NAME;
				
				String text2 = "Complete setup for precise prayer time";
				// Before setup is done the method line shows a prompt. Afterwards it names the Asr
				// juristic method and looks up the method name using Config.METHOD as an array
				// index.
				if(Config.IS_SETUPDONE > 0) 
				{	
					text2 = "Asr juristic - "+(Config.ASR_JURISTIC == PrayTime.HANAFI? "Hanafi": "Sahfii");					
					text2 +=", Calculation method - "+PrayTime.CALCULATION_METHODS[Config.METHOD];					
				}
				
				TextView tv = (TextView)findViewById(R.id.locationInfo);
				tv.setText(text1);
				tv = (TextView)findViewById(R.id.methodInfo);
				tv.setText(text2);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}		
		}
		
		// These listeners are attached even when the header texts were not set.
		findViewById(R.id.locationInfo).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				parent.onActionCompleted(R.id.btnPrayerTimeSettings);
				dismiss();
			}
		});
		
		findViewById(R.id.methodInfo).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{			
				parent.onActionCompleted(R.id.btnPrayerTimeSettings);
				dismiss();	
			}
		});
		
		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();	
			}
		});
	}
	
	/**
	 * The dialog is non-cancelable, so back would otherwise do nothing; this override closes the
	 * dialog directly.
	 */
	@Override
	public void onBackPressed() 
	{
		dismiss();
	}
	
	class RamadanTime 
	{
		int date; 
		String fajr;
	    String sunrise;
	    String dhuhr;
	    String asr;
	    String magrib;
	    String isha;
	}
	
	class RamadanTimeListAdapter extends ArrayAdapter<RamadanTime>
	{	

		public RamadanTimeListAdapter(RamadanTimeDialog parent) 
		{
			super(parent.getContext(), R.layout.row_ramadan_schedule, listItems);
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View view, ViewGroup parent)
		{		
			RamadanTime ramadanTime;
			ViewHolder viewHolder;
			
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// given. Recycled views reuse the holder stored in their tag.
			if(view == null)
			{
				view = inflater.inflate(R.layout.row_ramadan_schedule, null);
				viewHolder = new ViewHolder();

				viewHolder.rowContainer = view.findViewById(R.id.rowContainer);
				viewHolder.date = view.findViewById(R.id.col0);
				viewHolder.fajr = view.findViewById(R.id.col1);
				viewHolder.sunrise = view.findViewById(R.id.col2);
				viewHolder.dhuhr = view.findViewById(R.id.col3);
				viewHolder.asr = view.findViewById(R.id.col4);
				viewHolder.magrib = view.findViewById(R.id.col5);
				viewHolder.isha = view.findViewById(R.id.col6);				
				view.setTag(viewHolder);
			}
			else 
			{
				viewHolder = (ViewHolder)view.getTag();
			}
			
			if(listItems.size() > 0)
			{
				try 
				{					
					ramadanTime = listItems.get(position);
					
					viewHolder.date.setText(""+ramadanTime.date);
					viewHolder.fajr.setText(ramadanTime.fajr);
					viewHolder.sunrise.setText(ramadanTime.sunrise);
					viewHolder.dhuhr.setText(ramadanTime.dhuhr);
					viewHolder.asr.setText(ramadanTime.asr);
					viewHolder.magrib.setText(ramadanTime.magrib);
					viewHolder.isha.setText(ramadanTime.isha);
					
					// The current day gets the highlight colour; other rows alternate by position.
					// For example, position 0 (day 1) uses the even shade unless it is the current
					// day.
					if(ramadanTime.date == currentDate)
					{
						viewHolder.rowContainer.setBackgroundColor(Color.parseColor("#F0D878"));
					}
					else if(position%2 == 1)
					{					
						viewHolder.rowContainer.setBackgroundColor(Color.parseColor("#fbfbf8"));
					}
					else 
					{
						viewHolder.rowContainer.setBackgroundColor(Color.parseColor("#f7f8e8"));						
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}				
			return view;
		}
		
		private class ViewHolder 
		{
			LinearLayout rowContainer;
			TextView date;
			TextView fajr;
			TextView sunrise;
			TextView dhuhr;
			TextView asr;
			TextView magrib;
			TextView isha;			
		}
	}
}
