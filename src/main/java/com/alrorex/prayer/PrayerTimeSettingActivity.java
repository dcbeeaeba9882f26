/*
 * Lets the user edit prayer-time settings: the calculation method, the country and city, a
 * timezone offset chosen on two wheels, the Asr juristic method, Ramadan display, panel visibility
 * and per-prayer time adjustments. Initial state is read from static Config fields. Saving, from
 * the Save button or Back, writes the values back to Config, stores them through Util as delimited
 * strings, reschedules prayer alarms and posts a widget refresh. Picking a city asks Util for that
 * location's timezone offset with this activity as listener, and the answer in onRequestCallBack
 * resets the wheels. The timezone label text, not the wheels, is what gets parsed when saving.
 */
package com.alrorex.prayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtevo.wheel.ArrayWheelAdapter;
import com.galtevo.wheel.OnWheelChangedListener;
import com.galtevo.wheel.OnWheelScrollListener;
import com.galtevo.wheel.WheelView;
import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Config;
import com.alrorex.helper.RequestCallBackListener;
import com.alrorex.helper.Util;
import com.alrorex.widget.ArabicCalendarWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Implements RequestCallBackListener so the timezone lookup started from the city spinner can
 * report its result back through onRequestCallBack.
 */
public class PrayerTimeSettingActivity extends Activity implements RequestCallBackListener {

    private String TAG = "@PrayerTimeSettingActivity";

    private TextView timeZone;
    private Spinner method, country, city;
    private String[] countries, cities, selectedCities;
    /**
     * Parallel to selectedCities: row i holds latitude in [0] and longitude in [1] for city i.
     * Both arrays are rebuilt each time a country is selected.
     */
    private double[][] selectedLocations;

    private RadioButton radioShafii, radioHanafi;
    private RadioButton radioShowRamadanAlways, radioShowRamadanNever;

    private CheckBox showPrayerTime;

    /**
     * True between scroll start and scroll end, so changedListener skips label updates mid-scroll
     * and the label is refreshed once when the scroll ends.
     */
    private boolean wheelScrolled = false;

    /**
     * wheels[0] picks the hour and wheels[1] the minute; items holds each wheel's labels, 25 hour
     * entries and the two minute entries "00" and "30".
     */
    private WheelView[] wheels = new WheelView[2];
    private int visibleItemsCount = 5;
    private String[][] items = new String[2][];

    /**
     * City row to restore when the selected country is the initially selected one; updated on
     * every city pick.
     */
    private int selectedCityRow = 0;
    private int selectedCountryRow = 0;

    private boolean locationChanged = true;

    /**
     * Index order is Fajr, Dhuhr, Asr, Magrib, Isha, and the same index refers to the same prayer
     * in both arrays.
     */
    private CustomizedPrayerTimeView[] customizedPrayerTimeViews = new CustomizedPrayerTimeView[5];
    private CustomizedPrayerTimeInfo[] customizedPrayerTimeInfo = new CustomizedPrayerTimeInfo[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_time_setting);

        Util.getInstance().printLog(TAG, "Config.SHOW_RAMADAN_TIME: "+ Config.SHOW_RAMADAN_TIME);

        // Hides the setup panel at start when the saved setting is off; the checkbox below toggles
        // it afterwards, but the flag is only persisted on save.
        if(!Config.SHOW_PRAYER_TIME_PANEL){
            findViewById(R.id.prayerTimesSetupContainer).setVisibility(View.GONE);
        }

        showPrayerTime = findViewById(R.id.showPrayerTimes);
        showPrayerTime.setChecked(Config.SHOW_PRAYER_TIME_PANEL);

        showPrayerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    if(!showPrayerTime.isChecked()){
                        findViewById(R.id.prayerTimesSetupContainer).setVisibility(View.GONE);
                    } else{
                        findViewById(R.id.prayerTimesSetupContainer).setVisibility(View.VISIBLE);
                    }
            }
        });

        timeZone = findViewById(R.id.timeZone);
        wheels[0] = findViewById(R.id.p1);
        wheels[1] = findViewById(R.id.p2);
        // Must run after timeZone and both wheels are bound, since it fills the wheels and writes
        // the label through updateStatus.
        setTimezoneOffset(Config.TIME_ZONE);

        radioShafii = findViewById(R.id.radioShafii);
        radioHanafi = findViewById(R.id.radioHanafi);
        // Only the Hanafi case changes the checks; otherwise the radios keep whatever checked
        // state the layout gives them.
        if(Config.ASR_JURISTIC == PrayTime.HANAFI) {
            radioShafii.setChecked(false);
            radioHanafi.setChecked(true);
        }

        // Each click sets both buttons of the pair, so these handlers keep exactly one of the two
        // checked.
        radioShafii.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioShafii.setChecked(true);
                radioHanafi.setChecked(false);
            }
        });

        radioHanafi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioShafii.setChecked(false);
                radioHanafi.setChecked(true);
            }
        });

        radioShowRamadanAlways = findViewById(R.id.radioShowRamadanAlways);
        radioShowRamadanNever = findViewById(R.id.radioShowRamadanNever);
        // Value 0 maps to Always and 2 to Never; any other value leaves both unchecked, and saving
        // then keeps the stored value as it was.
        radioShowRamadanAlways.setChecked(Config.SHOW_RAMADAN_TIME==0);
        radioShowRamadanNever.setChecked(Config.SHOW_RAMADAN_TIME==2);

        radioShowRamadanAlways.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioShowRamadanAlways.setChecked(true);
                radioShowRamadanNever.setChecked(false);
            }
        });

        radioShowRamadanNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioShowRamadanAlways.setChecked(false);
                radioShowRamadanNever.setChecked(true);
            }
        });

        Button btn = findViewById(R.id.btnSave);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePrayerTimeSettings();
                finish();
            }
        });

        // Builds the method, country and city spinners; the country selection made at its end
        // triggers the city list and the timezone lookup.
        populateAdapters();

        findViewById(R.id.btnReview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().openPlayStore(PrayerTimeSettingActivity.this, getPackageName(), "&reviewId=0");
            }
        });

        populatePrayerTimesCustomization();

        setupWidget();
    }

    @Override
    public void onBackPressed() {
        // Settings are saved after the default back handling; the views are still readable at that
        // point, so the save can parse them.
        super.onBackPressed();

        savePrayerTimeSettings();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Util.getInstance().hideSystemUI(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Util.getInstance().printLog(TAG, "Window focus: "+ "" + hasFocus);

        if (hasFocus) {
            // System UI is hidden again whenever the window regains focus, as well as on every
            // resume.
            Util.getInstance().hideSystemUI(this);
        }
    }

    private void populateAdapters(){

        method = findViewById(R.id.method);
        // Spinner positions are used directly as Config.METHOD, the index into
        // PrayTime.CALCULATION_METHODS. The listener is empty because the position is only read
        // when saving.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, PrayTime.CALCULATION_METHODS);
        method.setAdapter(adapter);
        method.setSelection(Config.METHOD);
        method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        country = findViewById(R.id.country);
        city = findViewById(R.id.cityName);
        try {
            // countries.txt holds one country per line. A non-empty saved country is appended as
            // an extra last row; otherwise Config.COUNTRY_NAME is filled from Util.getUserCountry
            // before the search below.
            countries = Util.getInstance().readFromfile("country/countries.txt", this).split("\n");

            if(Config.COUNTRY_NAME != null && !Config.COUNTRY_NAME.isEmpty()){

                countries = Arrays.copyOf(countries, countries.length+1);
                countries[countries.length-1] = Config.COUNTRY_NAME;
            } else{
                Config.COUNTRY_NAME = Util.getInstance().getUserCountry(this);
            }

            // Row 17 is the fallback when no entry matches the saved country name.
            selectedCountryRow = 17;

            Util.getInstance().printLog(TAG, ":" + Config.COUNTRY_NAME +":" + Config.CITY_NAME +":");
            for(int i=0; i<countries.length; i++){
                // The first case-insensitive match wins, so the appended row is chosen only when
                // the file itself lacks the saved country.
                if(countries[i].equalsIgnoreCase(Config.COUNTRY_NAME)) {
                    selectedCountryRow = i;
                    break;
                }
            }

            selectedCityRow = 0;

            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, countries);
            country.setAdapter(adapter2);

            // Placeholder shown until the country listener replaces it with that country's city
            // list.
            ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, new String[]{"Select country first"});
            city.setAdapter(adapter3);

            country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedCountry, long id) {

                    // City files are named after the lower-cased country, and each line is
                    // expected as "name,latitude,longitude".
                    cities = Util.getInstance().readFromfile("country/city/" + countries[selectedCountry].toLowerCase() + ".txt", PrayerTimeSettingActivity.this).split("\n");

                    boolean savedCityAppended = false;
                    // The saved city is appended only when it is longer than 3 characters and the
                    // selected country is the saved country, and selectedCityRow then points at
                    // it. Example: a 40-line file gives 41 rows, and row 40 holds the saved city
                    // with Config.LATITUDE and Config.LONGITUDE.
                    if(Config.CITY_NAME != null && !Config.CITY_NAME.isEmpty() && Config.CITY_NAME.length() > 3
                            && !Config.COUNTRY_NAME.isEmpty()
                            && countries[selectedCountry].equalsIgnoreCase(Config.COUNTRY_NAME)){

                        cities = Arrays.copyOf(cities, cities.length+1);
                        cities[cities.length-1] = Config.CITY_NAME;
                        selectedCityRow = cities.length-1;
                        savedCityAppended = true;
                    }
                    // Fresh arrays sized to the row count replace the previous country's data, so
                    // stale cities never leak into a new country.
                    selectedCities=null;
                    selectedLocations=null;

                    selectedCities = new String[cities.length];
                    selectedLocations = new double[cities.length][2];

                    try{
                        // An appended last row is skipped here and filled below with the saved city
                        // and coordinates. A malformed row keeps a null name and 0.0 coordinates.
                        for(int i=0; i<cities.length-(savedCityAppended ? 1 : 0); i++){
                            try{
                                String[] data = cities[i].split(",");
                                selectedCities[i] = data[0];
                                selectedLocations[i][0] = Double.parseDouble(data[1]);
                                selectedLocations[i][1] = Double.parseDouble(data[2]);
                            } catch(Exception e){
                            }
                        }

                        if(savedCityAppended){
                            selectedCities[cities.length-1] = Config.CITY_NAME;
                            selectedLocations[cities.length-1][0] = Config.LATITUDE;
                            selectedLocations[cities.length-1][1] = Config.LONGITUDE;
                        }

                    } catch(Exception e){
                        e.printStackTrace();
                    }

                    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, selectedCities);
                    city.setAdapter(adapter2);

                    try{
                        // Only the initially selected country restores the remembered city row;
                        // every other country starts at its first city. An out-of-range row is
                        // swallowed by the catch.
                        if(selectedCountry== selectedCountryRow){
                            city.setSelection(selectedCityRow);
                        } else{
                            city.setSelection(0);
                        }
                    }catch(Exception e){
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedCity, long id) {

                    // Records the row and requests the timezone offset for "lat,lon". When the
                    // answer arrives, onRequestCallBack overwrites any manual wheel setting.
                    try{
                        selectedCityRow = selectedCity;
                        Util.getInstance().getTimezoneOffset(PrayerTimeSettingActivity.this, selectedLocations[selectedCity][0]+","+selectedLocations[selectedCity][1]);

                    }catch(Exception e){
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Set after both listeners are attached, so the country listener builds the city list
            // for the saved country.
            country.setSelection(selectedCountryRow);
        } catch(Exception e){

        }

    }

    private void populatePrayerTimesCustomization(){

        // Rows are bound in Fajr to Isha order so that row index matches the info array index.
        initCustomViews((LinearLayout)findViewById(R.id.rowFajr), 0);
        initCustomViews((LinearLayout)findViewById(R.id.rowDhuhr), 1);
        initCustomViews((LinearLayout)findViewById(R.id.rowAsr), 2);
        initCustomViews((LinearLayout)findViewById(R.id.rowMagrib), 3);
        initCustomViews((LinearLayout)findViewById(R.id.rowIsha), 4);

        try{
            // Maps the five shown prayers onto entries 0, 2, 3, 5 and 6 of the default times list,
            // skipping entries 1 and 4.
            int[] indexes = new int[]{0,2,3,5,6};
            String[] prayerNameData = new String[]{"Fajr","Dhuhr","Asr","Magrib","Isha"};

            Util.getInstance().initPrayerTimeSettings(this);
            // Seven zero offsets request today's uncustomized times, which fill the default-time
            // column; the customized info is then derived from the same list.
            ArrayList<String> prayerTimes = Util.getInstance().getDefaultPrayerTimesForDate(PrayerTimeSettingActivity.this, Calendar.getInstance(), new int[]{0,0,0,0,0,0,0});
            customizedPrayerTimeInfo = Util.getInstance().getCustomized5PrayerTimeInfo(PrayerTimeSettingActivity.this, prayerTimes);

            for(int i=0; i<customizedPrayerTimeViews.length; i++){
                customizedPrayerTimeViews[i].prayerName.setText(prayerNameData[i]);
                customizedPrayerTimeViews[i].defautTime.setText(prayerTimes.get(indexes[i]));

                // Each view's id becomes a base constant plus the row index, so one shared
                // listener recovers the row as v.getId() minus the base. The child views were
                // already found by their layout ids, so replacing them here is harmless.
                customizedPrayerTimeViews[i].fixedCB.setId(OFFSET_ID_FIXED_CHECKBOX+i);
                customizedPrayerTimeViews[i].fixedCB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int index = v.getId() - OFFSET_ID_FIXED_CHECKBOX;
                        // Toggling fixed mode switches the displayed value between the fixed clock
                        // text and the offset text, both kept in the info object.
                        customizedPrayerTimeInfo[index].isFixed = !customizedPrayerTimeInfo[index].isFixed;
                        customizedPrayerTimeViews[index].fixedCB.setImageResource(customizedPrayerTimeInfo[index].isFixed ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
                        customizedPrayerTimeViews[index].customizedTime.setText(customizedPrayerTimeInfo[index].isFixed ?
                                customizedPrayerTimeInfo[index].customTime : customizedPrayerTimeInfo[index].customOffsetText);
                    }
                });

                customizedPrayerTimeViews[i].fixedCB.setImageResource(customizedPrayerTimeInfo[i].isFixed ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
                customizedPrayerTimeViews[i].customizedTime.setText(customizedPrayerTimeInfo[i].isFixed ?
                        customizedPrayerTimeInfo[i].customTime : customizedPrayerTimeInfo[i].customOffsetText);

                customizedPrayerTimeViews[i].decrease.setId(OFFSET_ID_MINUS_BTN+i);
                customizedPrayerTimeViews[i].decrease.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = v.getId() - OFFSET_ID_MINUS_BTN;
                        // getCustomizedOffset updates the info object and returns the text to
                        // show, so the view and the stored state stay in step.
                        customizedPrayerTimeViews[index].customizedTime.setText(getCustomizedOffset(true, index));
                    }
                });

                customizedPrayerTimeViews[i].increase.setId(OFFSET_ID_PLUS_BTN+i);
                customizedPrayerTimeViews[i].increase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = v.getId() - OFFSET_ID_PLUS_BTN;
                        customizedPrayerTimeViews[index].customizedTime.setText(getCustomizedOffset(false, index));
                    }
                });

                customizedPrayerTimeViews[i].soundAthan.setId(OFFSET_ID_SOUND_BTN+i);
                customizedPrayerTimeViews[i].soundAthan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = v.getId() - OFFSET_ID_SOUND_BTN;
                        // Toggles athan sound for this prayer and swaps the icon between silent
                        // and sound-on.
                        customizedPrayerTimeInfo[index].isAthanOff = !customizedPrayerTimeInfo[index].isAthanOff;
                        customizedPrayerTimeViews[index].soundAthan.setImageResource(customizedPrayerTimeInfo[index].isAthanOff ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
                    }
                });

                customizedPrayerTimeViews[i].soundAthan.setImageResource(customizedPrayerTimeInfo[i].isAthanOff ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up children within the given row, so identical ids in the five rows resolve to that
     * row's own views.
     */
    private void initCustomViews(LinearLayout row, int pos){
        customizedPrayerTimeViews[pos] = new CustomizedPrayerTimeView();
        customizedPrayerTimeViews[pos].prayerName = row.findViewById(R.id.textPrayerName);
        customizedPrayerTimeViews[pos].defautTime = row.findViewById(R.id.textDefaultPrayerTime);
        customizedPrayerTimeViews[pos].customizedTime = row.findViewById(R.id.textCustomPrayerTime);
        customizedPrayerTimeViews[pos].fixedCB = row.findViewById(R.id.btnFixedTime);
        customizedPrayerTimeViews[pos].decrease = row.findViewById(R.id.btnDecreaseTime);
        customizedPrayerTimeViews[pos].increase = row.findViewById(R.id.btnIncreaseTime);
        customizedPrayerTimeViews[pos].soundAthan = row.findViewById(R.id.btnAthanSound);
    }

    /**
     * Holds the seven views of one prayer row so the listeners can reach them by index.
     */
    class CustomizedPrayerTimeView{

        TextView prayerName;
        TextView defautTime;
        ImageView fixedCB;
        ImageView decrease;
        ImageView increase;
        TextView customizedTime;
        ImageView soundAthan;
    }

    /**
     * Splits a millisecond offset into hours and leftover minutes, then maps them to wheel
     * indexes. Example +5:30 (19800000): hoffset 5, moffset 30, giving "+ 05:30". Example -3:30:
     * integer division gives hoffset -3 and moffset -30; the loop finds k = 3 at index 21 ("-
     * 03"), and the minutes are made positive.
     */
    private void setTimezoneOffset(long timezoneOffset){

        int hoffset = (int)(timezoneOffset/(60*60*1000));
        int moffset = (int)(timezoneOffset/(60*1000))-hoffset*60;

        // indexes 0..12 hold "+ 00".."+ 12", 13..23 hold "- 11".."- 01", 24 holds "- 00"
        items[0] =  new String[25];
        for(int i=0; i<=12; i++){
            items[0][i] = "+ "+i;
            if(i<10){
                items[0][i] = "+ 0"+i;
            }
        }
        // Negative hours from -1 to -11 are remapped to indexes 23 down to 13, counting k down
        // from 11 as i rises.
        int k = 11;
        for(int i=13; i<24; i++){
            items[0][i] = "- "+k;
            if(k<10){
                items[0][i] = "- 0"+k;
            }

            if(hoffset==-k){
                hoffset = i;
            }
            k--;
        }
        items[0][24] = "- 00";

        // A negative minute part with zero hours, such as -0:30, selects index 24 ("- 00") so the
        // sign is kept.
        if(moffset < 0) {
            moffset = -moffset;
            if (hoffset == 0) hoffset = 24;
        }

        items[1] =  new String[2];items[1][0] = "00";items[1][1] = "30";

        initWheel(this.wheels[0], items[0], hoffset);
        // Any nonzero minute selects the "30" entry, for example +5:45 shows as "+ 05:30".
        initWheel(this.wheels[1], items[1], moffset==0?0:1);

        // Writes the label that savePrayerTimeSettings later parses.
        updateStatus();
    }

    private String getCustomizedOffset(boolean isDecrease, int index){

        String val = "";

        try{
            if(customizedPrayerTimeInfo[index].isFixed){

                String timeTxt = customizedPrayerTimeInfo[index].customTime;
                val = timeTxt;
                // Fixed times look like "hh:mm AM". The suffix is stripped for parsing and
                // re-attached from position 5, so the hour must be zero-padded to two digits.
                // Example: "07:00 AM" decreased gives 419 minutes, h = 6, "06:59 AM". The hour
                // stays within 1 to 12, so "12:59" increased gives "01:00".
                String[] time = timeTxt.replace(" AM", "").replace(" PM", "").split(":");
                int timeInMins = Integer.parseInt(time[0])*60 + Integer.parseInt(time[1]);

                if(isDecrease){
                    timeInMins--;
                } else timeInMins++;

                Util.getInstance().printLog(TAG, timeInMins+"");
                // A result of zero or below returns the unchanged text and leaves customTime as it
                // was.
                if(timeInMins <= 0) return val;

                int h = timeInMins/60;

                // (h + 11) % 12 + 1 keeps the hour in 1 to 12: h 0 gives 12, h 12 gives 12, h 13
                // gives 1.
                timeTxt = Util.getInstance().prependWithZero((h + 11) % 12 + 1) + ":" + Util.getInstance().prependWithZero(timeInMins-h*60) + customizedPrayerTimeInfo[index].customTime.substring(5);

                customizedPrayerTimeInfo[index].customTime = timeTxt;

                return timeTxt;
            } else{
                // In offset mode the stored minute offset changes by one. Negative values get a
                // space after the minus and the others get a "+ " prefix, then " mins" is added.
                // The text is kept in customOffsetText for redisplay when fixed mode is toggled
                // and for saving.
                if(isDecrease){
                    customizedPrayerTimeInfo[index].customOffsetVal--;
                } else{
                    customizedPrayerTimeInfo[index].customOffsetVal++;
                }

                val = Util.getInstance().prependWithZero(customizedPrayerTimeInfo[index].customOffsetVal);
                if(customizedPrayerTimeInfo[index].customOffsetVal<0){
                    val = val.replace("-", "- ");
                } else val = "+ " + val;

                val = val + " mins";

                customizedPrayerTimeInfo[index].customOffsetText = val;

                return val;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // Reached only after an exception: returns the original fixed text if it had been copied
        // before parsing failed, otherwise an empty string.
        return val;
    }

    /**
     * Wheels are cyclic and show five rows; both listeners feed updateStatus so the label follows
     * the wheels.
     */
    private void initWheel(WheelView wheel, String[] items, int currentItem) {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getApplicationContext(), items);
        adapter.setTextSize(24);
        adapter.setTextColor(this.getResources().getColor(R.color.labels_color));
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(this.visibleItemsCount);
        wheel.setCurrentItem(currentItem);
        wheel.setCyclic(true);
        wheel.addChangingListener(this.changedListener);
        wheel.addScrollingListener(this.scrolledListener);
    }

    private int getHour() {
        // Returns the wheel index, not an hour value; updateStatus maps it through items[0].
        return wheels[0].getCurrentItem();
    }

    private int getMinute() {
        return wheels[1].getCurrentItem();
    }


    /**
     * Both the short-named callbacks and the interface callbacks route to the same flag handling,
     * so either naming produces the same behavior.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollStarts(WheelView wheel) {
            wheelScrolled = true;
        }

        public void onScrollEnds(WheelView wheel) {
            wheelScrolled = false;
            updateStatus();
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            onScrollEnds(wheel);
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {
            onScrollStarts(wheel);
        }
    };

    // Wheel changed listener
    private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Changes arriving while wheelScrolled is false refresh the label immediately.
            if (!wheelScrolled) {
                // scroll is finished
                updateStatus();
            }
        }
    };

    /**
     * Produces text such as "Timezone: + 05:30"; savePrayerTimeSettings parses this exact format.
     */
    private void updateStatus() {
        int hour = getHour();
        String msg = "Timezone: "+ items[0][hour] + ":"+ items[1][getMinute()];
        timeZone.setText(msg);
    }

    /**
     * Base ids for the row controls. Each base is followed by five consecutive ids, one per
     * prayer, and the four ranges do not overlap.
     */
    private static final int OFFSET_ID_MINUS_BTN = 5454;
    private static final int OFFSET_ID_PLUS_BTN = 65465;
    private static final int OFFSET_ID_FIXED_CHECKBOX = 64561;
    private static final int OFFSET_ID_SOUND_BTN = 9653;

    private void savePrayerTimeSettings(){

        // Example "Timezone: - 03:30": stripping the prefix, "+" and spaces leaves "-03:30", which
        // splits into "-03" and "30", so hours is -3 and mins becomes -30, giving TIME_ZONE
        // -12600000. A parse failure leaves TIME_ZONE unchanged.
        String[] timeData = timeZone.getText().toString().replace("Timezone:", "").replace("+", "").replace(" ", "").split(":");
        try {
            long hours = Long.parseLong(timeData[0]);
            long mins = Long.parseLong(timeData[1]);
            // minutes follow the sign of the hour part, including "- 00"
            if(timeData[0].startsWith("-")) mins = -mins;
            Config.TIME_ZONE = hours*60*60*1000 +  mins*60*1000;
        } catch(Exception e){

        }

        // Shafii is the default unless the Hanafi radio is checked.
        Config.ASR_JURISTIC = PrayTime.SHAFII;
        if(radioHanafi.isChecked()) Config.ASR_JURISTIC = PrayTime.HANAFI;

        if(radioShowRamadanAlways.isChecked()) Config.SHOW_RAMADAN_TIME = 0;
        else if(radioShowRamadanNever.isChecked()) Config.SHOW_RAMADAN_TIME = 2;

        Config.IS_SETUPDONE = 1;
        Config.METHOD = method.getSelectedItemPosition();
        // Country and city are read by selected position, which relies on the country listener
        // having built selectedCities and selectedLocations for the current country.
        Config.COUNTRY_NAME = countries[country.getSelectedItemPosition()];
        Config.CITY_NAME = selectedCities[city.getSelectedItemPosition()];
        Config.LATITUDE = selectedLocations[city.getSelectedItemPosition()][0];
        Config.LONGITUDE = selectedLocations[city.getSelectedItemPosition()][1];

        // After this flag, every setting is written as one comma-separated record whose field
        // order must match its reader; the eighth field is a literal -1.
        Config.SHOW_PRAYER_TIME_PANEL = showPrayerTime.isChecked();

        //saving shared values
        Util.getInstance().setKeyValue(this, 0, "prayer_time_settings", Config.TIME_ZONE
                + "," + Config.METHOD + "," + Config.COUNTRY_NAME+","+Config.CITY_NAME
                + "," + Config.LATITUDE+","+Config.LONGITUDE+","+Config.ASR_JURISTIC+","+ (-1)
                + "," + Config.IS_SETUPDONE+","+(Config.SHOW_PRAYER_TIME_PANEL?"1":"0")+","+Config.SHOW_RAMADAN_TIME);


        // Each prayer is stored as "fixed;athanOff;offsetText;offsetVal;customTime" under a key
        // ending in its index 0 to 4. Each save has its own try, so one bad entry does not stop
        // the others.
        for(int i=0; i<customizedPrayerTimeInfo.length; i++){

            try{
                String infoTxt = customizedPrayerTimeInfo[i].isFixed ? "1" : "0";
                infoTxt += ";"+(customizedPrayerTimeInfo[i].isAthanOff ? "1" : "0");
                infoTxt += ";"+customizedPrayerTimeInfo[i].customOffsetText;
                infoTxt += ";"+customizedPrayerTimeInfo[i].customOffsetVal;
                infoTxt += ";"+customizedPrayerTimeInfo[i].customTime;

                Util.getInstance().setKeyValue(this, 0, "PRAYERTIMES_CUSTOMIZED_INFO_"+i, infoTxt);

                Util.getInstance().printLog(TAG, "Saving: " + infoTxt);

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Alarms are rescheduled from the updated Config. The widget refresh is posted to the main
        // thread queue, so it runs after the current click or back handling returns.
        Util.getInstance().setAlarmForPrayer(this);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Util.getInstance().updateWidget(PrayerTimeSettingActivity.this);
            }
        });
    }

    @Override
    public void onRequestCallBack(int reqCode, String response) {
        try{
            // The response is read as minutes and converted to milliseconds, for example "330"
            // gives 19800000, which shows as "+ 05:30". reqCode is not checked, and a non-numeric
            // response is caught, leaving the wheels unchanged.
            setTimezoneOffset(Long.parseLong(response)*60*1000);
            updateStatus();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setupWidget(){
        Button pinButton = findViewById(R.id.pinWidget);
        // Pinning a widget needs API 26 or later; on older systems the button is hidden, and on
        // newer ones the pin request is sent only when the launcher supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppWidgetManager widgetManager =
                            getSystemService(AppWidgetManager.class);

                    ComponentName widgetProvider =
                            new ComponentName(PrayerTimeSettingActivity.this, ArabicCalendarWidget.class);

                    if (widgetManager.isRequestPinAppWidgetSupported()) {
                        widgetManager.requestPinAppWidget(widgetProvider, null, null);
                    }
                }
            });
        } else pinButton.setVisibility(View.GONE);

    }

}
