package com.pritara.CalendarCore.calendar;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * One Gregorian date with its Chinese lunar date and solar term, all reckoned in China time
 * (UTC+8). Call setGregorian, then computeChineseFields and computeSolarTerms before reading the
 * lunar strings. The Gregorian month getters work right after setGregorian.
 */
public class ChineseCalendarGB {

	/** Lunar day names, index 0 is day 1. */
	public static final String[] dayTermNames = {
		"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
		"十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
		"廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十" };

	/** Lunar month names, index 0 is month 1. Callers compare them with ==, so keep literals. */
	private static final String[] monthNames = {
		"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "臘" };

	/** Solar terms; index k is the day the sun reaches ecliptic longitude 15*k degrees. */
	private static final String[] solarTermNames = {
		"春分", "清明", "穀雨", "立夏", "小滿", "芒種", "夏至", "小暑", "大暑", "立秋", "處暑", "白露",
		"秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "驚蟄" };

	private static final long DAY_MILLIS = 86400000L;

	/** Works on UTC midnights, so a date's millis map to that same date. */
	private final ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE);

	private int gregorianYear = 1970;
	private int gregorianMonth = 1;
	private int gregorianDate = 1;

	private int chineseMonth = 1;
	private boolean isLeapMonth;
	private int chineseDate = 1;
	/** Index into solarTermNames, or -1 when no term starts on the date. */
	private int solarTerm = -1;

	/** Sets the Gregorian date; month is 1-12. */
	public void setGregorian(int y, int m, int d) {
		gregorianYear = y;
		gregorianMonth = m;
		gregorianDate = d;
	}

	/** Computes the lunar month, leap flag and day of the set date. */
	public void computeChineseFields() {
		lunar.setTimeInMillis(epochDay(gregorianYear, gregorianMonth, gregorianDate) * DAY_MILLIS);
		chineseMonth = lunar.get(ChineseCalendar.MONTH) + 1;
		isLeapMonth = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		chineseDate = lunar.get(ChineseCalendar.DAY_OF_MONTH);
	}

	/** Finds the solar term, if any, whose moment falls within the set date in China time. */
	public void computeSolarTerms() {
		// Julian day (UT) of 00:00 China time on the set date.
		double jd = epochDay(gregorianYear, gregorianMonth, gregorianDate) + 2440587.5 - 8 / 24.0;
		int start = (int) Math.floor(sunLongitude(jd) / 15);
		int end = (int) Math.floor(sunLongitude(jd + 1) / 15);
		solarTerm = start == end ? -1 : end;
	}

	/**
	 * The cell label (every caller passes false): the solar term name on a term day, else the
	 * lunar day name, e.g. "清明" or "十五".
	 */
	public String getChineseDateString(boolean withMonth) {
		return solarTerm >= 0 ? solarTermNames[solarTerm] : dayTermNames[chineseDate - 1];
	}

	/** Lunar month name, "正" to "臘"; a leap month gets a "閏" prefix, e.g. "閏二". */
	public String getChineseDateMonthString() {
		String name = monthNames[chineseMonth - 1];
		return isLeapMonth ? ("閏" + name).intern() : name;
	}

	/** Weekday of the 1st of the set Gregorian month, 1 = Sunday to 7 = Saturday. */
	public int getFirstdayofWeek() {
		// 1970-01-01 was a Thursday.
		return (int) ((epochDay(gregorianYear, gregorianMonth, 1) % 7 + 11) % 7) + 1;
	}

	/** Number of days in the set Gregorian month. */
	public int getDaysofMonth() {
		return daysOfMonth(gregorianYear, gregorianMonth);
	}

	/** Number of days in the Gregorian month before the set one (December for January). */
	public int getDaysofLastMonth() {
		return gregorianMonth == 1 ? 31 : daysOfMonth(gregorianYear, gregorianMonth - 1);
	}

	/**
	 * Gregorian dates ("yyyy-MM-dd") in the set Gregorian year whose lunar day is lunarDay
	 * (1-30), leap months included. The set date's month and day are ignored.
	 */
	public ArrayList<String> searchChineseDay(int lunarDay) {
		ArrayList<String> dates = new ArrayList<String>();
		Calendar day = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		day.clear();
		day.set(gregorianYear, Calendar.JANUARY, 1);
		while (day.get(Calendar.YEAR) == gregorianYear) {
			lunar.setTimeInMillis(day.getTimeInMillis());
			int current = lunar.get(ChineseCalendar.DAY_OF_MONTH);
			if (current == lunarDay) {
				dates.add(String.format(Locale.US, "%04d-%02d-%02d", gregorianYear,
						day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
			}
			// Lunar months have 29 or 30 days, so these steps never pass a match.
			day.add(Calendar.DAY_OF_MONTH, current < lunarDay ? lunarDay - current
					: Math.max(1, 29 - current + lunarDay));
		}
		return dates;
	}

	/** Days from 1970-01-01 to the Gregorian date; month is 1-12. */
	private static long epochDay(int y, int m, int d) {
		if (m <= 2) {
			y--;
			m += 12;
		}
		return 365L * y + y / 4 - y / 100 + y / 400 + (153 * (m - 3) + 2) / 5 + d - 719469;
	}

	private static int daysOfMonth(int y, int m) {
		return (int) (epochDay(m == 12 ? y + 1 : y, m % 12 + 1, 1) - epochDay(y, m, 1));
	}

	/**
	 * Apparent ecliptic longitude of the sun in degrees [0, 360) at a Julian day (UT), by Meeus,
	 * Astronomical Formulae for Calculators, ch. 18, with its planetary and lunar corrections.
	 * Solar term moments come out within a few minutes.
	 */
	private static double sunLongitude(double jd) {
		// Centuries from 1900 January 0.5; about 69 s turns UT into dynamical time.
		double t = (jd + 69 / 86400.0 - 2415020.0) / 36525;
		double m = 358.47583 + 35999.04975 * t - 0.000150 * t * t - 0.0000033 * t * t * t;
		double lambda = 279.69668 + 36000.76892 * t + 0.0003025 * t * t
				+ (1.919460 - 0.004789 * t - 0.000014 * t * t) * sin(m)
				+ (0.020094 - 0.000100 * t) * sin(2 * m) + 0.000293 * sin(3 * m)
				+ 0.00134 * cos(153.23 + 22518.7541 * t) + 0.00154 * cos(216.57 + 45037.5082 * t)
				+ 0.00200 * cos(312.69 + 32964.3577 * t) + 0.00178 * sin(231.19 + 20.20 * t)
				+ 0.00179 * sin(350.74 + 445267.1142 * t - 0.00144 * t * t)
				- 0.00569 - 0.00479 * sin(259.18 - 1934.142 * t); // aberration and nutation
		lambda %= 360;
		return lambda < 0 ? lambda + 360 : lambda;
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}
}
