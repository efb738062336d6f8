/*
 * Reminder options as int codes, with one set for timed events (0 to 8) and one for all-day events
 * (0 to 4). Each title array has one entry per code in its set, so a code can serve as an index
 * into it.
 */
package com.pritara.CalendarCore.event;

public class Remind {
	public static final int[] notallday_titles={2131624227, 2131624228, 2131624229, 2131624230, 2131624231, 2131624232, 2131624233, 2131624234, 2131624235};
	public static final int[] allday_titles = {2131623964, 2131623965, 2131623966, 2131623967, 2131623968};

	
	public static final int NOTALLDAY_NONE = 0;
	public static final int NOTALLDAY_TIMEUP = 1;
	public static final int NOTALLDAY_5_MIN = 2;
	public static final int NOTALLDAY_15_MIN = 3;
	public static final int NOTALLDAY_30_MIN = 4;
	public static final int NOTALLDAY_1_HR = 5;
	public static final int NOTALLDAY_2_HR = 6;
	public static final int NOTALLDAY_1_DAY = 7;
	public static final int NOTALLDAY_2_DAY = 8;
	
	public static final int ALLDAY_NONE = 0;
	public static final int ALLDAY_TIMEUP = 1;
	public static final int ALLDAY_1_DAY = 2;
	public static final int ALLDAY_2_DAY = 3;
	public static final int ALLDAY_1_WEEK = 4;


}
