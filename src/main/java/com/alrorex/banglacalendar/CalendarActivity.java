/*
 * Drives a month-grid calendar screen that can switch between two date systems and shows prayer
 * times, a fasting-duration bar and event markers for the selected day. onCreate wires views and
 * helpers, but the grid is first drawn in onResume because RESET_CALENDAR starts true;
 * setCalendarInfo then fills 42 cells from a CalendarUtility month table and looks up stored
 * "CE:country:yyyy-MM-dd" event entries. Taps on dates and buttons either go straight to
 * onActionCompleted or are handed to the ad manager with an int code that onActionCompleted
 * switches on. A location fix and a server response both refresh Config and redraw the grid.
 * prevSelectedDate, currentCellDiff and nationalDates are shared between rendering and selection.
 */
package com.alrorex.banglacalendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.alarm.AlarmSettings;
import com.alrorex.billing.HandleBilling;
import com.alrorex.currencyconverter.CurrencyConversionActivity;
import com.alrorex.helper.AdManager;
import com.alrorex.helper.AppUpdater;
import com.alrorex.helper.CalendarEventsDialog;
import com.alrorex.helper.Config;
import com.alrorex.helper.CustomListener;
import com.alrorex.helper.HelpDialog;
import com.alrorex.helper.OnSwipeTouchListener;
import com.alrorex.helper.RequestCallBackListener;
import com.alrorex.helper.Util;
import com.alrorex.personalbudget.PersonalBudgetActivity;
import com.alrorex.prayer.PrayTime;
import com.alrorex.prayer.PrayerTimeInfo;
import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.alrorex.quran.MediaActivity;
import com.alrorex.sqlitehandler.KeyValueDB;
import com.alrorex.widget.MyCalendarService;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarActivity extends Activity implements CustomListener, RequestCallBackListener {

	private String TAG = "@CalendarActivity";

	private CalendarUtility cu;
	private TextView monthTitle1;
	private TextView monthTitle2;

	private HandleBilling hb;
	private boolean isArabic;

	/**
	 * Seven weekday header labels, applied in order to dayNames[0..6], so index 0 sits in the
	 * first grid column.
	 */
	private String[] days = { "রবি", "সোম", "মঙ্গল", "বুধ", "বৃহঃ", "শুক্র", "শনি" };

	private TextView[] dayNames = new TextView[8];
	/**
	 * Two text views per date cell, laid out row by row: the top number is at r*14 + c*2 and the
	 * bottom-left label at r*14 + c*2 + 1, e.g. row 2, column 3 gives 34 and 35.
	 */
	private TextView[] cells = new TextView[84];

	private TextView[] prayerTimesLabels = new TextView[8];
	private TextView[] prayerTimes = new TextView[8];
	/**
	 * One container per grid cell, index r*7 + c over 6 rows of 7; its view id is set to the day
	 * of month for current-month cells and to -1 otherwise.
	 */
	private LinearLayout[] dateCells = new LinearLayout[42];
	
	/**
	 * Grid index of the first current-month cell, reset to -1 at each redraw; cell index = day +
	 * currentCellDiff - 1, e.g. day 15 with the month starting in cell 3 is cell 17.
	 */
	private int currentCellDiff = -1;
	/**
	 * 1-based day of month that is currently highlighted; it survives month changes, so the same
	 * day number is re-highlighted in the new month.
	 */
	private int prevSelectedDate = -1;
	/**
	 * Day of month taken from the id of the tapped cell; read later by updateForSelectedDate,
	 * possibly after an interstitial ad.
	 */
	private int currentlySelectedDate = -1;
	private int dateTextColor;
	private int currentDateColor;
	private int otherMonthDateColor;

	/**
	 * Request code handed to the ad manager for a date tap; onActionCompleted switches on it
	 * alongside view ids, so it must not equal any of the handled R.id values.
	 */
	final private int SHOW_AD_FOR_DATE_SELECTION = 20151121;
	/**
	 * Starts true so the first onResume draws the grid and registers the alarm receiver; set true
	 * again before opening prayer settings and in onCloseApp so the next resume reloads settings.
	 */
	private boolean RESET_CALENDAR = true;

	private String[] datesInCells = new String[42];// yyyy-MM-dd key of each cell
	/**
	 * Maps a grid cell index (as a string) to the raw JSON event list stored for that date;
	 * rebuilt on every redraw.
	 */
	private HashMap<String, String> nationalDates = new HashMap<String, String>();
	private int prayerTimeWidth;
	private AlarmSettings alarmSettings;
	private MyAnalogClock analogClock;
	private LocationListener locationListener;
	/**
	 * Forwards each alarm broadcast to AlarmSettings, which decides whether to play the call to
	 * prayer; registered in onResume.
	 */
	private BroadcastReceiver alarmBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			alarmSettings.checkAndPlayAthan(intent);
		}
	};

	/**
	 * Setup order matters: the font must exist before populateViews styles the labels, settings
	 * are loaded before CalendarUtility is built with the chosen calendar, and no grid is drawn
	 * here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		// Stored globally because every label set up below and in getInnerCells reads
		// Config.DEFAULT_FONT.
		Config.DEFAULT_FONT = Typeface.createFromAsset(getAssets(), "fonts/SolaimanLipiNormal.ttf");

		dateTextColor = getResources().getColor(R.color.text_calendar_date);
		currentDateColor = getResources().getColor(R.color.text_current_date);
		otherMonthDateColor = getResources().getColor(R.color.text_other_month_date);

		// SET AD
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().init(CalendarActivity.this);
			}
		});
		// END SET AD

		// validate versionCode START
		if (Config.VERSION_CODE != 24) {
			Util.getInstance().printLog(TAG, "Version code did not match");
			Toast.makeText(this, "Version code did not match", Toast.LENGTH_LONG).show();
		}
		// validate versionCode END

		isArabic = true;
		// isArabic stays true if initSettings throws; a failure anywhere in these steps only shows
		// a toast, so later fields such as cu or alarmSettings may still be null.
		try {
			// Step: 01
			isArabic = Util.getInstance().initSettings(this);

			// Step: 02
			hb = new HandleBilling(this);

			// Step: 03
			populateViews();// Populate view
			// Initialize calendar

			// Step: 04
			cu = new CalendarUtility(this, isArabic);

			// Step: 05
			// setup prayer time for alarm if user opted
			alarmSettings = new AlarmSettings(this);
			// Schedules prayer-time alarms only if the user enabled them in settings.
			alarmSettings.initPrayerTimeAlarm(this);

			try {
				// When the activity was launched by an alarm intent, the athan is played instead
				// of running the update check; otherwise the updater is triggered.
				if (!alarmSettings.checkAndPlayAthan(this.getIntent())) {
					AppUpdater.getInstance().trigger(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "1 Something goes wrong !!", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			Toast.makeText(this, "2 Something goes wrong !!", Toast.LENGTH_LONG).show();
		}

		analogClock = new MyAnalogClock(this);

		// setup swipe handler for calendar
		findViewById(R.id.main).setOnTouchListener(new OnSwipeTouchListener(CalendarActivity.this) {
			// Vertical swipes move a whole year and horizontal swipes a month: left goes forward,
			// right goes back, up forward a year, down back a year.
			public void onSwipeTop() {
				setCalendarInfo(cu.getNextYearCalendar());
			}

			public void onSwipeRight() {
				setCalendarInfo(cu.getPrevMonthCalendar());
			}

			public void onSwipeLeft() {
				setCalendarInfo(cu.getNextMonthCalendar());
			}

			public void onSwipeBottom() {
				setCalendarInfo(cu.getPrevYearCalendar());
			}

		});

		findViewById(R.id.iconMuthoSoft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the maker's web page in a browser only when a network is available;
				// otherwise a short toast is shown.
				if (Util.getInstance().isConnectingToInternet(CalendarActivity.this)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example"));
					startActivity(intent);
				} else {
					Toast.makeText(CalendarActivity.this, "Connect to internet first", Toast.LENGTH_SHORT).show();
				}
			}
		});

		//do I have permission to access GPS?
		marshmallowGPSPremissionCheck();

		// Asks the server for calendar event changes since the stored UPDATED_CALENDAR_TIME; the
		// country comes from Config if a location fix already set it, else from the device. Any
		// failure is ignored and the screen works with cached events.
		if (Util.getInstance().isConnectingToInternet(this)) {
			try {
				String updated_time = Util.getInstance().getValueByKey(this, "UPDATED_CALENDAR_TIME");
				String country_name;
				if (Config.COUNTRY_NAME != null && !Config.COUNTRY_NAME.isEmpty()) {
					country_name = Config.COUNTRY_NAME;
				} else {
					country_name = Util.getInstance().getUserCountry(this);
				}
				// A missing timestamp is sent as an empty string so the request still carries the
				// field.
				updated_time = (updated_time == null ? "" : updated_time);
				Util.getInstance().httpRequest(
						TAG,
						new String[]{"action", "updated_time", "calendarfor"},
						new String[]{"updated_calendar2", updated_time, country_name},
						this,
						"UPDATED_CALENDAR"
				);
			} catch (Exception e) {}
		}
		// Hides ad-related views when the user already bought the ad-free option.
		adSetup();
	}// onCreate

	// populate all views
	private void populateViews() {
		// collect screen info
		try {
			// Looks up every label, sizes text for the screen height, and attaches click handlers;
			// screen size is stored in Config.WIDTH and Config.HEIGHT for other screens too.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Config.HEIGHT = dm.heightPixels;
			Config.WIDTH = dm.widthPixels;
		} catch (Exception e) {
			// -1 marks unknown size and makes the font-scaling block below skip, leaving layout
			// sizes.
			Config.WIDTH = -1;
			Config.HEIGHT = -1;
		}
		Util.getInstance().printLog(TAG + "-populateViews()", Config.WIDTH + ", " + Config.HEIGHT);

		LinearLayout week_rows;
		// get all labels
		try {
			monthTitle1 = (TextView) findViewById(R.id.monthTitle1);
			monthTitle2 = (TextView) findViewById(R.id.monthTitle2);
			monthTitle1.setTypeface(Config.DEFAULT_FONT);
			monthTitle2.setTypeface(Config.DEFAULT_FONT);

			// get first line: day names
			dayNames[0] = (TextView) findViewById(R.id.day0);
			dayNames[1] = (TextView) findViewById(R.id.day1);
			dayNames[2] = (TextView) findViewById(R.id.day2);
			dayNames[3] = (TextView) findViewById(R.id.day3);
			dayNames[4] = (TextView) findViewById(R.id.day4);
			dayNames[5] = (TextView) findViewById(R.id.day5);
			dayNames[6] = (TextView) findViewById(R.id.day6);

			// Only seven day labels exist, so indexes 0..6 are filled even though dayNames holds
			// eight slots.
			for (int i = 0; i < 7; i++) {
				dayNames[i].setTypeface(Config.DEFAULT_FONT);
				dayNames[i].setText(days[i]);
			}

			// get all cells
			week_rows = (LinearLayout) findViewById(R.id.row0);
			// Each of the six rows is scanned in order so getInnerCells can fill dateCells and
			// cells by row and column.
			getCells(week_rows, 0);
			week_rows = (LinearLayout) findViewById(R.id.row1);
			getCells(week_rows, 1);
			week_rows = (LinearLayout) findViewById(R.id.row2);
			getCells(week_rows, 2);
			week_rows = (LinearLayout) findViewById(R.id.row3);
			getCells(week_rows, 3);
			week_rows = (LinearLayout) findViewById(R.id.row4);
			getCells(week_rows, 4);
			week_rows = (LinearLayout) findViewById(R.id.row5);
			getCells(week_rows, 5);

			// get all prayer times
			prayerTimes[0] = (TextView) findViewById(R.id.fajr);
			prayerTimes[1] = (TextView) findViewById(R.id.sunrize);
			prayerTimes[2] = (TextView) findViewById(R.id.dhuhr);
			prayerTimes[3] = (TextView) findViewById(R.id.asr);
			prayerTimes[4] = (TextView) findViewById(R.id.sunset);
			prayerTimes[5] = (TextView) findViewById(R.id.magrib);
			prayerTimes[6] = (TextView) findViewById(R.id.isha);
			prayerTimes[7] = (TextView) findViewById(R.id.midnight);

			// Labels use the same index as prayerTimes, so index i of both arrays describes one
			// prayer entry.
			prayerTimesLabels[0] = (TextView) findViewById(R.id.fajr0);
			prayerTimesLabels[1] = (TextView) findViewById(R.id.sunrize0);
			prayerTimesLabels[2] = (TextView) findViewById(R.id.dhuhr0);
			prayerTimesLabels[3] = (TextView) findViewById(R.id.asr0);
			prayerTimesLabels[4] = (TextView) findViewById(R.id.sunset0);
			prayerTimesLabels[5] = (TextView) findViewById(R.id.magrib0);
			prayerTimesLabels[6] = (TextView) findViewById(R.id.isha0);
			prayerTimesLabels[7] = (TextView) findViewById(R.id.midnight0);

			// adjust font-size according to screen
			if (Config.HEIGHT != -1) {

				// sizes for this screen
				float cell_top;
				float cell_bl;
				float month_f1;
				float month_f2;
				float day_font;
				float prayer_font;

				int cell_height;

				LinearLayout cTitle = (LinearLayout) findViewById(R.id.calendar_title);
				ViewGroup.LayoutParams params = cTitle.getLayoutParams();
				//
				float scaleFactor = getResources().getDisplayMetrics().density;
				Util.getInstance().printLog(TAG + "-populateViews()", scaleFactor + "");

				// small screen
				if (Config.HEIGHT < 601) {
					// Screens up to 600 pixels tall use fixed sizes; setTextSize reads these as
					// scaled pixels, while the header height is in raw pixels.
					cell_top = 9;
					cell_bl = 8;
					day_font = 9;
					prayer_font = 11;
					month_f1 = 14;
					month_f2 = 9;

					// set header size
					cell_height = 28;

				}// medium screen
				else if (Config.HEIGHT < 801) {
					// Heights 601 to 800 scale by density and truncate to whole values through the
					// int cast.
					cell_top = (int) (7 * scaleFactor);
					cell_bl = (int) (6 * scaleFactor);
					day_font = (int) (7 * scaleFactor);
					prayer_font = (int) (7 * scaleFactor);
					month_f1 = (int) (10 * scaleFactor);
					month_f2 = (int) (8 * scaleFactor);

					// set header size
					cell_height = (int) (38 * scaleFactor);
				} else {// larger screens keep the layout sizes
					// Taller screens set cell_height to -1 so the block below leaves every XML
					// size unchanged.
					cell_height = -1;
					cell_top = cell_bl = month_f1 = month_f2 = day_font = prayer_font = 0;
				}

				// Applies header height, month titles, day names, all eight prayer rows and both
				// text views of all 42 cells.
				if (cell_height != -1) {
					params.height = cell_height;
					cTitle.requestLayout();

					monthTitle1.setTextSize(month_f1);
					monthTitle2.setTextSize(month_f2);

					for (int i = 0; i < 7; i++) {
						dayNames[i].setTextSize(day_font);
					}

					// set prayer time
					for (int i = 0; i < 8; i++) {
						prayerTimes[i].setTextSize(prayer_font);
						prayerTimesLabels[i].setTextSize(prayer_font);
					}

					for (int i = 0; i < 6; i++) {
						for (int c = 0; c < 7; c++) {
							// Same r*14 + c*2 indexing as getInnerCells, top number first, bottom
							// label second.
							cells[i * 7 * 2 + c * 2 + 0].setTextSize(cell_top);
							cells[i * 7 * 2 + c * 2 + 1].setTextSize(cell_bl);
						}
					}
				}
			}// end if()

			// A long press on the month title opens a year picker; its choice returns through
			// onActionCompleted as a JumpYear array. Returning false lets the normal click handler
			// also run.
			findViewById(R.id.calendar_title).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					YearJumpDialog yd = new YearJumpDialog(CalendarActivity.this, CalendarActivity.this, isArabic);
					yd.show();
					return false;
				}
			});

			// Arrows and title share one listener that routes by view id into onActionCompleted.
			findViewById(R.id.leftArrow).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.rightArrow).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.leftArrow).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.rightArrow).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.calendar_title).setOnClickListener(mGlobal_OnClickListener);

			// Every bottom-bar button goes through the same listener, so each needs a matching
			// case in onActionCompleted.
			findViewById(R.id.btnPrayerTimeSettings).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.btnBudget).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.btnMoneyConversion).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.btnQuran).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.btnShare).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.btnFacebook).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.btnPrayerTime).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.btnHelp).setOnClickListener(mGlobal_OnClickListener);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		handlePrayerTimePanel();

	}// populateViews()

	/**
	 * Shows either the prayer panel with Quran and prayer buttons over the mosque background, or
	 * hides them and picks a random nature background; also wires exit and ad-free buttons.
	 */
	private void handlePrayerTimePanel() {
		try {

			if (Config.SHOW_PRAYER_TIME_PANEL) {
				findViewById(R.id.btnPrayerTime).setVisibility(View.VISIBLE);
				findViewById(R.id.btnPrayerTime).setClickable(true);
				findViewById(R.id.btnPrayerTime).setEnabled(true);

				findViewById(R.id.btnQuran).setVisibility(View.VISIBLE);
				findViewById(R.id.btnQuran).setClickable(true);
				findViewById(R.id.btnQuran).setEnabled(true);
				findViewById(R.id.prayerTimeLayout).setVisibility(View.VISIBLE);

				findViewById(R.id.bgMosque).setVisibility(View.VISIBLE);
				findViewById(R.id.bgNature).setVisibility(View.INVISIBLE);

				findViewById(R.id.methodLocationInfo).setVisibility(LinearLayout.VISIBLE);

				// The method and location line is filled only once both country and city are
				// known.
				if (!Config.COUNTRY_NAME.isEmpty() && !Config.CITY_NAME.isEmpty()) {
					try {
						String methods_and_justics = "Complete setup for precise prayer time";
						// Until setup is done a prompt is shown; afterwards the calculation method
						// name and Asr juristic school are shown, with the city appended only when
						// longer than three characters.
						if (Config.IS_SETUPDONE > 0) {
							methods_and_justics = PrayTime.CALCULATION_METHODS[Config.METHOD] + " & "
									+ (Config.ASR_JURISTIC == PrayTime.HANAFI ? "Hanafi" : "Sahfii");
						}
						((TextView) findViewById(R.id.methodLocationInfo)).setText(methods_and_justics
								+ (Config.CITY_NAME.length() > 3 ? ", " + Config.CITY_NAME : "")
						);// findViewById
					} catch (Exception e) {
					}
				}// if

			} else {
				findViewById(R.id.btnPrayerTime).setVisibility(View.GONE);
				findViewById(R.id.btnPrayerTime).setClickable(false);
				findViewById(R.id.btnPrayerTime).setEnabled(false);

				findViewById(R.id.btnQuran).setVisibility(View.GONE);
				findViewById(R.id.btnQuran).setClickable(false);
				findViewById(R.id.btnQuran).setEnabled(false);
				findViewById(R.id.prayerTimeLayout).setVisibility(View.INVISIBLE);

				findViewById(R.id.bgMosque).setVisibility(View.INVISIBLE);
				findViewById(R.id.bgNature).setVisibility(View.VISIBLE);

				findViewById(R.id.methodLocationInfo).setVisibility(LinearLayout.INVISIBLE);

				// nextInt(4) yields 0 to 3, one per background drawable below.
				int imgIndex = new Random().nextInt(4);
				switch (imgIndex) {
					case 0:
						findViewById(R.id.bgNature).setBackgroundResource(R.drawable.bg_nature_0);
						break;
					case 1:
						findViewById(R.id.bgNature).setBackgroundResource(R.drawable.bg_nature_1);
						break;
					case 2:
						findViewById(R.id.bgNature).setBackgroundResource(R.drawable.bg_nature_2);
						break;
					case 3:
						findViewById(R.id.bgNature).setBackgroundResource(R.drawable.bg_nature_3);
						break;
				}
			}// if

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Exit finishes this activity without going through onCloseApp, unlike the back button.
		findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Starts the purchase flow; if it reports success and the status is already 7, ad views
		// are hidden right away.
		findViewById(R.id.btnAdfree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.getInstance().printLog(TAG + "-onClick()", "btnAdFree");

				try {
					// launchPurchase returning false means the billing flow could not start,
					// reported with a toast.
					if (!hb.launchPurchase()) {
						Toast.makeText(CalendarActivity.this, "Failed to launch payment system.", Toast.LENGTH_LONG).show();
					} else if (Config.PURCHASE_STATUS == 7) {// Ad free
						adSetup();
					}// if(Config.PURCHASE_STATUS ==7)
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});// end btnAdfree
	}

	// collect child cells from a row
	// a row contains 7 cells
	private void getCells(LinearLayout row, int r) {
		// Cells are looked up by ids c0..c6 inside this row, so the same ids repeat in every row
		// layout.
		getInnerCells((LinearLayout) row.findViewById(R.id.c0), r, 0);
		getInnerCells((LinearLayout) row.findViewById(R.id.c1), r, 1);
		getInnerCells((LinearLayout) row.findViewById(R.id.c2), r, 2);
		getInnerCells((LinearLayout) row.findViewById(R.id.c3), r, 3);
		getInnerCells((LinearLayout) row.findViewById(R.id.c4), r, 4);
		getInnerCells((LinearLayout) row.findViewById(R.id.c5), r, 5);
		getInnerCells((LinearLayout) row.findViewById(R.id.c6), r, 6);
	}// end getCells

	// collect day number and month name
	private void getInnerCells(LinearLayout cell, int r, int c) {
		// Records the cell container and its two labels at grid position r, c and applies the app
		// font to both labels.
		dateCells[r * 7 + c] = cell;
		cells[r * 7 * 2 + c * 2 + 0] = (TextView) cell.findViewById(R.id.cell_top);
		cells[r * 7 * 2 + c * 2 + 1] = (TextView) cell.findViewById(R.id.cell_bl);

		cells[r * 7 * 2 + c * 2 + 0].setTypeface(Config.DEFAULT_FONT);
		cells[r * 7 * 2 + c * 2 + 1].setTypeface(Config.DEFAULT_FONT);
	}// end getInnerCells

	// set month information
	@SuppressLint("DefaultLocale")
	private void setCalendarInfo(String[][] days) {
		// Redraws the grid from a 42-row table where days[i][0] is the top text and days[i][1] the
		// bottom label; current-month cells get ids, event lookups and click handlers, and the
		// previous selection and today are re-highlighted.
		currentCellDiff = -1;

		monthTitle1.setText(cu.getMonthTitle().toUpperCase());
		monthTitle2.setText(cu.getMonthTitle2());

		int tmp_day;

		// calendar may contains 5 or 6 rows depending upon the day of 1st date
		int gMonth = cu.getSelectedGMonth()+1;
		// zero padding on gMonth
		String tmpGMonth = gMonth >= 10 ? ""+gMonth : "0"+gMonth;
		// Gregorian year-month prefix for event keys, zero padded, e.g. year 2016 with month index
		// 0 gives "2016-01".
		String gMonthKey = cu.getSelectedGYear() + "-" + tmpGMonth;
		// Cleared so events of the previous month do not mark cells of this one.
		nationalDates.clear();
		// Every cell is first reset to default colours and background so highlights from the
		// previous month are removed before this month is applied.
		for (int i = 0, dateCounter = 0; i < 42; i++) {

			// set common setting for almost every date
			cells[i * 2 + 0].setTextColor(dateTextColor);
			cells[i * 2 + 1].setTextColor(dateTextColor);
			dateCells[i].setBackgroundResource(R.drawable.bg_date_cell);

			// Null top text leaves the cell untouched apart from the reset above.
			if (days[i][0] != null) {
				// Top text longer than two characters is a full date from a neighbouring month; it
				// is greyed and only the part after the last hyphen is shown.
				if (days[i][0].length() > 2) {
					cells[i * 2 + 0].setTextColor(otherMonthDateColor);
					cells[i * 2 + 1].setTextColor(otherMonthDateColor);

					setCellText(i * 2 + 0, days[i][0].substring(days[i][0].lastIndexOf("-") + 1), isArabic);
					// Id -1 keeps the cell out of day-based selection, since real days have ids
					// from 1.
					dateCells[i].setId(-1);// date of another month
				} else {

					// set currentCellDiff for first day of current month
					currentCellDiff = currentCellDiff < 0 ? i : currentCellDiff;

					// Builds the yyyy-MM-dd key used for event lookups; a parse failure only skips
					// the event marker for this cell.
					try {
						String gDateKey;
						if (isArabic) {
							// In this mode the bottom label is split on hyphens into year, month
							// and day, each padded to two digits, e.g. parts 2016, 3, 7 give
							// "2016-03-07".
							String[] rowData = days[i][1].split("-");
							tmp_day = Integer.parseInt(rowData[1]);
							int tmpDay2 = Integer.parseInt(rowData[2]);
							String tmpStrTMDay = (tmp_day < 10 ? rowData[0] + "-0" + tmp_day + "-" : rowData[0] + "-" + tmp_day + "-");
							gDateKey = (tmpDay2 < 10) ? tmpStrTMDay + "0" + tmpDay2 : tmpStrTMDay + tmpDay2 + "";
						} else {
							// Otherwise the top text is the Gregorian day, added to the month
							// prefix, e.g. day 5 gives "2016-01-05".
							tmp_day = Integer.parseInt(days[i][0]);
							gDateKey = (tmp_day < 10 ? gMonthKey + "-0" + tmp_day : gMonthKey + "-" + tmp_day);
						}
						datesInCells[i] = gDateKey;
						// Events are stored per country, so the key combines the current
						// Config.COUNTRY_NAME with the date; only cells with a stored value are
						// marked.
						String value = Util.getInstance().getValueByKey(this, "CE:" + Config.COUNTRY_NAME + ":" + gDateKey);
						if (value != null) {
							nationalDates.put("" + i, value);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// dateCounter counts only current-month cells, so ids run 1, 2, 3 and equal
					// the day of month.
					dateCells[i].setId(dateCounter+1);

					//highlight current date
					if (cu.isCurrent(Integer.parseInt(days[i][0]))) {
						// Today becomes the selection, and the prayer panel shows today's times.
						prevSelectedDate = dateCounter+1;
						cells[i * 2 + 0].setTextColor(currentDateColor);
						cells[i * 2 + 1].setTextColor(currentDateColor);
						dateCells[i].setBackgroundResource(R.drawable.rounded_rectangle_current_date_bg);
						showUpdatedPrayerTime(prevSelectedDate);
					}

					setCellText(i * 2 + 0, days[i][0], isArabic);

					// Checked on every current-month cell, so the previously chosen day number is
					// shown selected in this month even when it is not today.
					if (prevSelectedDate != -1) {
						if (!cu.isCurrent(prevSelectedDate)) {
							//reselect current prev date
							dateCells[prevSelectedDate+currentCellDiff - 1]
									.setBackgroundResource(R.drawable.rounded_rectangle_selected_date_bg);
							showUpdatedPrayerTime(prevSelectedDate);
						}
					}// end if(prevSelectedDate)
					dateCounter++;// increase the counter
					// Each tap stores the cell id; with ads enabled the selection is finished
					// after the interstitial through onActionCompleted, otherwise right away.
					dateCells[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentlySelectedDate = ((LinearLayout) v).getId();
							if (Config.SHOW_AD) {
								AdManager.getInstance().showInterstitialAd(
										CalendarActivity.this, CalendarActivity.this, SHOW_AD_FOR_DATE_SELECTION);
							} else {
								updateForSelectedDate();
							}
						}
					});
				}

				// The bottom label is number-formatted in the opposite mode to the top one.
				setCellText(i * 2 + 1, days[i][1].substring(days[i][1].lastIndexOf("-") + 1), !isArabic);

			}// end if( days[i][0] != null )
		}// cell loop end
		// Runs after highlighting, so event dates get the event background even if they are
		// selected or today.
		updateBgForImportantDates();
	}// setInfo

	/**
	 * When intFlag is set and text parses as an integer, it is shown through
	 * cu.getFormattedNumber; non-numeric text or an unset flag shows the text as given.
	 */
	private void setCellText(int index, String text, boolean intFlag) {
		if (intFlag) {
			try {
				int n = Integer.parseInt(text);
				cells[index].setText(cu.getFormattedNumber(n));
				return;
			} catch (Exception e) {
			}
		}
		cells[index].setText(text);
	}// setCellText()

	/**
	 * Keys of nationalDates are grid indexes; a bad key stops the loop silently.
	 */
	private void updateBgForImportantDates() {
		try {
			// set bg for important dates
			for (Map.Entry<String, String> entry : nationalDates.entrySet()) {
				int i = Integer.parseInt(entry.getKey());
				dateCells[i].setBackgroundResource(R.drawable.important_national_date_bg);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Moves the highlight from the previous day to the tapped one, refreshes prayer times and,
	 * when the day has events, shows them in a dialog.
	 */
	private void updateForSelectedDate() {
		try {
			if (currentlySelectedDate > 0){

				//default border handling
				if (!cu.isCurrent(prevSelectedDate)) {
					// The old cell goes back to today's style if it is today, else to the plain
					// style.
					dateCells[prevSelectedDate + currentCellDiff - 1].setBackgroundResource(R.drawable.bg_date_cell);
				} else {
					dateCells[prevSelectedDate + currentCellDiff - 1].setBackgroundResource(R.drawable.rounded_rectangle_current_date_bg);
				}

				prevSelectedDate = currentlySelectedDate;

				// Same day + currentCellDiff - 1 mapping as in setCalendarInfo, e.g. day 15 with
				// offset 3 is cell 17.
				dateCells[prevSelectedDate + currentCellDiff - 1].setBackgroundResource(R.drawable.rounded_rectangle_selected_date_bg);
				showUpdatedPrayerTime(prevSelectedDate);
				StringBuilder events = new StringBuilder();
				// nationalDates is keyed by cell index as a string, so the lookup uses the same
				// mapping.
				if (nationalDates.containsKey(prevSelectedDate + currentCellDiff - 1 + "")) {
					JSONArray array = new JSONArray(nationalDates.get(prevSelectedDate + currentCellDiff - 1 + ""));
					for (int i = 0; i < array.length(); i++) {
						try {
							// Each event entry is "title;;detail"; the title becomes a heading and
							// a non-blank detail a subheading, and a malformed entry is skipped.
							String[] tmpParts = array.getString(i).split(";;");
							events.append("<h2>" + tmpParts[0] + "</h2>");
							if (tmpParts[1].trim().length() > 0) {
								events.append("<h3>" + tmpParts[1] + "</h3>");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (events.length() > 0) {
					// The stored yyyy-MM-dd key gives the dialog title, e.g. "2016-03-07" becomes
					// "On March 07".
					String[] parts = datesInCells[prevSelectedDate + currentCellDiff - 1].split("-");
					String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
							"October", "November", "December" };
					String date = months[Integer.parseInt(parts[1]) - 1] + " " + parts[2];

					CalendarEventsDialog eDialog = new CalendarEventsDialog(CalendarActivity.this, "On " + date, events.toString());
					eDialog.show();
				}
			}
		} catch( Exception e){ }
		// Re-applied last so the event background replaces the selection background on event days.
		updateBgForImportantDates();
	}

	/**
	 * Fills the eight prayer rows for a day of the displayed month; when the Ramadan panel is
	 * enabled it also sizes a bar for fasting time passed versus remaining, and marks the current
	 * prayer when the day is today.
	 */
	@SuppressLint("DefaultLocale")
	private void showUpdatedPrayerTime(int selected_date) {
		try {
			// for Ramadan START
			int f, r, m, w, mNow, wNow;
			int tmpColor = getResources().getColor(R.color.foreground_highlight_5prayertimes);

			// show prayer times
			Object[] ptimes = cu.getPrayerTimes(selected_date);
			// All rows start white so earlier highlights are cleared.
			for (int i = 0; i < ptimes.length; i++) {
				prayerTimes[i].setTextColor(Color.WHITE);
				prayerTimesLabels[i].setTextColor(Color.WHITE);

				prayerTimes[i].setText(ptimes[i].toString().toUpperCase());
			}

			// SHOW_RAMADAN_TIME equal to 0 enables the fasting view, which highlights entry 0 (the
			// start time) and entry 4 (the end time).
			if (Config.SHOW_RAMADAN_TIME == 0 && Config.SHOW_PRAYER_TIME_PANEL) {

				prayerTimesLabels[0].setTextColor(tmpColor);
				prayerTimesLabels[4].setTextColor(tmpColor);
				prayerTimes[0].setTextColor(tmpColor);
				prayerTimes[4].setTextColor(tmpColor);

				try {
					findViewById(R.id.ramadanDurationContainer).setVisibility(View.VISIBLE);

					// Times are parsed from "h:mm AM" text by dropping the AM/PM suffix; any other
					// shape throws and hides the fasting view.
					String[] tmpParts = ptimes[0].toString().toUpperCase().replace(" AM", "").replace(" PM", "").split(":");

					f = Integer.parseInt(tmpParts[0]);
					int fm = Integer.parseInt(tmpParts[1]);
					tmpParts = ptimes[4].toString().toUpperCase().replace(" PM", "").replace(" AM", "").split(":");// 4
					r = Integer.parseInt(tmpParts[0]);
					m = Integer.parseInt(tmpParts[1]);

					// Times become minutes counted from day 0 of the month so they can be compared
					// with now.
					int fT = selected_date * 24 * 60 + f * 60 + fm;
					// The end hour has 12 added, treating entry 4 as afternoon, e.g. fajr 4:30 and
					// sunset 6:15 on day 10 give 14670 and 15495, a span of 825 minutes, shown as
					// 13h 45m.
					int rT = selected_date * 24 * 60 + (12 + r) * 60 + m;

					int hNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					mNow = Calendar.getInstance().get(Calendar.MINUTE);

					// Now is measured on the same scale using today's day of month in the active
					// calendar.
					wNow = (isArabic ? cu.currentADay : cu.currentGDay) * 24 * 60 + hNow * 60 + mNow;

					// timeD is the fasting length in minutes, split into hours and minutes for
					// display.
					int timeD = rT - fT;
					w = timeD / 60;
					m = timeD - w * 60;

					String txtDuration = (w < 10 ? "0" + w : w) + "h " + (m < 10 ? "0" + m : m) + "m";
					((TextView) findViewById(R.id.textRamadanDuration)).setText("Today's Fasting: " + txtDuration);

					String txtTimePassed;
					int times = wNow - fT;
					// Before the start nothing has passed, so the whole span remains.
					if (times <= 0) {
						times = 0;
						txtTimePassed = "00h 00m";
						((TextView) findViewById(R.id.textPassedTime)).setText("Passed " + txtTimePassed);
						((TextView) findViewById(R.id.textRemainTime)).setText("Remain " + txtDuration);
					} else if (times >= timeD) {
						// After the end the whole span has passed and nothing remains.
						times = timeD;
						txtTimePassed = txtDuration;
						((TextView) findViewById(R.id.textPassedTime)).setText("Passed " + txtTimePassed);
						((TextView) findViewById(R.id.textRemainTime)).setText("Remain " + "00h 00m");
					} else {
						// Inside the span, elapsed and remaining minutes are each shown as padded
						// hours and minutes.
						w = times / 60;
						m = times - w * 60;
						txtTimePassed = (w < 10 ? "0" + w : w) + "h " + (m < 10 ? "0" + m : m) + "m";
						((TextView) findViewById(R.id.textPassedTime)).setText("Passed " + txtTimePassed);

						times = timeD - times;
						w = times / 60;
						m = times - w * 60;

						String txtTimeRemains = (w < 10 ? "0" + w : w) + "h " + (m < 10 ? "0" + m : m) + "m";
						((TextView) findViewById(R.id.textRemainTime)).setText("Remain " + txtTimeRemains);

					}

					// adjust weight
					if (isArabic ? (cu.currentAYear > cu.selectedAYear ? false : true)
							: (cu.currentGYear > cu.selectedGYear ? false : true)) {
						// The day-based value is kept only when the selected year and month are
						// the current ones: an earlier year or month forces the bar full, a later
						// one forces it empty.
						if (isArabic ? (cu.currentAYear < cu.selectedAYear ? false : true)
								: (cu.currentGYear < cu.selectedGYear ? false : true)) {

							if (isArabic ? (cu.currentAMonth > cu.selectedAMonth ? false : true)
									: (cu.currentGMonth > cu.selectedGMonth ? false : true)) {
								if (isArabic ? (cu.currentAMonth < cu.selectedAMonth)
										: (cu.currentGMonth < cu.selectedGMonth)) {
									times = 0;
								}// later month: not started yet
							} else {
								times = timeD;// already passed
							}
						} else {
							times = 0; // not started yet
						}
					} else {
						times = timeD;// already passed
					}

					LinearLayout temp;
					temp = (LinearLayout) findViewById(R.id.ramadanTimePassed);
					LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) temp.getLayoutParams();
					temp = (LinearLayout) findViewById(R.id.ramadanTimeRemains);
					LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) temp.getLayoutParams();

					// Weights split the bar in proportion, elapsed on one side and timeD minus
					// elapsed on the other.
					param1.weight = times;
					temp = (LinearLayout) findViewById(R.id.ramadanTimePassed);
					temp.setLayoutParams(param1);

					param2.weight = timeD - times;
					temp = (LinearLayout) findViewById(R.id.ramadanTimeRemains);
					temp.setLayoutParams(param2);

				} catch (Exception e) {
					e.printStackTrace();
					findViewById(R.id.ramadanDurationContainer).setVisibility(View.GONE);
				}// test
			} else {
				findViewById(R.id.ramadanDurationContainer).setVisibility(View.GONE);
			}// if(Config.SHOW_RAMADAN_TIME)
			// for Ramadan END

			if (cu.isCurrent(selected_date)) {
				// setAlarmForPrayer supplies the index of the prayer to mark, or -1 for none.
				PrayerTimeInfo pti = Util.getInstance().setAlarmForPrayer(this);
				if (pti.timeIndex > -1) {
					this.prayerTimes[pti.timeIndex].setTextColor(Color.BLACK);
					prayerTimesLabels[pti.timeIndex].setTextColor(Color.BLACK);
				}// end if( pti.timeIndex > -1)
			}
		} catch (Exception e) {
		}
	}// showUpdatedPrayerTime()

	// call by: implementation
	@Override
	public void onActionCompleted(Object result) {
		// Two result shapes arrive here: a String array whose first element is JumpYear, from the
		// year dialog, or an int code as text from clicks and the ad manager. A non-array result
		// fails the cast and falls through to the int switch.
		try {
			// check if result is a string[] or not

			String[] result2 = (String[]) result;
			if (result2[0].equals("JumpYear")) {
				int year = Integer.parseInt(result2[1]);
				cu.jumpCalendar(year);
				setCalendarInfo(cu.getMonthCalendar());
				return;
			}// end if(result2[0]

		} catch (Exception e) {
		}// try {

		int result2 = -1;
		try {
			// Unparseable results are ignored by the catch below.
			result2 = Integer.parseInt(result.toString());
			switch (result2) {
				case -1:
					// -1 closes the screen.
					finish();
					break;
				case SHOW_AD_FOR_DATE_SELECTION:
					updateForSelectedDate();
					break;
				case R.id.calendar_title:
					// Tapping the title switches calendar systems; changeCalendar converts the
					// selected day into the new system, and the choice is saved so onResume keeps
					// it.
					isArabic = isArabic ? false : true;
					prevSelectedDate = cu.changeCalendar(isArabic, prevSelectedDate);
					// save state in preference START
					Util.getInstance().setKeyValue(this, 0, "is_arabic", (isArabic ? "1" : "0"));
					setCalendarInfo(cu.getMonthCalendar());
					break;// end case calendar title

				case R.id.leftArrow:
					setCalendarInfo(cu.getPrevMonthCalendar());
					break;// end case left arw
				case R.id.rightArrow:
					setCalendarInfo(cu.getNextMonthCalendar());
					break;// end case right arw

				case R.id.btnPrayerTimeSettings:
					// Reloading on return lets changed prayer settings take effect in onResume.
					RESET_CALENDAR = true;
					Intent intent = new Intent(getApplicationContext(), PrayerTimeSettingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;// end case

				case R.id.btnBudget:
					intent = new Intent(getApplicationContext(), PersonalBudgetActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;// end case
				case R.id.btnMoneyConversion:
					intent = new Intent(getApplicationContext(), CurrencyConversionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;// end case
				case R.id.btnQuran:
					// The Quran screen opens only when external storage is writable.
					if (!Util.getInstance().isExternalStorageWritable()) {
						Toast.makeText(this, "External memory card is not ready", Toast.LENGTH_LONG).show();
					} else {
						intent = new Intent(getApplicationContext(), MediaActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					break;// end case

				case R.id.btnPrayerTime:
					RamadanTimeDialog rd = new RamadanTimeDialog(this, cu);
					rd.show();
					break; // end case

				case R.id.btnShare:
					Util.getInstance().shareApp(
							this,
							false,
							getResources().getString(R.string.app_name)
									+ " is an exciting and useful app. I would like to share it with you."
					);
					break;// end case
				case R.id.btnFacebook:
					Util.getInstance().shareApp(
							this,
							true,
							getString(R.string.app_name)
									+ " is an exciting and useful app. I would like to share it with you."
					);
					break;// end

				case R.id.btnHelp:
					HelpDialog hD = new HelpDialog(this);
					hD.show();
					break;
			}
		} catch (Exception e) {
		}
	}

	//handle marshmallow permission
	private void marshmallowGPSPremissionCheck() {
		//for marshmallow or greater
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Permissions are requested only when neither coarse nor fine location is granted;
			// request code 1 is matched in onRequestPermissionsResult.
			if (getApplicationContext().checkSelfPermission(
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && getApplicationContext()
					.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			} else {
				getLocation();
			}
		} else { //permission is automatically granted on sdk<23 upon installation
			getLocation();
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forces portrait after any configuration change.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 is handled; a grant on the first entry starts location lookup, and
		// any other result is only logged.
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					getLocation();
				} else {
					// permission denied
					Util.getInstance().printLog(TAG, "Problem @onRequestPermissionsResult for location");
				}
				break;
			}
			default:
				Util.getInstance().printLog(TAG, "* Problem @onRequestPermissionsResult for location");
		}
	}

	// get current location
	private void getLocation() {
		// Picks GPS, else network, else passive provider, reads its last fix, and subscribes for
		// updates; with no enabled provider nothing happens.
		try {
			// Get the location manager
			String locationProvider = LocationManager.GPS_PROVIDER;
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationProvider = null;
			}

			if (locationProvider == null) {
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					locationProvider = LocationManager.NETWORK_PROVIDER;
				}
			}

			if (locationProvider == null) {
				if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
					locationProvider = LocationManager.PASSIVE_PROVIDER;
				}
			}

			if (locationProvider != null) {
				// get latest location from manager
				try {
					Location location = locationManager.getLastKnownLocation(locationProvider);
					if (location != null) {
						location2Geocoder(location);
					}
				} catch (Exception e) {
				}

				// set location listener
				locationManager.requestLocationUpdates(locationProvider, 60 * 60 * 1000, 1000, locationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						if (location != null) {
							location2Geocoder(location);
						}
					}

					@Override
					public void onProviderDisabled(String provider) {
						Util.getInstance().printLog(TAG + "-onProviderDisabled()", provider);
					}

					@Override
					public void onProviderEnabled(String provider) {
						Util.getInstance().printLog(TAG + "-onProviderEnabled()", provider);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						Util.getInstance().printLog(TAG + "-onStatusChanged()", provider);
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end method getLocation

	// geocoding code
	private void location2Geocoder(Location location) {
		// Stores coordinates, reverse-geocodes the first address into country and city, saves
		// prayer settings and redraws the grid.
		try {
			Geocoder geocoder = new Geocoder(CalendarActivity.this, Locale.getDefault());
			Config.LATITUDE = location.getLatitude();
			Config.LONGITUDE = location.getLongitude();

			List<Address> addresses = geocoder.getFromLocation(Config.LATITUDE, Config.LONGITUDE, 1);
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				Util.getInstance().printLog(TAG, address.toString());
				Config.COUNTRY_NAME = address.getCountryName();

				// City falls back from sub-locality to locality, sub-admin area and admin area,
				// stopping at the first non-null.
				String city = address.getSubLocality();
				if (city == null) {
					city = address.getLocality();
					if (city == null) {
						city = address.getSubAdminArea();
					}
					if (city == null) {
						city = address.getAdminArea();
					}

				}
				Util.getInstance().printLog(TAG, Config.COUNTRY_NAME);
				Util.getInstance().printLog(TAG, city);
				Config.CITY_NAME = city;
				// Raw offset is in milliseconds and excludes daylight saving.
				Config.TIME_ZONE = Calendar.getInstance().getTimeZone().getRawOffset() ;
				// Comma-separated settings in a fixed field order, with -1 written as the eighth
				// field; the same string format must be kept wherever it is parsed.
				Util.getInstance().setKeyValue(
						this,
						0,
						"prayer_time_settings",
						Config.TIME_ZONE + ","
								+ Config.METHOD + ","
								+ Config.COUNTRY_NAME + ","
								+ Config.CITY_NAME + ","
								+ Config.LATITUDE + ","
								+ Config.LONGITUDE + ","
								+ Config.ASR_JURISTIC + ","
								+ -1 + ","
								+ Config.IS_SETUPDONE + ","
								+ (Config.SHOW_PRAYER_TIME_PANEL ? "1" : "0") + ","
								+ Config.SHOW_RAMADAN_TIME
				);
			}

			// Redrawn even when no address was found, since coordinates changed.
			cu.resetCalendar();
			setCalendarInfo(cu.getMonthCalendar());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}// location2Geocoder

	/**
	 * Code 1 carries the calendar event download; an empty body is ignored.
	 */
	@Override public void onRequestCallBack(int reqCode, String result) {
		switch (reqCode) {
			case 1:// DOWNLOAD_CALENDAR
				if (result.isEmpty()) {
					break;
				}

				try {
					JSONObject jo = new JSONObject(result);
					// Cached events are replaced only after setup is done and the response has a
					// calendardays object; old entries for the country are deleted first, with
					// single quotes doubled in the LIKE pattern.
					if (Config.IS_SETUPDONE != 0 && !jo.isNull("calendardays")) {

						try {
							KeyValueDB tmpDB = new KeyValueDB(this);
							// quotes doubled for the SQL string literal
							tmpDB.deleteQuery("DELETE FROM key_value_pairs WHERE keyname LIKE 'CE:"
									+ String.valueOf(Config.COUNTRY_NAME).replace("'", "''") + ":%'");
							tmpDB.close();
						} catch (Exception e) {
						}

						String jsonDays = jo.getString("calendardays");
						Util.getInstance().printLog(TAG, jsonDays);
						// Each key is a date and its value the event list, stored under
						// "CE:country:date", the same key setCalendarInfo reads.
						JSONObject dates = jo.getJSONObject("calendardays");
						Iterator<String> keys = dates.keys();
						while (keys.hasNext()) {
							String gDate = keys.next();
							jsonDays = dates.getString(gDate);

							Util.getInstance().setKeyValue(this, 0, "CE:" + Config.COUNTRY_NAME + ":" + gDate, jsonDays);
						}
						// A new CalendarUtility is built before redrawing so the grid uses fresh
						// data.
						cu = new CalendarUtility(this, isArabic);
						setCalendarInfo(cu.getMonthCalendar());
					}// if {

				} catch (Exception e) {
				}
				break;
		}
	}// end onRequestCallBack()

	// hide systemUI START
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		// Immersive mode returns whenever the window regains focus.
		super.onWindowFocusChanged(hasFocus);
		Util.getInstance().printLog(TAG, "Window focus: " + hasFocus);
		if (hasFocus)
			Util.getInstance().hideSystemUI(this);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		// Lifting a finger shows the system bars again until focus returns.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Util.getInstance().showSystemUI(this);
		}
		return super.onTouchEvent(event);
	}

	// hide systemUI END

	protected void onResume() {
		// Reloads only when RESET_CALENDAR is set; ad setup and banner loading happen on every
		// resume.
		super.onResume();
		Util.getInstance().hideSystemUI(this);
		Util.getInstance().printLog(TAG, "onResume(): " + currentlySelectedDate + "; RESET_CALENDAR: " + RESET_CALENDAR);
		if (RESET_CALENDAR) {
			try {
				// Reads the saved calendar choice; if it is missing or not a number, the toggle
				// below is skipped.
				int local_isArabic = Integer.parseInt(Util.getInstance().getValueByKey(this, "is_arabic"));
				// Parsed as (local_isArabic == 1) != isArabic, so the calendar is switched only
				// when the saved choice differs from the current one.
				if (local_isArabic == 1 != isArabic) {
					isArabic = isArabic ? false : true;
					prevSelectedDate = cu.changeCalendar(isArabic, prevSelectedDate);
				}
			} catch (Exception e) {
			}// try {

			try {
				// reset prayer time panel
				handlePrayerTimePanel();

				cu.resetCalendar();
				setCalendarInfo(cu.getMonthCalendar());

			} catch (Exception e) {
			}
			// Registered only here and removed in onCloseApp or onDestroy, so it pairs with RESET_CALENDAR.
			try {
				// listen for prayer time alarms
				registerReceiver(alarmBroadcastReceiver, new IntentFilter(getPackageName() + ".CalendarActivity"));
			} catch (Exception e) {
			}

			// Cleared so later resumes skip the reload and do not register the receiver twice.
			RESET_CALENDAR = false;
		}// if
		// Re-applies ad-free settings after a purchase made on another screen.
		adSetup();
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().init(CalendarActivity.this);
				AdManager.getInstance().loadAndShowBannerAd(CalendarActivity.this, Config.SHOW_AD, TAG + ":onResume()");
			}
		});
	}// onResume

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The clock thread, location updates and alarm receiver hold this activity until released.
		analogClock.stop();
		if (locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
		// Unregistering throws if onCloseApp already did it, so it is wrapped.
		try {
			unregisterReceiver(alarmBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	public void onBackPressed() {
		onCloseApp();
		super.onBackPressed();
	}// onBackPressed()

	// close app silently
	public void onCloseApp() {
		// Resets ads, marks the screen for reload, detaches the alarm listener, starts the widget
		// service if it is not running, and unregisters the alarm receiver.
		AdManager.getInstance().reset();
		RESET_CALENDAR = true;
		alarmSettings.exit();// detach listener

		// start service START
		if (!Util.getInstance().isMyServiceRunning(MyCalendarService.class, this)) {
			// The service is started only if not already running, so repeated closes do not start
			// it again.
			Intent intent = new Intent(getApplicationContext(), MyCalendarService.class);
			startService(intent);
		}// start service END
		try {
			unregisterReceiver(alarmBroadcastReceiver);
		} catch (Exception e) {

		}
	}// end onCloseApp()

	/**
	 * Hides the ad-free button and ad container when the purchase status is 7, then reinitialises
	 * the ad manager.
	 */
	public void adSetup() {
		Util.getInstance().printLog(TAG, "setupForAdFree(): " + Config.PURCHASE_STATUS);
		try {
			LinearLayout adFreeBtn = (LinearLayout) findViewById(R.id.btnAdfree);
			// Status 7 is the ad-free state; it also turns off Config.SHOW_AD, so clicks skip
			// interstitials.
			if (Config.PURCHASE_STATUS == 7) {// Ad free
				Config.SHOW_AD = false;
				adFreeBtn.setVisibility(LinearLayout.GONE);
				findViewById(R.id.adViewContainer).setVisibility(View.GONE);
			}
			// SET AD
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					AdManager.getInstance().init(CalendarActivity.this);
				}
			});
			// END SET AD
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// setup

	/**
	 * With ads on, the view id is the code passed to the ad manager with this activity as
	 * listener; otherwise it goes straight to onActionCompleted as a string.
	 */
	final View.OnClickListener mGlobal_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Config.SHOW_AD) {
				AdManager.getInstance().showInterstitialAd(CalendarActivity.this, CalendarActivity.this, v.getId());
			} else {
				onActionCompleted(v.getId() + "");
			}
		}
	};
}// CalendarActivity
