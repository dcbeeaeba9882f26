/*
 * Builds month grids for two linked calendars, Gregorian and one other, and works out prayer times
 * for each day shown. A year's data comes from BanglaCalendar.getCalendar as rows by month, each
 * entry giving the matching date in the other calendar as year-month-day. The constructor and the
 * navigation methods update the selected year and month and reload that year's data.
 * getMonthCalendar then builds a 42-cell grid for the selected month in the active mode. As side
 * effects it fills prayerTimes and both titles, so getPrayerTimes and the title getters reflect
 * the most recent grid build.
 */
package com.alrorex.banglacalendar;

import android.content.Context;

import com.alrorex.helper.Config;
import com.alrorex.prayer.PrayTime;

import java.lang.reflect.Array;
import java.util.Calendar;

/** This class retrieves current month calendar
 * It also change calendar style to bangla or arabic.
 * It can increment/decrement months or years.
 * It can jump from middle of a selected year.
 */
public class CalendarUtility
{

    private String TAG                  = "@CalendarUtility";
    private BanglaCalendar bc           = null;
    public static final char BANGLA     = 0;
    public static final char PERSIAN    = 1;
    public static final char LUNAR      = 2;
    public static final char ARABIC     = 3;
    /**
     * The current fields hold today's date and stay fixed after construction; the selected fields
     * track navigation. Months are 0-based in both sets.
     */
    public int currentGYear,currentGMonth, currentGDay, selectedGYear, selectedGMonth, selectedGDay;
    /**
     * Set only by the Arabic grid builder; the Gregorian builder uses a local of the same name
     * instead.
     */
    private int firstDayOfMonth;
    public int currentAYear, currentAMonth, currentADay, selectedAYear, selectedAMonth, selectedADay;
    private String monthTitle = "";
    private String monthTitle2 = "";

    private boolean isArabic ;
    /**
     * One Object array of times per day of the selected month, rebuilt by each month-grid build;
     * slot 7 of each day is overwritten by the post-pass in the builders.
     */
    private Object[][] prayerTimes;
    private PrayTime prayers;
    /**
     * Rows are indexed by the 0-based month of the active calendar. Each entry is the paired date
     * in the other calendar as year-month-day with a 1-based month, which is why parsers subtract
     * 1 from the middle part.
     */
    private String[][] calendarData;
    private boolean show2ndCalendar =true;

    public CalendarUtility(Context context, boolean arabic)
    {
        isArabic = arabic;
        Calendar gCalendar = Calendar.getInstance();
        gCalendar.setTimeInMillis(System.currentTimeMillis());
        initPrayerTime();

        // The chained assignments start the selected date equal to today.
        selectedGYear = currentGYear = gCalendar.get(Calendar.YEAR);
        selectedGMonth =currentGMonth = gCalendar.get(Calendar.MONTH);
        selectedGDay =currentGDay = gCalendar.get(Calendar.DATE);

        bc = new BanglaCalendar(context);
        // Gregorian data is needed first because today's date is only known in Gregorian; its
        // entry gives today's date in the other calendar.
        calendarData = bc.getCalendar(currentGYear,false); //Gregorian by default

        // Find Arabic date of current Gregorian date
        String date = calendarData[currentGMonth][currentGDay - 1];
        // An entry such as "1431-1-5" yields year 1431, month index 0 and day 5.
        String[] parts = date.split("-");
        selectedAYear =currentAYear = Integer.parseInt(parts[0]);
        selectedAMonth = currentAMonth = Integer.parseInt(parts[1]) - 1;
        selectedADay =currentADay= Integer.parseInt(parts[2]);

        //if arabic, fill calendar with arabic
        if (isArabic)
            calendarData = bc.getCalendar(currentAYear ,isArabic);
    }

    /** Reload calendar data of the selected year **/
    public void resetCalendar() {

        // A new PrayTime is built each time, so settings changed in Config are picked up on
        // reload.
        initPrayerTime();
        if (isArabic)
            calendarData = bc.getCalendar(selectedAYear,isArabic);
        else
            calendarData = bc.getCalendar(selectedGYear,isArabic);
    }

    /** Get counter of first day of month **/
    protected int getFirstDayOfMonth(){
        return this.firstDayOfMonth;
    }

    /**
     * Reads entry i (a 1-based day of the selected month) and parses it as the other calendar's
     * date. The selected fields and data switch only when the requested mode differs from the
     * current one. The returned value is the converted day whether or not the mode changes.
     */
    public int changeCalendar(boolean changeToArabicCal, int i) {

        String date;
        if (isArabic)
            date = calendarData[selectedAMonth][i - 1];
        else
            date = calendarData[selectedGMonth][i - 1];
        String[] parts = date.split("-");

        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]) - 1;
        int day = Integer.parseInt(parts[2]);

        // Update selected date
        if(isArabic != changeToArabicCal)
        {
            isArabic = changeToArabicCal;
            if (isArabic){
                selectedADay = day;
                selectedAMonth = month;
                selectedAYear = year;
                calendarData = bc.getCalendar(year, true);
            }else{
                selectedGDay = day;
                selectedGMonth = month;
                selectedGYear = year;
                calendarData = bc.getCalendar(year, false);
            }

        }
        return day;
    }

    /** This method retrieve Prayer Times for a given day
     * @param dayNo is day number of the selected month
     * @return An array of prayer times **/
    public Object[] getPrayerTimes(int dayNo) throws Exception{

        // Returns null when dayNo is past the month's length. prayerTimes is set only by a grid
        // build, so a month must be built before this is called.
        if( prayerTimes.length >= dayNo )
            return prayerTimes[ (dayNo - 1) ];
        return null;
    }

    public Object[] getTimeNames(){
        return prayers.getTimeNames().toArray();
    }

    private void initPrayerTime() {

        prayers = new PrayTime();
        prayers.setTimeFormat(PrayTime.TIME12);
        prayers.setCalcMethod(Config.METHOD);
        prayers.setAsrJuristic(Config.ASR_JURISTIC);
        prayers.setAdjustHighLats(PrayTime.ANGLE_BASED);
        // Seven offsets are passed to tune, matching the seven times the library reports.
        int[] offsets = {-1, 0, 0, 0, 0, 1, 0};
        prayers.tune(offsets);
    }

    /**
     * @return prayer times of today
     */
    public Object[] getTodayPrayerTime() {
        // The month is passed 1-based. Config.TIME_ZONE is divided by 3600000, so it is taken as
        // milliseconds and converted to hours; for example, 21600000 becomes 6.0.
        return prayers.getDatePrayerTimes(currentGYear,
                currentGMonth+1,
                currentGDay,
                Config.LATITUDE,
                Config.LONGITUDE,
                Config.TIME_ZONE / (double) 3600000).toArray();
    }

    /** Changes calendar to month of a selected year
     * @param year of a month calendar**/
    public void jumpCalendar(int year) {
        // Only the year changes. The selected month index is kept and used by the next grid build.
        if(isArabic){
            selectedAYear = year;
            createCalendar(selectedAYear);
        }
        else{
            selectedGYear = year;
            createCalendar(selectedGYear);
        }
    }

    public String[][] getNextYearCalendar() {
        // Both year steps reload the data but keep the month index, so the same month of the
        // adjacent year is returned.
        if(!isArabic) {
            selectedGYear++;
            createCalendar(selectedGYear);
        }
        else {
            selectedAYear++;
            createCalendar(selectedAYear);
        }
        return getMonthCalendar();
    }

    public String[][] getPrevYearCalendar() {
        if(!isArabic) {
            selectedGYear--;
            createCalendar(selectedGYear);
        }
        else{
            selectedAYear--;
            createCalendar(selectedAYear);
        }
        return getMonthCalendar();
    }

    public String[][] getNextMonthCalendar() {
        if(!isArabic) {
            selectedGMonth++;
            // The year's data is reloaded only when the month wraps past the last month. The year
            // is advanced and reloaded before the index resets to 0.
            if (selectedGMonth > 11){
                selectedGYear++;
                createCalendar(selectedGYear);
                selectedGMonth = 0;
            }
        }
        else {
            selectedAMonth++;
            if (selectedAMonth > 11) {
                selectedAYear++;
                createCalendar(selectedAYear);
                selectedAMonth = 0;
            }
        }
        return getMonthCalendar();
    }

    public String[][] getPrevMonthCalendar() {
        if(!isArabic) {
            selectedGMonth--;
            // Stepping back from month 0 loads the previous year and lands on month 11.
            if (selectedGMonth == -1) {
                selectedGYear--;
                createCalendar(selectedGYear);
                selectedGMonth = 11;
            }
        }
        else {
            selectedAMonth--;
            if (selectedAMonth == -1) {
                selectedAYear--;
                createCalendar(selectedAYear);
                selectedAMonth = 11;
            }
        }
        return getMonthCalendar();
    }


    /** This method create 2D array calendar for a given year
     * @param year for which calendar is on demand**/
    public void createCalendar(int year){
        // Replaces calendarData in place; the selected month is not checked against the new data's
        // length.
        calendarData = bc.getCalendar(year,isArabic);
    }

    public String[][] getMonthCalendar() {
        if(!isArabic)
            return getMonthGCalendar();
        else
            return getMonthACalendar();
    }

    /** Get Arabic calendar of selected month
     * @return an array of month dates. Dates are separated by a "-"
     * **/
    private String[][] getMonthACalendar() {

        // Gives six weeks of seven cells, from Sunday to Saturday. Column 0 holds the day shown,
        // and column 1 holds the paired date. Cells outside the month get a "0000-00-" prefix so
        // callers can tell them apart from real days.
        int dimension[] = {42,2}; //Six rows of seven days
        String[][] aMonth = (String[][]) Array.newInstance(String.class,dimension);
        try {

            int i = 0;
            String startDate = calendarData[selectedAMonth][0];
            String[] parts = startDate.split("-");

            Calendar gCalendar = Calendar.getInstance();
            gCalendar.set(Calendar.YEAR, Integer.parseInt(parts[0]));
            gCalendar.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1 );
            gCalendar.set(Calendar.DATE, Integer.parseInt(parts[2]));
            // Moves to the Gregorian day before the month starts. Its weekday gives the number of
            // leading cells.
            gCalendar.add(Calendar.DAY_OF_MONTH, -1);
            //get number of white spaces
            firstDayOfMonth = gCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            i = firstDayOfMonth ;

            // The previous month's length comes from the loaded data. For month 0 it is taken as
            // the opposite of this month's length: 29 when this month has 30 days, otherwise 30.
            int dayOfPreviousMonth ;
            if (selectedAMonth > 0)
                dayOfPreviousMonth = calendarData[selectedAMonth - 1].length;
            else {
                if( calendarData[selectedAMonth].length == 30)
                    dayOfPreviousMonth = 29;
                else
                    dayOfPreviousMonth = 30;
            }
            int j = dayOfPreviousMonth;
            // Fills cells from firstDayOfMonth down to 0 with counting-down previous-month days.
            // In the Wednesday example, cells 2, 1 and 0 are filled, which includes the cell that
            // month day 1 will overwrite.
            while ( i >= 0){
                aMonth[i][0] = "0000-00-"+j;
                aMonth[i][1] = "0000-00-"+ gCalendar.get(Calendar.DAY_OF_MONTH);
                gCalendar.add(Calendar.DAY_OF_MONTH, -1);
                i--;j--;
            }

            prayerTimes = null;
            prayerTimes = new Object[calendarData[selectedAMonth].length][];
            // The increment puts day 1 one cell after the last filled cell, so in the example it
            // lands in cell 3, the Wednesday column.
            firstDayOfMonth++;
            i = firstDayOfMonth;
            j = 1;
            while (j <= calendarData[selectedAMonth].length){

                aMonth[i][0] = ""+ j;

                aMonth[i][1] = calendarData[selectedAMonth][j - 1]; //To contain gregorian date
                parts = calendarData[selectedAMonth][j - 1].split("-");

                // These assignments leave the selected Gregorian fields at the Gregorian date of
                // the month's last day. This Gregorian state is what a later switch or
                // getSelectedGYear sees.
                selectedGYear = Integer.parseInt(parts[0]);
                selectedGMonth = Integer.parseInt(parts[1]) - 1;
                selectedGDay = Integer.parseInt(parts[2]);

                prayerTimes[j - 1] = prayers.getDatePrayerTimes(selectedGYear,
                        selectedGMonth + 1,
                        selectedGDay,
                        Config.LATITUDE,
                        Config.LONGITUDE,
                        Config.TIME_ZONE / (double) 3600000).toArray();

                i++;j++;
            }

            //Put next days of month untill the dimension is complete
            gCalendar.set(selectedGYear,selectedGMonth,selectedGDay);
            int daysOfMonth = gCalendar.getMaximum(Calendar.DAY_OF_MONTH);
            // The trailing cells continue from the day after the last Gregorian date, and j wraps
            // to 1 once it passes daysOfMonth. Column 0 counts the next month's days from 1.
            j = selectedGDay + 1;
            int aDay = 1;
            while (i < 42){

                aMonth[i][0] = "0000-00-"+ aDay;
                aMonth[i][1] = "0000-00-";
                if ( j > daysOfMonth) j = 1;
                aMonth[i][1] += j;

                i++; j++; aDay++;
            }

            String[] bmonths = {"বৈশাখ","জ্যৈষ্ঠ","আষা\u09dd","শ্রাবণ","ভাদ্র","আশ্বিন","কার্তিক","অগ্রাহা\u09dfণ","পৌষ","মাঘ","ফাল্গুন","চৈত্র"};
            // Uses the name for the selected month index and Bangla digits for the year.
            monthTitle = bmonths[selectedAMonth]+" "+getFormattedNumber(selectedAYear);
            // Title of the gregorian months covered by this month
            String[] date = calendarData[selectedAMonth][0].split("-");
            int startMonth = Integer.parseInt(date[1]);
            int startYear = Integer.parseInt(date[0]);

            date = calendarData[selectedAMonth][calendarData[selectedAMonth].length-1].split("-");
            int endMonth = Integer.parseInt(date[1]);
            int endYear = Integer.parseInt(date[0]);

            String[] months = { "January","February","March","April","May","June","July",
                    "August","September","October","November","December"};
            // The start year is added only when the month spans two years. Otherwise one year
            // follows the end month.
            monthTitle2 = months[startMonth-1];
            if(startYear != endYear)
                monthTitle2 += " "+startYear;
            monthTitle2 += " - "+ months[endMonth-1]+ " "+endYear;

            //===== Start process dhuhar before asr ======
            for (i = 0; i< prayerTimes.length; i++){

                String rahu[];
                try {
                    // The time in slot 1 is taken from the next day, falling back to the same day
                    // for the month's last entry. A day is skipped if neither parses. Only the
                    // part before the space is used, so "06:00 am" gives 6 and 0.
                    rahu = prayerTimes[i+1][1].toString().split(" ")[0].split(":");
                }catch(Exception ea){
                    try{
                        rahu = prayerTimes[i][1].toString().split(" ")[0].split(":");
                    }catch (Exception ed){
                        continue;
                    }
                }
                try {
                    String asrTime[] = prayerTimes[i][4].toString().split(" ")[0].split(":");
                    // The value is computed in minutes as the slot-1 time plus (720 minus the
                    // slot-4 time), halved, then added to the slot-4 time. With 06:00 and 05:30
                    // this gives 360+390=750, then 375, then 705.
                    int hour = ((Integer.parseInt(rahu[0])*60) +Integer.parseInt(rahu[1]))
                            + ((12*60) - ((Integer.parseInt(asrTime[0])*60) + Integer.parseInt(asrTime[1])));
                    hour /= 2 ;
                    hour += ((Integer.parseInt(asrTime[0])*60) + Integer.parseInt(asrTime[1]));

                    // Taking the hour modulo 12 keeps h in 0 to 11. PM is then chosen only for h
                    // of 10 or 11; 705 minutes gives h 11 and m 45, so "11:45 PM" is stored in
                    // slot 7.
                    int h = ( hour / 60 ) % 12;
                    int m = hour % 60;
                    prayerTimes[i][7] = "";
                    if (h < 10) prayerTimes[i][7]  = "0";
                    prayerTimes[i][7] += h + ":";
                    if (m < 10) prayerTimes[i][7]  += "0";
                    prayerTimes[i][7]  += m +" ";
                    if (h > 9) prayerTimes[i][7]  += "PM";
                    else prayerTimes[i][7]  += "AM";
                }catch(Exception ed){
                    // Skip days whose times can't be parsed
                }
            }
            //============ dhuhr before asr end ============
        } catch (Exception e) {
            // Keep whatever part of the month was filled
        }
        // If any step throws, the grid comes back partly filled, and prayerTimes and the titles
        // may reflect only part of the month.
        return aMonth;
    }

    /**
     * Get Gregorian calendar of selected month
     *
     * @return an array of month dates.
     */
    private String[][] getMonthGCalendar() {

        String[] gmonths = { "January","February","March","April","May","June","July",
                        "August","September","October","November","December"};
        monthTitle = gmonths[selectedGMonth]+" "+selectedGYear;
        Calendar gCalendar = Calendar.getInstance();
        gCalendar.set(Calendar.YEAR, selectedGYear);
        gCalendar.set(Calendar.MONTH, selectedGMonth);
        gCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // This local value shadows the field, so getFirstDayOfMonth is not updated in Gregorian
        // mode. Here Sunday is 1, so day 1 goes in cell firstDayOfMonth - 1.
        int firstDayOfMonth = gCalendar.get(Calendar.DAY_OF_WEEK);

        int days = 28;
        // This is the Gregorian leap rule: 2000 gives 29 days, and 1900 gives 28.
        if (( selectedGYear % 4 == 0) && ((selectedGYear %100) != 0 || (selectedGYear % 400 == 0))  )
            days++;
        int dayOfMonth[]= {31,days,31,30,31,30,31,31,30,31,30,31};
        prayerTimes = null;
        prayerTimes = new Object[dayOfMonth[selectedGMonth]][];

        int dimension[] = {42,2}; //Six rows of seven days
        String[][] gMonth = (String[][]) Array.newInstance(String.class,dimension);

        int previousMonthDays = 0;
        // No leading cells are needed when the month starts on Sunday.
        if ( firstDayOfMonth > 1){
            int month = selectedGMonth - 1;
            if ( month < 0 )
                month = 11;

            previousMonthDays = dayOfMonth[month];
            // For a Wednesday start (4) after a 30-day month, j starts at 28, so cells 0 to 2 get
            // days 28, 29 and 30. Their paired dates come from that month's row of the loaded
            // year's data.
            int j = previousMonthDays - firstDayOfMonth + 2;
            int ii=0;
            while (j <= previousMonthDays){
                gMonth[ii][0] = "0000-00-"+j;
                gMonth[ii][1] = "0000-00-"+calendarData[month][j-1];
                j++; ii++;
            }
        }

        // In this branch prayerTimes stays empty, so the post-pass below skips every day through
        // its catch blocks.
        if(!show2ndCalendar){
            int i = firstDayOfMonth - 1;
            int j = 1;
            while (i < dayOfMonth[selectedGMonth] + firstDayOfMonth - 1){
                gMonth[i][0] = ""+j;
                gMonth[i][1] = "0000-00-"+j;
                i++;j++;
            }
        }
        else{
            int i = 0; int j = 1;
            // Each day's paired date is copied from the data, and its prayer times are computed
            // from the Gregorian date.
            while (i < dayOfMonth[selectedGMonth]){// Days of month from a month array
                gMonth[i + firstDayOfMonth - 1][0] = ""+j;
                gMonth[i + firstDayOfMonth - 1][1] = calendarData[selectedGMonth][j-1];

                prayerTimes[j - 1] = prayers.getDatePrayerTimes(selectedGYear,
                        selectedGMonth + 1,
                        j,
                        Config.LATITUDE,
                        Config.LONGITUDE,
                        Config.TIME_ZONE / (double) 3600000).toArray();

                i++;j++;
            }

            j = 1;
            // Moves i to the first cell after the last day of the month. The remaining cells get
            // next-month day numbers.
            i = i + firstDayOfMonth - 1;
            while(i < 42){
                gMonth[i][0] = "0000-00-"+j;
                gMonth[i][1] = "0000-00- ";
                // For the last month, the paired column keeps just the prefix and a space.
                if(selectedGMonth + 1 < 12) // no next month data when december is selected
                    gMonth[i][1] += calendarData[selectedGMonth+1][j-1];
                i++;j++;
            }

            // Title of the bangla months covered by this month
            String[] date = calendarData[selectedGMonth][0].split("-");
            // The first and last paired dates of the month give the other-calendar months it
            // spans, and these name the second title.
            int startMonth = Integer.parseInt(date[1]);
            int startYear = Integer.parseInt(date[0]);

            date = calendarData[selectedGMonth][calendarData[selectedGMonth].length-1].split("-");
            int endMonth = Integer.parseInt(date[1]);
            int endYear = Integer.parseInt(date[0]);

            String[] bmonths = {"বৈশাখ","জ্যৈষ্ঠ","আষা\u09dd","শ্রাবণ","ভাদ্র","আশ্বিন","কার্তিক","অগ্রাহা\u09dfণ","পৌষ","মাঘ","ফাল্গুন","চৈত্র"};
            monthTitle2 = bmonths[startMonth-1];
            if(startYear != endYear)
                monthTitle2 += " "+getFormattedNumber(startYear);
            monthTitle2 += " - "+ bmonths[endMonth-1]+ " "+getFormattedNumber(endYear);

        }

        //======== This is the place to calculate dhuhr before asr ====
        for (int i = 0; i< prayerTimes.length; i++){

            String rahu[];
            try {
                // This is the same post-pass as in the Arabic builder. It uses slot 1 of the next
                // day, or of the same day for the last one, and slot 4 to write slot 7.
                rahu = prayerTimes[i+1][1].toString().split(" ")[0].split(":");
            }catch(Exception ea){
                try{
                    rahu = prayerTimes[i][1].toString().split(" ")[0].split(":");
                }catch (Exception ed){
                    continue;
                }
            }
            try {
                String asrTime[] = prayerTimes[i][4].toString().split(" ")[0].split(":");
                int hour = ((Integer.parseInt(rahu[0])*60) +Integer.parseInt(rahu[1]))
                        + ((12*60) - ((Integer.parseInt(asrTime[0])*60) + Integer.parseInt(asrTime[1])));
                // Integer division drops an odd minute before the slot-4 time is added back.
                hour /= 2;
                hour += ((Integer.parseInt(asrTime[0])*60) + Integer.parseInt(asrTime[1]));

                int h = ( hour / 60 ) % 12;
                int m = hour % 60;
                prayerTimes[i][7] = "";
                if (h < 10) prayerTimes[i][7]  = "0";
                prayerTimes[i][7] += h + ":";
                if (m < 10) prayerTimes[i][7]  += "0";
                prayerTimes[i][7]  += m +" ";
                if (h > 9) prayerTimes[i][7]  += "PM";
                else prayerTimes[i][7]  += "AM";
            }catch(Exception ed){
                // Skip days whose times can't be parsed
            }
        }
        //============ dhuhr before asr end ============
        return gMonth;
    }

    /**
     * Empty until the first grid build, then set by whichever builder ran last.
     */
    public String getMonthTitle() {
        return this.monthTitle;
    }

    public String getMonthTitle2() {
        return this.monthTitle2;
    }

    /** Find selected date is current date or not
     * @param selectedDate is selected clicked date
     * @return true if current selected date is current date
     * **/
    public boolean isCurrent(int selectedDate) {
        // selectedDate is a day number in the active calendar. It matches only when the selected
        // year and month in that same calendar are today's.
        if(!isArabic && selectedDate == currentGDay && selectedGYear == currentGYear && selectedGMonth == currentGMonth)
            return true;
        if (isArabic && selectedDate == currentADay && selectedAYear == currentAYear && selectedAMonth == currentAMonth)
            return true;
        else
            return false;
    }

    public String getFormattedNumber(int number){

        String[][] localeNumbers = {
            {"০","১","২","৩","৪","৫","৬","৭","৮","৯"},
            {"\u0660\u200e","١","٢","٣","٤","٥","٦","٧","٨","٩"}
            };
        String no = "";
        // Digits are taken from the lowest first and prepended, so 1431 is built right to left
        // into four Bangla digits. Zero or a negative number gives an empty string.
        while (number > 0) {
            int i = number % 10;
            no = localeNumbers[0][i] + no;
            number = number / 10;
        }
        return no;
    }

    public int getSelectedGYear() {
        // After an Arabic-mode grid build, this returns the year of that month's last Gregorian
        // day.
        return this.selectedGYear;
    }

    public int getSelectedGMonth() {
        return this.selectedGMonth;
    }

    public String getCurrentADate(){
        String[] bmonths = {"বৈশাখ","জ্যৈষ্ঠ","আষা\u09dd","শ্রাবণ","ভাদ্র","আশ্বিন","কার্তিক","অগ্রাহা\u09dfণ","পৌষ","মাঘ","ফাল্গুন","চৈত্র"};
        // Combines the month name with plain decimal day and year, without the Bangla digit
        // conversion used in the titles.
        return bmonths[currentAMonth]+" "+currentADay+", "+currentAYear;

    }
}
