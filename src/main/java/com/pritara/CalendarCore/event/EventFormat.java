/*
 * Holds the data of one calendar event: start, end and repeat dates as separate year, month and
 * day ints, start and end times as hour and minute ints, all-day and always-repeat flags, text
 * fields, repeat and remind choices, and string forms of dates and times. Besides plain getters
 * and setters, the two time setters keep the raw string and also parse it into the hour and minute
 * fields. The date-sum getters pack the three date ints into one number that orders dates. Nothing
 * keeps the string and int forms of a date in step; each is set on its own.
 */
package com.pritara.CalendarCore.event;

public class EventFormat {
	
	/**
	 * Has no default, so getID returns null until setID is called.
	 */
	private String ID;
	
	/**
	 * Date parts stay 0 until set. The month is counted from 0, as the +1 in the sum getters
	 * shows.
	 */
	private int StartYear = 0;
	private int StartMonth = 0;
	private int StartDay = 0;
	private int EndYear = 0;
	private int EndMonth = 0;
	private int EndDay = 0;
	
	/**
	 * Timed events default to 9:00 for both start and end.
	 */
	private int StartTimeHr = 9;
	private int StartTimeMin = 0;
	private int EndTimeHr = 9;
	private int EndTimeMin = 0;
	
	private int RepeatYear = 0;
	private int RepeatMonth = 0;
	private int RepeatDay = 0;
	
	private boolean isAllDay = true;
	private String title = "";
	private String category = "";
	private String content = "";
	
	private String startDate="";
	private String endDate="";
	
	private String startTime="";
	private String EndTime="";
	
	private boolean isAlwaysRepeat = true;
	private int RepeatSelected = 0;
	private String RepeatToOneDate = "";
	private int RemindSelcted = 0;
	
	/**
	 * Packs the start date as yyyymmdd and adds 1 to the zero-based month: year 2024, month 2, day
	 * 5 gives 20240305. A plain int comparison of two sums then orders dates, as long as month and
	 * day fit in two digits.
	 */
	public int getStartDateSum() {
		return getStartYear() * 10000 + (getStartMonth() + 1) * 100 + getStartDay() ;
	}

	/**
	 * Same packing for the end date, so the result can be compared with getStartDateSum.
	 */
	public int getEndDateSum() {
		return getEndYear() * 10000 + (getEndMonth() + 1) * 100 + getEndDay() ;
	}

	/**
	 * Same packing for the repeat date; with all three parts left at 0 it gives 100.
	 */
	public int getRepeatDateSum() {
		return getRepeatYear() * 10000 + (getRepeatMonth() + 1) * 100 + getRepeatDay() ;
	}
	
	public void setAllDay(boolean bool) {
		this.isAllDay = bool;
	}
	public boolean isAllDay() {
		return isAllDay;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory() {
		return category;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	
	
	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getEndDate() {
		return endDate;
	}
	
	// Parses "hh:mm" or "hh:mm Am/Pm" into hour and minute
	public void setStartTime(String time) {
		// The raw string is stored before any checks, so getStartTime returns exactly what was
		// passed, null included.
		this.startTime = time;
		if (time==null) {
			time="00:00";
		}
		// Null and any text without a colon both fall back to "00:00", giving hour 0 and minute 0.
		time = time.contains(":")? time: "00:00";
        String[] times = time.split(":"); 
        // Splitting the minute part on a space separates an optional Am/Pm token from the digits.
        String[] timesMin = times[1].split(" ");
        // A second token after the minutes marks 12-hour form. The hour is taken modulo 12, then
        // "Am" adds 0 and any other token adds 12, so "03:30 Pm" gives hour 15 and minute 30 and
        // "12:30 Am" gives hour 0.
        times[0] = timesMin.length >= 2? (Integer.parseInt(times[0]) % 12 + (timesMin[1].equals("Am")?0:12) )+"": times[0];
        // Only the digits before the space are kept as minutes. A non-numeric hour or minute
        // throws NumberFormatException after the raw string is already stored.
        times[1] = timesMin[0];
        this.setStartTimeHr(Integer.parseInt(times[0]));

        this.setStartTimeMin(Integer.parseInt(times[1]));		
	}
	public String getStartTime() {
		return startTime;
	}
	
	// Parses "hh:mm" or "hh:mm Am/Pm" into hour and minute
	public void setEndTime(String time) {
		// Same parsing as setStartTime, with the raw string stored first.
		this.EndTime = time;
		if (time==null) {
			time="00:00";
		}
		time = time.contains(":")? time: "00:00";
        String[] times = time.split(":"); 
        String[] timesMin = times[1].split(" ");
        // Same 12-hour conversion: "12:15 Pm" gives hour 12 and "07:00 Am" gives hour 7.
        times[0] = timesMin.length >= 2? (Integer.parseInt(times[0]) % 12 + (timesMin[1].equals("Am")?0:12) )+"": times[0];
        times[1] = timesMin[0];
        this.setEndTimeHr(Integer.parseInt(times[0]));

        this.setEndTimeMin(Integer.parseInt(times[1]));	
	}
	public String getEndTime() {
		return EndTime;
	}
	

	
	public void setAlwaysRepeat(boolean alwaysrepeat) {
		this.isAlwaysRepeat = alwaysrepeat;
	}
	public boolean isAlwaysRepeat() {
		return isAlwaysRepeat;
	}
	
	public void setRepeatSelected(int selected) {
		this.RepeatSelected = selected;
	}
	public int getRepeatSelected() {
		return RepeatSelected;
	}

	public void setRepeatToOneDate(String onedate) {
		this.RepeatToOneDate = onedate;
	}	
	public String getRepeatToOneDate() {
		return RepeatToOneDate;
	}
	
	public void setRemindSelcted(int selected) {
		this.RemindSelcted = selected;
	}
	public int getRemindSelcted() {
		return RemindSelcted;
	}
	
	public void setStartYear(int val) {
		this.StartYear = val;
	}
	public int getStartYear() {
		return this.StartYear;
	}
	
	public void setStartMonth(int val) {
		this.StartMonth = val;
	}
	public int getStartMonth() {
		return this.StartMonth;
	}
	
	public void setStartDay(int val) {
		this.StartDay = val;
	}
	public int getStartDay() {
		return this.StartDay;
	}
	
	public void setEndYear(int val) {
		this.EndYear = val;
	}
	public int getEndYear() {
		return this.EndYear;
	}
	
	public void setEndMonth(int val) {
		this.EndMonth = val;
	}
	public int getEndMonth() {
		return this.EndMonth;
	}
	
	public void setEndDay(int val) {
		this.EndDay = val;
	}
	public int getEndDay() {
		return this.EndDay;
	}
	
	public void setStartTimeHr(int val) {
		this.StartTimeHr = val;
	}
	public int getStartTimeHr() {
		return this.StartTimeHr;
	}
	
	public void setStartTimeMin(int val) {
		this.StartTimeMin = val;
	}
	public int getStartTimeMin() {
		return this.StartTimeMin;
	}
	
	public void setEndTimeHr(int val) {
		this.EndTimeHr = val;
	}
	public int getEndTimeHr() {
		return this.EndTimeHr;
	}
	
	public void setEndTimeMin(int val) {
		this.EndTimeMin = val;
	}
	public int getEndTimeMin() {
		return this.EndTimeMin;
	}
	
	public void setRepeatYear(int val) {
		this.RepeatYear = val;
	}
	public int getRepeatYear() {
		return this.RepeatYear;
	}
	
	public void setRepeatMonth(int val) {
		this.RepeatMonth = val;
	}
	public int getRepeatMonth() {
		return this.RepeatMonth;
	}
	
	public void setRepeatDay(int val) {
		this.RepeatDay = val;
	}
	public int getRepeatDay() {
		return this.RepeatDay;
	}
	 
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getStartDate() {
		return startDate;
	}
	
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getID() {
		return ID;
	}	
}
