package com.alrorex.banglacalendar;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Converts between Bangla and Gregorian years as month-by-day string tables. Calls overwrite the
 * grid, weekday and year fields, so the field values belong to the most recent call.
 */
public class BanglaCalendar
{
	private Context context;

	/**
	 * Per Bangla month, 6 week rows by 7 weekday columns. A cell of 0 is empty and its
	 * eng_date_mat cell is "". The byte type suffices because day numbers are at most 32.
	 */
	private byte[][][] date_mat;
	private String[][][] eng_date_mat;
	/**
	 * Weekday column of the next month's first day, with 0 for Saturday through 6 for Friday.
	 */
	private int day;
	private int daysOfMonth;
	private int selectedBanglaYear;
	/**
	 * Month lengths for years before 1360. They sum to 365; the last month is replaced by the leap
	 * rule in storeYearDatesPrevRule.
	 */
	private int[] preMonthLength = { 30, 32, 32, 32, 32, 31, 29, 29, 29, 29, 30, 30 };
	/**
	 * Each row holds the Bangla year, the Gregorian year it starts in, the April start day, then
	 * the 12 month lengths in columns 3 to 14. The rows cover 1360 to 1394, indexed by year -
	 * 1360.
	 */
	private int[][] preRecord = { { 1360, 1953, 14, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30 }, { 1361, 1954, 14, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 31 },
			{ 1362, 1955, 15, 31, 31, 32, 31, 31, 31, 29, 30, 29, 30, 30, 30 }, { 1363, 1956, 14, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30 },
			{ 1364, 1957, 14, 31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30 }, { 1365, 1958, 14, 31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31 },
			{ 1366, 1959, 15, 31, 31, 32, 31, 32, 30, 30, 29, 30, 29, 30, 30 }, { 1367, 1960, 14, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30 },
			{ 1368, 1961, 14, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30 }, { 1369, 1962, 14, 31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31 },
			{ 1370, 1963, 15, 31, 31, 32, 31, 31, 31, 30, 29, 29, 30, 30, 30 }, { 1371, 1964, 14, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30 },
			{ 1372, 1965, 14, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31 }, { 1373, 1966, 15, 30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31 },
			{ 1374, 1967, 15, 31, 31, 32, 31, 31, 31, 30, 29, 29, 30, 30, 30 }, { 1375, 1968, 14, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30 },
			{ 1376, 1969, 14, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31 }, { 1377, 1970, 15, 30, 32, 32, 31, 31, 30, 30, 30, 29, 30, 29, 31 },
			{ 1378, 1971, 15, 31, 31, 32, 31, 31, 31, 30, 29, 29, 30, 30, 30 }, { 1379, 1972, 14, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30 },
			{ 1380, 1973, 14, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31 }, { 1381, 1974, 15, 30, 32, 32, 31, 31, 31, 29, 30, 29, 30, 29, 31 },
			{ 1382, 1975, 15, 31, 31, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30 }, { 1383, 1976, 14, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30 },
			{ 1384, 1977, 14, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31 }, { 1385, 1978, 15, 31, 31, 32, 31, 31, 31, 29, 30, 29, 30, 29, 31 },
			{ 1386, 1979, 15, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30 }, { 1387, 1980, 14, 31, 31, 32, 32, 31, 30, 30, 29, 30, 29, 30, 30 },
			{ 1388, 1981, 14, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31 }, { 1389, 1982, 15, 31, 31, 32, 31, 31, 31, 29, 30, 29, 30, 30, 30 },
			{ 1390, 1983, 15, 31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30 }, { 1391, 1984, 14, 31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30 },
			{ 1392, 1985, 14, 31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30 }, { 1393, 1986, 14, 31, 31, 32, 31, 31, 31, 30, 29, 29, 30, 30, 30 },
			{ 1394, 1987, 14, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 30, 30 } };

	public BanglaCalendar(Context context)
	{
		this.context = context;
	}

	/**
	 * get Calendar For Desire Year
	 * @param year
	 *            Bangla year if isBangla, otherwise English year
	 * @param isBangla
	 *            whether the year is a Bangla year
	 * @return calendar as a 2 dimensional string array
	 */
	public String[][] getCalendar(int year, boolean isBangla)
	{
		String[][] dateList;
		// Bangla calendar rows are Bangla months with Gregorian "Y-M-D" cells. English calendar
		// rows are Gregorian months with Bangla "Y-M-D" cells. Both use 1-based months in the
		// text.
		if (!isBangla)
		{
			dateList = getEnglishCalendar(year);
		} else
		{
			dateList = getBanglaCalendar(year);
		}

		return dateList;
	}

	/**
	 * creates new calendar for given Bangla year
	 *
	 * @param year
	 *            required year as Bengali year
	 * @return new bangla calendar (2 dimensional string array)
	 */
	public String[][] getBanglaCalendar(int year)
	{
		String[][] dateList = new String[12][];
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// This is the Gregorian year the Bangla year begins in, e.g. 1420 + 593 = 2013.
		cal.set(Calendar.YEAR, year + 593);
		// BS year starts in April
		cal.set(Calendar.MONTH, Calendar.APRIL);

		// calculate every BS month length
		int[] monthLength = { 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 30, 30 };
		if (year < 1360)
		{
			for (int r = 0; r < preMonthLength.length; r++)
			{
				monthLength[r] = preMonthLength[r];
			}
			cal.set(Calendar.DATE, 15);
		} else if (year < 1395)
		{
			// Columns 3 to 14 map to months 0 to 11. The index is valid only for 1360 to 1394.
			for (int r = 3; r < preRecord[year - 1360].length; r++)
			{
				monthLength[r - 3] = preRecord[year - 1360][r];
			}
			cal.set(Calendar.DATE, preRecord[year - 1360][2]);
		} else
		{
			cal.set(Calendar.DATE, 14);
		}
		// This is the Gregorian year holding the February inside month index 10, e.g. 1426 + 594 =
		// 2020, which is leap, so that month gets 31 days. The rows for 1360 to 1393 already hold
		// their leap day.
		int leapCheckYear = year + 594;
		if ((year < 1360 || year > 1393) && (leapCheckYear % 4 == 0) && ((leapCheckYear % 100 != 0) || (leapCheckYear % 400 == 0)))
		{
			// the month containing February gets the leap day
			monthLength[10]++;
		}

		// initiate dateList
		for (int i = 0; i < 12; i++)
		{
			dateList[i] = new String[monthLength[i]];
		}

		// hold selected year
		this.selectedBanglaYear = year;

		// starts year calendar
		for (int i = 0; i < 12; i++)
		{
			// on every month on every day
			for (int j = 0; j < monthLength[i]; j++)
			{
				// store the English date of one day of the month
				dateList[i][j] = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
				// add() rolls over the month and year boundaries.
				cal.add(Calendar.DATE, 1);
			}

		}

		return dateList;
	}

	/**
	 * creates new calendar for given English year
	 *
	 * @param year
	 *            required year as English year
	 * @return new English calendar (2 dimensional string array)
	 */
	public String[][] getEnglishCalendar(int year)
	{
		String[][] dateList = new String[12][];
		boolean engYearLeap = (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
		// BS year = Eng year - 593/4
		int banglaYear = year - 594;
		// Bangla month and day at the start of the English year
		int engMonth = 9, engDay = 18;
		// calculate every BS month length and every EG month length
		int[] engMonthLength = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int[] bngMonthLength = { 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 30, 30 };
		if (engYearLeap)
		{
			/* February++ */
			engMonthLength[1]++;
			// The February of this Gregorian year falls in Bangla month 11.
			bngMonthLength[10]++;
		}
		// initiate dateList
		for (int i = 0; i < 12; i++)
		{
			dateList[i] = new String[engMonthLength[i]];
		}

		// hold selected year
		this.selectedBanglaYear = banglaYear;
		// checks rule
		if (banglaYear > 1393)
		{
			for (int i = 0; i < 12; i++)
			{
				for (int j = 0; j < engMonthLength[i]; j++)
				{
					/* store the Bangla date of one day of the month */
					dateList[i][j] = banglaYear + "-" + engMonth + "-" + engDay;
					engDay++;
					if (engDay > bngMonthLength[engMonth - 1])
					{
						engMonth++;
						// Past month 12, the next Bangla year begins at month 1, day 1.
						if (engMonth == 13)
						{
							/*
							 * increase bangla year
							 */
							banglaYear++;
							engDay = 1;
							engMonth = 1;
						} else
						{
							engDay = 1;
						}
					}
				}
			}
		} else
		{
			// hold selected year
			this.selectedBanglaYear = banglaYear;
			// call method for creating array for making calendar
			calendarInPreviousRule();

			// last months of the Bangla year that began in the previous English year
			for (int i = 8; i < 12; i++)
			{
				// This covers Bangla months 9 to 12 of the year that began the previous April.
				for (int j = 0; j < eng_date_mat[i].length; j++)
				{
					for (int k = 0; k < eng_date_mat[i][j].length; k++)
					{
						if ((date_mat[i][j][k] != 0) && (eng_date_mat[i][j][k].length() > 0))
						{
							String[] strDate = eng_date_mat[i][j][k].split("-");
							if (Integer.parseInt(strDate[0]) == year)
							{
								// store the Bangla date of one day of the month
								int M = Integer.parseInt(strDate[1]), D = Integer.parseInt(strDate[2]);
								// M comes from getEnglishDate and is zero-based, so it indexes
								// dateList directly.
								dateList[M][D - 1] = selectedBanglaYear + "-" + (i + 1) + "-" + date_mat[i][j][k];

							}
						}
					}
				}
			}

			// first months of the following Bangla year
			// hold selected year
			this.selectedBanglaYear = banglaYear + 1;
			// call method for creating array for making calendar
			calendarInPreviousRule();

			// The grids were rebuilt for banglaYear + 1. This branch only runs for banglaYear ≤
			// 1393, so the year is at most 1394 and within preRecord.
			for (int i = 0; i < 9; i++)
			{
				for (int j = 0; j < eng_date_mat[i].length; j++)
				{
					for (int k = 0; k < eng_date_mat[i][j].length; k++)
					{
						if ((date_mat[i][j][k] != 0))
						{
							String[] strDate = eng_date_mat[i][j][k].split("-");
							if (Integer.parseInt(strDate[0]) == year)
							{
								// store the Bangla date of one day of the month
								int M = Integer.parseInt(strDate[1]), D = Integer.parseInt(strDate[2]);
								dateList[M][D - 1] = selectedBanglaYear + "-" + (i + 1) + "-" + date_mat[i][j][k];

							}
						}
					}
				}
			}
		}

		return dateList;
	}

	/**
	 * check given bangla year is a leap year in case of bangla leap year rule
	 * before 1360
	 */
	private boolean isPreLeapYear(int year)
	{
		// Example: 1357 gives (1350 % 39) = 24, and 24 % 4 = 0, so it is a leap year.
		return (((year - 7) % 39) % 4 == 0);
	}

	/**
	 * @param date
	 * @return date in english "year-month-day", month zero-based
	 */
	private String getEnglishDate(Date date)
	{
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date);
		int date1 = cal1.get(Calendar.DATE);
		int month = cal1.get(Calendar.MONTH);
		int year = cal1.get(Calendar.YEAR);
		// The month is zero-based, unlike the 1-based month in getBanglaCalendar.
		String mDate = year + "-" + month + "-" + date1;
		return mDate;
	}

	/**
	 * stores every date in the array (value is english date in every day of
	 * every month) for making English calendar
	 *
	 * @param date
	 *            from which this will begin
	 * @param iY
	 *            row of preRecord for the selected year
	 */
	private void storeYearDatesPrevRule(Date date, int iY)
	{
		if (day == 7)
		{
			day = 0;
		}
		/*
		 * an array to store Year dates contains English date
		 */
		date_mat = new byte[12][6][7];
		eng_date_mat = new String[12][6][7];
		// clear the array
		for (int months = 0; months < 12; months++)
		{
			for (int weeks = 0; weeks < 6; weeks++)
			{
				for (int days = 0; days < 7; days++)
				{
					date_mat[months][weeks][days] = 0;
					eng_date_mat[months][weeks][days] = "";
				}
			}
		}
		// on every month of a year
		// BS starts from month April
		// Check BS Leap Year
		boolean fLeapYear = isPreLeapYear(selectedBanglaYear);

		int date_from = 1, index_day = 0;
		// store one year data
		for (int i = 1; i <= 12; i++)
		{
			if (selectedBanglaYear < 1360)
			{
				if (i == 12)
				{
					// BS12 will have 30days or 31days(for leap year)
					daysOfMonth = fLeapYear ? 31 : 30;
				} else
				{
					daysOfMonth = preMonthLength[i - 1];
				}
			} else
			{
				daysOfMonth = preRecord[iY][i + 2];
			}
			// BS each month starts from date 1
			// starts date_from with date index
			date_from = 1;

			/*
			 * Generate Date in 2 Dimensional Array
			 */
			for (int j = 0; j < 6; j++) // For 6 LINES
			{
				/*
				 * for the date of saturday - friday
				 */
				for (int k = 0; k < 7; k++) // For 7 Days
				{
					if (j == 0)
					{ // for the date of saturday - friday
						// The first row skips the columns before the month's start weekday.
						if (k < day)
						{
							continue;
						} else
						{
							date_mat[i - 1][j][k] = (byte) (date_from);
							eng_date_mat[i - 1][j][k] = getEnglishDate(date);
							date_from++;
							// UP DATE 1 DAY
							date.setTime(date.getTime() + 86400000L);
						}
					} else
					{
						if (date_from > daysOfMonth)
						{
							// UNKNOWN DATE
							continue;
						}
						date_mat[i - 1][j][k] = (byte) (date_from);
						eng_date_mat[i - 1][j][k] = getEnglishDate(date);
						date_from++;
						// UP DATE 1 DAY
						date.setTime(date.getTime() + 86400000L);
					}
				}
			}
			// re-adjust index: weekday column where the next month starts
			daysOfMonth += day;
			// The loop leaves index_day = (daysOfMonth - 1) % 7, so the next start is (day +
			// length) % 7. For example, 31 days from column 2 gives 33, then index 4, then day 5.
			for (int k = 1; k < daysOfMonth; k++)
			{
				index_day = k % 7;
			}
			day = index_day + 1;
			if (day == 7)
			{
				day = 0;
			}
		}

	}

	/**
	 * in this method a Calendar is produced from given year according to
	 * previous rule
	 */
	private void calendarInPreviousRule()
	{
		int r = 0;
		// retrieve a calendar
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		Date date;
		// Rows are matched by year. r stays 0 for pre-1360 years, where storeYearDatesPrevRule
		// ignores it.
		if (selectedBanglaYear >= 1360)
		{
			for (int k = 0; k < preRecord.length; k++)
			{
				if (preRecord[k][0] == selectedBanglaYear)
				{
					r = k;
					break;
				}
			}
			cal.set(Calendar.YEAR, preRecord[r][1]);
			// BS year starts in April
			cal.set(Calendar.MONTH, Calendar.APRIL);
			cal.set(Calendar.DATE, preRecord[r][2]);
			date = cal.getTime();
		} else
		{
			// as a starting point, BS 1360 starts around 13th April 1953
			cal.set(Calendar.YEAR, 1953);
			// BS year starts in April
			cal.set(Calendar.MONTH, Calendar.APRIL);
			cal.set(Calendar.DATE, 13);
			date = cal.getTime();
			// adjust date by subtracting length of Every Passed Years
			// from Bengali 1359 back to the selected year
			long length = 0;
			// This steps back from 13 April 1953 by the length of each year from 1359 down to the
			// target, then adds one day. For 1359 that is 365 - 1 = 364 days, giving 14 April
			// 1952.
			for (int year = 1359; year >= selectedBanglaYear; year--)
			{
				length += isPreLeapYear(year) ? 366 : 365;
			}
			// shift date with the length
			date.setTime(date.getTime() - ((length - 1) * 86400000L));
		}
		cal.setTime(date);
		// weekday of the first day; Saturday (7) becomes column 0
		day = cal.get(Calendar.DAY_OF_WEEK);
		// now store each day info
		storeYearDatesPrevRule(date, r);

	}
}
