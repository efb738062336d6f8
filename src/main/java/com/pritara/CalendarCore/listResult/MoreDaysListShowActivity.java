/*
 * Lists calendar events and diary entries for either a passed range of days or a whole month, on
 * two tabs: one shows everything, the other only events not yet ticked as done. For each day,
 * queryRepeatEvent reads matching rows from the event and diary tables and finds the occurrence of
 * a repeating event that covers that day. It appends one entry per row to eleven parallel lists,
 * which are then handed to a MoreListAdapter. Both adapters share one Handler, through which rows
 * report delete and done-checkbox taps. Those taps lead to the dialog, deletion and finish-mark
 * methods, which write to the database and then rebuild the visible tab through reloadData. Month
 * navigation, the edit toggle and returns from the edit screens also end in a reload, and the list
 * view's height is set from the row count because the list sits inside a scroll container.
 */
package com.pritara.CalendarCore.listResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.calendar.ChineseCalendarGB;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Expects launch extras holding an int showMode plus either a selectDays string list (MORE_MODE)
 * or a selectDate integer list (MONTH_MODE); onCreate reads whichever one the mode needs straight
 * away.
 */
public class MoreDaysListShowActivity extends Activity  {
	public final String DEBUG = MoreDaysListShowActivity.class.getName();
	/**
	 * Values of the showMode extra. MORE_MODE lists the passed days and hides the month arrows and
	 * the day button; MONTH_MODE lists every day of the month held in current_year and
	 * current_month.
	 */
	public static final int MORE_MODE = 0;
	public static final int MONTH_MODE = 1;
	public static final int SEARCH_MODE = 2;
	/**
	 * Message codes handled by MyHandler. The two delete codes carry the row index in arg1.
	 * MORE_LIST_CHECKED carries the row index in arg1 and, in arg2, 1 for a tick or any other
	 * value for an untick.
	 */
	public static final int EVENT_LIST_DELETE = 0;
	public static final int DIARY_LIST_DELETE = 1;
	public static final int MORE_LIST_CHECKED = 2;
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the list when the diary
	 * or event editor returns RESULT_OK.
	 */
	public final int CALL_DIARY_EDIT = 2; 
	public final int CALL_EVENT_EDIT = 3; 
	public final int CALL_FULL_AD = 4;
	Context mContext;	
	ImageView preMonthButton;
	ImageView nextMonthButton;
	ImageView goToDayListButton;
	TextView selectDateText;
	ListView moreListView;
	ImageView backButton;	
	/**
	 * dateInfo holds year, month and day in that order; moreDaysInfo holds yyyy-mm-dd strings
	 * whose first and last entries bound the shown range.
	 */
	ArrayList<Integer> dateInfo;
	ArrayList<String> moreDaysInfo;
	MyHandler myHandler;		
	MoreListAdapter mEventListAdapter;
	MoreListAdapter mMoreListAdapter;
	/**
	 * Parallel row lists rebuilt by every load: index i in each list describes the same row, so
	 * every place that adds a row must append to all eleven or the adapter's positions fall out of
	 * step. _dateArrayList holds the start time or the all-day label, _showdateArrayList the day
	 * the row is listed under, _startdate/_enddate the dates of the occurrence, and _isHead marks
	 * the first row of each day.
	 */
	List<String> _IDArrayList;
	List<String> _dateArrayList;
	List<String> _titleArrayList;
	List<String> _contnetAarrayList;	
	List<Integer> _doneCheckBoxArrayList;
	List<Integer> _CategoryColorArrayList;
	List<Boolean> _isEvent;
	List<Boolean> _isHead;
	List<String> _showdateArrayList;
	List<String> _startdateArrayList;
	List<String> _enddateArrayList;
	
	/**
	 * One listener serves every button; it dispatches on the clicked view's id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final int ID = v.getId();
			if (ID == R.id.morelist_goto_day) {
				// Hands the current date to the single-day list and closes this screen; see
				// gotoDayListShow.
				gotoDayListShow(showMode);
			} else if (ID == R.id.morelist_tab_edit) {
				// The edit toggle only shows or hides per-row delete buttons. The new state is
				// pushed to whichever adapter the current tab uses, and the adapter is set again
				// so its rows are rebuilt.
				editMode=!editMode;
	        	if(editMode){
	        		if(SystemSettings.checkW()){
	        			tabEditButton.setImageResource(R.drawable.monthlist_tag_3_big);
	  	        	}else{
	        			tabEditButton.setImageResource(R.drawable.monthlist_tag_3);
	        		}
	        	}else{
	        		// Resource id 0 clears the image, so no edit marker shows outside edit mode.
	        		tabEditButton.setImageResource(0);
	        	}
	        	if(UndoMode){
	        		mEventListAdapter.showDeleteButton(editMode);					
	        		moreListView.setAdapter(mEventListAdapter);
	    			moreListView.postInvalidate();
	        	}else{
	        		mMoreListAdapter.showDeleteButton(editMode);					
	        		moreListView.setAdapter(mMoreListAdapter);
	    			moreListView.postInvalidate();
	        	}
			}else if (ID == R.id.morelist_back) {
				backToLastActivity();
			}else if (ID == R.id.morelist_tab_undone) {
				// Switches to the undone tab: UndoMode decides which adapter later taps, deletes
				// and reloads refer to, so it is set before the data is loaded.
				UndoMode=true;							
				if(SystemSettings.checkW()){
					tabBarView.setImageResource(R.drawable.monthlist_tag_1_big);
	        	}else{
	        		tabBarView.setImageResource(R.drawable.monthlist_tag_1);        		
	        	}
				moreListBg.setBackgroundResource(SystemSettings.checkW()?R.drawable.monthlist_bg_1_big:R.drawable.monthlist_bg_1);				
				// Rebuilds the undone rows for the current mode before binding, so the adapter
				// never shows rows from the other tab.
				loadUndoneEventData(showMode);				
				mEventListAdapter.showDeleteButton(editMode);					
	    		moreListView.setAdapter(mEventListAdapter);
	     		moreListView.postInvalidate();
			}else if (ID == R.id.morelist_tab_all) {
				// Switches to the all tab, which lists diaries and all events, including ticked
				// ones, through mMoreListAdapter.
				UndoMode=false;
				if(SystemSettings.checkW()){
					tabBarView.setImageResource(R.drawable.monthlist_tag_2_big);					
	        	}else{
        			tabBarView.setImageResource(R.drawable.monthlist_tag_2);
	        	}
				moreListBg.setBackgroundResource(SystemSettings.checkW()?R.drawable.monthlist_bg_1_big:R.drawable.monthlist_bg_1);				
				loadEventData(showMode);				
				mMoreListAdapter.showDeleteButton(editMode);					
	    		moreListView.setAdapter(mMoreListAdapter);
	    		moreListView.postInvalidate();
			}else if (ID == R.id.morelist_goto_nextmonth) {
				goNextMonth();
			}else if (ID == R.id.morelist_goto_premonth) {
				goPreMonth();
			}
		}
	};

	/**
	 * Month and day are stored 1-based; the Calendar calls subtract 1 from the month before set
	 * and add 1 after get. In MORE_MODE these fields stay 0, since only onCreate's MONTH_MODE
	 * branch and the hidden month arrows change them.
	 */
	int current_year=0;
	int current_month=0;
	int current_day=0;	
	/**
	 * editMode controls the delete buttons. UndoMode true means the undone tab and
	 * mEventListAdapter are showing; false means the all tab and mMoreListAdapter.
	 */
	boolean editMode=false;
	boolean UndoMode=false;
	/**
	 * Row index of the pending delete. It is kept in a field because the dialog buttons act after
	 * handleMessage has returned, and the next delete message overwrites it.
	 */
	private int deleteIndex=0;
	/**
	 * Stays -1 until onCreate reads the extra. reloadData and deleteDiaryData reuse it so reloads
	 * keep the mode the screen was opened with.
	 */
	private int showMode=-1;	
	/**
	 * Repeat code of the event in the open delete dialog, read in showDeleteAlertDialog and passed
	 * on to deleteEventData by the button callbacks.
	 */
	int isRepeatEvent = 0;
	ViewGroup moreListBg;
	ImageView tabUndoneButton;
	ImageView tabAllButton;
	ImageView tabBarView;
	ImageView tabEditButton;
	ImageView goToNextMonth;
	ImageView goToPreMonth;
	ViewGroup listScrollView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	    
		// The title feature must be requested before setContentView, or Android throws; that is
		// why the window setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // checkW picks the large layout here, and the same test picks the _big drawables and
        // dimensions throughout the class.
        if(SystemSettings.checkW()){
        	setContentView(R.layout.more_daylist_show_big);
        }else{
        	setContentView(R.layout.more_daylist_show);
        }
        mContext = this;
        moreListBg = (ViewGroup) findViewById(R.id.morelist_layout);
		preMonthButton = (ImageView) findViewById(R.id.morelist_goto_premonth);
		nextMonthButton = (ImageView) findViewById(R.id.morelist_goto_nextmonth);
		goToDayListButton = (ImageView) findViewById(R.id.morelist_goto_day);
		listScrollView = (ViewGroup) findViewById(R.id.list_scrollview);
		selectDateText = (TextView) findViewById(R.id.morelist_select_date);
		selectDateText.setTextColor(0xFFFFFFFF);
		moreListView = (ListView) findViewById(R.id.more_list_view);
		backButton = (ImageView) findViewById(R.id.morelist_back);
		tabUndoneButton = (ImageView) findViewById(R.id.morelist_tab_undone);
		tabAllButton = (ImageView) findViewById(R.id.morelist_tab_all);
		tabBarView = (ImageView) findViewById(R.id.morelist_tabbar);
		tabEditButton = (ImageView) findViewById(R.id.morelist_tab_edit);
		goToNextMonth = (ImageView) findViewById(R.id.morelist_goto_nextmonth);
		goToPreMonth = (ImageView) findViewById(R.id.morelist_goto_premonth);
        goToDayListButton.setOnClickListener(mOnClickListener);
		tabUndoneButton.setOnClickListener(mOnClickListener);
		tabAllButton.setOnClickListener(mOnClickListener);
		tabEditButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		goToNextMonth.setOnClickListener(mOnClickListener);
		goToPreMonth.setOnClickListener(mOnClickListener);
        
		// A transparent cache colour hint stops the list from painting a solid colour behind rows
		// while scrolling over the custom background.
		moreListView.setCacheColorHint(0x00000000);
		Bundle bundle = this.getIntent().getExtras();		
		// Both adapters share one handler, so a message's row index is resolved against the
		// adapter that UndoMode selects, not against the adapter that sent it.
		myHandler = new MyHandler();
		mMoreListAdapter = new MoreListAdapter(this, myHandler);
		mEventListAdapter = new MoreListAdapter(this, myHandler);
		// Bundle.getInt returns 0 for a missing key, so a launch without showMode behaves as
		// MORE_MODE and then needs selectDays.
		showMode = bundle.getInt("showMode");
        if(showMode == MoreDaysListShowActivity.MORE_MODE){
        	moreDaysInfo = bundle.getStringArrayList("selectDays");    
			// The header shows the range as first~last, taken from the list's two ends, so the
			// list must hold at least one day.
			selectDateText.setText(moreDaysInfo.get(0)+"~"+moreDaysInfo.get(moreDaysInfo.size()-1));			
			preMonthButton.setVisibility(View.GONE);
	        nextMonthButton.setVisibility(View.GONE);
	        goToDayListButton.setVisibility(View.GONE);
	        
			// Both adapters get the first day of the range as their select date.
			mMoreListAdapter.setSelectDate(moreDaysInfo.get(0));			
			mEventListAdapter.setSelectDate(moreDaysInfo.get(0));
			loadEventData(showMode);	
        }else if(showMode == MoreDaysListShowActivity.MONTH_MODE){
			// The integer list must hold year, month and day in that order; they seed the
			// current_* fields that month navigation and ViewEvent use.
			dateInfo = bundle.getIntegerArrayList("selectDate");			
			current_year = dateInfo.get(0);
			current_month = dateInfo.get(1);
			current_day = dateInfo.get(2);			
			selectDateText.setText(Constant.convertToYYYY_MM(dateInfo.get(0), dateInfo.get(1)));			
			mMoreListAdapter.setSelectDate(Constant.convertToYYYY_MM_DD(dateInfo.get(0), dateInfo.get(1), dateInfo.get(2)));
			mEventListAdapter.setSelectDate(Constant.convertToYYYY_MM_DD(dateInfo.get(0), dateInfo.get(1), dateInfo.get(2)));
			loadEventData(showMode);			
		}
		// On any screen other than 320x480, the scroll container's height is scaled from the
		// layout dimension by the vertical zoom factor. For example, a 400px dimension with zoom
		// 1.5 gives 600px.
		if(!(SystemSettings.getW() == 320 && SystemSettings.getH() == 480)){	
        	int list_height=0;
        	if(SystemSettings.checkW()){
        		list_height = (int) MoreDaysListShowActivity.this.getResources().getDimension(R.dimen.more_list_view_height_big);
        	}else{
        		list_height = (int) MoreDaysListShowActivity.this.getResources().getDimension(R.dimen.more_list_view_height);
        	}
        	float zoomy=SystemSettings.getZoomYSize();
        	final ViewGroup.LayoutParams lpa = listScrollView.getLayoutParams();
			lpa.height = (int)(list_height * zoomy);
			listScrollView.setLayoutParams(lpa);
        }
	}
	/**
	 * Moves the month view forward one month. Calendar.add pins the day to the last valid day, so
	 * the 31st followed by a 30-day month becomes the 30th. current_day keeps that smaller value
	 * for later moves, and December rolls into January of the next year.
	 */
	public void goNextMonth(){
		Calendar cal = Calendar.getInstance();
		cal.set(current_year, current_month-1, current_day);			
		cal.add(Calendar.MONTH, 1);
		current_year = cal.get(Calendar.YEAR);
		current_month = cal.get(Calendar.MONTH)+1;
		current_day = cal.get(Calendar.DATE);	
		selectDateText.setText(Constant.convertToYYYY_MM(current_year,current_month));
		mMoreListAdapter.setSelectDate(Constant.convertToYYYY_MM_DD(current_year,current_month, current_day));		
		mEventListAdapter.setSelectDate(Constant.convertToYYYY_MM_DD(current_year,current_month, current_day));		
		// loadEventData rebuilds the all-tab lists; reloadData then rebuilds whichever tab
		// UndoMode selects, so the undone tab also follows the new month.
		loadEventData(MoreDaysListShowActivity.MONTH_MODE);
		reloadData();		
	}
	/**
	 * Mirror of goNextMonth with a one-month step back. January moves to the previous year's
	 * December, and a day beyond the target month's length is pinned the same way.
	 */
	public void goPreMonth(){
		Calendar cal = Calendar.getInstance();			
		cal.set(current_year, current_month-1, current_day);						
		cal.add(Calendar.MONTH, -1);
		current_year = cal.get(Calendar.YEAR);
		current_month = cal.get(Calendar.MONTH)+1;
		current_day = cal.get(Calendar.DATE);			
		selectDateText.setText(Constant.convertToYYYY_MM(current_year,current_month));
		mMoreListAdapter.setSelectDate(Constant.convertToYYYY_MM_DD(current_year,current_month, current_day));		
		mEventListAdapter.setSelectDate(Constant.convertToYYYY_MM_DD(current_year,current_month, current_day));		
		loadEventData(MoreDaysListShowActivity.MONTH_MODE);
		reloadData();
	}
	/**
	 * Opens the single-day list for the first passed day (MORE_MODE) or the current month's day
	 * (MONTH_MODE). The activity is named explicitly inside the app package, and the date goes in
	 * the same selectDate year/month/day list this screen receives.
	 */
	public void gotoDayListShow(int SHOW_MODE) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.listResult.DayListShowActivity"); 		
		ArrayList<Integer> selectDateInfo = new ArrayList<Integer>();
		Bundle b = new Bundle();
		if(SHOW_MODE==MoreDaysListShowActivity.MORE_MODE){
			// Dates are split on '-' into numeric year, month and day; any other format throws out
			// of this method.
			String[] temp = moreDaysInfo.get(0).split("-");
			int _year=Integer.parseInt(temp[0]);
			int _month=Integer.parseInt(temp[1]);
			int _day=Integer.parseInt(temp[2]);
			selectDateInfo.add(_year);
			selectDateInfo.add(_month);
			selectDateInfo.add(_day);
			b.putIntegerArrayList("selectDate",selectDateInfo);
			intent.putExtras(b);
		}else if (SHOW_MODE==MoreDaysListShowActivity.MONTH_MODE){
			selectDateInfo.add(current_year);
			selectDateInfo.add(current_month);
			selectDateInfo.add(current_day);
			b.putIntegerArrayList("selectDate",selectDateInfo);
			intent.putExtras(b);
		}
		startActivity(intent);
		// The result is set before finish so the calling activity receives RESULT_OK, and this
		// screen leaves the back stack.
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Builds the undone tab: events only, leaving out any occurrence that has a matching row in
	 * event_finish. The steps follow loadEventData: pick the days, reset the lists, run
	 * queryRepeatEvent in undo mode for each day, then bind the lists to mEventListAdapter and
	 * size the list.
	 */
	public void loadUndoneEventData(int SHOW_MODE){
		ArrayList<String> temp_moreDaysInfo = null;
		if(SHOW_MODE==MoreDaysListShowActivity.MORE_MODE){
			temp_moreDaysInfo = moreDaysInfo;
		}else if (SHOW_MODE==MoreDaysListShowActivity.MONTH_MODE){
			// The calendar object is used only for its days-of-month count, which bounds the list
			// of yyyy-mm-dd strings from day 1 upward.
			ChineseCalendarGB ccObj = new ChineseCalendarGB();	 	
			ccObj.setGregorian(current_year, current_month, current_day);			
			ccObj.computeChineseFields();
			ccObj.computeSolarTerms();
			
			temp_moreDaysInfo = new ArrayList<String>();
			for(int i=1;i<=ccObj.getDaysofMonth();i++){
				temp_moreDaysInfo.add(Constant.convertToYYYY_MM_DD(current_year, current_month, i));				
			}
		}
        // Fresh lists for every load, so rows from an earlier load or the other tab never carry
        // over.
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
        _isHead = new ArrayList<Boolean>();
        
		// Each day is queried separately. A failing day is logged and skipped; rows already
		// appended for earlier days stay in the lists.
		for(int x=0;x<temp_moreDaysInfo.size();x++){				
			try{
				queryRepeatEvent(temp_moreDaysInfo.get(x),true);
			}catch (Exception e){
				Log.d("Catlendar", "db failed.........");
			}
		}        		

        // The adapter gets the lists themselves. Later lookups through its getters read the same
        // rows that queryRepeatEvent appended.
        mEventListAdapter.init(_IDArrayList,_dateArrayList,_titleArrayList,_contnetAarrayList,_doneCheckBoxArrayList,_CategoryColorArrayList,_isEvent,_showdateArrayList,_startdateArrayList,_enddateArrayList,_isHead);
	    int itemH=0;
        if(SystemSettings.checkW()){
        	itemH = (int) MoreDaysListShowActivity.this.getResources().getDimension(R.dimen.listview_item_h_big);
        }else{	    
		    itemH = (int) MoreDaysListShowActivity.this.getResources().getDimension(R.dimen.listview_item_h);
        }
	    
        ViewGroup.LayoutParams lpa = moreListView.getLayoutParams();
        // The list view is sized to show every row without scrolling: one item height per row plus
        // one more per head row. For example, three rows spread over two days give five item
        // heights.
        lpa.height=_IDArrayList.size()*itemH;
        for(int x=0;x<_IDArrayList.size();x++){
        	if(_isHead.get(x))lpa.height=lpa.height+itemH;        	
        }
        moreListView.setLayoutParams(lpa);
        moreListView.setAdapter(mEventListAdapter);
        moreListView.postInvalidate();	    
        // The click listener is replaced on each load so taps read from the adapter this method
        // just filled. The tapped row's isEvent flag decides whether the event or the diary editor
        // opens.
        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {							
				 if (mEventListAdapter.getIsEvent().get(position)) {
					 ViewEvent(mEventListAdapter.getIDArrayList().get(position),mEventListAdapter.getstartDateArrayList().get(position),mEventListAdapter.getendDateArrayList().get(position),mEventListAdapter.getIDArrayList(),mEventListAdapter.getstartDateArrayList(),mEventListAdapter.getendDateArrayList(),mEventListAdapter.getIsEvent());			
		         } else {
		        	 ViewDiary(mEventListAdapter.getIDArrayList().get(position), mEventListAdapter.getstartDateArrayList().get(position),mEventListAdapter.getIDArrayList(),mEventListAdapter.getstartDateArrayList(),mEventListAdapter.getIsEvent());
		         }				
			}
		});
	}
	/**
	 * Opens the diary editor for one entry, passing along every diary row in the current list so
	 * the editor can page through them.
	 */
	public void ViewDiary(String id,String selectViewDate,List<String> ID_Array,List<String> startDateArray,List<Boolean> isEventArray){
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.diary.DiaryEditActivity"); 
		ArrayList<Integer> selectDateInfo = new ArrayList<Integer>();
		// The selected day is taken from the row's start date, which is yyyy-mm-dd.
		String[] temp = selectViewDate.split("-");
		int year=Integer.parseInt(temp[0]);
		int month=Integer.parseInt(temp[1]);
		int day=Integer.parseInt(temp[2]);
		selectDateInfo.add(year);
		selectDateInfo.add(month);
		selectDateInfo.add(day);
		Bundle b = new Bundle();
		List<String> new_ID_Array = new ArrayList<String>();		
		ArrayList<String> new_startDateArray = new ArrayList<String>();
		// Only diary rows are passed on; event rows are dropped, so the IDs and start dates stay
		// aligned with each other but not with the adapter's positions.
		for (int i = 0; i < ID_Array.size(); i++) {
			if (isEventArray.get(i)==false) {
				new_ID_Array.add(ID_Array.get(i));				
				new_startDateArray.add(startDateArray.get(i));
			}
		}
		String[] temp_ID_Array = new String[new_ID_Array.size()];
		int index=0;
		// index ends up as the position of the entry matching id in the filtered list; it stays 0
		// when none matches.
		for (int i = 0; i < new_ID_Array.size(); i++) {
			if (new_ID_Array.get(i) == id) {
				index = i;
			}
			temp_ID_Array[i] = new_ID_Array.get(i);
		}
		// Extras read by the diary editor: the start position, the diary IDs as an array, their
		// start dates, the selected date as year/month/day, and the tapped diary's id.
		b.putInt("index", index);
		b.putStringArray("ID_Array", temp_ID_Array);
		b.putStringArrayList("startDateArray", new_startDateArray);
		b.putIntegerArrayList("selectDate", selectDateInfo);	
		b.putString("diary_id", id);
		intent.putExtras(b);
		startActivityForResult(intent,CALL_DIARY_EDIT);		
	}
	/**
	 * Opens the event editor for one occurrence, passing every event row in the current list along
	 * with the start and end dates of each occurrence.
	 */
	public void ViewEvent(String id,String sDate,String eDate,List<String> ID_Array,List<String> startDateArray,List<String> endDateArray,List<Boolean> isEventArray){
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.event.EventEditActivity");
		ArrayList<Integer> selectDateInfo = new ArrayList<Integer>();
		// The selected date comes from the current_* fields, not from the tapped row; in MORE_MODE
		// these are 0.
		selectDateInfo.add(current_year);
		selectDateInfo.add(current_month);
		selectDateInfo.add(current_day);
		Bundle b = new Bundle();
		List<String> new_ID_Array = new ArrayList<String>();
		ArrayList<String> new_startDateArray = new ArrayList<String>();
		ArrayList<String> new_endDateArray = new ArrayList<String>();
		// Only event rows are kept. Start and end dates are filtered alongside the IDs so position
		// i refers to the same occurrence in all three lists.
		for (int i = 0; i < ID_Array.size(); i++) {
			if (isEventArray.get(i)==true) {
				new_ID_Array.add(ID_Array.get(i));				
				new_startDateArray.add(startDateArray.get(i));
				new_endDateArray.add(endDateArray.get(i));
			}
		}
		String[] temp_ID_Array = new String[new_ID_Array.size()];
		int index=0;
		for (int i = 0; i < new_ID_Array.size(); i++) {
			// A repeating event shows up under the same id once per occurrence, so the start date
			// is compared as well to find the tapped occurrence.
			if (new_ID_Array.get(i) == id && new_startDateArray.get(i).equals(sDate)) {
				index = i;
			}
			temp_ID_Array[i] = new_ID_Array.get(i);
		}

		b.putInt("index", index);
		b.putStringArray("ID_Array", temp_ID_Array);
		b.putStringArrayList("startRepeatDateArray", new_startDateArray);
		b.putStringArrayList("endRepeatDateArray", new_endDateArray);
		b.putString("startRepeatDate", sDate);
		b.putString("endRepeatDate", eDate);
		b.putIntegerArrayList("selectDate", selectDateInfo);	
		b.putString("event_id", id);
		intent.putExtras(b);
		startActivityForResult(intent,CALL_EVENT_EDIT);
	}
	/**
	 * Builds the all tab: events and diaries for each shown day, with the done flag filled in for
	 * events, bound to mMoreListAdapter. Callers rely on this to replace the lists and the
	 * adapter's data completely.
	 */
	public void loadEventData(int SHOW_MODE) {
		ArrayList<String> temp_moreDaysInfo = null;		
        DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
        db.setTable("event");		
        db.createTable();
        if(SHOW_MODE==MoreDaysListShowActivity.MORE_MODE){
        	String[] temp = moreDaysInfo.get(0).split("-");
			int sYear=Integer.parseInt(temp[0]);
			int sMonth=Integer.parseInt(temp[1]);
			int sDay=Integer.parseInt(temp[2]);
			int start_date = sYear * 10000 + sMonth * 100 + sDay;
	        
	        String[] temp2 = moreDaysInfo.get(moreDaysInfo.size()-1).split("-");
			int eYear=Integer.parseInt(temp2[0]);
			int eMonth=Integer.parseInt(temp2[1]);
			int eDay=Integer.parseInt(temp2[2]);
	        int end_date = eYear * 10000 + eMonth * 100 + eDay;
			
			String condtion_clause = " OR ((start_date_sum >= " + start_date + " AND start_date_sum <= "+ end_date + ") OR " +
					"(end_date_sum   >= " + start_date + " AND end_date_sum <= " + end_date + ") OR " +
					"(start_date_sum   < " + start_date + " AND end_date_sum > " + end_date + "))";
			String condtion_clause2 = "";
			for(int i=0;i<moreDaysInfo.size();i++){
				if(i==moreDaysInfo.size()-1){
					condtion_clause2 += "start_date = '"+moreDaysInfo.get(i)+"'"+condtion_clause;
				}else{
					condtion_clause2 += "start_date = '"+moreDaysInfo.get(i)+"' or ";
				}
			}
			// In MORE_MODE the passed days are used as they are, one query per day.
			temp_moreDaysInfo = moreDaysInfo;
        }else if (SHOW_MODE==MoreDaysListShowActivity.MONTH_MODE){
			// In MONTH_MODE every day of the current month is listed, from day 1 up to the count
			// the calendar object reports.
			ChineseCalendarGB ccObj = new ChineseCalendarGB();	 	
			ccObj.setGregorian(current_year, current_month, current_day);			
			ccObj.computeChineseFields();
			ccObj.computeSolarTerms();
			
			temp_moreDaysInfo = new ArrayList<String>();
			for(int i=1;i<=ccObj.getDaysofMonth();i++){
				temp_moreDaysInfo.add(Constant.convertToYYYY_MM_DD(current_year, current_month, i));				
			}			
		}        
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
        _isHead = new ArrayList<Boolean>();
        // Unlike the undone load, a failing day here is not caught. The exception leaves this
        // method before init, and the adapter keeps its previous lists.
        for(int x=0;x<temp_moreDaysInfo.size();x++){
			queryRepeatEvent(temp_moreDaysInfo.get(x),false);
		}
        mMoreListAdapter.init(_IDArrayList,_dateArrayList,_titleArrayList,_contnetAarrayList,_doneCheckBoxArrayList,_CategoryColorArrayList,_isEvent,_showdateArrayList,_startdateArrayList,_enddateArrayList,_isHead);
        int itemH=0;        
        if(SystemSettings.checkW()){
        	itemH = (int) MoreDaysListShowActivity.this.getResources().getDimension(R.dimen.listview_item_h_big);
        }else{	    
		    itemH = (int) MoreDaysListShowActivity.this.getResources().getDimension(R.dimen.listview_item_h);
        }
	    
        ViewGroup.LayoutParams lpa = moreListView.getLayoutParams();
        // Same sizing rule as the undone tab: item height times the row count, plus one item
        // height per head row.
        lpa.height=_IDArrayList.size()*itemH;
        for(int x=0;x<_IDArrayList.size();x++){
        	if(_isHead.get(x))lpa.height=lpa.height+itemH;        	
        }
        moreListView.setLayoutParams(lpa);
        moreListView.setAdapter(mMoreListAdapter);
        moreListView.postInvalidate();	    
        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {							
				if (mMoreListAdapter.getIsEvent().get(position)) {
					ViewEvent(mMoreListAdapter.getIDArrayList().get(position),mMoreListAdapter.getstartDateArrayList().get(position),mMoreListAdapter.getendDateArrayList().get(position),mMoreListAdapter.getIDArrayList(),mMoreListAdapter.getstartDateArrayList(),mMoreListAdapter.getendDateArrayList(),mMoreListAdapter.getIsEvent());			
		         } else {
		        	 ViewDiary(mMoreListAdapter.getIDArrayList().get(position), mMoreListAdapter.getstartDateArrayList().get(position),mMoreListAdapter.getIDArrayList(),mMoreListAdapter.getstartDateArrayList(),mMoreListAdapter.getIsEvent());
		         }				
			}
		});
        db.close();
	}
	/**
	 * Returns the colour for a category title, or 0 when the category table does not hold exactly
	 * one row with that title.
	 */
	public int queryCategoryColor(String CategoryTableName,String str){
    	int _ID[] = {2};
    	String selection[] = {str};
        DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);          
        db.setTable(CategoryTableName);
        db.createTable();
    	// Only column index 2 is fetched, with the title bound as the selection argument.
    	List<Object>r = db.query(_ID, selection, "title=?" ,null);
        db.close();
        int id=0;
        if(r.size()==1){
            // Each returned row is one string whose fields are joined by the separator used in
            // this split. The first field is an index into CategoryColors.arrays; for example, a
            // row starting with 3 gives CategoryColors.arrays[3].
            String[] temp = r.get(0).toString().split("pritara_split");
            id = Integer.parseInt(temp[0]);
            return CategoryColors.arrays[id];
        }else{
        	return 0;
        }
	}
	/**
	 * In MONTH_MODE, returns the month being viewed to the caller as a selectDate result and also
	 * writes it into CalendarMainActivity's static date fields. The main calendar then reopens at
	 * that month even if the result is not read. In MORE_MODE the screen just closes.
	 */
	public void backToLastActivity(){
		if(showMode==MoreDaysListShowActivity.MONTH_MODE){
			Intent intent = new Intent();		
			ArrayList<Integer> selectDateInfo = new ArrayList<Integer>();		
			selectDateInfo.add(current_year);
			selectDateInfo.add(current_month);
			selectDateInfo.add(current_day);
			Bundle b = new Bundle();
			b.putIntegerArrayList("selectDate", selectDateInfo);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			CalendarMainActivity.current_year=current_year;
			CalendarMainActivity.current_month=current_month;
			CalendarMainActivity.current_day=current_day;
		}
		this.finish();
	}
	
	/**
	 * Runs on the main thread that created it, so the dialogs and database writes it starts happen
	 * on the UI thread.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_LIST_DELETE:
				// The row index is stored before the dialog opens, because the dialog's buttons
				// read deleteIndex later.
				deleteIndex = msg.arg1;
				showDeleteAlertDialog(EVENT_LIST_DELETE);
				break;
			case DIARY_LIST_DELETE:
				deleteIndex = msg.arg1;
				showDeleteAlertDialog(DIARY_LIST_DELETE);
				break;
			case MORE_LIST_CHECKED:
				// A tick writes a finish mark; any other arg2 removes the mark for that single
				// occurrence and day (isAll false, ds 0).
				int index = msg.arg1;
				int flag = msg.arg2;
				if(flag==1)addFinishEvent(index);
				else deleteFinishEvent(index,false,0);
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Records an occurrence as done on the day it is listed under. The row comes from the adapter
	 * of the current tab, chosen by UndoMode.
	 */
	private void addFinishEvent(int index){		
		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event_finish");
		db.createTable();
		String eventID="";
		String showDate="";
		String startDate="";
		if(UndoMode){
			eventID=mEventListAdapter.getIDArrayList().get(index);
			showDate=mEventListAdapter.getshowDateArrayList().get(index);
			startDate=mEventListAdapter.getstartDateArrayList().get(index);
		}else{
			eventID=mMoreListAdapter.getIDArrayList().get(index);
			showDate=mMoreListAdapter.getshowDateArrayList().get(index);
			startDate=mMoreListAdapter.getstartDateArrayList().get(index);
		}
		String event_id = String.valueOf(eventID);		
		// Values are inserted in column order: the string "null" for the first column, the event
		// id, the shown day, the occurrence start date, and the shown day as a number.
		// queryFinishEvent matches these same id, day and start date values, so a tick applies to
		// one occurrence on one day.
		ArrayList<String> ns = new ArrayList<String>();
		ns.add("null");
		ns.add(event_id);
		ns.add(showDate);
		ns.add(startDate);
		String[] temp = showDate.split("-");
		int year=Integer.parseInt(temp[0]);
		int month=Integer.parseInt(temp[1]);
		int day=Integer.parseInt(temp[2]);
		// The numeric form orders dates as integers: year Y, month 3, day 5 gives Y*10000+305.
		int finish_date = year * 10000 + month * 100
		+ day;
		ns.add(String.valueOf(finish_date));		
		db.insert(ns);
		db.close();
	}
	/**
	 * Removes finish marks for an event in one of three ways. isAll removes every mark for the
	 * event. With ds 0 it removes only the mark for the row's occurrence and day. With a nonzero
	 * ds it removes marks whose finish_date_sum is above ds, which are those after a shortened
	 * repeat end.
	 */
	private void deleteFinishEvent(int index,boolean isAll,int ds) {
		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event_finish");
		db.createTable();
		String eventID="";
		String showDate="";
		String startDate="";
		if(UndoMode){
			eventID=mEventListAdapter.getIDArrayList().get(index);
			showDate=mEventListAdapter.getshowDateArrayList().get(index);
			startDate=mEventListAdapter.getstartDateArrayList().get(index);
		}else{
			eventID=mMoreListAdapter.getIDArrayList().get(index);
			showDate=mMoreListAdapter.getshowDateArrayList().get(index);
			startDate=mMoreListAdapter.getstartDateArrayList().get(index);
		}
		String deleteString="";
		if(isAll){
			deleteString= "( event_id == '"+eventID+"' )";
    	}else{
    		if(ds==0){
    			deleteString= "( event_id == '"+eventID+"' AND finish_date == '"+showDate+"' AND start_date == '"+startDate+"' )";
    		}else{
    			deleteString= "( event_id == '"+eventID+"' AND finish_date_sum > '"+ds+"' )";
    		}
    	}
		db.deleteUseCommand(deleteString);
		db.close();
	}
	/**
	 * Builds the delete confirmation for the row in deleteIndex. Every button that deletes sends
	 * that index to deleteEventData or deleteDiaryData, and cancel does nothing.
	 */
	public void showDeleteAlertDialog(int ID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (ID == EVENT_LIST_DELETE) {
			// The repeat code is read from the event table now and kept in a field, so the button
			// callbacks can pass it on unchanged.
			isRepeatEvent = isRepeatEvent(deleteIndex);
			builder.setTitle(R.string.delete_title);
	    	// A repeating event gets two choices. Type 1 hides only this occurrence. Type 2 ends
	    	// the series before this occurrence. Any other event gets a plain OK that deletes it
	    	// with type 0.
	    	if(isRepeatEvent>0){    		
		    	builder.setPositiveButton(R.string.eventdeletetype0, new DialogInterface.OnClickListener() {					
	    				public void onClick(DialogInterface dialog, int id) {
	    					deleteEventData(deleteIndex,1,isRepeatEvent);
	    				}
	    			});	    		
	    		builder.setNeutralButton(R.string.eventdeletetype1, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int id) {						
						deleteEventData(deleteIndex,2,isRepeatEvent);
					}
				});    		
	    	}else{
	    		builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							deleteEventData(deleteIndex,0,isRepeatEvent);
							}
						});
	    	}
		} else if (ID == DIARY_LIST_DELETE) {
			// Diary entries have a single confirmation; deleteDiaryData removes the row and
			// reloads.
			builder.setTitle(R.string.delete_title);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteDiaryData(deleteIndex);
						}
					});
		}		
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.create();
		builder.show();
	}	
	/**
	 * Deletes an event according to deleteType. Type 0 removes the event, all its finish marks and
	 * its reminders. Type 1 hides one occurrence through event_repeat_delete. Type 2 moves the
	 * series' repeat end back so it stops before the chosen occurrence. Every path finishes with
	 * reloadData.
	 */
	public void deleteEventData(int index,int deleteType,int repeat) {
		String eventID="";
		String startDate="";
		String endDate="";
		String repeat_date="";
		String showDate="";
		// The row's values come from the adapter of the current tab, at the same index the dialog
		// was opened for.
		if(UndoMode){
			eventID=mEventListAdapter.getIDArrayList().get(index);
			startDate=mEventListAdapter.getstartDateArrayList().get(index);
			endDate=mEventListAdapter.getendDateArrayList().get(index);
			showDate=mEventListAdapter.getshowDateArrayList().get(index);
		}else{
			eventID=mMoreListAdapter.getIDArrayList().get(index);
			startDate=mMoreListAdapter.getstartDateArrayList().get(index);
			endDate=mMoreListAdapter.getendDateArrayList().get(index);
			showDate=mMoreListAdapter.getshowDateArrayList().get(index);
		}
		// repeat_date is the series' first start, the event row's start_date (column 3).
		DatabaseHelper sdb = new DatabaseHelper(mContext, null, null, 1);
		sdb.setTable("event");
		sdb.createTable();
		List<Object> first = sdb.query(new int[] { 3 }, new String[] { eventID }, "_ID=?", null);
		sdb.close();
		if (first.size() == 1) repeat_date = first.get(0).toString().split("pritara_split")[0];
		// An occurrence that starts and ends on the same day is handled here; a multi-day
		// occurrence, whose stepping must allow for its length, goes to the else branch.
		if(startDate.equals(endDate)){
        	 if(deleteType==0){
 	        	DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
 	    		db.setTable("event");
 	    		db.createTable();
 	    		// The event row is deleted by its id; finish marks and reminders are removed
 	    		// afterwards so nothing stays behind for a missing event.
 	    		db.delete(eventID);
 		        db.close();
 		        deleteFinishEvent(index,true,0);
 		        RemindShowActivity.deleteRemind(eventID,mContext);
 	        	reloadData();
        	 }else if(deleteType==1){
 	        	// Inserts the occurrence start as both start_date and delete_date, which is the
 	        	// exact pair isRepeatDeleteEvent looks for. queryRepeatEvent then skips this
 	        	// occurrence while the event row stays.
 	        	DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
 	    		db.setTable("event_repeat_delete");
 	    		db.createTable();
 	    		String event_id = String.valueOf(eventID);		
 	    		ArrayList<String> ns = new ArrayList<String>();
 	    		ns.add("null");
 	    		ns.add(event_id);
 	    		ns.add(startDate);
 	    		ns.add(startDate);
 	    		db.insert(ns);
 		        db.close();
 		        reloadData();
        	 }else if(deleteType==2){
 	    		String event_id = String.valueOf(eventID);
        		String[] temp = startDate.split("-");
        		int year=Integer.parseInt(temp[0]);
        		int month=Integer.parseInt(temp[1]);
        		int day=Integer.parseInt(temp[2]); 
        		// The calendar is set to midnight of the occurrence start so the date steps below
        		// move whole days.
        		Calendar cal = Calendar.getInstance();  		
        		cal.setTimeInMillis(System.currentTimeMillis());
        		cal.set(Calendar.YEAR, year);
        		cal.set(Calendar.MONTH, month-1);
        		cal.set(Calendar.DATE,day);
        		cal.set(Calendar.HOUR_OF_DAY, 0);
    			cal.set(Calendar.MINUTE,0);
    			cal.set(Calendar.SECOND,0);
    			cal.set(Calendar.MILLISECOND,0);
        		String newRepeat_date="";
        		// When repeat_date equals the occurrence start, newRepeat_date stays empty and the
        		// whole event is removed below, the same as type 0 plus clearing its hidden
        		// occurrences.
        		if(repeat_date.equals(startDate)){
        			newRepeat_date="";
        		}else{
        			// Otherwise the occurrence start is stepped back one repeat period: 1 a day, 2
        			// seven days, 3 fourteen days, 4 a month, 5 a year. For example, a weekly
        			// occurrence starting on day 15 gives day 8, the previous occurrence, as the
        			// new repeat end.
        			if(repeat==1){
    	    			cal.add(Calendar.DATE, -1);
    	    		}else if(repeat==2){
    	    			cal.add(Calendar.DATE, -7);
    	    		}else if(repeat==3){
    	    			cal.add(Calendar.DATE, -14);
    	    		}else if(repeat==4){
    	    			cal.add(Calendar.MONTH, -1);
    	    		}else if(repeat==5){
    	    			cal.add(Calendar.YEAR, -1);
    	    		}
	        		newRepeat_date = Constant.convertToYYYY_MM_DD(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE));
        		}
    			if(newRepeat_date.equals("")){
    				DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
    	    		db.setTable("event");
    	    		db.createTable();
    	    		db.delete(eventID);
    	    		db.setTable("event_repeat_delete");
    	    		db.createTable();
    	    		// Hidden-occurrence rows for this event are cleared along with the event, so
    	    		// none are left pointing at a deleted id.
    	    		String deleteString= "( event_id == '"+eventID+"' )";
    	    		db.deleteUseCommand(deleteString);
    		        db.close();
    		        deleteFinishEvent(index,true,0);
    		        RemindShowActivity.deleteRemind(eventID,mContext);
    			}else{
    				// delete ,end=repeat-1
    	    		String[] newrtemp = newRepeat_date.split("-");    				
    				int rYear=Integer.parseInt(newrtemp[0]);
    				int rMonth=Integer.parseInt(newrtemp[1]);
    				int rDay=Integer.parseInt(newrtemp[2]);
    				// The new end is stored both as yyyy-mm-dd in repeat_period and as the numeric
    				// sum in repeat_date_sum; queryRepeatEvent compares the numeric one against
    				// each day.
    				int repeat_date_sum2 = rYear * 10000 + rMonth * 100 + rDay;
    				DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
    	    		db.setTable("event");
    	    		db.createTable();
    	    		List<String> cols = new ArrayList<String>();
    	    		cols.clear();
    	    		cols.add("repeat_period");
    	    		cols.add("repeat_date_sum");
    	    		List<String> dataVals = new ArrayList<String>();
    	    		dataVals.clear();
    	    		dataVals.add(newRepeat_date);
    	    		dataVals.add(String.valueOf(repeat_date_sum2));
    	    		db.update(event_id, cols, dataVals);
    		        db.close();
    		        // Finish marks after the new end are dropped, since those occurrences are no
    		        // longer listed.
    		        deleteFinishEvent(index,false,repeat_date_sum2);
    			}
	        	reloadData();
        	 }
		}else{
			// Multi-day occurrences use the same three delete types; only type 2 differs, because
			// the new end must be the last day of the previous occurrence, not its first.
			if(deleteType==0){
				DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
	    		db.setTable("event");
	    		db.createTable();
	    		db.delete(eventID);
		        db.close();
		        deleteFinishEvent(index,true,0);
		        RemindShowActivity.deleteRemind(eventID,mContext);
	        	reloadData();
			 }else if(deleteType==1){
	        	DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
	    		db.setTable("event_repeat_delete");
	    		db.createTable();
	    		String event_id = String.valueOf(eventID);		
	    		ArrayList<String> ns = new ArrayList<String>();
	    		ns.add("null");
	    		ns.add(event_id);
	    		ns.add(startDate);
	    		ns.add(startDate);
	    		db.insert(ns);
		        db.close();
		        reloadData();
	       	 }else if(deleteType==2){
		    		String event_id = String.valueOf(eventID);
		    			String[] temp = startDate.split("-");
		    			String[] temp2 = endDate.split("-");
		    			int year=Integer.parseInt(temp[0]);
		    			int month=Integer.parseInt(temp[1]);
		    			int day=Integer.parseInt(temp[2]);  
		    			
		    			int e_year=Integer.parseInt(temp2[0]);
		    			int e_month=Integer.parseInt(temp2[1]);
		    			int e_day=Integer.parseInt(temp2[2]);
		    			
		    			Calendar cal1 = Calendar.getInstance();	  		
		    			cal1.setTimeInMillis(System.currentTimeMillis());
		    			cal1.set(Calendar.YEAR, year);
		    			cal1.set(Calendar.MONTH, month-1);
		    			cal1.set(Calendar.DATE,day);
		    			cal1.set(Calendar.HOUR_OF_DAY, 0);
		    			cal1.set(Calendar.MINUTE,0);
		    			cal1.set(Calendar.SECOND,0);
		    			cal1.set(Calendar.MILLISECOND,0);
		    			long value1 = cal1.getTimeInMillis();
		    			
		    			Calendar cal2 = Calendar.getInstance();  		
		    			cal2.setTimeInMillis(System.currentTimeMillis());
		    			cal2.set(Calendar.YEAR, e_year);
		    			cal2.set(Calendar.MONTH, e_month-1);
		    			cal2.set(Calendar.DATE,e_day);
		    			cal2.set(Calendar.HOUR_OF_DAY, 0);
		    			cal2.set(Calendar.MINUTE,0);
		    			cal2.set(Calendar.SECOND,0);
		    			cal2.set(Calendar.MILLISECOND,0);
		    			long value2 = cal2.getTimeInMillis();
		    			// The millisecond difference is rounded to whole days, and spanD is
		    			// used as the occurrence length counted inclusively, as the spanD-1 steps
		    			// below show.
		    			long span = value2-value1;
		    			int spanD=0;
		    			spanD=Constant.wholeDays(span) + 1;
	    				int add_date = spanD-1;
	    				
		    		String newRepeat_date="";
		    		int newspan=0;
	        		if(repeat_date.equals(startDate)){
	        			newRepeat_date="";
	        		}else{
	    	    		// The new end is the occurrence start plus the length minus one, less one
	    	    		// repeat step. For example, a three-day weekly occurrence starting on day
	    	    		// 15 gives 15+3-8 = day 10, the last day of the occurrence running from
	    	    		// day 8 to day 10.
	    	    		if(repeat==1){
	    	    			cal1.add(Calendar.DATE, spanD-2);
	    	    		}else if(repeat==2){
	    	    			cal1.add(Calendar.DATE, spanD-8);
	    	    		}else if(repeat==3){
	    	    			cal1.add(Calendar.DATE, spanD-15);
	    	    		}else if(repeat==4){
	    	    			cal1.add(Calendar.MONTH, -1);
	    	    			cal1.add(Calendar.DATE, add_date);
	    	    		}else if(repeat==5){
	    	    			cal1.add(Calendar.YEAR, -1);
	    	    			cal1.add(Calendar.DAY_OF_YEAR, add_date);
	    	    		}
	    	    		// If the new end is not before this occurrence's start, as with a daily
	    	    		// event lasting several days, the overlapping days are counted the same
	    	    		// way spanD is counted.
	    	    		long v3=cal1.getTimeInMillis();        		    	    			
	        		    newRepeat_date = Constant.convertToYYYY_MM_DD(cal1.get(Calendar.YEAR),cal1.get(Calendar.MONTH)+1, cal1.get(Calendar.DATE));
		        		if(v3>=value1){
		        			newspan = Constant.wholeDays(v3-value1) + 1; 
		        		}
	        		}
	    			if(newRepeat_date.equals("")){
	    				DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
	    	    		db.setTable("event");
	    	    		db.createTable();
	    	    		db.delete(eventID);
	    	    		db.setTable("event_repeat_delete");
	    	    		db.createTable();
	    	    		String deleteString= "( event_id == '"+eventID+"' )";
	    	    		db.deleteUseCommand(deleteString);
	    		        db.close();
	    		        deleteFinishEvent(index,true,0);
		        		RemindShowActivity.deleteRemind(eventID,mContext);
	    			}else{
	    				// delete ,end=repeat-1
	    				String[] newrtemp = newRepeat_date.split("-");
	    				int rYear=Integer.parseInt(newrtemp[0]);
	    				int rMonth=Integer.parseInt(newrtemp[1]);
	    				int rDay=Integer.parseInt(newrtemp[2]);
	    				int repeat_date_sum2 = rYear * 10000 + rMonth * 100 + rDay;
	    				DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
	    	    		db.setTable("event");
	    	    		db.createTable();
	    	    		List<String> cols = new ArrayList<String>();
	    	    		cols.clear();
	    	    		cols.add("repeat_period");
	    	    		cols.add("repeat_date_sum");
	    	    		List<String> dataVals = new ArrayList<String>();
	    	    		dataVals.clear();
	    	    		dataVals.add(newRepeat_date);
	    	    		dataVals.add(String.valueOf(repeat_date_sum2));
	    	    		db.update(event_id, cols, dataVals);
	    		        db.close();
	    		        deleteFinishEvent(index,false,repeat_date_sum2);
	    		        db = new DatabaseHelper(mContext, null, null, 1);          
	    		        db.setTable("event_repeat_delete");
	    		        db.createTable();
	    				// For each overlapping day, a hide row is added with the occurrence start
	    				// as start_date and that day as delete_date.
	    				for(int b=0;b<newspan;b++){
	    			    	cal2.setTimeInMillis(value1);
	    					cal2.add(Calendar.DATE, b);
	    					String add_new_ID = event_id;
	    					String new_delete_date="";    				
	    					new_delete_date = Constant.convertToYYYY_MM_DD(cal2.get(Calendar.YEAR),cal2.get(Calendar.MONTH)+1, cal2.get(Calendar.DATE));				
			        		ArrayList<String> ns = new ArrayList<String>();		
			        		ns.add("null");
			        		ns.add(add_new_ID);		        		
			        		ns.add(startDate);			        		
		        			ns.add(new_delete_date);
		        			db.insert(ns);
	    				}
	    				db.close();
	    			}
		        	reloadData();
	       	 }
		}
	}
	/**
	 * Rebuilds and rebinds whichever tab is showing, keeping the current edit state on the
	 * adapter. Every change to events, diaries or the month ends here, or in the same steps
	 * inlined elsewhere.
	 */
	public void reloadData(){
		if(UndoMode){
			loadUndoneEventData(showMode);
			mEventListAdapter.showDeleteButton(editMode);					
    		moreListView.setAdapter(mEventListAdapter);
     		moreListView.postInvalidate();
		}else{
			loadEventData(showMode);
			mMoreListAdapter.showDeleteButton(editMode);					
    		moreListView.setAdapter(mMoreListAdapter);
    		moreListView.postInvalidate();
		}
	}
	/**
	 * Deletes one diary row by the id in the current tab's adapter, then rebuilds that tab the
	 * same way reloadData does.
	 */
	public void deleteDiaryData(int index) {
		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("diary");
		db.createTable();
	    String eventID="";
	    if(UndoMode){
	    	eventID=mEventListAdapter.getIDArrayList().get(index);
	    }else{
	    	eventID=mMoreListAdapter.getIDArrayList().get(index);
	    }
		db.delete(eventID);
		db.close();
		if(UndoMode){
			loadUndoneEventData(showMode);
			mEventListAdapter.showDeleteButton(editMode);					
    		moreListView.setAdapter(mEventListAdapter);
     		moreListView.postInvalidate();
		}else{
			loadEventData(showMode);
			mMoreListAdapter.showDeleteButton(editMode);					
    		moreListView.setAdapter(mMoreListAdapter);
    		moreListView.postInvalidate();
		}
	}
	/**
	 * Returns 1 when exactly one finish mark matches the event id, the day it is listed under, and
	 * the occurrence start date; otherwise 0, including when there are duplicates. The result goes
	 * straight into the done-checkbox list.
	 */
	private int queryFinishEvent(String ID, String date,String startDate) {
		String selection= "( event_id == '"+ID+"'  AND finish_date == '"+date+"' AND start_date == '"+startDate+"' )";
		int[] cols = { 1, 2 };
		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event_finish");
		db.createTable();
		List<Object> cursor = db.query(cols, null, selection, null);
		db.close();
		if (cursor.size()==1){
			return 1;
		}
		return 0;
	}
	/**
	 * Appends one row to the parallel lists for every event or diary entry covering selectDate,
	 * with isUndo limiting the rows to events that have not been ticked. For a repeating event it
	 * finds the occurrence whose span holds the day and records that occurrence's start and end
	 * dates. The occurrence start is what the finish and hide lookups key on.
	 */
	public void queryRepeatEvent(String selectDate,boolean isUndo) {
		int year = 0;
		int month = 0;		
		int day = 0; 
		String[] temp = selectDate.split("-");
		year=Integer.parseInt(temp[0]);
		month=Integer.parseInt(temp[1]);
		day=Integer.parseInt(temp[2]);
        // The numeric date lets SQL compare dates as integers: year Y, month 3, day 5 gives
        // Y*10000+305.
        int date_sum = year * 10000 + month * 100 + day;
		int[] _ID = { 0, 1, 3, 4, 8,9, 13, 14, 5,17 };
		// Repeating rows qualify when their series has started by this day and either has no end
		// (empty repeat_period or a repeat_date_sum of 0) or ends on or after it. Which occurrence
		// actually covers the day is worked out in Java below.
		String sqrt_command = "(( end_date_sum >= start_date_sum) AND "
			+ "( repeat > 0 ) AND "
			+ "( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) AND "
			+ "( "	+ date_sum + " >= start_date_sum ) AND "
			+ "( ( repeat_period == '' ) OR ("
			+ "( repeat_date_sum  >= "+ date_sum + " ) OR (repeat_date_sum ==0)) ))";
		String[] temp2 = selectDate.split("-");
		int sYear=Integer.parseInt(temp2[0]);
		int sMonth=Integer.parseInt(temp2[1]);
		int sDay=Integer.parseInt(temp2[2]);
		
		String[] temp3 = selectDate.split("-");
		int eYear=Integer.parseInt(temp3[0]);
		int eMonth=Integer.parseInt(temp3[1]);
		int eDay=Integer.parseInt(temp3[2]);
		int start_date = sYear * 10000 + sMonth * 100 + sDay;
        int end_date = eYear * 10000 + eMonth * 100 + eDay;
		
		// Non-repeating rows qualify when their span overlaps the day. Because the range start and
		// end are both selectDate, this comes down to start_date_sum <= day <= end_date_sum, which
		// is checked again before any row is added.
		String no_sqrt_command ="OR (( repeat == 0 ) AND ((start_date_sum >= " + start_date + " AND start_date_sum <= "+ end_date + ") OR " +
				"(end_date_sum   >= " + start_date + " AND end_date_sum <= " + end_date + ") OR " +
				"(start_date_sum   < " + start_date + " AND end_date_sum > " + end_date + ")))";
		String selection = sqrt_command + no_sqrt_command;
		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);          
        db.setTable("event");
        db.createTable();
        // The query runs over the event and diary tables together. A diary comes back with an
        // empty title, and that is how rows are later told apart.
        List<EventFormat> cursor = db.unionEvent("event", "diary", _ID, selection, null);
        db.close();   
		int data = cursor.size();
		// no_head is local, so the first row added in each call, which means for each day, is
		// marked as a head, and the rest of that day's rows are not.
		String no_head="";
		for (int i = 0; i < data; i++) {
			EventFormat ef = cursor.get(i);
			String ID = ef.getID();
			String title = ef.getTitle();
			String contnet = ef.getContent();
			String category = ef.getCategory();			
			boolean isAllDay = ef.isAllDay();
			String time = ef.getStartTime();
			String all_date = MoreDaysListShowActivity.this.getResources().getString(R.string.all_day);
			String startDate = ef.getStartDate();
			String endDate = ef.getEndDate();
			int startDateSum = ef.getStartDateSum();
			int endDateSum = ef.getEndDateSum();
			int repeat = ef.getRepeatSelected();
			String[] temp4 = startDate.split("-");
			int sYear2=Integer.parseInt(temp4[0]);
			int sMonth2=Integer.parseInt(temp4[1]);
			int sDay2=Integer.parseInt(temp4[2]);
			String[] temp5 = endDate.split("-");
			int eYear2=Integer.parseInt(temp5[0]);
			int eMonth2=Integer.parseInt(temp5[1]);
			int eDay2=Integer.parseInt(temp5[2]);

			// v1 is midnight of the viewed day, v2 midnight of the series start, and v5 midnight
			// of the first occurrence's end. All three are built the same way so they compare
			// exactly.
			Calendar cal1 = Calendar.getInstance();				
			cal1.setTimeInMillis(System.currentTimeMillis());
			cal1.set(Calendar.YEAR, year);
			cal1.set(Calendar.MONTH, month - 1);
			cal1.set(Calendar.DATE, day);
			cal1.set(Calendar.HOUR_OF_DAY, 0);
			cal1.set(Calendar.MINUTE, 0);
			cal1.set(Calendar.SECOND,0);
			cal1.set(Calendar.MILLISECOND,0);				
			long v1 = cal1.getTimeInMillis();

			Calendar cal2 = Calendar.getInstance();	
			cal2.setTimeInMillis(System.currentTimeMillis());
			cal2.set(Calendar.YEAR, sYear2);
			cal2.set(Calendar.MONTH, sMonth2 - 1);
			cal2.set(Calendar.DATE, sDay2);
			cal2.set(Calendar.HOUR_OF_DAY, 0);
			cal2.set(Calendar.MINUTE, 0);
			cal2.set(Calendar.SECOND,0);
			cal2.set(Calendar.MILLISECOND,0);				
			long v2 = cal2.getTimeInMillis();

			Calendar cal3 = Calendar.getInstance();	
			cal3.setTimeInMillis(System.currentTimeMillis());
			cal3.set(Calendar.YEAR, eYear2);
			cal3.set(Calendar.MONTH, eMonth2 - 1);
			cal3.set(Calendar.DATE, eDay2);
			cal3.set(Calendar.HOUR_OF_DAY, 0);
			cal3.set(Calendar.MINUTE, 0);
			cal3.set(Calendar.SECOND,0);
			cal3.set(Calendar.MILLISECOND,0);								
			long v5 = cal3.getTimeInMillis();
			// spanD counts the days of one occurrence inclusively; a single-day event has a zero
			// difference, and the end date is always start + spanD-1.
			long spanT = v5 - v2;
			int spanD = 0;
			spanD = Constant.wholeDays(spanT) + 1;
			if (repeat != 0) {
				if (repeat == 1) {
					// Daily repeat: each z from spanD-1 down to 0 tries an occurrence that started
					// z days before the viewed day and is not before the series start. For a
					// multi-day daily event, every overlapping occurrence is listed as its own
					// row. For spanD 1, only z 0 is tried, giving start and end equal to the
					// viewed day.
					for (int z = spanD - 1; z >= 0; z--) {
						cal1.setTimeInMillis(v1);
						cal1.add(Calendar.DATE, -z);
						long v3 = cal1.getTimeInMillis();
						for (int x = 0; x < spanD; x++) {
							cal1.setTimeInMillis(v1);
							cal1.add(Calendar.DATE, -z + x);
							long v4 = cal1.getTimeInMillis();
							if (v4 == v1 && v3>=v2) {
								cal1.setTimeInMillis(v1);
								cal1.add(Calendar.DATE, -z);
								int date = cal1.get(Calendar.DATE);
								String newDate = Constant.convertToYYYY_MM_DD(
										cal1.get(Calendar.YEAR),
										cal1.get(Calendar.MONTH) + 1, cal1
												.get(Calendar.DATE));
								// A hidden occurrence is skipped; the outer loop then tries the
								// next start date.
								if (isRepeatDeleteEvent(ID, newDate,selectDate)) {
									cal1.setTimeInMillis(v1);
									break;
								}
								cal1.setTimeInMillis(v1);
								cal1.add(Calendar.DATE, -z + spanD - 1);
								int date2 = cal1.get(Calendar.DATE);
								String newDate2 = Constant
										.convertToYYYY_MM_DD(
												cal1.get(Calendar.YEAR), cal1
														.get(Calendar.MONTH) + 1,
												cal1.get(Calendar.DATE));
								// In undo mode, diaries (empty title) and ticked occurrences are
								// left out, so the done flag of any row added here is always 0.
								if(isUndo){
									if(!title.equals("")){
										int flag = queryFinishEvent(ID,selectDate,newDate);
										if(flag!=1){
											_startdateArrayList.add(newDate);
											_enddateArrayList.add(newDate2);
											_isEvent.add(true);
											_doneCheckBoxArrayList.add(flag);
											int cc = queryCategoryColor("event_category", category);
											_CategoryColorArrayList.add(cc);
											_showdateArrayList.add(selectDate);
											_IDArrayList.add(ID);
											if(isAllDay){
												_dateArrayList.add(all_date);
											}else{
												_dateArrayList.add(time);
											}
											_titleArrayList.add(title);
											if(contnet.equals(""))contnet="";
											_contnetAarrayList.add(contnet);
											if(no_head==selectDate){
												_isHead.add(false);
											}else{
												_isHead.add(true);
												no_head=selectDate;
											}
										}
									}
								}else{
									// In the all tab, every qualifying row is added. A diary is
									// recognised by its empty title, takes its colour from
									// diary_category, and shows its category as the title.
									_startdateArrayList.add(newDate);
									_enddateArrayList.add(newDate2);
									_IDArrayList.add(ID);
									if(title.equals("")){
										_isEvent.add(false);
										_doneCheckBoxArrayList.add(0);
										int cc = queryCategoryColor("diary_category", category);
										_CategoryColorArrayList.add(cc);
										title =category;
									}else{
										_isEvent.add(true);
										int flag = queryFinishEvent(ID,selectDate,newDate);
										_doneCheckBoxArrayList.add(flag);
										int cc = queryCategoryColor("event_category", category);
										_CategoryColorArrayList.add(cc);
									}
									if(isAllDay){
										_dateArrayList.add(all_date);
									}else{
										_dateArrayList.add(time);
									}
									_titleArrayList.add(title);
									if(contnet.equals(""))contnet="";
									_contnetAarrayList.add(contnet);
									_showdateArrayList.add(selectDate);
									if(no_head==selectDate){
										_isHead.add(false);
									}else{
										_isHead.add(true);
										no_head=selectDate;
									}
								}
								// After one row is added, the inner loop stops, so each candidate
								// start gives at most one row.
								cal1.setTimeInMillis(v1);
								break;
							} 
						}
					}
				} else if (repeat == 2) {
					// Weekly repeat: sameWeekID is how many days into an occurrence the viewed
					// weekday falls. Day 0 is the series start's weekday. If no day of the span
					// has the viewed weekday, nothing is listed.
					GregorianCalendar ccObj = new GregorianCalendar(year, month - 1, day);
	    	        int day_of_week = ccObj.get(Calendar.DAY_OF_WEEK);
				
	    	        ccObj.set(sYear2, sMonth2 - 1, sDay2);
		        	int day_of_week2 = ccObj.get(Calendar.DAY_OF_WEEK);
	    	        
	    	        boolean isSameWeek=false;
	    	        int sameWeekID=0;
	    	        if(day_of_week != day_of_week2){
	    	        	for(int x=0;x<spanD;x++){
	    	        		// Calendar is lenient here, so a day past the month's end rolls into
	    	        		// the next month before the weekday is read.
	    	        		ccObj.set(sYear2, sMonth2 - 1, sDay2+x);
		    	        	int aday_of_week2 = ccObj.get(Calendar.DAY_OF_WEEK);
		    	        	if(aday_of_week2 == day_of_week){
		    	        		//get new start date
		    	        		isSameWeek=true;
		    	        		sameWeekID=x;
		    	        		ccObj.set(year, month - 1, day-sameWeekID);
		    	        		break;
		    	        	}	    	        		
	    	        	}
	    	        }else{
	    	        	isSameWeek=true;
		        		ccObj.set(year, month - 1, day);
	    	        }
	    	        if(isSameWeek){
	    	        	// Each z tries the occurrence starting z weeks before the viewed day's
	    	        	// week; a match needs 7*z to fall inside the span. For a two-day event
	    	        	// starting Monday viewed on Tuesday, sameWeekID is 1 and z 0 matches,
	    	        	// giving Monday to Tuesday.
	    	        	for (int z = (spanD-1)/7+1; z >= 0; z--) {
							cal1.setTimeInMillis(v1);
							cal1.add(Calendar.DATE, -z*7);
							long v3 = cal1.getTimeInMillis();
							for (int x = 0; x < spanD; x++) {
								cal1.setTimeInMillis(v1);
								cal1.add(Calendar.DATE, -z*7 + x);
								long v4 = cal1.getTimeInMillis();
								if (v4 == v1 && v3>=v2) {
									
									
									cal1.setTimeInMillis(v1);
									cal1.add(Calendar.DATE, -z*7-sameWeekID+spanD);
									long v6 = cal1.getTimeInMillis();
									// For the farthest week tried, when the weekdays differ and an
									// occurrence of that length would have ended on or before the
									// viewed day, the candidate is dropped without adding a row.
									if(z==(spanD-1)/7 && v1>=v6 && (day_of_week!=day_of_week2) && z!=0){
											break;
									}
									
									cal1.setTimeInMillis(v1);
									// The occurrence start is the viewed day less z weeks and less
									// sameWeekID days, and its end is that start plus spanD-1.
									cal1.add(Calendar.DATE, -z*7-sameWeekID);								
									String newDate = Constant.convertToYYYY_MM_DD(
											cal1.get(Calendar.YEAR),
											cal1.get(Calendar.MONTH) + 1, cal1
													.get(Calendar.DATE));
									if (isRepeatDeleteEvent(ID, newDate,selectDate)) {
										break;
									}
									cal1.setTimeInMillis(v1);
									cal1.add(Calendar.DATE, -z*7-sameWeekID+(spanD-1));
									String newDate2 = Constant
											.convertToYYYY_MM_DD(
													cal1.get(Calendar.YEAR), cal1
															.get(Calendar.MONTH) + 1,
													cal1.get(Calendar.DATE));
									if(isUndo){
										if(!title.equals("")){
											int flag = queryFinishEvent(ID,selectDate,newDate);
											if(flag!=1){
												_startdateArrayList.add(newDate);
												_enddateArrayList.add(newDate2);
												_isEvent.add(true);
												_doneCheckBoxArrayList.add(flag);
												int cc = queryCategoryColor("event_category", category);
												_CategoryColorArrayList.add(cc);
												_showdateArrayList.add(selectDate);
												_IDArrayList.add(ID);
												if(isAllDay){
													_dateArrayList.add(all_date);
												}else{
													_dateArrayList.add(time);
												}
												_titleArrayList.add(title);
												if(contnet.equals(""))contnet="";
												_contnetAarrayList.add(contnet);
												if(no_head==selectDate){
													_isHead.add(false);
												}else{
													_isHead.add(true);
													no_head=selectDate;
												}
											}
										}
									}else{
										_startdateArrayList.add(newDate);
										_enddateArrayList.add(newDate2);
										_IDArrayList.add(ID);
										if(title.equals("")){
											_isEvent.add(false);
											_doneCheckBoxArrayList.add(0);
											int cc = queryCategoryColor("diary_category", category);
											_CategoryColorArrayList.add(cc);
											title =category;
										}else{
											_isEvent.add(true);
											int flag = queryFinishEvent(ID,selectDate,newDate);
											_doneCheckBoxArrayList.add(flag);
											int cc = queryCategoryColor("event_category", category);
											_CategoryColorArrayList.add(cc);
										}
										if(isAllDay){
											_dateArrayList.add(all_date);
										}else{
											_dateArrayList.add(time);
										}
										_titleArrayList.add(title);
										if(contnet.equals(""))contnet="";
										_contnetAarrayList.add(contnet);
										_showdateArrayList.add(selectDate);
										if(no_head==selectDate){
											_isHead.add(false);
										}else{
											_isHead.add(true);
											no_head=selectDate;
										}
									}
									cal1.setTimeInMillis(v1);
									break;
								} else {
									cal1.setTimeInMillis(v1);
								}
							}
						}
	    	        }
					
				} else if (repeat == 3) {
					// Fortnightly repeat: besides the weekday offset, the weeks from the series
					// start to the viewed day decide whether the viewed week is an on week or an
					// off week.
					GregorianCalendar ccObj = new GregorianCalendar(year, month - 1, day);
	    	        int day_of_week = ccObj.get(Calendar.DAY_OF_WEEK);
				
	    	        ccObj.set(sYear2, sMonth2 - 1, sDay2);
		        	int day_of_week2 = ccObj.get(Calendar.DAY_OF_WEEK);
	    	        
	    	        boolean isSameWeek=false;
	    	        int sameWeekID=0;
	    	        int sameWeekIDnew=0;
	    	        boolean isUsefule=false;
	    	        if(day_of_week != day_of_week2){
	    	        	for(int x=0;x<spanD;x++){
	    	        		ccObj.set(sYear2, sMonth2 - 1, sDay2+x);
		    	        	int aday_of_week2 = ccObj.get(Calendar.DAY_OF_WEEK);
		    	        	if(aday_of_week2 == day_of_week){
		    	        		//get new start date
		    	        		isSameWeek=true;
		    	        		sameWeekID=x;
		    	        		Calendar cal5 = Calendar.getInstance();
		    					cal5.setTimeInMillis(System.currentTimeMillis());
		    					cal5.set(Calendar.YEAR, year);
		    					cal5.set(Calendar.MONTH, month - 1);
		    					cal5.set(Calendar.DATE, day);
		    					cal5.set(Calendar.HOUR_OF_DAY, 0);
		    					cal5.set(Calendar.MINUTE, 0);
		    					cal5.set(Calendar.SECOND,0);
		    					cal5.set(Calendar.MILLISECOND,0);
		    					long value5 = cal5.getTimeInMillis();        					

		    					ccObj.set(sYear2, sMonth2 - 1, sDay2+x);
			    	        	long value3=ccObj.getTimeInMillis();
			    	        	int tot=0;
			    	        	// tot counts seven-day steps from the aligned start until it
			    	        	// reaches or passes the viewed day. For example, a one-day event
			    	        	// viewed two weeks after its start gives tot 2.
			    	        	while (value3<value5) {
			    	        		ccObj.add(Calendar.DATE, 7);
			    	        		value3=ccObj.getTimeInMillis();
			    	        		tot++;
								}
			    	        	// An odd tot means the viewed day falls in an off week, so it can
			    	        	// only be inside an occurrence that began a week plus x days
			    	        	// earlier. This works only when the span is long enough: a one-day
			    	        	// event viewed one week after its start is not listed.
			    	        	if(tot%2!=0){
			    	        		sameWeekIDnew=x+7;
			    	        		if((spanD-1)<7){
			    	        			isUsefule=false;
			    	        			break;
			    	        		}else{
			    	        			if(sameWeekIDnew>(spanD-1)){
			    	        				isUsefule=false;
			    	        			}else{
			    	        				isUsefule=true;
			    	        			}		    	        			
			    	        		}			    	        		
			    	        	}else{
			    	        		sameWeekIDnew=x;
			    	        		isUsefule=true;
			    	        	}
			    	        	break;	    	        		
		    	        	}	    	        		
	    	        	}
	    	        }else{	    	        	
	    	        	// Same parity test when the viewed day already has the series start's
	    	        	// weekday, with an offset of 0 or 7.
	    	        	Calendar cal5 = Calendar.getInstance();
    					cal5.setTimeInMillis(System.currentTimeMillis());
    					cal5.set(Calendar.YEAR, year);
    					cal5.set(Calendar.MONTH, month - 1);
    					cal5.set(Calendar.DATE, day);
    					cal5.set(Calendar.HOUR_OF_DAY, 0);
    					cal5.set(Calendar.MINUTE, 0);
    					cal5.set(Calendar.SECOND,0);
    					cal5.set(Calendar.MILLISECOND,0);
    					long value5 = cal5.getTimeInMillis();

    					ccObj.set(sYear2, sMonth2 - 1, sDay2);
	    	        	long value3=ccObj.getTimeInMillis();
	    	        	int tot=0;
	    	        	while (value3<value5) {
	    	        		ccObj.add(Calendar.DATE, 7);
	    	        		value3=ccObj.getTimeInMillis();
	    	        		tot++;
						}
	    	        	if(tot%2!=0){
	    	        		sameWeekIDnew=0+7;
	    	        		if((spanD-1)<7){
	    	        			isUsefule=false;
	    	        		}else{
	    	        			if(sameWeekIDnew>(spanD-1)){
	    	        				isUsefule=false;
	    	        			}else{
	    	        				isUsefule=true;
	    	        			}		    	        			
	    	        		}			    	        		
	    	        	}else{
	    	        		sameWeekIDnew=0;
	    	        		isUsefule=true;
	    	        	}
	    	        }
	    	        if(isUsefule){
	    	        	// Same search as the weekly case with fourteen-day steps, using
	    	        	// sameWeekIDnew as the offset into the occurrence.
	    	        	for (int z = (spanD-1)/14+1; z >= 0; z--) {
							cal1.setTimeInMillis(v1);
							cal1.add(Calendar.DATE, -z*14);
							long v3 = cal1.getTimeInMillis();
							for (int x = 0; x < spanD; x++) {
								cal1.setTimeInMillis(v1);
								cal1.add(Calendar.DATE, -z*14 + x);
								long v4 = cal1.getTimeInMillis();
								if (v4 == v1 && v3>=v2) {
									
									
									cal1.setTimeInMillis(v1);
									cal1.add(Calendar.DATE, -z*14-sameWeekIDnew+spanD);
									long v6 = cal1.getTimeInMillis();
									// As in the weekly case, the farthest fortnight tried is
									// dropped when the occurrence would have ended on or before
									// the viewed day.
									if(z==(spanD-1)/14 && v1>=v6 && sameWeekIDnew!=0 && z!=0){
											break;
									}
									
									cal1.setTimeInMillis(v1);
									cal1.add(Calendar.DATE, -z*14-sameWeekIDnew);								
									String newDate = Constant.convertToYYYY_MM_DD(
											cal1.get(Calendar.YEAR),
											cal1.get(Calendar.MONTH) + 1, cal1
													.get(Calendar.DATE));
									if (isRepeatDeleteEvent(ID, newDate,selectDate)) {
										break;
									}
									cal1.setTimeInMillis(v1);
									cal1.add(Calendar.DATE, -z*14-sameWeekIDnew+(spanD-1));
									String newDate2 = Constant
											.convertToYYYY_MM_DD(
													cal1.get(Calendar.YEAR), cal1
															.get(Calendar.MONTH) + 1,
													cal1.get(Calendar.DATE));
									if(isUndo){
										if(!title.equals("")){
											int flag = queryFinishEvent(ID,selectDate,newDate);
											if(flag!=1){												
												_startdateArrayList.add(newDate);
												_enddateArrayList.add(newDate2);
												_isEvent.add(true);
												_doneCheckBoxArrayList.add(flag);
												int cc = queryCategoryColor("event_category", category);
												_CategoryColorArrayList.add(cc);
												_showdateArrayList.add(selectDate);
												_IDArrayList.add(ID);
												if(isAllDay){
													_dateArrayList.add(all_date);
												}else{
													_dateArrayList.add(time);
												}
												_titleArrayList.add(title);
												if(contnet.equals(""))contnet="";
												_contnetAarrayList.add(contnet);
												if(no_head==selectDate){
													_isHead.add(false);
												}else{
													_isHead.add(true);
													no_head=selectDate;
												}
											}
										}
									}else{
										_startdateArrayList.add(newDate);
										_enddateArrayList.add(newDate2);
										_IDArrayList.add(ID);
										if(title.equals("")){
											_isEvent.add(false);											
											_doneCheckBoxArrayList.add(0);
											int cc = queryCategoryColor("diary_category", category);
											_CategoryColorArrayList.add(cc);
											title =category;
										}else{
											_isEvent.add(true);
											int flag = queryFinishEvent(ID,selectDate,newDate);
											_doneCheckBoxArrayList.add(flag);
											int cc = queryCategoryColor("event_category", category);
											_CategoryColorArrayList.add(cc);
										}
										if(isAllDay){
											_dateArrayList.add(all_date);
										}else{
											_dateArrayList.add(time);
										}
										_titleArrayList.add(title);
										if(contnet.equals(""))contnet="";
										_contnetAarrayList.add(contnet);
										_showdateArrayList.add(selectDate);
										if(no_head==selectDate){
											_isHead.add(false);
										}else{
											_isHead.add(true);
											no_head=selectDate;
										}
									}
									cal1.setTimeInMillis(v1);
									break;
								} else {
									cal1.setTimeInMillis(v1);
								}
							}
						}
	    	        }
				} else if (repeat == 4) {
					// Monthly repeat: the occurrence is found by day of month, not by stepping
					// months.
					GregorianCalendar ccObj = new GregorianCalendar(year, month - 1, day);
	    	        
	    	        boolean isSourceStart=false;
	    	        String newDate="";
	    	        String newDate2="";
	    	        // If the viewed day of month differs from the start's, the span is scanned for
	    	        // the offset x whose day of month matches. The occurrence then starts x days
	    	        // before the viewed day. If no day matches, isSourceStart stays false and
	    	        // nothing is listed.
	    	        if(sDay2!=day){	    	        	
	    	        	for(int x=0;x<spanD;x++){
	    	        		ccObj.set(sYear2, sMonth2 - 1, sDay2+x);
		    	        	int aday_of_month2 = ccObj.get(Calendar.DAY_OF_MONTH);
		    	        	if(aday_of_month2 == day){
		    	        		// the occurrence that covers the selected day starts x days earlier
		    	        		isSourceStart=true;
		    	        		ccObj.set(year, month - 1, day-x);
		    	        		newDate = Constant.convertToYYYY_MM_DD(
		    	        				ccObj.get(Calendar.YEAR),
		    	        				ccObj.get(Calendar.MONTH) + 1, ccObj.get(Calendar.DATE));
		    	        		ccObj.add(Calendar.DATE, spanD-1);
		    	        		newDate2 = Constant.convertToYYYY_MM_DD(
		    	        				ccObj.get(Calendar.YEAR),
		    	        				ccObj.get(Calendar.MONTH) + 1, ccObj.get(Calendar.DATE));
		    	        		break;
		    	        	}	    	        		
	    	        	}
	    	        }else{
	    	        	// When the days of month match, the occurrence starts on the viewed day
	    	        	// itself and ends spanD-1 days later.
	    	        	newDate = Constant.convertToYYYY_MM_DD(
	    	        			ccObj.get(Calendar.YEAR),
	    	        			ccObj.get(Calendar.MONTH) + 1, ccObj.get(Calendar.DATE));
	    	        	ccObj.add(Calendar.DATE, spanD-1);
	    	        	newDate2 = Constant.convertToYYYY_MM_DD(
	    	        			ccObj.get(Calendar.YEAR),
	    	        			ccObj.get(Calendar.MONTH) + 1, ccObj.get(Calendar.DATE));
	    	        	isSourceStart=true;
	    	        }
	    	        // At most one row is added per monthly or yearly event per day, and only when
	    	        // that occurrence is not hidden.
	    	        if(isSourceStart && !isRepeatDeleteEvent(ID, newDate,selectDate)){
						if(isUndo){
							if(!title.equals("")){
								int flag = queryFinishEvent(ID,selectDate,newDate);
								if(flag!=1){												
									_startdateArrayList.add(newDate);
									_enddateArrayList.add(newDate2);
									_isEvent.add(true);													
									_showdateArrayList.add(selectDate);
									if(no_head==selectDate){
										_isHead.add(false);
									}else{
										_isHead.add(true);
										no_head=selectDate;
									}
									_doneCheckBoxArrayList.add(flag);
									_IDArrayList.add(ID);
									if(isAllDay){
										_dateArrayList.add(all_date);
									}else{
										_dateArrayList.add(time);
									}
									_titleArrayList.add(title);
									if(contnet.equals(""))contnet="";
									_contnetAarrayList.add(contnet);
									int cc = queryCategoryColor("event_category", category);
									_CategoryColorArrayList.add(cc);
								}
							}
						}else{
							_startdateArrayList.add(newDate);
							_enddateArrayList.add(newDate2);										
							_IDArrayList.add(ID);
							if(title.equals("")){											
								_isEvent.add(false);											
								_doneCheckBoxArrayList.add(0);
								int cc = queryCategoryColor("diary_category", category);
								_CategoryColorArrayList.add(cc);
								title=category;
							}else{
								_isEvent.add(true);
								int flag = queryFinishEvent(ID,selectDate,newDate);
								_doneCheckBoxArrayList.add(flag);
								int cc = queryCategoryColor("event_category", category);
								_CategoryColorArrayList.add(cc);
							}
							if(isAllDay){
								_dateArrayList.add(all_date);
							}else{
								_dateArrayList.add(time);
							}
							_titleArrayList.add(title);
							if(contnet.equals(""))contnet="";
							_contnetAarrayList.add(contnet);
							_showdateArrayList.add(selectDate);										
							if(no_head==selectDate){
								_isHead.add(false);
							}else{
								_isHead.add(true);
								no_head=selectDate;
							}
						}
	    	        }
				} else if (repeat == 5) {
					// Yearly repeat: same as monthly, but both month and day must match the viewed
					// day.
					GregorianCalendar ccObj = new GregorianCalendar(year, month - 1, day);
	    	        
	    	        boolean isSourceStart=false;	    	        
	    	        String newDate="";
	    	        String newDate2="";
	    	        if(sMonth2!=month || sDay2!=day){	    	        	
	    	        	for(int x=0;x<spanD;x++){
	    	        		ccObj.set(sYear2, sMonth2 - 1, sDay2+x);
		    	        	int aday_of_month2 = ccObj.get(Calendar.DAY_OF_MONTH);
		    	        	int amonth2 = ccObj.get(Calendar.MONTH)+1;
		    	        	if(amonth2 == month && aday_of_month2 == day){
		    	        		// the occurrence that covers the selected day starts x days earlier
		    	        		isSourceStart=true;
		    	        		ccObj.set(year, month - 1, day-x);
		    	        		newDate = Constant.convertToYYYY_MM_DD(
		    	        				ccObj.get(Calendar.YEAR),
		    	        				ccObj.get(Calendar.MONTH) + 1, ccObj.get(Calendar.DATE));
		    	        		ccObj.add(Calendar.DATE, spanD-1);
		    	        		newDate2 = Constant.convertToYYYY_MM_DD(
		    	        				ccObj.get(Calendar.YEAR),
		    	        				ccObj.get(Calendar.MONTH) + 1, ccObj.get(Calendar.DATE));
		    	        		break;
		    	        	}	    	        		
	    	        	}
	    	        }else{
	    	        	newDate = Constant.convertToYYYY_MM_DD(
	    	        			ccObj.get(Calendar.YEAR),
	    	        			ccObj.get(Calendar.MONTH) + 1, ccObj.get(Calendar.DATE));
	    	        	ccObj.add(Calendar.DATE, spanD-1);
	    	        	newDate2 = Constant.convertToYYYY_MM_DD(
	    	        			ccObj.get(Calendar.YEAR),
	    	        			ccObj.get(Calendar.MONTH) + 1, ccObj.get(Calendar.DATE));
	    	        	isSourceStart=true;
	    	        }
	    	        if(isSourceStart && !isRepeatDeleteEvent(ID, newDate,selectDate)){
						if(isUndo){
							if(!title.equals("")){
								int flag = queryFinishEvent(ID,selectDate,newDate);
								if(flag!=1){												
									_startdateArrayList.add(newDate);
									_enddateArrayList.add(newDate2);
									_isEvent.add(true);													
									_showdateArrayList.add(selectDate);
									if(no_head==selectDate){
										_isHead.add(false);
									}else{
										_isHead.add(true);
										no_head=selectDate;
									}
									_doneCheckBoxArrayList.add(flag);
									_IDArrayList.add(ID);
									if(isAllDay){
										_dateArrayList.add(all_date);
									}else{
										_dateArrayList.add(time);
									}
									_titleArrayList.add(title);
									if(contnet.equals(""))contnet="";
									_contnetAarrayList.add(contnet);
									int cc = queryCategoryColor("event_category", category);
									_CategoryColorArrayList.add(cc);
								}
							}
						}else{
							_startdateArrayList.add(newDate);
							_enddateArrayList.add(newDate2);									
							_IDArrayList.add(ID);
							if(title.equals("")){											
								_isEvent.add(false);											
								_doneCheckBoxArrayList.add(0);
								int cc = queryCategoryColor("diary_category", category);
								_CategoryColorArrayList.add(cc);
								title=category;
							}else{
								_isEvent.add(true);
								int flag = queryFinishEvent(ID,selectDate,newDate);
								_doneCheckBoxArrayList.add(flag);
								int cc = queryCategoryColor("event_category", category);
								_CategoryColorArrayList.add(cc);
							}
							if(isAllDay){
								_dateArrayList.add(all_date);
							}else{
								_dateArrayList.add(time);
							}
							_titleArrayList.add(title);
							if(contnet.equals(""))contnet="";
							_contnetAarrayList.add(contnet);
							_showdateArrayList.add(selectDate);										
							if(no_head==selectDate){
								_isHead.add(false);
							}else{
								_isHead.add(true);
								no_head=selectDate;
							}
						}
	    	        }
				}
			} else {
				// A non-repeating row is listed on every day of its span, with the viewed day used
				// as both its start and end date.
				if (startDateSum <= date_sum && endDateSum >= date_sum) {
					if(isUndo){
						if(!title.equals("")){
							// The viewed day is passed as both the finish day and the start date,
							// matching the values the row stores.
							int flag = queryFinishEvent(ID,selectDate,selectDate);
							if(flag!=1){
								_startdateArrayList.add(selectDate);
								_enddateArrayList.add(selectDate);
								_isEvent.add(true);
								if(no_head==selectDate){
									_isHead.add(false);
								}else{
									_isHead.add(true);
									no_head=selectDate;
								}
								_doneCheckBoxArrayList.add(flag);
								int cc = queryCategoryColor("event_category", category);
								_CategoryColorArrayList.add(cc);
								_showdateArrayList.add(selectDate);
								_IDArrayList.add(ID);
								if (isAllDay) {
									_dateArrayList.add(all_date);
								} else {
									_dateArrayList.add(time);
								}
								_titleArrayList.add(title);
								if(contnet.equals(""))contnet="";
								_contnetAarrayList.add(contnet);						            
							}
						}
					}else{
						_startdateArrayList.add(selectDate);
						_enddateArrayList.add(selectDate);
						_IDArrayList.add(ID);
						if(title.equals("")){
							_isEvent.add(false);
							_doneCheckBoxArrayList.add(0);
							int cc = queryCategoryColor("diary_category", category);
							_CategoryColorArrayList.add(cc);
							title = category;
						}else{
							_isEvent.add(true);
							int flag = queryFinishEvent(ID,selectDate,selectDate);
							_doneCheckBoxArrayList.add(flag);
							int cc = queryCategoryColor("event_category", category);
							_CategoryColorArrayList.add(cc);
						}	
						if (isAllDay) {
							_dateArrayList.add(all_date);
						} else {
							_dateArrayList.add(time);
						}
						_titleArrayList.add(title);
						if(contnet.equals(""))contnet="";
						_contnetAarrayList.add(contnet);
						_showdateArrayList.add(selectDate);
						if(no_head==selectDate){
							_isHead.add(false);
						}else{
							_isHead.add(true);
							no_head=selectDate;
						}
					}
				}
			}
		}
	}

	/**
	 * True only when exactly one row in event_repeat_delete has this event id with both start_date
	 * and delete_date equal to the given date; none or several give false.
	 */
	private boolean isRepeatDeleteEvent(String ID, String date,String selectDate) {
		String selection= "( event_id == '"+ID+"'  AND start_date == '"+date+"' AND delete_date == '"+date+"' )";
		int[] cols = { 0 };
		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event_repeat_delete");
		db.createTable();
		List<Object> cursor = db.query(cols, null, selection, null);
		db.close();
		if (cursor.size()==1){
			return true;
		}
		return false;
	}

	/**
	 * Returns the repeat code (column index 8) of the event behind the given row index in the
	 * current tab's adapter, or 0 when the event table has no single row with that id. The code
	 * also chooses the step used in deleteEventData.
	 */
	private int isRepeatEvent(int eventId) {
		DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
		db.setTable("event");
		db.createTable();
	    String eventID="";
	    if(UndoMode){
	    	eventID=mEventListAdapter.getIDArrayList().get(eventId);
	    }else{
	    	eventID=mMoreListAdapter.getIDArrayList().get(eventId);
	    }
		int _ID[] = { 0, 8 };
		String id = String.valueOf(eventID);
		String selection[] = { id };
		List<Object> r = db.query(_ID, selection, "_ID=?", null);
		db.close();
		int res = 0;
		if (r.size() == 1) {
			String[] tmp = r.get(0).toString().split("pritara_split");
			// Columns 0 and 8 are fetched, so the repeat code is the second field of the joined
			// row string.
			res = Integer.parseInt(tmp[1]);
		}
		return res;
	}
	/**
	 * Both editors are started for a result, and the list is rebuilt only when they return
	 * RESULT_OK; a cancelled edit leaves the rows as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);	    
	    switch(requestCode) {
	    case (CALL_DIARY_EDIT) : {	      
	      if (resultCode == Activity.RESULT_OK) {
	    	  reloadData();
	      }
	      break;
	    }
	    case (CALL_EVENT_EDIT) : {	      
	      if (resultCode == Activity.RESULT_OK) {
	    	  reloadData();
	      } 
	      break;
	    } 
	  }
	}	
}
