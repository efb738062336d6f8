/*
 * Lets the user search calendar events and diary entries by keyword, category and an optional date
 * range, lists each matching occurrence, and opens the matching editor on a tap. onCreate wires
 * two dialogs of date and time pickers and loads the category choices; setCurrentTime turns the
 * picker values into startSearchDate and endSearchDate. The go button starts a worker thread that
 * runs run(), where loadSearchEventData expands the range into single days and calls
 * queryRepeatEvent for each day. queryRepeatEvent queries the database, expands repeat rules and
 * appends rows to ten parallel result lists. When the worker sees isSearching or isSearchStop it
 * posts to handler, and updateSearchList hands the lists to MoreListAdapter on the main thread,
 * while checkbox messages from the list come back through MyHandler and write or delete
 * event_finish rows.
 */
package com.pritara.CalendarCore.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.ChineseCalendarGB;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.listResult.MoreListAdapter;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SearchActivity extends Activity implements Runnable{
	
	final public String DEBUG = "com.pritara.P714CalendarHD.SearchActivity";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to run the
	 * search again after a diary or event editor returns RESULT_OK.
	 */
	final public int CALL_DIARY_EDIT = 2;
	final public int CALL_EVENT_EDIT = 3;
	/**
	 * Value of Message.what that MyHandler treats as a checkbox change in the result list.
	 */
	final public static int MORE_LIST_CHECKED = 2;

	
	/**
	 * Lowest year either date picker may hold; MyOnDateChangedListener raises any earlier year to
	 * this value.
	 */
	final int limit_year = 1900;
	
	TextView editCategoryText,timeButton,showDateText;
	EditText searchKeyText;
	ImageView categoryMoreButton,timeMoreButton,clearSearchKeyButton,categoryIcon;

	/**
	 * Date taken from the "today" intent extra, with a 1-based month; the pickers get
	 * current_month-1 because DatePicker months start at 0.
	 */
	int current_year = 0,current_month = 0 ,current_day = 0;
	/**
	 * itemsColor[i] is the tint for items[i]; queryEventCategory builds both arrays with the
	 * default category text as the last entry.
	 */
	int[] itemsColor;
	String[] items = null;
	ArrayList<Integer> dateInfo;
	/**
	 * One "y-m-d" string per day of the search range, without zero padding, filled by
	 * loadSearchEventData.
	 */
	ArrayList<String> moreDaysInfo;
	Context mContext;
	Button selectTimeOKButton,selectTimeNOButton ,setTimeOKButton,setTimeNOButton,startTimeDateButton,startTimeDetailButton,endTimeDateButton,endTimeDetailButton,searchStopButton;
	
	Dialog selecttimeDialog,timeDialog;
	
	ListView searchListView;
	/**
	 * Ten parallel result lists: index i in each list describes the same result row, so every
	 * append in queryRepeatEvent touches all ten, and updateSearchList passes them to the adapter
	 * together.
	 */
	List<Integer> _CategoryColorArrayList;
	List<String> _IDArrayList;
	List<String> _dateArrayList;
	List<String> _titleArrayList;
	List<String> _contnetAarrayList;
	List<Integer> _doneCheckBoxArrayList;
	List<Boolean> _isEvent;
	List<String> _showdateArrayList;
	List<String> _startdateArrayList;
	List<String> _enddateArrayList;
	
	MoreListAdapter mEventListAdapter;
	
	DatePicker startDatePicker,endDatePicker,repeatDatePicker;

	TimePicker startTimePicker,endTimePicker;

	ImageView backButton;
	ImageView goButton;
	ViewGroup searchProgress;
	TextView noResultView;
	
	/**
	 * startSearchDate and endSearchDate hold "yyyy-MM-dd" text from setCurrentTime or the stored
	 * bounds; a timeText equal to the searchdefaulttime string means no range was chosen.
	 */
	String startSearchDate = "",endSearchDate = "" ,timeText; 
	/**
	 * Written by the UI thread and by worker threads: isSearching marks a finished load, and
	 * isSearchStop asks the loops in loadSearchEventData to return early.
	 */
	boolean isSearching = false,isSearchStop = false;
	/**
	 * Most recently started worker; runSearchThread makes each new worker join this one before it
	 * searches.
	 */
	Thread searchThread;
	
	InputMethodManager imm;
	ViewGroup timeButtonLayout;
	
	CheckBox allDayCheckBox;
	
	/**
	 * Builds the screen and both dialogs, sets the pickers to the passed-in date at 09:00, and
	 * loads the categories before any search can run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// checkW picks the large or the normal layout; the same choice is made for the time dialog
		// and for the list row height in updateSearchList.
		if (SystemSettings.checkW()) 
			setContentView(R.layout.search_action_big);
		else
			setContentView(R.layout.search_action);
		
		mContext = this;
		
		// Requires the starting Intent to carry a "today" list of at least three integers: year,
		// 1-based month and day.
		dateInfo = getIntent().getExtras().getIntegerArrayList("today");
		current_year = dateInfo.get(0);
		current_month = dateInfo.get(1);
		current_day = dateInfo.get(2);
		
		categoryIcon = (ImageView)findViewById(R.id.search_category_icon);
		editCategoryText  = (TextView)findViewById(R.id.search_edit_category);
		categoryMoreButton  = (ImageView)findViewById(R.id.button_search_category_more2);
		backButton = (ImageView)findViewById(R.id.button_search_back);
		goButton = (ImageView)findViewById(R.id.button_search_go);
		searchKeyText = (EditText)findViewById(R.id.button_search_edit);
		clearSearchKeyButton = (ImageView)findViewById(R.id.button_searchkey_word_clear);		
		searchProgress = (ViewGroup)findViewById(R.id.search_progress_layout);
		searchStopButton= (Button)findViewById(R.id.search_stop_button);

		timeButton = (TextView)findViewById(R.id.button_search_time);
		timeMoreButton = (ImageView)findViewById(R.id.button_search_clear);
		
		searchListView = (ListView)findViewById(R.id.search_list_view);
		
		noResultView = (TextView)findViewById(R.id.result_no_text);
		
		timeMoreButton.setOnClickListener(mOnClickListener);
		timeButton.setOnClickListener(mOnClickListener);
		categoryMoreButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		goButton.setOnClickListener(mOnClickListener);
		clearSearchKeyButton.setOnClickListener(mOnClickListener);
		searchStopButton.setOnClickListener(mOnClickListener);
		searchListView.setCacheColorHint(0);

		// timeDialog shows the chosen range as start and end buttons; each of them opens
		// selecttimeDialog on the matching picker.
		timeDialog = new Dialog(mContext);
		timeDialog.getWindow();
		timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		if (SystemSettings.checkW()) 
			timeDialog.setContentView(R.layout.time_dialog_big);
		else
			timeDialog.setContentView(R.layout.time_dialog);
		
		timeDialog.setTitle("");
		
		// Checking all-day hides the hour buttons of both ends, and unchecking shows them again.
		allDayCheckBox = (CheckBox)timeDialog.findViewById(R.id.allday_check);
		allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if (isChecked) {
					startTimeDetailButton.setVisibility(View.GONE);
					endTimeDetailButton.setVisibility(View.GONE);
				}
				else{
					startTimeDetailButton.setVisibility(View.VISIBLE);
					endTimeDetailButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		setTimeOKButton = (Button)timeDialog.findViewById(R.id.button_settime_ok);
		setTimeNOButton = (Button)timeDialog.findViewById(R.id.button_settime_no);
		startTimeDateButton = (Button)timeDialog.findViewById(R.id.start_time_date);
		startTimeDetailButton = (Button)timeDialog.findViewById(R.id.start_time_detail);
		
		endTimeDateButton = (Button)timeDialog.findViewById(R.id.end_time_date);
		endTimeDetailButton = (Button)timeDialog.findViewById(R.id.end_time_detail);
		
		setTimeOKButton.setOnClickListener(mOnClickListener);
		setTimeNOButton.setOnClickListener(mOnClickListener);
		startTimeDateButton.setOnClickListener(mOnClickListener);
		startTimeDetailButton.setOnClickListener(mOnClickListener);
		endTimeDateButton.setOnClickListener(mOnClickListener);
		endTimeDetailButton.setOnClickListener(mOnClickListener);
		
		// selecttimeDialog holds all four pickers; the click handlers show only the start pair or
		// the end pair at a time.
		selecttimeDialog = new Dialog(this);

		selecttimeDialog.getWindow();
		selecttimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		selecttimeDialog.setContentView(R.layout.date_time_picker);
		selecttimeDialog.setTitle("");
		

		timeButtonLayout = (ViewGroup)selecttimeDialog.findViewById(R.id.button_time_layout);
		startDatePicker = (DatePicker)selecttimeDialog.findViewById(R.id.select_starttime_datePicker);
		endDatePicker = (DatePicker)selecttimeDialog.findViewById(R.id.select_endtime_datePicker);

		startTimePicker = (TimePicker)selecttimeDialog.findViewById(R.id.select_startdetail_timePicker);
		startTimePicker.setIs24HourView(true);
		endTimePicker = (TimePicker)selecttimeDialog.findViewById(R.id.select_enddetail_timePicker);
		endTimePicker.setIs24HourView(true);
		
		// Both time pickers share one listener that keeps the end time from falling before the
		// start time on the same day.
		startTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
		endTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);

		selectTimeOKButton = (Button)selecttimeDialog.findViewById(R.id.button_selecttime_ok);
		selectTimeNOButton = (Button)selecttimeDialog.findViewById(R.id.button_selecttime_no);
		selectTimeOKButton.setOnClickListener(mOnClickListener);
		selectTimeNOButton.setOnClickListener(mOnClickListener);
		
		showDateText = (TextView)selecttimeDialog.findViewById(R.id.date_picker_show);
		// Both ends start at 09:00 on the passed-in date, so an untouched range covers that one
		// day.
		startTimePicker.setCurrentHour(9);
		startTimePicker.setCurrentMinute(0);
		endTimePicker.setCurrentHour(9);
		endTimePicker.setCurrentMinute(0);
		
		// Each picker gets its own MyOnDateChangedListener; the listener holds no state and tells
		// the pickers apart by view id.
		startDatePicker.init(current_year,current_month-1,current_day, new MyOnDateChangedListener());
		endDatePicker.init(current_year,current_month-1,current_day, new MyOnDateChangedListener());
		
		// Gray text marks a field still at its default; choosing a value turns it black.
		editCategoryText.setTextColor(Color.GRAY);
		timeButton.setTextColor(Color.GRAY);
		
		// Must run after editCategoryText and categoryIcon are found, since it writes the default
		// category into both.
		queryEventCategory();	
		
		// The all-day box is checked and then hidden, so the hour buttons start hidden and the
		// click handlers take the shorter picker layout.
		allDayCheckBox.setChecked(true);
		allDayCheckBox.setVisibility(View.GONE);
		// Storing the default string makes loadSearchEventData search from the earliest to the
		// latest stored date until the user confirms a range.
		timeText = getResources().getString(R.string.searchdefaulttime);
		moreDaysInfo = new ArrayList<String>();
		MyHandler moreActivityHandler = new MyHandler();
		// The handler is given to MoreListAdapter so that checkbox changes in the list can reach
		// MyHandler.
		mEventListAdapter = new MoreListAdapter(this,moreActivityHandler);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		searchProgress.setBackgroundColor(0x50000000);
	}
	
	/**
	 * Puts both pickers back on the passed-in date at 09:00, refreshes the dialog button labels
	 * and restores timeText, which makes the next search ignore the picked range.
	 */
	public void clearTimeBar(){
		startTimePicker.setCurrentHour(9);
		startTimePicker.setCurrentMinute(0);
		endTimePicker.setCurrentHour(9);
		endTimePicker.setCurrentMinute(0);
		
		startDatePicker.updateDate(current_year,current_month-1,current_day);
		endDatePicker.updateDate(current_year,current_month-1,current_day);
		
		setCurrentTime(false);
		timeText = getResources().getString(R.string.searchdefaulttime);
	}
	
	/**
	 * Shows items as a pick list; the picked text goes into editCategoryText, which
	 * queryRepeatEvent later reads as the category filter.
	 */
	public void categoryDialog(){			
		AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);			
		builder.setTitle(R.string.select_category);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {			        
		    	editCategoryText.setText(items[which]);
		    	
		    	// MULTIPLY tints the icon with the picked category color; the last entry's color
		    	// is white.
		    	categoryIcon.setColorFilter(itemsColor[which], PorterDuff.Mode.MULTIPLY);
		    	
		    	// The last item is the default text appended by queryEventCategory, so picking it
		    	// turns the field gray again.
		    	if (which == items.length-1) 
		    		editCategoryText.setTextColor(Color.GRAY);	
		    	else
		    		editCategoryText.setTextColor(Color.BLACK);		    	
		    }
		});					
		builder.create();
		builder.show();	
	}
	
	/**
	 * Acts only while both date pickers hold the same date. A start time later than the end raises
	 * the end hour, or the end minute when the hours match; an end time earlier than the start is
	 * raised to the start hour or minute. With the end at 09:00 and the start moved to 11:00, the
	 * end hour becomes 11.
	 */
	TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener(){
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			
			if (view.getId() == R.id.select_startdetail_timePicker) {
				if ((startDatePicker.getYear() == endDatePicker.getYear())&&
						(startDatePicker.getMonth() == endDatePicker.getMonth())&&
						(startDatePicker.getDayOfMonth() == endDatePicker.getDayOfMonth())) {
					
					if (hourOfDay > endTimePicker.getCurrentHour()) {						
						endTimePicker.setCurrentHour(hourOfDay);
					}else if(( hourOfDay == endTimePicker.getCurrentHour() ) && ( minute > endTimePicker.getCurrentMinute())){						
						endTimePicker.setCurrentMinute(minute);
					}
				}
			}else if (view.getId() == R.id.select_enddetail_timePicker) {
				if ((startDatePicker.getYear() == endDatePicker.getYear())&&
						(startDatePicker.getMonth() == endDatePicker.getMonth())&&
						(startDatePicker.getDayOfMonth() == endDatePicker.getDayOfMonth())) {
					
					if (hourOfDay < startTimePicker.getCurrentHour()) {								
						endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());					
					}else if (( hourOfDay == startTimePicker.getCurrentHour() ) && ( minute < startTimePicker.getCurrentMinute())){						
						endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());					
					}				
				}
			}
			
		}
	};

	/**
	 * Keeps the start date no later than the end date and both years at or above limit_year, then
	 * shows the picked date and its weekday in showDateText.
	 */
	private class MyOnDateChangedListener implements DatePicker.OnDateChangedListener
	{
		public	void	onDateChanged(DatePicker picker, int year,int month, int dayOfMonth){
			
			if (picker.getId() == R.id.select_starttime_datePicker) {

				// A year under limit_year is replaced by limit_year, keeping month and day.
				if (year < limit_year) 
					picker.updateDate(limit_year, picker.getMonth(),picker.getDayOfMonth());
				
				// Moving the start on or past the end drags the end along field by field. With
				// both in the same year and month, the end on day 5 and the start moved to day 10,
				// year and month are rewritten unchanged and the end day becomes 10. A start year
				// past the end year with an earlier month moves only the end year, which still
				// leaves the end later.
				if (year >= endDatePicker.getYear()) {
					endDatePicker.updateDate(year,endDatePicker.getMonth(),endDatePicker.getDayOfMonth());
					if ( month >= endDatePicker.getMonth()) {
						endDatePicker.updateDate(year,month,endDatePicker.getDayOfMonth());
						if( dayOfMonth >= endDatePicker.getDayOfMonth()){
							endDatePicker.updateDate(year,month,dayOfMonth);
							
							// With both dates now equal, the end time is raised to the start time,
							// as the time listener does.
							if (endTimePicker.getCurrentHour() < startTimePicker.getCurrentHour()) {								
								endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());					
							}
							if (( endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour() ) && ( endTimePicker.getCurrentMinute() < startTimePicker.getCurrentMinute())){						
								endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());					
							}							
						}
					}
				}
				
				// Reads the values back from the picker rather than the arguments, so a clamped
				// year is what gets shown.
				setShowDate(picker.getYear(),picker.getMonth(),picker.getDayOfMonth());
			}else if(picker.getId() == R.id.select_endtime_datePicker){
				if (year < limit_year) 
					picker.updateDate(limit_year, picker.getMonth(),picker.getDayOfMonth());
				

				// the end date may not be earlier than the start date
				if (year < startDatePicker.getYear()) {
					// An end year before the start year takes the start year and keeps month and
					// day; an earlier month in the same year takes the start month. Start at month
					// index 4 and end moved to month index 3 of that year gives month index 4 with
					// the end's own day.
					picker.updateDate(startDatePicker.getYear(), month, dayOfMonth);
				}else if ( year == startDatePicker.getYear()) {
					
					if (month < startDatePicker.getMonth()) {
						picker.updateDate(year, startDatePicker.getMonth(), dayOfMonth);
					}else if (month == startDatePicker.getMonth()) {
						
						// Only when year and month match and the day is earlier does the end snap
						// to the start day, with its time raised to the start time.
						if (dayOfMonth < startDatePicker.getDayOfMonth()) {
							picker.updateDate(year, month, startDatePicker.getDayOfMonth());
							
							if (endTimePicker.getCurrentHour() < startTimePicker.getCurrentHour()) {								
								endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());					
							}
							if (( endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour() ) && ( endTimePicker.getCurrentMinute() < startTimePicker.getCurrentMinute())){						
								endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());					
							}
						}
					}
				}
				
			
				setShowDate(picker.getYear(),picker.getMonth(),picker.getDayOfMonth());
			}
		}
	}
		
	/**
	 * The buttons of the activity and of both dialogs share this listener, which dispatches on the
	 * view id.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			int id = v.getId();
			
			if (id==R.id.button_search_back) 
				backToLastActivity();
			else if (id==R.id.button_search_category_more2) 
				categoryDialog();
			else if (id==R.id.button_search_clear) {
				// Resets the pickers and timeText, then puts the default label back on the time
				// field.
				clearTimeBar();
				timeButton.setText(R.string.searchdefaulttime);
				timeButton.setTextColor(Color.GRAY);
			}else if (id==R.id.button_search_time) {
				// Refreshes the dialog's date and hour buttons from the pickers before showing it.
				setCurrentTime(false);
				timeDialog.show();
			}else if (id==R.id.button_settime_ok) {
				// Confirming stores the range: setCurrentTime refreshes startSearchDate and
				// endSearchDate, and timeText becomes those two dates on two lines, which no
				// longer equals the default string, so loadSearchEventData searches this range.
				setCurrentTime(false);
				timeText = startSearchDate+"     \n"+endSearchDate+"     ";
				timeButton.setText(timeText);
				timeButton.setTextColor(Color.BLACK);
				timeDialog.dismiss();
			}else if (id==R.id.button_settime_no) {
				timeDialog.dismiss();
			}else if ((id==R.id.start_time_date)||(id==R.id.start_time_detail)) {
				// Shows only the start date picker; the end time picker is hidden, and the start
				// time picker is hidden too while all-day is checked.
				startDatePicker.setVisibility(View.VISIBLE);
				endDatePicker.setVisibility(View.GONE);
				
				endTimePicker.setVisibility(View.GONE);
				
				setShowDate(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
				
				if (allDayCheckBox.isChecked()) {
					startTimePicker.setVisibility(View.GONE);
					
					RelativeLayout.LayoutParams paramsMM = (RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams();
					// The button row is moved down to sit under the visible pickers: a top margin
					// of 350 pixels under a date picker alone, 580 when a time picker shows as
					// well.
					paramsMM.topMargin = 350;
					timeButtonLayout.setLayoutParams(paramsMM);
				}else{
					startTimePicker.setVisibility(View.VISIBLE);
					
					RelativeLayout.LayoutParams paramsMM = (RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams();
					paramsMM.topMargin = 580;
					timeButtonLayout.setLayoutParams(paramsMM);
				}
				selecttimeDialog.show();
			}else if ((id==R.id.end_time_date)||(id==R.id.end_time_detail)) {
				startDatePicker.setVisibility(View.GONE);
				endDatePicker.setVisibility(View.VISIBLE);
				
				startTimePicker.setVisibility(View.GONE);
				
				endDatePicker.setSelected(false);
				endDatePicker.updateDate(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
				
				setShowDate(endDatePicker.getYear(),endDatePicker.getMonth(),endDatePicker.getDayOfMonth());
				
				if (allDayCheckBox.isChecked()) {
					endTimePicker.setVisibility(View.GONE);
					
					RelativeLayout.LayoutParams paramsMM = (RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams();
					paramsMM.topMargin = 350;
					timeButtonLayout.setLayoutParams(paramsMM);
				}else{
					endTimePicker.setVisibility(View.VISIBLE);
					
					RelativeLayout.LayoutParams paramsMM = (RelativeLayout.LayoutParams)timeButtonLayout.getLayoutParams();
					paramsMM.topMargin = 580;
					timeButtonLayout.setLayoutParams(paramsMM);
				}
				
				selecttimeDialog.show();
			}else if (id==R.id.button_selecttime_ok) {
				// This OK only refreshes the labels and search dates from the pickers; timeText
				// changes only when the outer time dialog is confirmed.
				setCurrentTime(false);
				selecttimeDialog.dismiss();
			}else if (id==R.id.button_selecttime_no) {
				selecttimeDialog.dismiss();
			}else if(id == R.id.button_searchkey_word_clear)
			{
				clearSearchKeyText();
			}else if(id == R.id.button_search_go)
			{
				noResultView.setVisibility(View.GONE);
				// Hides the soft keyboard so the results can be seen, then starts a worker thread.
				imm.hideSoftInputFromWindow(searchKeyText.getWindowToken(), 0);
				runSearchThread();
			}else if(id == R.id.search_stop_button)
			{
				// Sets the flag checked by the loops in loadSearchEventData and by the wait in
				// run(); run() still posts afterwards, so the rows gathered so far get listed.
				isSearchStop = true;
				searchProgress.setVisibility(View.GONE);
			}

		}		
	};
	
	/**
	 * Writes the date as year-(month+1)-day without padding, followed by the weekday name.
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the weekday resource is date_week_0
	 * plus 0 to 6, which needs those seven string ids to be consecutive.
	 */
	public void setShowDate(int year ,int month , int day){
		
		String week;
		
		GregorianCalendar selectDate = new GregorianCalendar(year,month,day);
		
		int DayOfWeek = selectDate.get(Calendar.DAY_OF_WEEK);
		week = mContext.getString(R.string.date_week_0+(DayOfWeek-1));
		
		showDateText.setText(year+"-"+(month+1)+"-"+day+week);
	}
	
	/**
	 * Formats both pickers as labels for the time dialog buttons and stores the two dates for the
	 * search. Months move from 0-based to 1-based, and each month, day, hour or minute under 10
	 * gets a leading zero: month index 2, day 7 and 9:05 give "03", "07" and "09:05". The year is
	 * not padded.
	 */
	public void setCurrentTime(boolean checkInit){
		String text_year,text_month,text_day;
		String text_startHour,text_endHour,text_startMinute,text_endMinute;
		String text_start_date;
		
		int year_Int,month_Int,day_Int;
		int hour_Int,minute_Int;
		
		month_Int = startDatePicker.getMonth()+1;
		text_month = String.valueOf(month_Int);
		day_Int = startDatePicker.getDayOfMonth();
		text_day = String.valueOf(day_Int);
		if (month_Int<10)
		{
			text_month = "0"+text_month;
		}			
		if (day_Int<10)
		{
			text_day = "0"+text_day;
		}
		// text_year here holds the whole start date and is kept in text_start_date, because
		// text_year is reused for the end date.
		text_year = startDatePicker.getYear()+"-"+text_month+"-"+text_day;
		startTimeDateButton.setText(text_year);
		text_start_date = text_year;
		
		month_Int = endDatePicker.getMonth()+1;
		text_month = String.valueOf(month_Int);
		day_Int = endDatePicker.getDayOfMonth();
		text_day = String.valueOf(day_Int);
		if (month_Int<10)
		{
			text_month = "0"+text_month;
		}			
		if (day_Int<10)
		{
			text_day = "0"+text_day;
		}

		year_Int = endDatePicker.getYear();
		text_year = year_Int+"-"+text_month+"-"+text_day;
		endTimeDateButton.setText(text_year);
		
		hour_Int = startTimePicker.getCurrentHour();
		text_startHour = String.valueOf(hour_Int);
		if (hour_Int<10)
		{
			text_startHour = "0"+text_startHour;
		}
		minute_Int = startTimePicker.getCurrentMinute();
		text_startMinute= String.valueOf(minute_Int);
		if (minute_Int<10)
		{
			text_startMinute= "0"+text_startMinute;
		}
		text_startHour = text_startHour+":"+text_startMinute;
		startTimeDetailButton.setText(text_startHour);
		
		
		hour_Int = endTimePicker.getCurrentHour();
		text_endHour= String.valueOf(hour_Int);
		if (hour_Int<10){
			text_endHour= "0"+text_endHour;
		}
		minute_Int = endTimePicker.getCurrentMinute();
		text_endMinute= String.valueOf(minute_Int);
		if (minute_Int<10)
		{
			text_endMinute= "0"+text_endMinute;
		}
		
		text_endHour = text_endHour+":"+text_endMinute;
		endTimeDetailButton.setText(text_endHour);
		
		allDayCheckBox.isChecked();
		
		
		// The search dates always take the picker values here, whatever timeText says;
		// loadSearchEventData replaces them with the stored bounds when timeText is the default.
		startSearchDate = text_start_date;
		endSearchDate = text_year;
		
	}
	
	/**
	 * Starts a fresh worker thread, which waits for the previous worker to finish and then clears
	 * both flags. Each call starts a new thread.
	 */
	public void runSearchThread(){
		// The progress overlay appears before the worker starts; only updateSearchList or the stop
		// button hide it again.
		searchProgress.setVisibility(View.VISIBLE);
		// The old worker is captured before the field is replaced, so each new worker joins
		// exactly the one started before it and searches never run at the same time on the shared
		// lists and flags.
		final Thread previousThread = searchThread;
		Thread itsThread = new Thread(new Runnable() {
			public void run() {
				if (previousThread != null) {
					try {
						previousThread.join();
					} catch (InterruptedException e) {
						// An interrupted wait ends this worker without searching or touching the
						// flags.
						return;
					}
				}
				// Clearing the flags only after the join keeps them from being reset while the
				// previous worker still waits on them in run().
				isSearching = false;
				isSearchStop = false;
				// Runs the activity's own search body on this worker thread.
				SearchActivity.this.run();
			}
		});
		searchThread = itsThread;
		itsThread.start();
	}
	
	public void clearSearchKeyText()
	{
		searchKeyText.setText("");
	}
	
	/**
	 * Builds the day list for the search range and queries each day in order, filling the result
	 * lists. It sets isSearching when it completes and when no stored entry gives a bound; on
	 * seeing isSearchStop it returns without setting it, and run() then leaves its wait on the
	 * stop flag.
	 */
	public void loadSearchEventData(){
		
		moreDaysInfo.clear();
		// New list objects on each search, so rows of an earlier search are never mixed into this
		// one.
		_IDArrayList = new ArrayList<String>();
		_dateArrayList = new ArrayList<String>();
		_titleArrayList = new ArrayList<String>();
	    _contnetAarrayList = new ArrayList<String>();
	    _doneCheckBoxArrayList = new ArrayList<Integer>();
	    _CategoryColorArrayList = new ArrayList<Integer>();
	    _isEvent = new ArrayList<Boolean>();
	    _showdateArrayList = new ArrayList<String>();
	    _startdateArrayList = new ArrayList<String>();
	    _enddateArrayList = new ArrayList<String>();
		// without a chosen time range, search from the earliest to the latest entry
		
		if (timeText.equals(getResources().getString(R.string.searchdefaulttime))) 
		{
			// queryMinMaxDateEvent gives the first start date and the last end date across events
			// and diaries; an empty start ends the search with no rows.
			String[] minMaxSearchDate = queryMinMaxDateEvent();
			startSearchDate = minMaxSearchDate[0];
			endSearchDate = minMaxSearchDate[1];
			if (startSearchDate.equals("")) {
				isSearching = true;
				return;
			}
		}
		
		
		
		
		// Both bounds must be dash-separated year, month and day numbers; parseInt reads the
		// zero-padded form from setCurrentTime as well.
		String[] startData = startSearchDate.split("-");
		String[] stopData = endSearchDate.split("-");
		int startSearch_year = Integer.parseInt(startData[0]);
		int startSearch_month = Integer.parseInt(startData[1]);
		int startSearch_day = Integer.parseInt(startData[2]);
		int endSearch_year = Integer.parseInt(stopData[0]);
		int endSearch_month = Integer.parseInt(stopData[1]);
		int endSearch_day = Integer.parseInt(stopData[2]);
		
		// Used only for the day count of each month, read through getDaysofMonth after
		// setGregorian to the first of that month.
		ChineseCalendarGB Data = new ChineseCalendarGB();
		
		// Walks the range one day at a time: the first year starts at the start month, the last
		// year stops at the end month, and years between cover months 1 to 12. A range from
		// December 30 of year Y to January 2 of year Y+1 adds Y-12-30, Y-12-31, (Y+1)-1-1 and
		// (Y+1)-1-2.
		for (int that_year = startSearch_year; that_year<=endSearch_year; that_year++) {
			
			if (isSearchStop) return;
			
			int temp_month;
			if (that_year==startSearch_year) 
				temp_month = startSearch_month;
			else
				temp_month = 1;
			
			
			int endMonth;
			
			if (that_year==endSearch_year) 
				endMonth = endSearch_month;
			else
				endMonth = 12;
			
			for (; temp_month<=endMonth; temp_month++) {
					
				int temp_day,daysofMonth;
				
				Data.setGregorian(that_year, temp_month,1);
				Data.computeChineseFields();
				Data.computeSolarTerms();
				
				daysofMonth = Data.getDaysofMonth();
				

				// The first month of the range starts at the start day and other months at day 1;
				// the month holding the end date stops at the end day instead of the month length.
				// When start and end share a month, both limits apply.
				if (that_year==startSearch_year) {
					if (temp_month==startSearch_month)
						temp_day = startSearch_day;
					else
						temp_day = 1;


					if((that_year==endSearch_year)&&(temp_month==endSearch_month))
						daysofMonth = endSearch_day;

				}else{
					temp_day = 1;
					
					if ((that_year==endSearch_year)&&(temp_month==endSearch_month)) {
						daysofMonth = endSearch_day;
					}
				}

				for (; temp_day<=daysofMonth; temp_day++) {
					// Day strings carry no padding; queryRepeatEvent splits and parses them, so
					// padding is not needed here.
					String searchData = that_year+"-"+temp_month+"-"+temp_day;
					
					moreDaysInfo.add(searchData);
					
				}
			}
		}
		
		// Each day is queried separately, in range order, with the stop flag checked before every
		// day.
		for (int i = 0; i < moreDaysInfo.size(); i++) {
			if (isSearchStop) return;
			queryRepeatEvent(moreDaysInfo.get(i),false);
		}
		
		// Reached only after every day was queried; run() waits for this flag.
		isSearching = true;
	}
	
	/**
	 * Opens the diary editor by explicit class name with the clicked diary and the diary rows of
	 * the current results. The clicked date is parsed from start_date as year, month and day. Rows
	 * whose isEvent flag is true are dropped, and index is the position of the clicked id among
	 * the rest, or 0 when nothing matches.
	 */
	public void ViewDiary( String id , String start_date ,List<String> id_Array , List<String> start_date_Array,List<Boolean> isEvent_Array ) {
		Intent intent_more = new Intent();
		intent_more.setClassName("com.pritara.P714CalendarHD","com.pritara.CalendarCore.diary.DiaryEditActivity");
		ArrayList<Integer> ClickDate = new ArrayList<Integer>();
				
		
		String[] DataArray = start_date.split("-");
		int year_int = Integer.parseInt(DataArray[0]);
		int month_int = Integer.parseInt(DataArray[1]);
		int day_int = Integer.parseInt(DataArray[2]);
		
		ClickDate.add(year_int);
		ClickDate.add(month_int);
		ClickDate.add(day_int);
		
		Bundle onMoreBundle = new Bundle();
		int listLength,selectIndex = 0 ;
		List<String> temp_id_Array = new ArrayList<String>();
		ArrayList<String> temp_start_date_Array = new ArrayList<String>();
		
		// id_Array, start_date_Array and isEvent_Array must be parallel and at least as long as
		// id_Array.
		for (int i = 0; i < id_Array.size(); i++) {
			if (isEvent_Array.get(i)==false) {
				temp_id_Array.add(id_Array.get(i));
				temp_start_date_Array.add(start_date_Array.get(i));
			}
		}
		
		listLength = temp_id_Array.size();
		String[] ID_Array = new String[listLength];

		for(int i = 0; i < listLength; i++){
			
			if (temp_id_Array.get(i)==id) {
				selectIndex = i;
			}
			ID_Array[i] = temp_id_Array.get(i);
		}
		
		onMoreBundle.putInt("index", selectIndex);
		onMoreBundle.putStringArray("ID_Array", ID_Array);
		onMoreBundle.putStringArrayList("startDateArray", temp_start_date_Array);
		onMoreBundle.putIntegerArrayList("selectDate", ClickDate);
		onMoreBundle.putString("diary_id", id);
		
		intent_more.putExtras(onMoreBundle);
		// CALL_DIARY_EDIT lets onActivityResult run the search again when the editor reports
		// RESULT_OK.
		startActivityForResult(intent_more, CALL_DIARY_EDIT);
	}
	
	/**
	 * Opens the event editor with the clicked occurrence and the event rows of the results,
	 * keeping only rows whose isEvent flag is true. Unlike ViewDiary, selectDate is the date
	 * passed into this activity, not the clicked date. A repeating event appears once per
	 * occurrence under one id, so the index match also needs the occurrence start to equal
	 * select_start_date; with no match the index stays 0.
	 */
	public void ViewEvent( String id, String select_start_date ,String select_end_date ,List<String> id_Array , List<String> start_date_Array , List<String> end_date_Array , List<Boolean> isEvent_Array) {
		
		Intent intent_more = new Intent();
		intent_more.setClassName("com.pritara.P714CalendarHD","com.pritara.CalendarCore.event.EventEditActivity");
		ArrayList<Integer> ClickDate = new ArrayList<Integer>();
		
		ClickDate.add(current_year);
		ClickDate.add(current_month);
		ClickDate.add(current_day);
		
		Bundle onMoreBundle = new Bundle();
		int listLength,selectIndex = 0 ;
		List<String> temp_id_Array = new ArrayList<String>();
		ArrayList<String> temp_start_date_Array = new ArrayList<String>();
		ArrayList<String> temp_end_date_Array = new ArrayList<String>();
		
		for (int i = 0; i < id_Array.size(); i++) {
			if (isEvent_Array.get(i)==true) {
				temp_id_Array.add(id_Array.get(i));
				temp_start_date_Array.add(start_date_Array.get(i));
				temp_end_date_Array.add(end_date_Array.get(i));
			}
		}
		
		listLength = temp_id_Array.size();
		String[] ID_Array = new String[listLength];

		for(int i = 0; i < listLength; i++)
		{
			if( (temp_id_Array.get(i)==id) && (temp_start_date_Array.get(i).equals(select_start_date)) ){
				selectIndex = i;
			}
			ID_Array[i] = temp_id_Array.get(i);
		}
		
		// The start and end arrays stay index-aligned with ID_Array because all three are filled
		// in the same filtering pass.
		onMoreBundle.putInt("index", selectIndex);
		onMoreBundle.putStringArray("ID_Array", ID_Array);
		onMoreBundle.putStringArrayList("startRepeatDateArray", temp_start_date_Array);
		onMoreBundle.putStringArrayList("endRepeatDateArray", temp_end_date_Array);
		onMoreBundle.putString("startRepeatDate", select_start_date);
		onMoreBundle.putString("endRepeatDate", select_end_date);
		onMoreBundle.putIntegerArrayList("selectDate", ClickDate);
		onMoreBundle.putString("event_id", id);
		
		intent_more.putExtras(onMoreBundle);
		startActivityForResult(intent_more, CALL_EVENT_EDIT);
	}
	
	/**
	 * Finds the search bounds when no range was picked. Both queries join the event and diary
	 * tables over rows with a positive date sum; the first sorts by start_date_sum ascending and
	 * keeps the first row's start date, the second sorts by end_date_sum descending and keeps the
	 * first row's end date. If the first finds nothing, slot 0 stays empty; if the second finds
	 * nothing, both slots are emptied.
	 */
	private String[] queryMinMaxDateEvent()
	{
		String[] minMaxDateResult = new String[2];
		int[] columns = {0, 1, 3, 4, 8, 9, 13, 14, 18, 19};
		String selection = "( start_date_sum > '0' )";
		String orderBy = "start_date_sum ASC";
		
		// Each query opens its own DatabaseHelper on the event table and closes it before the
		// returned rows are read.
		DatabaseHelper minMaxDateHelper = new DatabaseHelper(mContext,null,null,1);
		minMaxDateHelper.setTable("event");
		minMaxDateHelper.createTable();
		List<EventFormat> minMaxDateEventResultList = minMaxDateHelper
				.unionEvent(	"event", 
		        				"diary", 
		        				columns, 
		        				selection, 
		        				orderBy);
		minMaxDateHelper.close();
		
		if (minMaxDateEventResultList.size() > 0) 
			minMaxDateResult[0] = minMaxDateEventResultList.get(0).getStartDate();
		else{
			minMaxDateResult[0] = "";
			minMaxDateResult[1] = "";
		}
		
		
		DatabaseHelper minMaxDateHelper2 = new DatabaseHelper(mContext,null,null,1);
		minMaxDateHelper2.setTable("event");
		minMaxDateHelper2.createTable();
		minMaxDateEventResultList.clear();
		selection = "( end_date_sum > '0' )";
		orderBy = "end_date_sum DESC";
		minMaxDateEventResultList = minMaxDateHelper2
				.unionEvent(	"event", 
		        				"diary", 
		        				columns, 
		        				selection, 
		        				orderBy);
		minMaxDateHelper2.close();
		
		if (minMaxDateEventResultList.size() > 0) 
			minMaxDateResult[1] = minMaxDateEventResultList.get(0).getEndDate();
		else{
			minMaxDateResult[0] = "";
			minMaxDateResult[1] = "";
		}
		
		return minMaxDateResult;
	}
	
	/**
	 * Finds each event and diary row with an occurrence covering showDate ("y-m-d", unpadded) and
	 * appends one result per occurrence to the ten parallel lists. The SQL selection picks
	 * candidates, and the switch on getRepeatSelected works out which occurrences cover the day
	 * and whether one was deleted. With isOnlyQueryUnfinishEvent true, diaries with empty titles
	 * and finished occurrences are left out; loadSearchEventData passes false.
	 */
	public void queryRepeatEvent(String showDate,boolean isOnlyQueryUnfinishEvent)
	{
		String category  = editCategoryText.getText().toString();
		String categoryDefaultText = getResources().getString(R.string.searchdefaulttype);
		boolean isUseCategory = false;
		// The category filter applies unless editCategoryText still shows the default type text.
		if ( category.equals(categoryDefaultText) )
			isUseCategory = false;
		else
			isUseCategory = true;
		
		String title = searchKeyText.getText().toString();
		boolean isUseTitle = false;
		if ( title.equals("") )
			isUseTitle = false;
		else
			isUseTitle = true;
		
		String[] show_date = showDate.split("-");
		int show_year = Integer.parseInt(show_date[0]);
		int show_month = Integer.parseInt(show_date[1]);
		int show_day = Integer.parseInt(show_date[2]);
		
		// Dates compare as integers year*10000+month*100+day; year 2000, month 1, day 5 gives
		// 20000105, so numeric order follows date order.
		int showDateSum = show_year*10000+show_month*100+show_day;
		
		int[] columns = {0, 1, 3, 4, 8, 9, 13, 14, 18, 19};
		
		// Repeating rows qualify when their first start is on or before the day, their repeat end
		// is 0 or not before the first start, and, unless repeat_period is empty, that repeat end
		// is also 0 or not before the day. Non-repeating rows qualify when their span overlaps the
		// day; start_sum and end_sum below both come from showDate, so the overlap is tested
		// against that one day.
		String tempSelectionRepeat = "",tempSelectionNoRepeat = "",selection = "";
		
		//重複
		tempSelectionRepeat = 	"(" +
 									"( end_date_sum >= start_date_sum) AND " +
 									"( repeat > 0 ) AND " +
 									"( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) AND " +
 									"( "+ showDateSum +" >= start_date_sum ) AND " +
 									"( ( repeat_period == '' ) OR (( repeat_date_sum  >= "+ showDateSum +" ) OR (repeat_date_sum ==0)) )" +
 							")";
		//不重複
		String[] start_date = showDate.split("-");
		String[] end_date = showDate.split("-");
		int start_year = Integer.parseInt(start_date[0]);
		int start_month = Integer.parseInt(start_date[1]);
		int start_day = Integer.parseInt(start_date[2]);
		
		int start_sum = start_year*10000+start_month*100+start_day;
		int end_sum = Integer.parseInt(end_date[0])*10000+Integer.parseInt(end_date[1])*100+Integer.parseInt(end_date[2]);
		
		tempSelectionNoRepeat = "OR " +
								"(" +
									"( repeat == 0 ) AND " +
									"(" +
										"(start_date_sum >= "+start_sum+" AND start_date_sum <= "+end_sum+") OR " +
										"(end_date_sum   >= "+start_sum+" AND end_date_sum <= "+end_sum+") OR " +
										"(start_date_sum   < "+start_sum+" AND end_date_sum > "+end_sum+")" +
									")" +
								")";
		
		selection = tempSelectionRepeat + tempSelectionNoRepeat;
		if(isUseCategory)
		{
			// Single quotes are doubled so the typed text stays inside the SQL string literal;
			// category and keyword match as substrings, and the keyword may hit either the title
			// or the content.
			selection = "( "+selection+" ) AND (category like '%"+category.replace("'", "''")+"%' )";
		}
		if (isUseTitle) 
		{
			String escapedTitle = title.replace("'", "''");
			selection = "( "+selection+" ) AND (title like '%"+escapedTitle+"%' OR content like '%"+escapedTitle+"%' )";
		}
		
		// One query per searched day over both tables; the helper is closed before the rows are
		// examined.
		DatabaseHelper searchDateHelper = new DatabaseHelper(mContext,null,null,1);
		searchDateHelper.setTable("event");
		searchDateHelper.createTable();
		List<EventFormat> searchDateEventResultList = searchDateHelper
				.unionEvent(	"event", 
		        				"diary", 
		        				columns, 
		        				selection, 
		        				null);
		
		searchDateHelper.close();

		// search_date is the padded form of showDate; the lists record it as the shown day, and
		// the finish and delete lookups match on it.
		String search_date = Constant.convertToYYYY_MM_DD(start_year,start_month,start_day);
		String start_repeat_date="";
		String end_repeat_date="";

		for (int i = 0; i < searchDateEventResultList.size(); i++) {

			EventFormat eventFormatData = searchDateEventResultList.get(i);
			String id = eventFormatData.getID();



			boolean isHaveId = false;
			for (int j = 0 ; j < _IDArrayList.size(); j++) {
				if( id == _IDArrayList.get(j))
				{
					isHaveId = true;
					break;
				}
			}

			if( !isHaveId)
			{
				String event_title = eventFormatData.getTitle();
				String event_content = eventFormatData.getContent();
				String event_calendar_category = eventFormatData.getCategory();

				String start_date_text = eventFormatData.getStartDate();
				String end_date_text = eventFormatData.getEndDate();

				int start_date_sum = eventFormatData.getStartDateSum();
				int end_date_sum = eventFormatData.getEndDateSum();

				int repeat_select_index = eventFormatData.getRepeatSelected();
				String[] start_date_parts = start_date_text.split("-");
				int repeat_event_start_year = Integer.parseInt(start_date_parts[0]);
				int repeat_event_start_month = Integer.parseInt(start_date_parts[1]);
				int repeat_event_start_day = Integer.parseInt(start_date_parts[2]);

				String[] end_date_parts = end_date_text.split("-");
				int repeat_event_end_year = Integer.parseInt(end_date_parts[0]);
				int repeat_event_end_month= Integer.parseInt(end_date_parts[1]);
				int repeat_event_end_day = Integer.parseInt(end_date_parts[2]);

				// today, start and end are set to midnight of the searched day and of the row's
				// first start and end, so they can be compared and stepped in whole days.
				Calendar today,start;
				int day_sub;

				today = Calendar.getInstance();
				today.setTimeInMillis(System.currentTimeMillis());
				today.set(Calendar.YEAR, show_year);
				//因為Java Calender Month 是從 0 開始，所以需要減一
				today.set(Calendar.MONTH, show_month-1);
				today.set(Calendar.DAY_OF_MONTH, show_day);
				today.set(Calendar.HOUR_OF_DAY, 0);
				today.set(Calendar.MINUTE, 0);
				today.set(Calendar.SECOND, 0);
				today.set(Calendar.MILLISECOND, 0);
				long todayTimeInMillis = today.getTimeInMillis();

				start = Calendar.getInstance();
				start.setTimeInMillis(System.currentTimeMillis());
				start.set(Calendar.YEAR, repeat_event_start_year);
				//因為Java Calender Month 是從 0 開始，所以需要減一
				start.set(Calendar.MONTH, repeat_event_start_month-1);
				start.set(Calendar.DAY_OF_MONTH, repeat_event_start_day);
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
				start.set(Calendar.SECOND, 0);
				start.set(Calendar.MILLISECOND, 0);
				long  start_TimeInMillis = start.getTimeInMillis();

				Calendar end;
				end = Calendar.getInstance();

				end.setTimeInMillis(System.currentTimeMillis());
				end.set(Calendar.YEAR, repeat_event_end_year);
				//因為Java Calender Month 是從 0 開始，所以需要減一
				end.set(Calendar.MONTH, repeat_event_end_month-1);
				end.set(Calendar.DAY_OF_MONTH, repeat_event_end_day);
				end.set(Calendar.HOUR_OF_DAY, 0);
				end.set(Calendar.MINUTE, 0);
				end.set(Calendar.SECOND, 0);
				end.set(Calendar.MILLISECOND, 0);
				long end_TimeInMillis = end.getTimeInMillis();

				// Span between the first occurrence's two midnights; each later occurrence is
				// taken to last the same day_sub days.
				long time_sub = end_TimeInMillis - start_TimeInMillis;

				// length of one occurrence in days
				day_sub = Constant.wholeDays(time_sub) + 1;

				// getRepeatSelected picks the expansion: 0 no repeat, 1 every day, 2 every 7 days,
				// 3 every 14 days, 4 the same day of the month, 5 the same month and day each
				// year; any other value adds nothing.
				switch (repeat_select_index) {
					// A non-repeating row is listed on each searched day from its start sum to its
					// end sum, each time with that day as both occurrence start and end.
					case 0:
					{
						//不重複事件
						if( (start_date_sum <= showDateSum) && (end_date_sum >= showDateSum) )
						{
							// Unfinished-only mode skips diaries and finished days and records
							// only events.
							if(isOnlyQueryUnfinishEvent)
							{
								if (event_title.equals("")) {
									break;
								}
								
								// Finish state of a non-repeating event is keyed by the shown day
								// as both finish date and start date.
								int hasFinish = queryFinishEvent(id, search_date, search_date);
								if (hasFinish == 1) {
									break;
								}
								
								_startdateArrayList.add(search_date);
								_enddateArrayList.add(search_date);
								_isEvent.add(true);
								_showdateArrayList.add(search_date);
								_doneCheckBoxArrayList.add(hasFinish);
								_IDArrayList.add(id);
								_dateArrayList.add(start_date_text);
								_titleArrayList.add(event_title);
									
								if(event_content.equals("") )
									event_content = "";
									
								_contnetAarrayList.add(event_content);
									
								int category_color = queryCategoryColor("event_category", event_calendar_category);
								_CategoryColorArrayList.add(category_color);
							}else{


								String insert_start_date = search_date;
								String insert_end_date = search_date;

								_startdateArrayList.add(insert_start_date);
								_enddateArrayList.add(insert_end_date);

								_IDArrayList.add(id);

								// An empty title marks a diary: isEvent false, checkbox state 0, a
								// color from diary_category, and its category shown as the title.
								// Events get isEvent true, their finish state and a color from
								// event_category.
								if (event_title.equals("")) {

									_isEvent.add(false);
									_doneCheckBoxArrayList.add(0);

									int category_color = queryCategoryColor("diary_category", event_calendar_category);
									_CategoryColorArrayList.add(category_color);


									event_title = event_calendar_category;

								} else{

									_isEvent.add(true);
									int hasFinish = queryFinishEvent(id, search_date, insert_start_date);
									_doneCheckBoxArrayList.add(hasFinish);

									int category_color = queryCategoryColor("event_category", event_calendar_category);
									_CategoryColorArrayList.add(category_color);
								}

								_dateArrayList.add(start_date_text);
								_titleArrayList.add(event_title);

								if(event_content.equals("") )
									event_content = "";

								_contnetAarrayList.add(event_content);
								_showdateArrayList.add(search_date);

							}
						}
						break;
					}
					// Daily repeat: each k from day_sub-1 down to 0 tries an occurrence starting k
					// days before the searched day; each such occurrence covers the day because it
					// lasts day_sub days. The inner loop matches only at j == k, and the
					// occurrence is kept when its start is not before the first start and it was
					// not deleted. With day_sub 3 and an old first start, three rows are added,
					// starting 2, 1 and 0 days back.
					case 1:
					{
						for (int k = day_sub -1; k >= 0; k--) {

							today.setTimeInMillis(todayTimeInMillis);
							today.add(Calendar.DATE, -k);

							long day_start_TimeInMillis = today.getTimeInMillis();

							for (int j = 0; j <day_sub ; j++) {
								today.setTimeInMillis(todayTimeInMillis);
								today.add(Calendar.DATE, -k+j);

								if (today.getTimeInMillis() == todayTimeInMillis) {

									if (day_start_TimeInMillis >= start_TimeInMillis) {
										today.setTimeInMillis(todayTimeInMillis);
										today.add(Calendar.DATE, -k);

										start_repeat_date = Constant.convertToYYYY_MM_DD(today.get(Calendar.YEAR),today.get(Calendar.MONTH) + 1,today.get(Calendar.DATE));

										//檢查重複起始的刪除
										boolean isDeleteDate = isRepeatDeleteEvent(id,start_repeat_date,search_date);
										if (isDeleteDate) {
											// A deleted occurrence only ends the inner loop, so
											// the remaining k values are still tried.
											break;
										}


										// The occurrence ends day_sub-1 days after its start.
										today.add(Calendar.DATE, day_sub-1);
										end_repeat_date = Constant.convertToYYYY_MM_DD(today.get(Calendar.YEAR),today.get(Calendar.MONTH) + 1,today.get(Calendar.DATE));

										if(isOnlyQueryUnfinishEvent)
										{
											if (event_title.equals("")) {
												break;
											}

											int hasFinish = queryFinishEvent(id, search_date, start_repeat_date);
											if (hasFinish == 1) {
												break;
											}

											_startdateArrayList.add(start_repeat_date);
											_enddateArrayList.add(end_repeat_date);
											_isEvent.add(true);
											_showdateArrayList.add(search_date);
											_doneCheckBoxArrayList.add(hasFinish);
											_IDArrayList.add(id);
											_dateArrayList.add(start_date_text);
											_titleArrayList.add(event_title);

											if(event_content.equals("") )
												event_content = "";

											_contnetAarrayList.add(event_content);

											int category_color = queryCategoryColor("event_category", event_calendar_category);
											_CategoryColorArrayList.add(category_color);
										}else{

											String insert_start_date = "";
											String insert_end_date = "";

											insert_start_date = start_repeat_date;
											insert_end_date = end_repeat_date;

											_IDArrayList.add(id);
											_startdateArrayList.add(insert_start_date);
											_enddateArrayList.add(insert_end_date);

											if (event_title.equals("")) {

												_isEvent.add(false);
												_doneCheckBoxArrayList.add(0);

												int category_color = queryCategoryColor("diary_category", event_calendar_category);
												_CategoryColorArrayList.add(category_color);


												event_title = event_calendar_category;

											} else{

												_isEvent.add(true);
												int hasFinish = queryFinishEvent(id, search_date, insert_start_date);
												_doneCheckBoxArrayList.add(hasFinish);

												int category_color = queryCategoryColor("event_category", event_calendar_category);
												_CategoryColorArrayList.add(category_color);
											}

											_dateArrayList.add(start_date_text);
											_titleArrayList.add(event_title);

											if(event_content.equals("") )
												event_content = "";

											_contnetAarrayList.add(event_content);
											_showdateArrayList.add(search_date);

										}

										// Puts today back on the searched day before the next k,
										// because the same Calendar is reused for each step.
										today.setTimeInMillis(todayTimeInMillis);
										break;
									} else {
										today.setTimeInMillis(todayTimeInMillis);
										continue;
									}

								}
							}
						}
						break;
					}
					// Weekly repeat: first shift_day is found, the offset of the searched weekday
					// inside an occurrence, by stepping from the first start over day_sub days; if
					// no day of the occurrence has that weekday the row is not listed. An
					// occurrence then starts shift_day days before the searched day, moved back by
					// whole weeks k.
					case 2:
					{
						GregorianCalendar searchWeekDay = new GregorianCalendar(show_year,show_month-1,show_day);
						int search_day = searchWeekDay.get(Calendar.DAY_OF_WEEK);
						searchWeekDay.set(repeat_event_start_year,repeat_event_start_month-1,repeat_event_start_day);

						boolean isCheckRepeatDay = false;
						// days between the weekday of the event start and the searched weekday
						int shift_day = 0;

						if (search_day != searchWeekDay.get(Calendar.DAY_OF_WEEK)) {
							for (int j = 0; j < day_sub; j++) {
								searchWeekDay.set(repeat_event_start_year,repeat_event_start_month-1,repeat_event_start_day+j);
								if (searchWeekDay.get(Calendar.DAY_OF_WEEK) == search_day) {
									searchWeekDay.set(show_year,show_month-1,show_day-j);
									shift_day = j;
									isCheckRepeatDay = true;
									break;
								}
							}
						}else{
							searchWeekDay.set(show_year,show_month-1,show_day);
							isCheckRepeatDay = true;
						}

						if (isCheckRepeatDay) {
							// k runs from last_day/7+1 down to 0. The inner loop matches only when
							// j equals 7k, so a week offset k is used only if 7k is below day_sub
							// and the searched day minus 7k is not before the first start. For a
							// one-day event on the searched weekday, shift_day and last_day are 0;
							// k=1 finds no j, and k=0 lists the searched day as start and end.
							int last_day = day_sub-1;

							for (int k = last_day/7+1; k >= 0; k--) {

								today.setTimeInMillis(todayTimeInMillis);
								today.add(Calendar.DATE, -k*7);

								long day_start_TimeInMillis = today.getTimeInMillis();

								for (int j = 0; j <day_sub ; j++) {

									today.setTimeInMillis(todayTimeInMillis);
									today.add(Calendar.DATE, -k*7+j);

									if (today.getTimeInMillis() == todayTimeInMillis && day_start_TimeInMillis >= start_TimeInMillis) {

										today.setTimeInMillis(todayTimeInMillis);
										today.add(Calendar.DATE, -k*7-shift_day+day_sub);
										long day_end_TimeInMillis = today.getTimeInMillis();

										// For k equal to last_day/7 with a nonzero shift and k
										// above 0, the occurrence is kept only when its start plus
										// day_sub days lies after the searched day.
										if (k != last_day/7 || todayTimeInMillis < day_end_TimeInMillis || shift_day == 0 || k == 0) {
											today.setTimeInMillis(todayTimeInMillis);
											today.add(Calendar.DATE, -k*7-shift_day);
											// start_repeat_date is the searched day minus 7k and
											// minus shift_day; end_repeat_date adds last_day to
											// it.
											start_repeat_date = Constant.convertToYYYY_MM_DD(today.get(Calendar.YEAR),today.get(Calendar.MONTH)+1,today.get(Calendar.DATE));

											//檢查重複起始的刪除
											if (isRepeatDeleteEvent(id,start_repeat_date,search_date)) {
												// A deleted occurrence stops only the inner loop;
												// other week offsets are still tried.
												break;
											}

											today.add(Calendar.DATE, last_day);
											end_repeat_date = Constant.convertToYYYY_MM_DD(today.get(Calendar.YEAR),today.get(Calendar.MONTH)+1,today.get(Calendar.DATE));

											if(isOnlyQueryUnfinishEvent)
											{
												if (event_title.equals("")) {
													break;
												}

												int hasFinish = queryFinishEvent(id, search_date, start_repeat_date);
												if (hasFinish == 1) {
													break;
												}

												_startdateArrayList.add(start_repeat_date);
												_enddateArrayList.add(end_repeat_date);
												_isEvent.add(true);
												_showdateArrayList.add(search_date);
												_doneCheckBoxArrayList.add(hasFinish);
												_IDArrayList.add(id);
												_dateArrayList.add(start_date_text);
												_titleArrayList.add(event_title);

												if(event_content.equals("") )
													event_content = "";

												_contnetAarrayList.add(event_content);

												int category_color = queryCategoryColor("event_category", event_calendar_category);
												_CategoryColorArrayList.add(category_color);
											}else{

												_startdateArrayList.add(start_repeat_date);
												_enddateArrayList.add(end_repeat_date);
												_IDArrayList.add(id);

												if (event_title.equals("")) {

													_isEvent.add(false);
													_doneCheckBoxArrayList.add(0);

													int category_color = queryCategoryColor("diary_category", event_calendar_category);
													_CategoryColorArrayList.add(category_color);

													event_title = event_calendar_category;

												} else{

													_isEvent.add(true);
													int hasFinish = queryFinishEvent(id, search_date, start_repeat_date);
													_doneCheckBoxArrayList.add(hasFinish);

													int category_color = queryCategoryColor("event_category", event_calendar_category);
													_CategoryColorArrayList.add(category_color);
												}

												_dateArrayList.add(start_date_text);
												_titleArrayList.add(event_title);

												if(event_content.equals("") )
													event_content = "";

												_contnetAarrayList.add(event_content);
												_showdateArrayList.add(search_date);
											}

											today.setTimeInMillis(todayTimeInMillis);
											break;
										}
									}else{
										today.setTimeInMillis(todayTimeInMillis);
									}
								}
							}
						}
						break;
					}
					// Two-week repeat. week_count counts 7-day steps from the first day with the
					// searched weekday until the searched day is reached, and its parity tells
					// which week of the 14-day cycle that day is in. For a one-day event first
					// held on the searched weekday, a day 14 days later gives week_count 2 and is
					// listed; a day 7 days later gives 1 and is skipped because last_day is under
					// 7.
					case 3:
					{
						GregorianCalendar searchWeekDay = new GregorianCalendar(show_year,show_month-1,show_day);
						int search_day = searchWeekDay.get(Calendar.DAY_OF_WEEK);
						searchWeekDay.set(repeat_event_start_year,repeat_event_start_month-1,repeat_event_start_day);
						int check_day = searchWeekDay.get(Calendar.DAY_OF_WEEK);
						int last_day = day_sub-1;

						boolean isCheckRepeatDay = false;
						int shift_day = 0;

						// When the weekdays differ, j finds the first day of the first occurrence
						// with the searched weekday. An even week_count keeps shift_day at j; an
						// odd one needs the occurrence to reach into its second week, so shift_day
						// becomes j+7, and the row is dropped if last_day is under 7 or j+7
						// exceeds last_day.
						if (search_day != check_day) {
							for (int j = 0; j < day_sub; j++) {
								int week_start_day = repeat_event_start_day+j;
								searchWeekDay.set(repeat_event_start_year,repeat_event_start_month-1,week_start_day);
								if (searchWeekDay.get(Calendar.DAY_OF_WEEK) == search_day) {
									Calendar week_start = Calendar.getInstance();
									week_start.setTimeInMillis(System.currentTimeMillis());
									week_start.set(Calendar.YEAR, repeat_event_start_year);
									week_start.set(Calendar.MONTH, repeat_event_start_month-1);
									week_start.set(Calendar.DAY_OF_MONTH, week_start_day);
									week_start.set(Calendar.HOUR_OF_DAY, 0);
									week_start.set(Calendar.MINUTE, 0);
									week_start.set(Calendar.SECOND, 0);
									week_start.set(Calendar.MILLISECOND, 0);
									long week_TimeInMillis = week_start.getTimeInMillis();

									int week_count = 0;
									while (week_TimeInMillis < todayTimeInMillis) {
										week_start.add(Calendar.DATE, 7);
										week_TimeInMillis = week_start.getTimeInMillis();
										week_count++;
									}

									// an odd number of weeks away belongs to the previous occurrence
									if (week_count % 2 != 0) {
										if (last_day < 7) {
											break;
										}
										shift_day = j+7;
										if (shift_day > last_day) {
											break;
										}
									}else{
										shift_day = j;
									}
									isCheckRepeatDay = true;
									break;
								}
							}
						}else{
							Calendar week_start = Calendar.getInstance();
							week_start.setTimeInMillis(System.currentTimeMillis());
							week_start.set(Calendar.YEAR, repeat_event_start_year);
							week_start.set(Calendar.MONTH, repeat_event_start_month-1);
							week_start.set(Calendar.DAY_OF_MONTH, repeat_event_start_day);
							week_start.set(Calendar.HOUR_OF_DAY, 0);
							week_start.set(Calendar.MINUTE, 0);
							week_start.set(Calendar.SECOND, 0);
							week_start.set(Calendar.MILLISECOND, 0);
							long week_TimeInMillis = week_start.getTimeInMillis();

							int week_count = 0;
							while (week_TimeInMillis < todayTimeInMillis) {
								week_start.add(Calendar.DATE, 7);
								week_TimeInMillis = week_start.getTimeInMillis();
								week_count++;
							}

							// Same parity rule when the first start already has the searched
							// weekday: even means shift 0, odd means shift 7 if the occurrence
							// lasts at least eight days, otherwise the row is skipped.
							if (week_count % 2 == 0) {
								isCheckRepeatDay = true;
								shift_day = 0;
							}else if (last_day >= 7) {
								isCheckRepeatDay = true;
								shift_day = 7;
							}else{
								isCheckRepeatDay = false;
								shift_day = 0;
							}
						}

						if (isCheckRepeatDay) {
							// The rest mirrors the weekly case with a 14-day stride: k runs from
							// last_day/14+1 down to 0 and needs 14k below day_sub.
							int cycle_count = last_day/14;

							for (int k = cycle_count+1; k >= 0; k--) {

								today.setTimeInMillis(todayTimeInMillis);
								today.add(Calendar.DATE, -k*14);

								long day_start_TimeInMillis = today.getTimeInMillis();

								for (int j = 0; j <day_sub ; j++) {

									today.setTimeInMillis(todayTimeInMillis);
									today.add(Calendar.DATE, -k*14+j);

									if (today.getTimeInMillis() == todayTimeInMillis && day_start_TimeInMillis >= start_TimeInMillis) {

										today.setTimeInMillis(todayTimeInMillis);
										today.add(Calendar.DATE, -k*14-shift_day+day_sub);
										long day_end_TimeInMillis = today.getTimeInMillis();

										if (k != cycle_count || todayTimeInMillis < day_end_TimeInMillis || shift_day == 0 || k == 0) {
											today.setTimeInMillis(todayTimeInMillis);
											today.add(Calendar.DATE, -k*14-shift_day);
											start_repeat_date = Constant.convertToYYYY_MM_DD(today.get(Calendar.YEAR),today.get(Calendar.MONTH)+1,today.get(Calendar.DATE));

											//檢查重複起始的刪除
											if (isRepeatDeleteEvent(id,start_repeat_date,search_date)) {
												break;
											}

											today.add(Calendar.DATE, last_day);
											end_repeat_date = Constant.convertToYYYY_MM_DD(today.get(Calendar.YEAR),today.get(Calendar.MONTH)+1,today.get(Calendar.DATE));

											if(isOnlyQueryUnfinishEvent)
											{
												if (event_title.equals("")) {
													break;
												}

												int hasFinish = queryFinishEvent(id, search_date, start_repeat_date);
												if (hasFinish == 1) {
													break;
												}

												_startdateArrayList.add(start_repeat_date);
												_enddateArrayList.add(end_repeat_date);
												_isEvent.add(true);
												_showdateArrayList.add(search_date);
												_doneCheckBoxArrayList.add(hasFinish);
												_IDArrayList.add(id);
												_dateArrayList.add(start_date_text);
												_titleArrayList.add(event_title);

												if(event_content.equals("") )
													event_content = "";

												_contnetAarrayList.add(event_content);

												int category_color = queryCategoryColor("event_category", event_calendar_category);
												_CategoryColorArrayList.add(category_color);
											}else{

												_IDArrayList.add(id);
												_startdateArrayList.add(start_repeat_date);
												_enddateArrayList.add(end_repeat_date);

												if (event_title.equals("")) {

													_isEvent.add(false);
													_doneCheckBoxArrayList.add(0);

													int category_color = queryCategoryColor("diary_category", event_calendar_category);
													_CategoryColorArrayList.add(category_color);

													event_title = event_calendar_category;

												} else{

													_isEvent.add(true);
													int hasFinish = queryFinishEvent(id, search_date, start_repeat_date);
													_doneCheckBoxArrayList.add(hasFinish);

													int category_color = queryCategoryColor("event_category", event_calendar_category);
													_CategoryColorArrayList.add(category_color);
												}

												_dateArrayList.add(start_date_text);
												_titleArrayList.add(event_title);

												if(event_content.equals("") )
													event_content = "";

												_contnetAarrayList.add(event_content);
												_showdateArrayList.add(search_date);
											}

											today.setTimeInMillis(todayTimeInMillis);
											break;
										}
									}else{
										today.setTimeInMillis(todayTimeInMillis);
									}
								}
							}
						}
						break;
					}
					// Monthly repeat on the day of month. If the first start's day differs from
					// the searched day, j steps through the first occurrence until its day of
					// month equals the searched day, and the occurrence then starts j days before
					// the searched day. An occurrence from day 10 to 12 searched on day 11 gives j
					// 1, so it runs from day 10 to 12 of the searched month. The SQL selection
					// already puts the searched day on or after the first start.
					case 4:
					{
						GregorianCalendar searchMonthDay = new GregorianCalendar(show_year,show_month-1,show_day);
						start_repeat_date = "";
						end_repeat_date = "";
						boolean isCheckRepeatDay = false;

						if (repeat_event_start_day != show_day) {
							for (int j = 0; j < day_sub; j++) {
								// Setting day start+j relies on GregorianCalendar being lenient by
								// default, so a day past the month's end rolls into the next
								// month.
								searchMonthDay.set(repeat_event_start_year,repeat_event_start_month-1,repeat_event_start_day+j);
								if (searchMonthDay.get(Calendar.DAY_OF_MONTH) == show_day) {
									searchMonthDay.set(show_year,show_month-1,show_day-j);
									start_repeat_date = Constant.convertToYYYY_MM_DD(searchMonthDay.get(Calendar.YEAR),searchMonthDay.get(Calendar.MONTH)+1,searchMonthDay.get(Calendar.DAY_OF_MONTH));
									searchMonthDay.add(Calendar.DAY_OF_MONTH, day_sub-1);
									end_repeat_date = Constant.convertToYYYY_MM_DD(searchMonthDay.get(Calendar.YEAR),searchMonthDay.get(Calendar.MONTH)+1,searchMonthDay.get(Calendar.DAY_OF_MONTH));
									isCheckRepeatDay = true;
									break;
								}
							}
						}else{
							start_repeat_date = Constant.convertToYYYY_MM_DD(searchMonthDay.get(Calendar.YEAR),searchMonthDay.get(Calendar.MONTH)+1,searchMonthDay.get(Calendar.DAY_OF_MONTH));
							searchMonthDay.add(Calendar.DAY_OF_MONTH, day_sub-1);
							end_repeat_date = Constant.convertToYYYY_MM_DD(searchMonthDay.get(Calendar.YEAR),searchMonthDay.get(Calendar.MONTH)+1,searchMonthDay.get(Calendar.DAY_OF_MONTH));
							isCheckRepeatDay = true;
						}

						// Listed only when a covering occurrence was found and is not recorded as
						// deleted; this case yields at most one occurrence per day.
						if (isCheckRepeatDay && !isRepeatDeleteEvent(id,start_repeat_date,search_date)) {

							if(isOnlyQueryUnfinishEvent)
							{
								if (event_title.equals("")) {
									break;
								}

								int hasFinish = queryFinishEvent(id, search_date, start_repeat_date);
								if (hasFinish == 1) {
									break;
								}

								_startdateArrayList.add(start_repeat_date);
								_enddateArrayList.add(end_repeat_date);
								_isEvent.add(true);
								_showdateArrayList.add(search_date);
								_doneCheckBoxArrayList.add(hasFinish);
								_IDArrayList.add(id);
								_dateArrayList.add(start_date_text);
								_titleArrayList.add(event_title);

								if(event_content.equals("") )
									event_content = "";

								_contnetAarrayList.add(event_content);

								int category_color = queryCategoryColor("event_category", event_calendar_category);
								_CategoryColorArrayList.add(category_color);
							}else{

								_IDArrayList.add(id);
								_startdateArrayList.add(start_repeat_date);
								_enddateArrayList.add(end_repeat_date);

								if (event_title.equals("")) {

									_isEvent.add(false);
									_doneCheckBoxArrayList.add(0);

									int category_color = queryCategoryColor("diary_category", event_calendar_category);
									_CategoryColorArrayList.add(category_color);

									event_title = event_calendar_category;

								} else{

									_isEvent.add(true);
									int hasFinish = queryFinishEvent(id, search_date, start_repeat_date);
									_doneCheckBoxArrayList.add(hasFinish);

									int category_color = queryCategoryColor("event_category", event_calendar_category);
									_CategoryColorArrayList.add(category_color);
								}

								_dateArrayList.add(start_date_text);
								_titleArrayList.add(event_title);

								if(event_content.equals("") )
									event_content = "";

								_contnetAarrayList.add(event_content);
								_showdateArrayList.add(search_date);
							}
						}
						break;
					}
					// Yearly repeat: as in the monthly case, but a day of the first occurrence
					// must match both the searched month and the searched day of month.
					case 5:
					{
						GregorianCalendar searchYearDay = new GregorianCalendar(show_year,show_month-1,show_day);
						start_repeat_date = "";
						end_repeat_date = "";
						boolean isCheckRepeatDay = false;

						if (repeat_event_start_month != show_month || repeat_event_start_day != show_day) {
							for (int j = 0; j < day_sub; j++) {
								searchYearDay.set(repeat_event_start_year,repeat_event_start_month-1,repeat_event_start_day+j);
								int check_day = searchYearDay.get(Calendar.DAY_OF_MONTH);
								if (searchYearDay.get(Calendar.MONTH)+1 == show_month && check_day == show_day) {
									searchYearDay.set(show_year,show_month-1,show_day-j);
									start_repeat_date = Constant.convertToYYYY_MM_DD(searchYearDay.get(Calendar.YEAR),searchYearDay.get(Calendar.MONTH)+1,searchYearDay.get(Calendar.DAY_OF_MONTH));
									searchYearDay.add(Calendar.DAY_OF_MONTH, day_sub-1);
									end_repeat_date = Constant.convertToYYYY_MM_DD(searchYearDay.get(Calendar.YEAR),searchYearDay.get(Calendar.MONTH)+1,searchYearDay.get(Calendar.DAY_OF_MONTH));
									isCheckRepeatDay = true;
									break;
								}
							}
						}else{
							start_repeat_date = Constant.convertToYYYY_MM_DD(searchYearDay.get(Calendar.YEAR),searchYearDay.get(Calendar.MONTH)+1,searchYearDay.get(Calendar.DAY_OF_MONTH));
							searchYearDay.add(Calendar.DAY_OF_MONTH, day_sub-1);
							end_repeat_date = Constant.convertToYYYY_MM_DD(searchYearDay.get(Calendar.YEAR),searchYearDay.get(Calendar.MONTH)+1,searchYearDay.get(Calendar.DAY_OF_MONTH));
							isCheckRepeatDay = true;
						}

						if (isCheckRepeatDay && !isRepeatDeleteEvent(id,start_repeat_date,search_date)) {

							if(isOnlyQueryUnfinishEvent)
							{
								if (event_title.equals("")) {
									break;
								}

								int hasFinish = queryFinishEvent(id, search_date, start_repeat_date);
								if (hasFinish == 1) {
									break;
								}

								_startdateArrayList.add(start_repeat_date);
								_enddateArrayList.add(end_repeat_date);
								_isEvent.add(true);
								_showdateArrayList.add(search_date);
								_doneCheckBoxArrayList.add(hasFinish);
								_IDArrayList.add(id);
								_dateArrayList.add(start_date_text);
								_titleArrayList.add(event_title);

								if(event_content.equals("") )
									event_content = "";

								_contnetAarrayList.add(event_content);

								int category_color = queryCategoryColor("event_category", event_calendar_category);
								_CategoryColorArrayList.add(category_color);
							}else{

								_IDArrayList.add(id);
								_startdateArrayList.add(start_repeat_date);
								_enddateArrayList.add(end_repeat_date);

								if (event_title.equals("")) {

									_isEvent.add(false);
									_doneCheckBoxArrayList.add(0);

									int category_color = queryCategoryColor("diary_category", event_calendar_category);
									_CategoryColorArrayList.add(category_color);

									event_title = event_calendar_category;

								} else{

									_isEvent.add(true);
									int hasFinish = queryFinishEvent(id, search_date, start_repeat_date);
									_doneCheckBoxArrayList.add(hasFinish);

									int category_color = queryCategoryColor("event_category", event_calendar_category);
									_CategoryColorArrayList.add(category_color);
								}

								_dateArrayList.add(start_date_text);
								_titleArrayList.add(event_title);

								if(event_content.equals("") )
									event_content = "";

								_contnetAarrayList.add(event_content);
								_showdateArrayList.add(search_date);
							}
						}
						break;
					}
				}
			}


		}
	}
	
	/**
	 * Returns 1 when event_finish holds exactly one row for this id, shown day and occurrence
	 * start, and 0 for none or several. addFinishEvent and deleteFinishEvent write and remove rows
	 * under the same three values.
	 */
	private int queryFinishEvent(String id,String show_date,String start_date)
	{
		int[] columns = {1 , 2};
		String selection = "( event_id == '"+id+"'  AND finish_date == '"+show_date+"' AND start_date == '"+start_date+"' )";
		DatabaseHelper searchFinishEventHelper = new DatabaseHelper(mContext,null,null,1);
		searchFinishEventHelper.setTable("event_finish");
		searchFinishEventHelper.createTable();
		List<Object> searchFinishEventResultList = searchFinishEventHelper
				.query(					columns,
        								null,
										selection, 
        								null);
		searchFinishEventHelper.close();

		int hasResult = 1;
		if (searchFinishEventResultList.size() != 1) 
			hasResult = 0;
		else
			hasResult = 1;
		
		return hasResult;
	}

	/**
	 * Looks up a category by title in tableName with a bound argument and maps the first delimited
	 * field of the single matching row to a color through CategoryColors.arrays. Zero rows or more
	 * than one give 0.
	 */
	public int queryCategoryColor(String tableName,String ccategory)
	{
		int return_color_index=0;

		int[] columns = {2};
		
		String selection = "title=?";
		String[] strseArg = new String[1];
		strseArg[0]=ccategory;
		DatabaseHelper categoryHelper = new DatabaseHelper(mContext,null,null,1);
		categoryHelper.setTable(tableName);
		categoryHelper.createTable();
		List<Object> categoryColorResultList = categoryHelper
				.query(					columns,
										strseArg,
        								selection, 
        								null);
		categoryHelper.close();
		
		if (categoryColorResultList.size() == 1) {
			
			Object obj = categoryColorResultList.get(0);
			String[] Data = ((String)obj).split("pritara_split");
			int categoryColorIndex = Integer.parseInt(Data[0]);
			return_color_index = CategoryColors.arrays[categoryColorIndex];
			
		}
		
		return return_color_index;
	}
	
	/**
	 * True when event_repeat_delete has exactly one row whose event_id is _id and whose start_date
	 * and delete_date both equal start. Because start is the occurrence start, a deleted
	 * occurrence is hidden on each day it covers.
	 */
	private boolean isRepeatDeleteEvent(String _id,String start,String delete)
	{
		int[] columns = {0};
		String selection = "( event_id == '"+_id+"'  AND start_date == '"+start+"' AND delete_date == '"+start+"' )";
		
		DatabaseHelper searchRepeatDeleteHelper = new DatabaseHelper(mContext,null,null,1);
		searchRepeatDeleteHelper.setTable("event_repeat_delete");
		searchRepeatDeleteHelper.createTable();
		List<Object> searchRepeatDeleteResultList = searchRepeatDeleteHelper
				.query(					columns,
        								null,
										selection, 
        								null);
		searchRepeatDeleteHelper.close();

		boolean hasResult = false;
		if (searchRepeatDeleteResultList.size() == 1) 
			hasResult = true;
		else
			hasResult = false;
		
		return hasResult;
	}
	
	/**
	 * Created in onCreate on the main thread, so messages are handled there; arg1 is the list
	 * position and arg2 is 1 for a box that became checked. Positions index the adapter's lists
	 * from the last updateSearchList.
	 */
	class MyHandler extends Handler{
		public void handleMessage(Message msg){
			
			if(msg.what==MORE_LIST_CHECKED){
				int position = msg.arg1;

				if(msg.arg2 == 1)//CheckBox___isChecked
				{
					addFinishEvent(position);
				}else
				{
					deleteFinishEvent(position,false);
				}
			}
	
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Inserts a finish row of five fields: the literal "null", the id, the shown day, the
	 * occurrence start and the shown day as a date sum, so "2000-01-05" stores 20000105.
	 */
	private void addFinishEvent(int position)
	{
		DatabaseHelper helperFinishEvent = new DatabaseHelper(mContext,null,null,1);		
		helperFinishEvent.setTable("event_finish");
		helperFinishEvent.createTable();
		
		String id = (String)mEventListAdapter.getIDArrayList().get(position);
		String finish_date = (String)mEventListAdapter.getshowDateArrayList().get(position);
		String start_date = (String)mEventListAdapter.getstartDateArrayList().get(position);
		
		ArrayList<String> event_finish;
		event_finish = new ArrayList<String>();

		event_finish.add("null");
		event_finish.add(id);
		event_finish.add(finish_date);
		event_finish.add(start_date);
		
		String[] date = finish_date.split("-");
		int Date_sum = Integer.parseInt(date[0])*10000+Integer.parseInt(date[1])*100+Integer.parseInt(date[2]);
		event_finish.add(String.valueOf(Date_sum));
		
		helperFinishEvent.insert(event_finish);
		helperFinishEvent.close();
	}
	
	/**
	 * Removes finish rows through a raw command: every row of the id when isAllDelete is true,
	 * otherwise only the row for this shown day and occurrence start, undoing addFinishEvent.
	 */
	private void deleteFinishEvent(int position,boolean isAllDelete)
	{
		DatabaseHelper helperFinishEvent = new DatabaseHelper(mContext,null,null,1);		
		helperFinishEvent.setTable("event_finish");
		helperFinishEvent.createTable();
		
		String id = (String)mEventListAdapter.getIDArrayList().get(position);
		
		String command = "";
		
		if (isAllDelete) {
			command = "( event_id == '"+id+"' )";
		}else
		{
			String finish_date = (String)mEventListAdapter.getshowDateArrayList().get(position);
			String start_date = (String)mEventListAdapter.getstartDateArrayList().get(position);
			
			command = "( event_id == '"+id+"' AND finish_date == '"+finish_date+"' AND start_date == '"+start_date+"' )";
		}
		
		helperFinishEvent.deleteUseCommand(command);
		helperFinishEvent.close();
	}
	
	/**
	 * Result code -1 is the value of RESULT_OK.
	 */
	public	void	backToLastActivity()
	{
		int code = -1;
		setResult(code);
		finish();
	}
	
	@Override
	protected void onActivityResult (int reqCode, int resCode,Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		
		// Edits made in the diary or event editor are picked up by searching again with the
		// current filters and range; other results leave the list as it is.
		switch (reqCode) {
		case CALL_DIARY_EDIT:
			if (resCode == RESULT_OK) 
			{						
				runSearchThread();
			}
			break;

		case CALL_EVENT_EDIT:
			if (resCode == RESULT_OK) 
			{						
				runSearchThread();
			}
			break;
		}
	}

	/**
	 * Body of each search worker: fills the lists, waits until the load signalled completion or a
	 * stop, then posts to handler so the list is rebuilt on the main thread.
	 */
	public void run() {
		loadSearchEventData();
		
		while (true) {
			if (isSearching || isSearchStop) {
				break;
			}
		}
		
		// The message content is ignored; any message to handler triggers updateSearchList.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Built while the activity object is constructed on the main thread, so its messages are
	 * handled there.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			updateSearchList();
		}
		
	};
	
	/**
	 * Runs on the main thread after each search: hides the progress overlay, gives the ten lists
	 * to the adapter, shows the no-result text for an empty search and resizes the list.
	 */
	private void updateSearchList()
	{
		searchProgress.setVisibility(View.GONE);
		mEventListAdapter.init(_IDArrayList, _dateArrayList, _titleArrayList, _contnetAarrayList, _doneCheckBoxArrayList, _CategoryColorArrayList, _isEvent, _showdateArrayList, _startdateArrayList,_enddateArrayList, null);
		
		if (_IDArrayList.size() == 0) 
			noResultView.setVisibility(View.VISIBLE);
		else
			noResultView.setVisibility(View.GONE);
		
		final int LIST_WIDTH = (int) (SystemSettings.checkW()?
									getResources().getDimension(R.dimen.listview_item_h_big):
									getResources().getDimension(R.dimen.listview_item_h));

			// Height is the row count times the row dimension, e.g. 4 rows of 60 pixels give 240,
			// so all rows are laid out at once; an empty result gives height 0.
			ViewGroup.LayoutParams mLayout = searchListView.getLayoutParams();
			mLayout.height = _IDArrayList.size() * LIST_WIDTH;
			searchListView.setLayoutParams(mLayout);
			
		searchListView.setAdapter( mEventListAdapter );
		searchListView.postInvalidate();
		
		// Taps read the adapter's lists: rows with isEvent true open ViewEvent with the occurrence
		// start and end, others open ViewDiary.
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
				
				if ((Boolean) mEventListAdapter.getIsEvent().get(position)) {
					ViewEvent((String) mEventListAdapter.getIDArrayList().get(position), (String) mEventListAdapter.getstartDateArrayList().get(position), (String) mEventListAdapter.getendDateArrayList().get(position) ,mEventListAdapter.getIDArrayList(), mEventListAdapter.getstartDateArrayList() ,mEventListAdapter.getendDateArrayList(),mEventListAdapter.getIsEvent());
				}else{
					ViewDiary((String) mEventListAdapter.getIDArrayList().get(position), (String) mEventListAdapter.getstartDateArrayList().get(position),mEventListAdapter.getIDArrayList(),mEventListAdapter.getstartDateArrayList(),mEventListAdapter.getIsEvent());
				}
				
			}
		});
	}
	
	/**
	 * Builds the category picker from event and diary categories. Rows of both tables are joined
	 * and split into fields by the delimiter, and a name seen twice keeps the color of its first
	 * row. The default type text with white is always appended last and becomes the first
	 * selection.
	 */
	public void queryEventCategory(){
		DatabaseHelper helperEventCategory = new DatabaseHelper(mContext,null,null,1);
		helperEventCategory.setTable("event_category");
		helperEventCategory.createTable();
		

		int[] columns = {0 , 1 ,2};
		
		List<Object> categoryResultList = helperEventCategory
				.union(
        				"event_category", 
        				"diary_category",
        				columns, 
        				"_ID > 0", 
        				null);
		
		helperEventCategory.close();
		
		List<String> stringsArrayList = new ArrayList<String>();
		List<Integer> colorArrayList = new ArrayList<Integer>();
		
		for (int i = 0; i < categoryResultList.size(); i++) 
		{
			Object obj = categoryResultList.get(i);
			// Data[1] is the category name, Data[2] its color index
			String[] Data = ((String)obj).split("pritara_split");
			
			int categoryColorIndex = Integer.parseInt(Data[0]);
			String category = Data[1];
			categoryColorIndex = Integer.parseInt(Data[2]);
			
			// The color index must lie inside CategoryColors.arrays.
			int categoryColor = CategoryColors.arrays[categoryColorIndex];
			boolean isAdd = true;
			for (int j = 0; j < stringsArrayList.size(); j++) {
				if (category.equals(stringsArrayList.get(j))) {
					isAdd = false;
					break;
				}
			}
			
			if (isAdd) {
				stringsArrayList.add(category);
				colorArrayList.add(categoryColor);
			}
		}
		
		stringsArrayList.add(getResources().getString(R.string.searchdefaulttype));
		colorArrayList.add(Color.WHITE);
		items = new String[stringsArrayList.size()];
		itemsColor = new int[stringsArrayList.size()];
		for (int i = 0; i < stringsArrayList.size(); i++) {
			items[i] = stringsArrayList.get(i);
			itemsColor[i] = colorArrayList.get(i);
		}
		
		// Starting on the default text means queryRepeatEvent applies no category filter until the
		// user picks one.
		editCategoryText.setText(items[items.length-1]);
		
		// White under MULTIPLY leaves the icon in its own colors.
		categoryIcon.setColorFilter(itemsColor[items.length-1], PorterDuff.Mode.MULTIPLY);
	}

}
