/*
 * Holds reminder scheduling helpers next to a bare full-screen activity. At boot, resetEvent walks
 * the event_remind table, and for each stored id loadEventData reads the event. It parses the
 * event's start date, start time and repeat-until date, cancels the old reminder through
 * deleteRemind and stopAlarmService, and hands a rebuilt EventFormat to
 * EventEditActivity.setRemind. setEveryDayAlarm arms a daily broadcast at local midnight for
 * MyAlarmService. getEventInfo loads one event into the instance fields, working out the 24-hour
 * start time, the repeat mode, the reminder label and the span in days.
 */
package com.pritara.CalendarCore.remind;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.P714CalendarHD.R;

import java.util.Calendar;
import java.util.List;

public class RemindShowActivity extends Activity {
	public static final String DEBUG="com.pritara.P714CalendarHD.RemindShowActivity";

	
	/**
	 * getEventInfo queries with this field, not with its parameter; it starts as "-1".
	 */
	String eventID= "-1";
	
	/**
	 * Repeat-until date and time filled by getEventInfo. The hour and minute are set only when the
	 * event has a start time.
	 */
	int repeatonedate_year=0;
	int repeatonedate_month=0;
	int repeatonedate_day=0;
	int repeatonedate_hr=0;
	int repeatonedate_min=0;
	
	String repeatEvent_start_date="";
	String repeatEvent_end_date="";
	String add_finish_date="";
	
	/**
	 * isRepeat marks any repeating event; isAlwaysRepeat marks one with no end date.
	 */
	boolean isRepeat=false;
	boolean isAlwaysRepeat=false;
	
	boolean get_isAllDay=false;
	int get_repeatSelected= 0;
	int get_remindSelected= 0;
	
	int get_start_year=0;
	int get_start_month=0;
	int get_start_day=0;
	
	int get_start_hr=0;
	int get_start_min=0;
	
	String eventCategory="";
	String eventTitle="";
	String eventContent="";
	String eventDate="";
	
	/**
	 * Whole days from start date to end date, set at the end of getEventInfo.
	 */
	int event_diffDay=0;
    
	/**
	 * Label for the chosen reminder option. It is left unchanged when the option has no matching
	 * string.
	 */
	String remindText="";
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Only hides the title and status bars; no content view is set here.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN 
				,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    /**
     * Each event_remind row holds the event id before "pritara_split". Every listed event gets
     * its alarm rebuilt; a non-numeric id throws.
     */
    public static void resetEvent(Context mContext){
		
		DatabaseHelper m_DBLite;
		List<Object> my_RemindInfo = null;

		m_DBLite = new DatabaseHelper(mContext, null, null, 1);
		m_DBLite.setTable("event_remind"); // 設定event table創立
		m_DBLite.createTable(); 		// 創立event table if not exist
		// Reads only column 0 of every row. Each value is cast to String, so that column has to
		// hold text.
		my_RemindInfo = m_DBLite.query(new int[] { 0 }, null, null, null);
		m_DBLite.close();
		for (int i = 0; i < my_RemindInfo.size(); i++) {
			String[] splitresult = ((String) my_RemindInfo.get(i)) .split("pritara_split");
			long event_id = Long.parseLong(splitresult[0]); // 紀錄提醒事件的event某筆ID
			loadEventData(event_id, mContext);
		}
    }
    
    /**
     * Reschedules one event's reminder from its stored row. An id with no row, or with more than
     * one, does nothing.
     */
    public static void loadEventData(long event_id,Context mContext) 
    {
 		boolean m_isAllDay = false;
 		
 		DatabaseHelper m_DBLite;
 		List<EventFormat> my_EventsInfo = null;

 		m_DBLite = new DatabaseHelper(mContext, null, null, 1);
 		m_DBLite.setTable("event"); // 設定event table創立
 		m_DBLite.createTable(); // 創立event table if not exist
 		my_EventsInfo = m_DBLite.queryEvent(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 
 				9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 },
 				new String[] { String.valueOf(event_id) }, "_ID=?", null);
 		m_DBLite.close();
 		if (my_EventsInfo.size() == 1) {
 			// we need to do update event_remind for this event later
 			EventFormat eventFormat = my_EventsInfo.get(0);
 			
 			String eventID = eventFormat.getID();
 			
 			String eventDate = eventFormat.getStartDate();
 			String eventStartTime_hr_min = eventFormat.getStartTime();
 			m_isAllDay = eventFormat.isAllDay();
 			int m_repeatSelected = eventFormat.getRepeatSelected();
 			String m_repeatToOneDate = eventFormat.getRepeatToOneDate();
 			int m_remindSelected = eventFormat.getRemindSelcted();
 			// ---- reschedule event remind according to previous
 			// select--------------//
 			
 		    // 設定日期
 			int start_year = 0;
 			int start_month = 0;
 			int start_day = 0;
 		    // Dates are stored as year-month-day with a 1-based month. Any part that is not a
 		    // number throws NumberFormatException.
 		    String[] startDateSplitresult = eventDate.split("-");
 		    start_year = Integer.parseInt(startDateSplitresult[0]);
 		    start_month = Integer.parseInt(startDateSplitresult[1]);
 		    start_day = Integer.parseInt(startDateSplitresult[2]);
 		    
 		    // 設定鬧鐘時間
 		    int start_Hr = 0;
 		    int start_Min = 0;
 		    // Time text may be 24-hour or carry an Am/Pm suffix. "3:05 Pm" splits into 3 and "05
 		    // Pm", giving 15:05; "12:30 Am" becomes 00:30; "12:10 Pm" stays 12:10; "14:20" has no
 		    // suffix and is kept.
 		    if (eventStartTime_hr_min.equals("")) {
 		    	// no start time: keep 00:00
 		    } else {
 		    	String[] startTimesplitresult = eventStartTime_hr_min.split(":");
 		    	String[] endTimesplitresult = startTimesplitresult[1]
 		    			.split(" ");
 		    	start_Hr = Integer.parseInt(startTimesplitresult[0]);
 		    	start_Min = Integer.parseInt(endTimesplitresult[0]);
 		    	if (endTimesplitresult.length > 1) {
 		    		if (endTimesplitresult[1].equals("Pm")) {
 		    			if (start_Hr != 12) {
 		    				start_Hr += 12;
 		    			}
 		    		} else if (endTimesplitresult[1].equals("Am")) {
 		    			if (start_Hr == 12) {
 		    				start_Hr = 0;
 		    			}
 		    		}
 		    	}
 		    }
 		    int repeat_year=0;
 		    int repeat_month=0;
 		    int repeat_day=0;
 		    boolean is_always_repeat;
 		    // Repeat mode has three cases. No end date with repeatSelected 0 is a one-off; no end
 		    // date with any other value repeats forever; an end date repeats up to that day.
 		    if(m_repeatToOneDate.equals("")){
 		    	if(m_repeatSelected==0){
 		    		is_always_repeat=false;
 		    	}else{
 		    		is_always_repeat=true;
 		    	}
 		    }else{
 		    	is_always_repeat=false;
 		    	//---------- repeatstart year/month/day ------------//
 		    
 		    	String[] repeat_done_splitresult= m_repeatToOneDate.split("-");
 		    	repeat_year= (Integer.parseInt( repeat_done_splitresult[0] ));
 		    	repeat_month= (Integer.parseInt( repeat_done_splitresult[1] ));
 		    	repeat_day= (Integer.parseInt( repeat_done_splitresult[2] ));
 		    	
 		    	//-----------------------------------//
 		    }
 		    
 		    // 刪掉先前鬧鐘
 		    deleteRemind(eventID, mContext);
 		    
 		    	// 重新設定新的鬧鐘
 		    	EventFormat new_add = new EventFormat();

 		    	new_add.setStartYear(start_year);
 		    	// Months are passed one lower than stored, so a stored 3 becomes 2. With no end
 		    	// date the repeat fields stay 0, so the repeat month passed is -1.
 		    	new_add.setStartMonth(start_month - 1);
 		    	new_add.setStartDay(start_day);
 		    	new_add.setStartTimeHr(start_Hr);
 		    	new_add.setStartTimeMin(start_Min);

 		    	new_add.setRepeatYear(repeat_year);
 		    	new_add.setRepeatMonth(repeat_month - 1);
 		    	new_add.setRepeatDay(repeat_day);

 		    	new_add.setRemindSelcted(m_remindSelected);
 		    	new_add.setRepeatSelected(m_repeatSelected);
 		    	new_add.setAlwaysRepeat(is_always_repeat);

 		    	new_add.setAllDay(m_isAllDay);
 		    	
 		    	EventEditActivity.setRemind(eventID,new_add,mContext);
 		    
 		}
     }
    
    /**
     * The alarm is matched by action, target class and the data URI ending in the event id.
     * Because the request code is always 0, the id in the URI is what tells one event's
     * PendingIntent from another's.
     */
    public static void stopAlarmService(String tagetID,Context mContext) 
    {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714CalendarHD","com.pritara.CalendarCore.remind.MyAlarmService");
		intent.setAction(MyAlarmService.ALARM_ALERT_ACTION);
		intent.setData(Uri.parse("content://calendar/calendar_alerts/" + tagetID));
		PendingIntent sender;
		if (Build.VERSION.SDK_INT >= 31) {
			sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if (sender != null) {
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}
	}
    
    /**
     * Removes the queued row first, then cancels the alarm for the same id.
     */
    public static void deleteRemind(String del_event_id,Context mContext) 
	{
		// 刪events_remind裏queue的event參考
		DatabaseHelper m_DBLite = new DatabaseHelper(mContext, null, null, 1);
		m_DBLite.setTable("event_remind"); // 設定event table創立
		m_DBLite.createTable(); // 創立event table if not exist
		m_DBLite.delete(del_event_id);
		m_DBLite.close();
		// 刪除AlarmManager的鬧鐘
		stopAlarmService(del_event_id, mContext);
	}
    
    /**
     * Fills the instance fields from the event whose id is in the eventID field. With no single
     * matching row, every field keeps its value.
     */
    private void getEventInfo(String targetdate_time,Context mContext)
    {
		boolean m_isAllDay = false;
		DatabaseHelper m_DBLite;
		List<EventFormat> my_EventsInfo = null;

		m_DBLite = new DatabaseHelper(mContext, null, null, 1);
		m_DBLite.setTable("event"); // 設定event table創立
		m_DBLite.createTable(); 		// 創立event table if not exist
		my_EventsInfo = m_DBLite.queryEvent(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8,
						9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 },
						new String[] { String.valueOf(eventID) }, "_ID=?", null);
		m_DBLite.close();
		if (my_EventsInfo.size() == 1) {
			EventFormat eventFormat = my_EventsInfo.get(0);
			eventFormat.getID();
			String eventDate = eventFormat.getStartDate();
			String eventStartTime_hr_min = eventFormat.getStartTime();
			m_isAllDay = eventFormat.isAllDay();
			int m_repeatSelected = eventFormat.getRepeatSelected();
			String m_repeatToOneDate = eventFormat.getRepeatToOneDate();
			int m_remindSelected = eventFormat.getRemindSelcted();

			int start_year = 0;
			int start_month = 0;
			int start_day = 0;
			
			String[] remind_start_end_dateSplitresult = eventDate.split("-");
			start_year = Integer
					.parseInt(remind_start_end_dateSplitresult[0]);
			start_month = Integer
					.parseInt(remind_start_end_dateSplitresult[1]);
			start_day = Integer
					.parseInt(remind_start_end_dateSplitresult[2]);

			String end_date = "";
			int end_year = 0; 
			int end_month = 0;
			int end_day = 0;
			
			//-------------------- 不提醒日期最後判定-----------//
			end_date = eventFormat.getEndDate();
			String[] endDateSplitresult = end_date.split("-");
			end_year = Integer.parseInt(endDateSplitresult[0]);
			end_month = Integer.parseInt(endDateSplitresult[1]);
			end_day = Integer.parseInt(endDateSplitresult[2]);

			repeatEvent_start_date = eventDate;
			repeatEvent_end_date = end_date;

			get_start_year=start_year;
			get_start_month= start_month;
			get_start_day=start_day;
			
			int start_Hr = 0;
			int start_Min = 0;
			// Without a start time, the shown hour defaults to 9:00, while repeatonedate_hr and
			// repeatonedate_min stay unchanged.
			if (eventStartTime_hr_min.equals("")) {
				get_start_hr = 9;
                get_start_min = 0;
			} else {
				String[] startTimesplitresult = eventStartTime_hr_min
						.split(":");
				String[] endTimesplitresult = startTimesplitresult[1]
						.split(" ");
				start_Hr = Integer.parseInt(startTimesplitresult[0]);
				start_Min = Integer.parseInt(endTimesplitresult[0]);
				get_start_hr = start_Hr;
                get_start_min = start_Min;
				// Uses the same Am/Pm rule as loadEventData, but only get_start_hr is adjusted;
				// start_Hr keeps the 12-hour value.
				if (endTimesplitresult.length > 1) {
					if (endTimesplitresult[1].equals("Pm")) {
						if (start_Hr != 12) {
							get_start_hr = start_Hr + 12;
						}
					} else if (endTimesplitresult[1].equals("Am")) {
						if (start_Hr == 12) {
							get_start_hr = 0;
						}
					}
				}
				repeatonedate_hr= get_start_hr; 
				repeatonedate_min= get_start_min;
			}
			
			//-- check if join repeat sheduler or not ---//
			if(m_repeatToOneDate.equals("")){
				if(m_repeatSelected==0){
										// not join
				}else{					// join
					isAlwaysRepeat=true;
					isRepeat=true;
				}
				
			}else{						//join repeat sheduler
				isAlwaysRepeat=false;
				isRepeat=true;
				String[] repeat_done_splitresult= m_repeatToOneDate.split("-");
		    	repeatonedate_year= (Integer.parseInt( repeat_done_splitresult[0] ));
		    	repeatonedate_month= (Integer.parseInt( repeat_done_splitresult[1] ));
		    	repeatonedate_day= (Integer.parseInt( repeat_done_splitresult[2] ));
		    }
			//----------------------------------------------//
			
			get_isAllDay=m_isAllDay;
			get_remindSelected=m_remindSelected;
			get_repeatSelected=m_repeatSelected;
			
			// All-day events offer options 1 to 4 and timed events 1 to 8. A value of 0, or any
			// other value, leaves remindText as it was.
			if(m_isAllDay){
				switch(m_remindSelected){
				case 1: remindText= getResources().getString(R.string.alldayremind1); break;
				case 2: remindText= getResources().getString(R.string.alldayremind2); break;
				case 3: remindText= getResources().getString(R.string.alldayremind3); break;
				case 4: remindText= getResources().getString(R.string.alldayremind4); break;
				}
				
			}else{
				switch(m_remindSelected){
				case 1: remindText= getResources().getString(R.string.remind1); break;
				case 2: remindText= getResources().getString(R.string.remind2); break;
				case 3: remindText= getResources().getString(R.string.remind3); break;
				case 4: remindText= getResources().getString(R.string.remind4); break;
				case 5: remindText= getResources().getString(R.string.remind5); break;
				case 6: remindText= getResources().getString(R.string.remind6); break;
				case 7: remindText= getResources().getString(R.string.remind7); break;
				case 8: remindText= getResources().getString(R.string.remind8); break;
				}
				
			}
			
			
			
			String category = eventFormat.getCategory();
			String title = eventFormat.getTitle();
			String description = eventFormat.getContent();

			// Each shown field is its localized label followed by the stored value.
			String category_front = mContext.getResources().getString( R.string.remind_show_category_android);
			String title_front = mContext.getResources().getString( R.string.remind_show_title_android);
			String desciption_front = mContext.getResources().getString( R.string.remind_show_content_android);
			
			eventCategory = category_front + category;
			eventTitle = title_front + title;
			eventContent = desciption_front + description;
			
			// Both ends are set to local midnight, so the difference covers whole days and the
			// time of day does not shift the count.
			Calendar start_calendar = Calendar.getInstance();
			start_calendar.set(Calendar.YEAR, start_year);
			start_calendar.set(Calendar.MONTH, start_month - 1);
			start_calendar.set(Calendar.DATE, start_day);

			start_calendar.set(Calendar.HOUR_OF_DAY, 0);
			start_calendar.set(Calendar.MINUTE, 0);
			start_calendar.set(Calendar.SECOND, 0);
			start_calendar.set(Calendar.MILLISECOND, 0);
			long start_time = start_calendar.getTimeInMillis();

			Calendar end_calendar = Calendar.getInstance();
			end_calendar.set(Calendar.YEAR, end_year);
			end_calendar.set(Calendar.MONTH, end_month - 1);
			end_calendar.set(Calendar.DATE, end_day);

			end_calendar.set(Calendar.HOUR_OF_DAY, 0);
			end_calendar.set(Calendar.MINUTE, 0);
			end_calendar.set(Calendar.SECOND, 0);
			end_calendar.set(Calendar.MILLISECOND, 0);

			long end_time = end_calendar.getTimeInMillis();

			// The span in whole days, e.g. a 2-day span yields 2.
			event_diffDay = Constant.wholeDays(end_time - start_time);

		}
	}


	
	/**
	 * Arms a repeating RTC_WAKEUP broadcast starting at today's midnight. That time has already
	 * passed, so the first delivery comes at once, and later ones follow every 86,400,000 ms (24 ×
	 * 60 × 60 × 1000).
	 */
	public static void setEveryDayAlarm(Context mContext) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714CalendarHD",
				"com.pritara.CalendarCore.remind.MyAlarmService");
		intent.setAction(MyAlarmService.EVERY_DAY_ALARM_ALERT_ACTION);

		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// The intent carries no data and request code 0 is used, so each call yields the same
		// PendingIntent. AlarmManager then replaces the earlier daily alarm instead of adding a
		// second one.
		PendingIntent sender;
		if (Build.VERSION.SDK_INT >= 31) {
			sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, sender);
	}
	
	
}
