/*
 * Shows one day's events and diary entries from the local database and lets the user move between
 * days, open the editors, tick events as done and delete them. onCreate reads the starting date,
 * wires every button to one shared click listener, and fills both lists through loadEventData and
 * loadDiaryData. Every date change, editor result and deletion calls those two loaders again.
 * queryRepeatEvent expands the stored repeat rules into the occurrences that cover the shown day
 * and hands ten index-aligned lists to the event adapter. The adapters report delete and check
 * taps back through MyHandler, which records deleteIndex before the delete dialog reads it.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds the shown day in current_year, current_month (1-based) and current_day; all navigation,
 * database queries and outgoing intents read these three fields rather than dateInfo.
 */
public class DayListShowActivity extends Activity {
	public final String DEBUG = "com.pritara.P714CalendarHD.listResult.DayListShowActivity";
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on CALL_DIARY_EDIT and
	 * CALL_EVENT_EDIT, so results for the other codes are ignored.
	 */
	public final int CALL_MONTH_LIST = 1;
	public final int CALL_DIARY_EDIT = 2;
	public final int CALL_EVENT_EDIT = 3;
	/**
	 * Message what values the list adapters post to MyHandler; arg1 carries the row index of the
	 * tapped item.
	 */
	public static final int EVENT_LIST_DELETE = 0;
	public static final int DIARY_LIST_DELETE = 1;
	public static final int EVENT_LIST_CHECKED = 2;
	public static final int DIARY_LIST_CHECKED = 3;
	public final int CALL_FULL_AD = 4;
	RelativeLayout mLayout;
	Context mContext;
	TextView selectDateText;
	ImageView editButton, addDiaryButton, addEventButton, evnetExpandButton,
			diaryExpandButton;
	ImageView backButton, monthListButton, goToPreDay, goToNextDay,
			goToday;
	ListView eventListView, diaryListView;
	EventListAdapter mEventListAdapter;
	DiaryListAdapter mDiaryListAdapter;
	/**
	 * Year, 1-based month and day exactly as passed in the starting intent; it is read only in
	 * onCreate, and later date changes go to the current_* fields.
	 */
	ArrayList<Integer> dateInfo;
	int current_year = 0, current_month = 0, current_day = 0;
	/**
	 * True while rows show their delete buttons; every reload path reapplies it to the adapters so
	 * a refresh keeps the mode.
	 */
	boolean editMode = false;
	/**
	 * Row index of the pending delete, set by MyHandler just before the dialog opens; it stays -1
	 * until the first delete tap.
	 */
	int deleteIndex = -1;
	ScrollView listScrollView;
	MyHandler myHandler;
	/**
	 * Repeat value of the event being deleted, kept in a field so the dialog's button callbacks,
	 * which run later, can pass it on.
	 */
	int isRepeatEvent = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise the platform
		// throws when it is requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Wide screens get the larger layout; later dimension lookups make the same checkW choice
		// so sizes match the inflated layout.
		if (SystemSettings.checkW()) {
			setContentView(R.layout.daylist_show_big);
		} else {
			setContentView(R.layout.daylist_show);
		}

		// The caller must supply selectDate as [year, 1-based month, day]; a missing bundle or key
		// leaves a null here and the start fails with a NullPointerException.
		dateInfo = (ArrayList<Integer>) getIntent().getExtras()
				.getIntegerArrayList("selectDate");
		current_year = dateInfo.get(0);
		current_month = dateInfo.get(1);
		current_day = dateInfo.get(2);
		mContext = this;
		listScrollView = (ScrollView) findViewById(R.id.list_scrollview);
		selectDateText = (TextView) findViewById(R.id.daylist_select_date);
		selectDateText.setTextColor(0xFFFFFFFF);
		selectDateText.setText(Constant.convertToYYYY_MM_DD(dateInfo.get(0),
				dateInfo.get(1), dateInfo.get(2)));
		eventListView = (ListView) findViewById(R.id.event_list_view);
		diaryListView = (ListView) findViewById(R.id.diary_list_view);
		editButton = (ImageView) findViewById(R.id.daylist_tool_edit);
		addEventButton = (ImageView) findViewById(R.id.daylist_add_event);
		addDiaryButton = (ImageView) findViewById(R.id.daylist_add_diary);
		evnetExpandButton = (ImageView) findViewById(R.id.daylist_event_expand);
		diaryExpandButton = (ImageView) findViewById(R.id.daylist_diary_expand);
		backButton = (ImageView) findViewById(R.id.daylist_back);
		monthListButton = (ImageView) findViewById(R.id.daylist_goto_month);
		goToNextDay = (ImageView) findViewById(R.id.daylist_goto_nextday);
		goToPreDay = (ImageView) findViewById(R.id.daylist_goto_preday);
		goToday = (ImageView) findViewById(R.id.daylist_tool_today);
		addEventButton.setOnClickListener(mOnClickListener);
		addDiaryButton.setOnClickListener(mOnClickListener);
		editButton.setOnClickListener(mOnClickListener);
		evnetExpandButton.setOnClickListener(mOnClickListener);
		diaryExpandButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		monthListButton.setOnClickListener(mOnClickListener);
		goToNextDay.setOnClickListener(mOnClickListener);
		goToPreDay.setOnClickListener(mOnClickListener);
		goToday.setOnClickListener(mOnClickListener);
		// A cache color hint of 0 keeps list rows from drawing an opaque fill while scrolling, so
		// the layout background stays visible.
		eventListView.setCacheColorHint(0);
		diaryListView.setCacheColorHint(0);

		// The 320x480 screen uses the layout as drawn; any other size scales the expand button
		// margin and the scroll area's margin and height by the vertical zoom, e.g. a 40 px margin
		// at zoom 1.5 becomes 60.
		if(SystemSettings.getW() != 320 || SystemSettings.getH() != 480) {
			// Layout params
			int marginTop = SystemSettings.checkW() ? (int)getResources().getDimension(R.dimen.daylist_event_expand_marginTop_big) //dp
					: (int)getResources().getDimension(R.dimen.daylist_event_expand_marginTop); //dp
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) evnetExpandButton.getLayoutParams();
			params.topMargin = (int) (marginTop * SystemSettings.getZoomYSize());
			evnetExpandButton.setLayoutParams(params);

			// ScrollView
			int height = (int)getResources().getDimension(R.dimen.list_scrollview_height);
			marginTop = (int)getResources().getDimension(R.dimen.list_scrollview_marginTop);
			params = (RelativeLayout.LayoutParams) listScrollView.getLayoutParams();
			params.topMargin = (int) (marginTop * SystemSettings.getZoomYSize());
			params.height = (int) (height * SystemSettings.getZoomYSize());
			listScrollView.setLayoutParams(params);
		}

		// The handler is created before the adapters because they keep it to post delete and check
		// taps; the two loads then fill both lists for the start date.
		myHandler = new MyHandler();
		mEventListAdapter = new EventListAdapter(this, myHandler);
		mDiaryListAdapter = new DiaryListAdapter(this, myHandler);
		loadEventData();
		loadDiaryData();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.daylist_tool_edit:
				// Toggling swaps the edit icon for a save icon, picking the drawable by package
				// name and screen width, and turning the mode off restores the edit icon.
				editMode = !editMode;
				if (editMode) {
					if (getApplicationContext().getPackageName().equals("com.pritara.P714Calendar")) {
						editButton.setImageResource(R.drawable.daylist_save_select);
					}
					else {
						if(SystemSettings.checkW() == true) {
							editButton.setImageResource(R.drawable.daylist_save_big);
						}
						else {
							editButton.setImageResource(R.drawable.daylist_save);
						}
					}
				} else {
					if(SystemSettings.checkW() == true) {
						editButton.setImageResource(R.drawable.daylist_tool_e_big);
					}
					else {
						editButton.setImageResource(R.drawable.daylist_tool_e);
					}
				}
				// Setting each adapter again makes the list rebuild its rows, so delete buttons
				// appear or vanish at once.
				mEventListAdapter.showDeleteButton(editMode);
				mDiaryListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
				diaryListView.setAdapter(mDiaryListAdapter);
				break;
			case R.id.daylist_event_expand:
				// Both branches reset the scroll to the top because hiding or showing a list
				// changes the content height under listScrollView.
				if (eventListView.isShown()) {
					listScrollView.scrollTo(0, 0);
					evnetExpandButton.setImageResource(R.drawable.daylist_s_2);
					eventListView.setVisibility(View.GONE);
				} else {
					listScrollView.scrollTo(0, 0);
					evnetExpandButton.setImageResource(R.drawable.daylist_s_1);
					eventListView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.daylist_diary_expand:
				if (diaryListView.isShown()) {
					listScrollView.scrollTo(0, 0);
					diaryExpandButton.setImageResource(R.drawable.daylist_d_2);
					diaryListView.setVisibility(View.GONE);
				} else {
					listScrollView.scrollTo(0, 0);
					diaryExpandButton.setImageResource(R.drawable.daylist_d_1);
					diaryListView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.daylist_back:
				backToLastActivity();
				break;
			case R.id.daylist_add_event:
				createNewEvent();
				break;
			case R.id.daylist_add_diary:
				// The diary limit is only checked when CalendarSettings.getCalendar returns false;
				// then, without the diary purchase, 1000 or more stored entries send the user to
				// the purchase screen instead of the editor.
				boolean createFlag = true;
				if(CalendarSettings.getCalendar(mContext) == false) {
					DatabaseHelper db = new DatabaseHelper(mContext, null, null, 1);
					db.setTable("diary");
					db.createTable();
					int count = db.getCount();
					db.close();
					if((BuySettings.openDiaryAdd == false) && (count >= 1000)) {
						createFlag =  false;
						goToInApp();
					}
				}
				if(createFlag) {
					createNewDiary();
				}
				break;
			case R.id.daylist_goto_month:
				// The month list is started and this screen finishes straight after, so leaving
				// the month list does not return to this day view.
				goToMonthListShow();
				finish();
				break;
			case R.id.daylist_goto_preday:
				goPreDay();
				break;
			case R.id.daylist_goto_nextday:
				goNextDay();
				break;
			case R.id.daylist_tool_today:
				goToday();
				break;
			}
		}
	};

	/**
	 * Calendar months are zero-based, hence the -1 on set and +1 on read; add rolls over month and
	 * year ends, e.g. 2024-12-31 becomes 2025-01-01, before both lists reload.
	 */
	public void goNextDay() {
		Calendar calc = Calendar.getInstance();
		calc.set(current_year, current_month - 1, current_day);
		calc.add(Calendar.DATE, 1);
		current_year = calc.get(Calendar.YEAR);
		current_month = calc.get(Calendar.MONTH) + 1;
		current_day = calc.get(Calendar.DATE);
		selectDateText.setText(Constant.convertToYYYY_MM_DD(current_year,
				current_month, current_day));
		loadEventData();
		loadDiaryData();
	}

	/**
	 * Same steps as goNextDay one day back, e.g. 2024-03-01 becomes 2024-02-29 in a leap year.
	 */
	public void goPreDay() {
		Calendar calc = Calendar.getInstance();
		calc.set(current_year, current_month - 1, current_day);
		calc.add(Calendar.DATE, -1);
		current_year = calc.get(Calendar.YEAR);
		current_month = calc.get(Calendar.MONTH) + 1;
		current_day = calc.get(Calendar.DATE);
		selectDateText.setText(Constant.convertToYYYY_MM_DD(current_year,
				current_month, current_day));
		loadEventData();
		loadDiaryData();
	}

	/**
	 * Builds the shown day's event rows as ten parallel lists, one entry per visible occurrence,
	 * so every branch below must append to all ten or the adapter's indices drift apart. showDate
	 * must hold three dash-separated numbers, year, month and day, or parseInt throws.
	 */
	public void queryRepeatEvent(String showDate) {
		String[] info = showDate.split("-");
		int show_year = Integer.parseInt(info[0]);
		int show_month = Integer.parseInt(info[1]);
		int show_day = Integer.parseInt(info[2]);
		// Dates are compared as yyyymmdd integers, e.g. 2024-03-05 gives 20240305, so numeric
		// order matches date order. Repeating rows pass the SQL filter when they started on or
		// before the shown day and their repeat end, repeat_date_sum with 0 meaning open-ended, is
		// not before it; weekday, month and hidden-day checks happen later in Java.
		int show_date_sum = show_year * 10000 + show_month * 100 + show_day;
		// repeating events
		final String CMD = "(( end_date_sum >= start_date_sum) AND ( repeat > 0 ) AND ( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) AND ( "
				+ show_date_sum + " >= start_date_sum ) AND "
				+ "( ( repeat_period == '' ) OR (( repeat_date_sum  >= "
				+ show_date_sum
				+ " ) OR (repeat_date_sum ==0)) ))";

		// Start and stop sums are both the shown day, so the non-repeating clause keeps single
		// events that start, end or run through that one day; it is joined to CMD with OR.
		String[] date_Start = showDate.split("-");
		String[] date_Stop = showDate.split("-");
		int date_Start_Sum = Integer.parseInt(date_Start[0]) * 10000
				+ Integer.parseInt(date_Start[1]) * 100
				+ Integer.parseInt(date_Start[2]);
		int date_Stop_Sum = Integer.parseInt(date_Stop[0]) * 10000
				+ Integer.parseInt(date_Stop[1]) * 100
				+ Integer.parseInt(date_Stop[2]);

		// non-repeating events
		final String CMD2 = "OR (( repeat == 0 ) AND "
				+ "((start_date_sum >= " + date_Start_Sum + " AND start_date_sum <= "
				+ date_Stop_Sum + ") OR " + "(end_date_sum   >= "
				+ date_Start_Sum + " AND end_date_sum <= "
				+ date_Stop_Sum + ") OR " + "(start_date_sum   < "
				+ date_Start_Sum + " AND end_date_sum > "
				+ date_Stop_Sum + ")))";

		// all event columns
		int[] colum_int = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
				17, 18, 19, 20 };
		// All 21 columns are requested so every EventFormat getter used below has data; the helper
		// is closed right after the query and the loop works only on the returned list.
		DatabaseHelper mEventDatabaseHelper = new DatabaseHelper(mContext, null,
				null, 1);
		mEventDatabaseHelper.setTable("event");
		mEventDatabaseHelper.createTable();

		List<EventFormat> stringList = mEventDatabaseHelper
				.queryEvent(colum_int, null, CMD + CMD2, null);
		mEventDatabaseHelper.close();

		// dateList always holds the shown day, showDateList the occurrence start (the shown day
		// for single events) and finishDateList the occurrence's last day.
		List<String> IDList = new ArrayList<String>();
		List<String> TimeList = new ArrayList<String>();
		List<String> TitleList = new ArrayList<String>();
		List<String> ContentList = new ArrayList<String>();
		List<Integer> finishList = new ArrayList<Integer>();
		List<Integer> categoryColorList = new ArrayList<Integer>();
		List<String> startDateList = new ArrayList<String>();
		List<String> dateList = new ArrayList<String>();
		List<String> showDateList = new ArrayList<String>();
		List<String> finishDateList = new ArrayList<String>();
		for (int i = 0; i < stringList.size(); i++) {
			EventFormat eventFormat = stringList.get(i);
			String id = eventFormat.getID();
			String title = eventFormat.getTitle();
			String start_time = eventFormat.getStartTime();
			eventFormat.getEndTime();
			String content = eventFormat.getContent();
			String category = eventFormat.getCategory();
			boolean is_allday = eventFormat.isAllDay();
			String start_date = eventFormat.getStartDate();
			String end_date = eventFormat.getEndDate();
			int start_date_sum = eventFormat.getStartDateSum();
			int end_date_sum = eventFormat.getEndDateSum();
			int repeat_selected = eventFormat.getRepeatSelected();

			String[] date_info = start_date.split("-");
			int date_year = Integer.parseInt(date_info[0]);
			int date_month = Integer.parseInt(date_info[1]);
			int date_day = Integer.parseInt(date_info[2]);
			String[] end_date_info = end_date.split("-");
			int end_date_year = Integer.parseInt(end_date_info[0]);
			int end_date_month = Integer.parseInt(end_date_info[1]);
			int end_date_day = Integer.parseInt(end_date_info[2]);

			// Midnight of the shown day; the repeat branches step back from it in whole days and
			// compare exact millisecond values against it.
			Calendar today = Calendar.getInstance();
			today.setTimeInMillis(System.currentTimeMillis());
			today.set(Calendar.YEAR, show_year);
			today.set(Calendar.MONTH, show_month - 1);
			today.set(Calendar.DAY_OF_MONTH, show_day);
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			long today_time_utc = today.getTimeInMillis();

			// Midnight of the stored first start date; occurrences that would begin before it are
			// never listed.
			Calendar origin_today = Calendar.getInstance();
			origin_today.setTimeInMillis(System.currentTimeMillis());
			origin_today.set(Calendar.YEAR, date_year);
			origin_today.set(Calendar.MONTH, date_month - 1);
			origin_today.set(Calendar.DAY_OF_MONTH, date_day);
			origin_today.set(Calendar.HOUR_OF_DAY, 0);
			origin_today.set(Calendar.MINUTE, 0);
			origin_today.set(Calendar.SECOND, 0);
			origin_today.set(Calendar.MILLISECOND, 0);
			long origin_today_time_utc = origin_today.getTimeInMillis();

			Calendar end_day = Calendar.getInstance();
			end_day.setTimeInMillis(System.currentTimeMillis());
			end_day.set(Calendar.YEAR, end_date_year);
			end_day.set(Calendar.MONTH, end_date_month - 1);
			end_day.set(Calendar.DAY_OF_MONTH, end_date_day);
			end_day.set(Calendar.HOUR_OF_DAY, 0);
			end_day.set(Calendar.MINUTE, 0);
			end_day.set(Calendar.SECOND, 0);
			end_day.set(Calendar.MILLISECOND, 0);
			long end_date_time_utc = end_day.getTimeInMillis();

			// number of days the event spans
			long timeOffset = end_date_time_utc - origin_today_time_utc;
			// The offset is rounded to whole days, plus one; a span from 03-01 to 03-03 is a 2-day
			// offset, so dateCount counts days inclusively (3) and add_interval is 2.
			int dateCount = Constant.wholeDays(timeOffset) + 1;
			int add_interval = dateCount - 1;
			// Localized label shown instead of the start time on all-day rows.
			String all_day = DayListShowActivity.this
					.getResources().getString(R.string.all_day);

			// repeat_selected picks the expansion: 0 single, 1 daily, 2 weekly, 3 every two weeks,
			// 4 monthly, 5 yearly; any other value adds no row.
			switch (repeat_selected) {
			case 0: // event
				// A single event is listed when it started on or before the shown day and ends on
				// or after it.
				if (start_date_sum <= date_Start_Sum
						&& end_date_sum >= date_Start_Sum) {
					IDList.add(id);
					if (is_allday) {
						TimeList.add(all_day);
					} else {
						TimeList.add(start_time);
					}
					startDateList.add(start_date);
					TitleList.add(title);
					if (!content.equals("")) {
						ContentList.add(content);
					} else {
						ContentList.add("");
					}
					// Single events look up their finish state with the shown day as both the
					// finish and the start date.
					finishList.add(queryFinishEvent(id, showDate, showDate));
					categoryColorList.add(queryCategoryColor("event_category",
							category));
					dateList.add(showDate);
					showDateList.add(showDate);
					finishDateList.add(showDate);
				}
				break;
			case 1: // every day
				// Each j stands for an occurrence that began j days before the shown day; with a
				// 3-day span, occurrences starting 2, 1 and 0 days back are all listed, except any
				// that would start before the first start date.
				for (int j = dateCount - 1; j >= 0; j--) {
					Calendar temp_date = Calendar.getInstance();
					temp_date.setTimeInMillis(today_time_utc);
					temp_date.add(Calendar.DAY_OF_MONTH, -j);
					long showDayTime_off = temp_date.getTimeInMillis();
					// The equality test is met only when k equals j, which always lies inside the
					// span, so this loop acts as a single guarded step per j.
					for (int k = 0; k < dateCount; k++) {
						Calendar compare = Calendar.getInstance();
						compare.setTimeInMillis(today_time_utc);
						compare.add(Calendar.DAY_OF_MONTH, -j + k);
						if (compare.getTimeInMillis() == today_time_utc
								&& (showDayTime_off >= origin_today_time_utc)) {
							Calendar showday = Calendar.getInstance();
							showday.setTimeInMillis(today_time_utc);
							showday.add(Calendar.DAY_OF_MONTH, -j);
							String Date = Constant.convertToYYYY_MM_DD(
									showday.get(Calendar.YEAR),
									showday.get(Calendar.MONTH) + 1,
									showday.get(Calendar.DAY_OF_MONTH));

							// Occurrences recorded in event_repeat_delete for this event are
							// skipped without adding any row.
							if (!isRepeatDeleteEvent(id, Date, showDate)) {
								showDateList.add(Date);
								showday = Calendar.getInstance();
								showday.setTimeInMillis(today_time_utc);
								// The occurrence's last day is its start plus dateCount - 1 days,
								// e.g. a 3-day occurrence starting 03-04 ends 03-06.
								showday.add(Calendar.DAY_OF_MONTH,
										-j + dateCount - 1);

								String finishDate = Constant.convertToYYYY_MM_DD(
										showday.get(Calendar.YEAR),
										showday.get(Calendar.MONTH) + 1,
										showday.get(Calendar.DAY_OF_MONTH));
								finishDateList.add(finishDate);

								IDList.add(id);
								if (is_allday) {
									TimeList.add(all_day);
								} else {
									TimeList.add(start_time);
								}
								startDateList.add(start_date);
								TitleList.add(title);
								if (!content.equals("")) {
									ContentList.add(content);
								} else {
									ContentList.add("");
								}
								// Finish state here is keyed by the shown day and this
								// occurrence's start, so each overlapping daily occurrence has its
								// own tick.
								finishList.add(queryFinishEvent(id, showDate, Date));
								categoryColorList.add(queryCategoryColor("event_category", category));
								dateList.add(showDate);
							}
							// Leaves the k loop once this j has been handled and moves to the
							// next, later-starting occurrence.
							break;
						}
					}
				}
				break;
			case 2: // every week
				// showWeekDay is the shown day's weekday; the calendar is then moved to the first
				// start to find where in the span that weekday falls.
				Calendar origin_today_week = new GregorianCalendar(show_year, show_month - 1, show_day);
				int showWeekDay = origin_today_week.get(Calendar.DAY_OF_WEEK);
				origin_today_week.set(date_year, date_month - 1, date_day);
				boolean findWeek = false;
				int startDiff = 0;
				// startDiff is the offset from an occurrence's start to the day in its span that
				// shares the shown weekday, e.g. a Monday to Wednesday event viewed on a Wednesday
				// gets 2. Setting date_day + j relies on the calendar rolling past month ends; no
				// match means the shown weekday is never covered and nothing is listed.
				if (origin_today_week.get(Calendar.DAY_OF_WEEK) == showWeekDay) {
					findWeek = true;
				} else {
					for (int j = 0; j < dateCount; j++) {
						origin_today_week.set(date_year, date_month - 1,
								date_day + j);
						if (origin_today_week.get(Calendar.DAY_OF_WEEK) == showWeekDay) {
							startDiff = j;
							findWeek = true;
							break;
						}
					}
				}

				if (findWeek) {
					// k counts whole weeks back, up to add_interval / 7 + 1, so earlier
					// occurrences whose span still reaches the shown day are tried; the m loop
					// matches only when m equals 7k, which skips weeks farther back than the span.
					for (int k = add_interval / 7 + 1; k >= 0; k--) {
						Calendar temp_date = Calendar.getInstance();
						temp_date.setTimeInMillis(today_time_utc);
						temp_date.add(Calendar.DAY_OF_MONTH, -k * 7);
						long showDayTime_off = temp_date.getTimeInMillis();
						for (int m = 0; m < dateCount; m++) {
							Calendar compare = Calendar.getInstance();
							compare.setTimeInMillis(today_time_utc);
							compare.add(Calendar.DAY_OF_MONTH, -k * 7 + m);
							if (compare.getTimeInMillis() == today_time_utc
									&& (showDayTime_off >= origin_today_time_utc)) {
								Calendar lastday_repeat = Calendar.getInstance();
								lastday_repeat.setTimeInMillis(today_time_utc);
								lastday_repeat.add(Calendar.DAY_OF_MONTH, -k * 7 - startDiff + dateCount);
								// A candidate is dropped only when k equals add_interval / 7, the
								// shown day is at or past lastday_repeat, startDiff is nonzero and
								// k is nonzero; all other candidates are listed.
								if (k != add_interval / 7
										|| today_time_utc < lastday_repeat.getTimeInMillis()
										|| startDiff == 0 || k == 0) {
									Calendar showday_repeat = Calendar
											.getInstance();
									showday_repeat.setTimeInMillis(today_time_utc);
									// The occurrence start is the shown day minus k weeks and
									// startDiff days; its finish date is that start plus
									// add_interval.
									showday_repeat.add(Calendar.DAY_OF_MONTH, -k * 7 - startDiff);
									String Date = Constant.convertToYYYY_MM_DD(
											showday_repeat.get(Calendar.YEAR),
											showday_repeat.get(Calendar.MONTH) + 1,
											showday_repeat
													.get(Calendar.DAY_OF_MONTH));
									// A hidden occurrence ends the search for this k without
									// adding a row, and the loop moves to the next week.
									if (isRepeatDeleteEvent(id, Date, showDate)) {
										break;
									}
									showDateList.add(Date);

									showday_repeat.add(Calendar.DAY_OF_MONTH, add_interval);
									String finishDate = Constant.convertToYYYY_MM_DD(
											showday_repeat.get(Calendar.YEAR),
											showday_repeat.get(Calendar.MONTH) + 1,
											showday_repeat.get(Calendar.DAY_OF_MONTH));
									finishDateList.add(finishDate);

									IDList.add(id);
									if (is_allday) {
										TimeList.add(all_day);
									} else {
										TimeList.add(start_time);
									}
									startDateList.add(start_date);
									TitleList.add(title);
									if (!content.equals("")) {
										ContentList.add(content);
									} else {
										ContentList.add("");
									}
									finishList.add(queryFinishEvent(id, showDate, Date));
									categoryColorList.add(queryCategoryColor(
											"event_category", category));
									dateList.add(showDate);
									break;
								}
							}
						}
					}
				}
				break;
			case 3: // every two week
				// Two-weekly rules use the same weekday search but also need the shown day to fall
				// in an active week counted from the matching day.
				Calendar origin_today_dweek = new GregorianCalendar(show_year, show_month - 1, show_day);
				int showWeekDayD = origin_today_dweek.get(Calendar.DAY_OF_WEEK);
				origin_today_dweek.set(date_year, date_month - 1, date_day);
				boolean findDweek = false;
				int startDiffd = 0;
				if (origin_today_dweek.get(Calendar.DAY_OF_WEEK) != showWeekDayD) {
					for (int j = 0; j < dateCount; j++) {
						origin_today_dweek.set(date_year, date_month - 1,
								date_day + j);
						if (origin_today_dweek.get(Calendar.DAY_OF_WEEK) == showWeekDayD) {
							// count the weeks from the first matching weekday up to the shown day
							Calendar week_date = Calendar.getInstance();
							week_date.setTimeInMillis(System.currentTimeMillis());
							week_date.set(Calendar.YEAR, date_year);
							week_date.set(Calendar.MONTH, date_month - 1);
							week_date.set(Calendar.DAY_OF_MONTH, date_day + j);
							week_date.set(Calendar.HOUR_OF_DAY, 0);
							week_date.set(Calendar.MINUTE, 0);
							week_date.set(Calendar.SECOND, 0);
							week_date.set(Calendar.MILLISECOND, 0);
							int weekCount = 0;
							// Counts 7-day steps from the matching day until the shown day is
							// reached; an odd count means the shown day lies one week after an
							// active start, so it can only belong to an occurrence starting 7 days
							// before the matching day, which needs a span of at least 8 days
							// (add_interval of 7 or more).
							while (week_date.getTimeInMillis() < today_time_utc) {
								week_date.add(Calendar.DAY_OF_MONTH, 7);
								weekCount++;
							}
							startDiffd = j;
							if (weekCount % 2 != 0) {
								if (add_interval < 7) {
									break;
								}
								startDiffd += 7;
								if (startDiffd > add_interval) {
									break;
								}
							}
							findDweek = true;
							break;
						}
					}
				} else {
					// count the weeks from the start date up to the shown day
					Calendar week_date = Calendar.getInstance();
					// When the first start's weekday already matches, the count runs from the
					// first start; an even count gives offset 0, and an odd one is usable only if
					// the span covers the extra week, giving startDiffd 7.
					week_date.setTimeInMillis(origin_today_time_utc);
					int weekCount = 0;
					while (week_date.getTimeInMillis() < today_time_utc) {
						week_date.add(Calendar.DAY_OF_MONTH, 7);
						weekCount++;
					}
					if (weekCount % 2 == 0) {
						findDweek = true;
					} else if (add_interval >= 7) {
						findDweek = true;
						startDiffd = 7;
					}
				}

				if (findDweek) {
					// j counts two-week cycles back, mirroring the weekly loop with a 14-day step
					// and the same last-cycle drop rule.
					int cycleDweek = add_interval / 14;
					for (int j = cycleDweek + 1; j >= 0; j--) {
						Calendar temp_date = Calendar.getInstance();
						temp_date.setTimeInMillis(today_time_utc);
						temp_date.add(Calendar.DAY_OF_MONTH, -j * 14);
						long showDayTime_off = temp_date.getTimeInMillis();
						for (int k = 0; k < dateCount; k++) {
							Calendar compare = Calendar.getInstance();
							compare.setTimeInMillis(today_time_utc);
							compare.add(Calendar.DAY_OF_MONTH, -j * 14 + k);
							if (compare.getTimeInMillis() == today_time_utc
									&& (showDayTime_off >= origin_today_time_utc)) {
								Calendar lastday_dweek = Calendar.getInstance();
								lastday_dweek.setTimeInMillis(today_time_utc);
								lastday_dweek.add(Calendar.DAY_OF_MONTH, -j * 14 - startDiffd + dateCount);
								if (j != cycleDweek
										|| today_time_utc < lastday_dweek.getTimeInMillis()
										|| startDiffd == 0 || j == 0) {
									Calendar showday_dweek = Calendar.getInstance();
									showday_dweek.setTimeInMillis(today_time_utc);
									showday_dweek.add(Calendar.DAY_OF_MONTH, -j * 14 - startDiffd);
									String Date = Constant.convertToYYYY_MM_DD(
											showday_dweek.get(Calendar.YEAR),
											showday_dweek.get(Calendar.MONTH) + 1,
											showday_dweek
													.get(Calendar.DAY_OF_MONTH));
									if (isRepeatDeleteEvent(id, Date, showDate)) {
										break;
									}
									showDateList.add(Date);

									showday_dweek.add(Calendar.DAY_OF_MONTH, add_interval);
									String finishDate = Constant.convertToYYYY_MM_DD(
											showday_dweek.get(Calendar.YEAR),
											showday_dweek.get(Calendar.MONTH) + 1,
											showday_dweek.get(Calendar.DAY_OF_MONTH));
									finishDateList.add(finishDate);

									IDList.add(id);
									if (is_allday) {
										TimeList.add(all_day);
									} else {
										TimeList.add(start_time);
									}
									startDateList.add(start_date);
									TitleList.add(title);
									if (!content.equals("")) {
										ContentList.add(content);
									} else {
										ContentList.add("");
									}
									finishList.add(queryFinishEvent(id, showDate, Date));
									categoryColorList.add(queryCategoryColor("event_category", category));
									dateList.add(showDate);
									break;
								}
							}
						}
					}
				}
				break;
			case 4: // every month
				// Monthly rules match on day of month: when the first start's day equals the shown
				// day, the calendar is left on the shown day, which is then the occurrence start.
				Calendar origin_today_month = new GregorianCalendar(show_year, show_month - 1, show_day);
				boolean findDmonth = false;
				if (date_day == show_day) {
					findDmonth = true;
				} else {
					// Otherwise j is the offset within the first span whose day of month equals
					// the shown one, and the occurrence started j days before the shown day, e.g.
					// a 10th to 12th event viewed on the 12th gives j 2 and a start on the 10th.
					for (int j = 0; j < dateCount; j++) {
						origin_today_month.set(date_year, date_month - 1,
								date_day + j);
						if (origin_today_month.get(Calendar.DAY_OF_MONTH) == show_day) {
							origin_today_month.set(show_year, show_month - 1,
									show_day - j);
							findDmonth = true;
							break;
						}
					}
				}

				// Monthly and yearly rules list at most one occurrence, the one whose span covers
				// the shown day.
				if (findDmonth) {
					String Date = Constant.convertToYYYY_MM_DD(
							origin_today_month.get(Calendar.YEAR),
							origin_today_month.get(Calendar.MONTH) + 1,
							origin_today_month.get(Calendar.DAY_OF_MONTH));
					origin_today_month.add(Calendar.DAY_OF_MONTH, add_interval);
					String finishDate = Constant.convertToYYYY_MM_DD(
							origin_today_month.get(Calendar.YEAR),
							origin_today_month.get(Calendar.MONTH) + 1,
							origin_today_month.get(Calendar.DAY_OF_MONTH));
					if (!isRepeatDeleteEvent(id, Date, showDate)) {
						showDateList.add(Date);
						finishDateList.add(finishDate);

						IDList.add(id);
						if (is_allday) {
							TimeList.add(all_day);
						} else {
							TimeList.add(start_time);
						}
						startDateList.add(start_date);
						TitleList.add(title);
						if (!content.equals("")) {
							ContentList.add(content);
						} else {
							ContentList.add("");
						}
						// Keyed by the shown day and the occurrence start, as addFinishEvent
						// stores it.
						finishList.add(queryFinishEvent(id, showDate, Date));
						categoryColorList.add(queryCategoryColor(
								"event_category", category));
						dateList.add(showDate);
					}
				}
				break;
			case 5: // every year
				// Yearly rules work like monthly ones but need both month and day to match, e.g.
				// an event from 12-31 to 01-02 viewed on 01-01 gives j 1, and setting day 0 rolls
				// back to 12-31 of the prior year as the occurrence start.
				Calendar origin_today_year = new GregorianCalendar(show_year, show_month - 1, show_day);
				boolean findDyear = false;
				if (date_month == show_month && date_day == show_day) {
					findDyear = true;
				} else {
					for (int j = 0; j < dateCount; j++) {
						origin_today_year.set(date_year, date_month - 1,
								date_day + j);
						if ((origin_today_year.get(Calendar.MONTH) + 1 == show_month)
								&& (origin_today_year.get(Calendar.DAY_OF_MONTH) == show_day)) {
							origin_today_year.set(show_year, show_month - 1,
									show_day - j);
							findDyear = true;
							break;
						}
					}
				}

				if (findDyear) {
					String Date = Constant.convertToYYYY_MM_DD(
							origin_today_year.get(Calendar.YEAR),
							origin_today_year.get(Calendar.MONTH) + 1,
							origin_today_year.get(Calendar.DAY_OF_MONTH));
					origin_today_year.add(Calendar.DAY_OF_MONTH, add_interval);
					String finishDate = Constant.convertToYYYY_MM_DD(
							origin_today_year.get(Calendar.YEAR),
							origin_today_year.get(Calendar.MONTH) + 1,
							origin_today_year.get(Calendar.DAY_OF_MONTH));
					if (!isRepeatDeleteEvent(id, Date, showDate)) {
						showDateList.add(Date);
						finishDateList.add(finishDate);

						IDList.add(id);
						if (is_allday) {
							TimeList.add(all_day);
						} else {
							TimeList.add(start_time);
						}
						startDateList.add(start_date);
						TitleList.add(title);
						if (!content.equals("")) {
							ContentList.add(content);
						} else {
							ContentList.add("");
						}
						finishList.add(queryFinishEvent(id, showDate, Date));
						categoryColorList.add(queryCategoryColor(
								"event_category", category));
						dateList.add(showDate);
					}
				}
				break;
			default:
				break;
			}
		}
		// The adapter receives the lists in this fixed order; the click listener reads IDs and
		// dates back from it by the same row index.
		mEventListAdapter.init(IDList, startDateList, TimeList, TitleList, ContentList,
				finishList, categoryColorList, dateList, showDateList, finishDateList);
		// The list is sized to hold every row because it sits inside listScrollView; a day without
		// events gives height 0.
		int ListView_item_h = SystemSettings.checkW() ? (int)getResources().getDimension(R.dimen.listview_item_h_big) : (int)getResources().getDimension(R.dimen.listview_item_h);
		ViewGroup.LayoutParams params = eventListView.getLayoutParams();
		params.height = IDList.size() * ListView_item_h;
		eventListView.setLayoutParams(params);
		eventListView.setAdapter(mEventListAdapter);
		// The listener is set again on every load and reads the adapter's current lists, so clicks
		// always use the latest rows.
		eventListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						ViewEvent((String) mEventListAdapter.getIDArrayList().get(position),
								position,
								(String) mEventListAdapter.getstartDateArrayList().get(position),
								(String) mEventListAdapter.getendDateArrayList().get(position),
								mEventListAdapter.getIDArrayList(),
								mEventListAdapter.getstartDateArrayList(),
								mEventListAdapter.getendDateArrayList());
					}
				});
	}

	/**
	 * Looks up a category by title in the given table and reads column 2; the row text is split on
	 * the separator and its first field is an index into CategoryColors.arrays. Returns 0 when
	 * there is not exactly one match, so missing or duplicate titles get no color.
	 */
	public int queryCategoryColor(String table_name, String event_category) {
		String db_table_name = table_name;
		final String CMD = "title=?";
		int colum_int[] = { 2 };
		String[] value_str = { event_category };
		int categoryColor = 0;
		DatabaseHelper myDbHelperEvent;
		myDbHelperEvent = new DatabaseHelper(mContext, null, null, 1);
		myDbHelperEvent.setTable(db_table_name);
		myDbHelperEvent.createTable();
		List<Object> stringList = myDbHelperEvent.query(colum_int, value_str,
				CMD, null);
		myDbHelperEvent.close();
		if (stringList.size() == 1) {
			String[] array = ((String) stringList.get(0)).split("pritara_split");
			int position = Integer.parseInt(array[0]);
			categoryColor = CategoryColors.arrays[position];
		}
		return categoryColor;
	}

	/**
	 * Same lookup as queryCategoryColor, fixed to the event_category table.
	 */
	public int queryEventCategoryColor(String event_category) {
		String db_table_name = "event_category";
		final String CMD = "title=?";
		int colum_int[] = { 2 };
		String[] value_str = { event_category };
		int categoryColor = 0;
		DatabaseHelper myDbHelperEvent;
		myDbHelperEvent = new DatabaseHelper(mContext, null, null, 1);
		myDbHelperEvent.setTable(db_table_name);
		myDbHelperEvent.createTable();
		List<Object> stringList = myDbHelperEvent.query(colum_int, value_str,
				CMD, null);
		myDbHelperEvent.close();
		if (stringList.size() == 1) {
			String[] array = ((String) stringList.get(0)).split("pritara_split");
			int position = Integer.parseInt(array[0]);
			categoryColor = CategoryColors.arrays[position];
		}
		return categoryColor;
	}

	/**
	 * Formats the current date and rebuilds the event list for it through queryRepeatEvent.
	 */
	public void loadEventData() {
		String selectDate = Constant.convertToYYYY_MM_DD(current_year,
				current_month, current_day);
		queryRepeatEvent(selectDate);
	}

	/**
	 * Reads the id, category and title columns of diary rows whose start_date equals the current
	 * date; each row comes back as one string split on the separator in that order.
	 */
	public void loadDiaryData() {

		final String db_table_name = "diary";
		final String CMD = "start_date=?";
		int colum_int[] = { 0, 2, 3 };
		String checkDate = Constant.convertToYYYY_MM_DD(current_year,
				current_month, current_day);
		String[] value_str = { checkDate };

		DatabaseHelper myDbHelperEvent = new DatabaseHelper(mContext, null, null, 1);
		myDbHelperEvent.setTable(db_table_name);
		myDbHelperEvent.createTable();
		List<Object> diaryList = myDbHelperEvent.query(colum_int, value_str,
				CMD, null);

		List<String> IDList = new ArrayList<String>();
		List<String> CategoryList = new ArrayList<String>();
		List<String> TitleList = new ArrayList<String>();
		List<Integer> colorList = new ArrayList<Integer>();
		for (int i = 0; i < diaryList.size(); i++) {
			String[] diarys = ((String) diaryList.get(i)).split("pritara_split");
			String id = diarys[0];
			String category = diarys[1];
			String title = diarys[2];
			// A stored placeholder title is shown as empty text.
			if(title.equals("pritara_null")) {
				title = "";
			}
			IDList.add(id);
			CategoryList.add(category);
			TitleList.add(title);
			// Each diary row opens its own helper for the color lookup, so a day with n entries
			// makes n extra queries.
			colorList.add(queryCategoryColor("diary_category", category));
		}
		int listview_item_h = SystemSettings.checkW() ? (int)getResources().getDimension(R.dimen.listview_item_h_big) : (int)getResources().getDimension(R.dimen.listview_item_h);
		mDiaryListAdapter.init(IDList, CategoryList, TitleList, colorList);
		ViewGroup.LayoutParams params = diaryListView.getLayoutParams();
		params.height = IDList.size() * listview_item_h;
		diaryListView.setLayoutParams(params);
		diaryListView.setAdapter(mDiaryListAdapter);
		diaryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						// Diary rows carry no date list, so null is passed and ViewDiary builds
						// one from the current date.
						ViewDiary((String) mDiaryListAdapter.getIDArrayList().get(position), position, mDiaryListAdapter.getIDArrayList(), null);
					}
				});
		// This helper stays open until the list is set up and is closed only here.
		myDbHelperEvent.close();
	}

	/**
	 * Jumps to the device's current local date and reloads both lists.
	 */
	public void goToday() {
		Calendar calc = Calendar.getInstance();
		calc.setTimeInMillis(System.currentTimeMillis());
		current_year = calc.get(Calendar.YEAR);
		current_month = calc.get(Calendar.MONTH) + 1;
		current_day = calc.get(Calendar.DAY_OF_MONTH);
		selectDateText.setText(Constant.convertToYYYY_MM_DD(current_year,
				current_month, current_day));
		loadEventData();
		loadDiaryData();
	}

	/**
	 * Opens the month list for the current date by explicit component name, passing showMode 1 and
	 * selectDate as its extras.
	 */
	public void goToMonthListShow() {
		Intent intent = new Intent();
		final String packageName = "com.pritara.P714CalendarHD";
		final String class_name = "com.pritara.CalendarCore.listResult.MoreDaysListShowActivity";
		intent.setClassName(packageName, class_name);
		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		selectDate.add(current_year);
		selectDate.add(current_month);
		selectDate.add(current_day);
		Bundle bundle = new Bundle();
		bundle.putInt("showMode", 1);
		bundle.putIntegerArrayList("selectDate", selectDate);
		intent.putExtras(bundle);
		startActivityForResult(intent, CALL_MONTH_LIST);
	}

	/**
	 * Opens the diary editor with the CREATE_DIARY action and diary_id -1 for a new entry on the
	 * current date.
	 */
	public void createNewDiary() {
		Intent intent = new Intent();
		final String packageName = "com.pritara.P714CalendarHD";
		final String class_name = "com.pritara.CalendarCore.diary.DiaryEditActivity";
		intent.setClassName(packageName, class_name);
		intent.setAction("CREATE_DIARY");
		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		selectDate.add(current_year);
		selectDate.add(current_month);
		selectDate.add(current_day);
		Bundle bundle = new Bundle();
		bundle.putString("diary_id", "-1");
		bundle.putIntegerArrayList("selectDate", selectDate);
		intent.putExtras(bundle);
		startActivityForResult(intent, CALL_DIARY_EDIT);
	}

	/**
	 * Opens the diary editor on one entry and passes every ID of the day plus the tapped index, so
	 * the editor can step through them. The start date list gets the current day appended once per
	 * ID; a null list is replaced by a new one, while a given list is appended to in place.
	 */
	public void ViewDiary(String id, int index, List<String> IDArrayList,
			List<String> startDateArrayList) {
		Intent intent = new Intent();
		final String packageName = "com.pritara.P714CalendarHD";
		final String class_name = "com.pritara.CalendarCore.diary.DiaryEditActivity";
		intent.setClassName(packageName, class_name);
		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		String showDate = Constant.convertToYYYY_MM_DD(current_year,current_month, current_day);
		selectDate.add(current_year);
		selectDate.add(current_month);
		selectDate.add(current_day);
		Bundle bundle = new Bundle();
		final int size = IDArrayList.size();
		String[] idArray = new String[size];
		if(startDateArrayList == null) {
			startDateArrayList = new ArrayList<String>();
		}
		for (int i = 0; i < size; i++) {
			idArray[i] = IDArrayList.get(i);
			startDateArrayList.add(showDate);
		}
		bundle.putInt("index", index);
		bundle.putStringArray("ID_Array", idArray);
		bundle.putStringArrayList("startDateArray", (ArrayList<String>)startDateArrayList);
		bundle.putIntegerArrayList("selectDate", selectDate);
		bundle.putString("diary_id", id);
		intent.putExtras(bundle);
		startActivityForResult(intent, CALL_DIARY_EDIT);
	}

	/**
	 * Opens the event editor with event_id -1 for a new event on the current date.
	 */
	public void createNewEvent() {
		Intent intent = new Intent();
		final String packageName = "com.pritara.P714CalendarHD";
		final String class_name = "com.pritara.CalendarCore.event.EventEditActivity";
		intent.setClassName(packageName, class_name);
		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		selectDate.add(current_year);
		selectDate.add(current_month);
		selectDate.add(current_day);
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("selectDate", selectDate);
		bundle.putString("event_id", "-1");
		intent.putExtras(bundle);
		startActivityForResult(intent, CALL_EVENT_EDIT);
	}

	/**
	 * Opens the event editor on one occurrence; the whole day's IDs and both date lists travel
	 * along, indexed like the list rows. The casts to ArrayList throw ClassCastException for any
	 * other List type.
	 */
	public void ViewEvent(String id, int index, String startRepeatDate,
			String endRepeatDate, List<String> IDArrayList,
			List<String> startRepeatDateArrayList, List<String> endRepeatDateArrayList) {
		Intent intent = new Intent();
		final String packageName = "com.pritara.P714CalendarHD";
		final String class_name = "com.pritara.CalendarCore.event.EventEditActivity";
		intent.setClassName(packageName, class_name);
		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		selectDate.add(current_year);
		selectDate.add(current_month);
		selectDate.add(current_day);
		Bundle bundle = new Bundle();
		final int size = IDArrayList.size();
		String[] idArray = new String[size];
		for (int i = 0; i < size; i++) {
			idArray[i] = IDArrayList.get(i);
		}
		bundle.putInt("index", index);
		bundle.putStringArray("ID_Array", idArray);
		bundle.putStringArrayList("startRepeatDateArray",
				(ArrayList<String>) startRepeatDateArrayList);
		bundle.putStringArrayList("endRepeatDateArray",
				(ArrayList<String>) endRepeatDateArrayList);
		bundle.putString("startRepeatDate", startRepeatDate);
		bundle.putString("endRepeatDate", endRepeatDate);
		bundle.putIntegerArrayList("selectDate", selectDate);
		bundle.putString("event_id", id);
		intent.putExtras(bundle);
		startActivityForResult(intent, CALL_EVENT_EDIT);
	}

	/**
	 * Returns the shown date both as the selectDate result and by writing CalendarMainActivity's
	 * static date fields, then finishes; the back key takes the same path.
	 */
	public void backToLastActivity() {
		Intent intent = new Intent();
		ArrayList<Integer> selectDate = new ArrayList<Integer>();
		selectDate.add(current_year);
		selectDate.add(current_month);
		selectDate.add(current_day);
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("selectDate", selectDate);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		CalendarMainActivity.current_year = current_year;
		CalendarMainActivity.current_month = current_month;
		CalendarMainActivity.current_day = current_day;
		finish();
	}

	/**
	 * Opens the purchase screen for the diary add item with show 0; it is started without a
	 * result, so nothing reloads on return.
	 */
	public void goToInApp() {
		Intent intent = new Intent();
		final String packageName = "com.pritara.P714CalendarHD";
		final String class_name = "com.pritara.CalendarCore.inappv3.BuyActivity";
		intent.setClassName(packageName, class_name);
		Bundle bundle = new Bundle();
		bundle.putInt("show", 0);
		bundle.putString("buyItem", BuySettings.DIARYADD_ITEM);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Type 0 asks about the event at deleteIndex, type 1 about the diary entry. A repeating event
	 * offers deleting this day (1) or this and later ones (2), a single event only deleting the
	 * whole event (0), and Cancel does nothing.
	 */
	public void showDeleteAlertDialog(int type) {
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		if (type == 0) {
			// Stored in the field because the button callbacks run after this method returns.
			isRepeatEvent = isRepeatEvent(deleteIndex);
			mAlertDialog.setTitle(R.string.delete_title);
			if (isRepeatEvent > 0) {
				mAlertDialog.setPositiveButton(R.string.eventdeletetype0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteEventData(deleteIndex, 1, isRepeatEvent);
							}
						});
				mAlertDialog.setNeutralButton(R.string.eventdeletetype1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteEventData(deleteIndex, 2, isRepeatEvent);
							}
						});
			} else {
				mAlertDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteEventData(deleteIndex, 0, isRepeatEvent);
							}
						});
			}
		} else if (type == 1) {
			mAlertDialog.setTitle(R.string.delete_title);
			mAlertDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteDiaryData(deleteIndex);
						}
					});
		}

		mAlertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alertDialog = mAlertDialog.create();
		alertDialog.show();
	}

	/**
	 * Deletes the diary row whose ID sits at the given adapter index, then reloads the list; the
	 * index must still match the adapter's current lists.
	 */
	public void deleteDiaryData(int deleteIndex2) {
		DatabaseHelper myDbHelperEvent = new DatabaseHelper(mContext, null,
				null, 1);
		final String db_table_name = "diary";
		myDbHelperEvent.setTable(db_table_name);
		myDbHelperEvent.createTable();
		myDbHelperEvent.delete((String) mDiaryListAdapter.getIDArrayList().get(
				deleteIndex2));
		myDbHelperEvent.close();
		loadDiaryData();
		// Delete mode is reapplied after the reload and the adapter set again so the rows redraw
		// with their buttons.
		mDiaryListAdapter.showDeleteButton(editMode);
		diaryListView.setAdapter(mDiaryListAdapter);
	}

	/**
	 * Reads column 8 of the event row whose _ID matches the ID at the given index; the second
	 * split field is parsed as the repeat value. Returns 0 when there is not exactly one matching
	 * row.
	 */
	private int isRepeatEvent(int deleteIndex2) {
		DatabaseHelper myDbHelper = new DatabaseHelper(mContext, null, null, 1);
		final String db_table_name = "event";
		myDbHelper.setTable(db_table_name);
		myDbHelper.createTable();
		String id = String.valueOf((String) mEventListAdapter.getIDArrayList()
				.get(deleteIndex2));
		final String CMD = "_ID=?";
		int colum_int[] = { 0, 8 };
		String[] value_str = { id };
		List<Object> repeatList = myDbHelper.query(colum_int, value_str, CMD,
				null);
		myDbHelper.close();
		int isRepeat = 0;
		if (repeatList.size() == 1) {
			String[] info = ((String) repeatList.get(0)).split("pritara_split");
			isRepeat = Integer.parseInt(info[1]);
		}
		return isRepeat;
	}

	/**
	 * Returns 1 when exactly one event_finish row matches the ID and both dates, else 0; duplicate
	 * rows therefore also give 0.
	 */
	private int queryFinishEvent(String id, String datefinish, String dateStart) {
		DatabaseHelper myDbHelper = new DatabaseHelper(mContext, null, null, 1);
		final String db_table_name = "event_finish";
		myDbHelper.setTable(db_table_name);
		myDbHelper.createTable();
		final String CMD = "( event_id == '" + id + "'  AND finish_date == '" + datefinish + "' AND start_date == '" + dateStart + "' )";
		int colum_int[] = { 1, 2 };
		List<Object> finishList = myDbHelper.query(colum_int, null, CMD, null);
		myDbHelper.close();
		int isFinish = 0;
		if (finishList.size() == 1) {
			isFinish = 1;
		}
		return isFinish;
	}

	/**
	 * Stores a finish row for the list row at index: a null first field, the event ID, the two
	 * dates, and the finish date as a yyyymmdd sum, e.g. 2024-03-05 gives 20240305, which
	 * deleteFinishEvent compares against.
	 */
	private void addFinishEvent(int index) {
		DatabaseHelper myDbHelper = new DatabaseHelper(mContext, null, null, 1);
		final String db_table_name = "event_finish";
		myDbHelper.setTable(db_table_name);
		myDbHelper.createTable();
		String id = String.valueOf((String) mEventListAdapter.getIDArrayList().get(index));
		String datefinish = (String) mEventListAdapter.getshowDateArrayList().get(index);
		String dateStart = (String) mEventListAdapter.getstartDateArrayList().get(index);
		ArrayList<String> new_value = new ArrayList<String>();
		new_value.add("null");
		new_value.add(id);
		new_value.add(datefinish);
		new_value.add(dateStart);
		String[] date_info = datefinish.split("-");
		int date_info_sum = Integer.parseInt(date_info[0]) * 10000
				+ Integer.parseInt(date_info[1]) * 100
				+ Integer.parseInt(date_info[2]);
		new_value.add(String.valueOf(date_info_sum));
		myDbHelper.insert(new_value);
		myDbHelper.close();
	}

	/**
	 * Removes finish rows for the event at index: all of them when deleteFinishAll is set,
	 * otherwise the one matching both dates, or, when date_Select is nonzero, every row with a
	 * finish_date_sum above that yyyymmdd value.
	 */
	private void deleteFinishEvent(int index, boolean deleteFinishAll, int date_Select) {
		DatabaseHelper myDbHelper = new DatabaseHelper(mContext, null, null, 1);
		final String db_table_name = "event_finish";
		myDbHelper.setTable(db_table_name);
		myDbHelper.createTable();
		String id = (String) mEventListAdapter.getIDArrayList().get(index);
		if(deleteFinishAll) {
			final String CMD = "( event_id == '"+ id +"' )";
			myDbHelper.deleteUseCommand(CMD);
		}
		else {
			String datefinish = (String) mEventListAdapter.getshowDateArrayList().get(index);
			String dateStart = (String) mEventListAdapter.getstartDateArrayList().get(index);
			String CMD = "( event_id == '"+ id +"' AND finish_date == '"+ datefinish +"' AND start_date == '" + dateStart + "' )";
			if(date_Select != 0) {
				// This replaces the exact-date condition, so with a nonzero date_Select only the
				// date threshold applies.
				CMD = "( event_id == '"+ id +"' AND finish_date_sum > '"+ date_Select + "' )";
			}
			myDbHelper.deleteUseCommand(CMD);
		}
		myDbHelper.close();

	}

	/**
	 * Returns true when event_repeat_delete holds a row for this event with showDate as its start
	 * and either showDate or dateStart as its delete date.
	 */
	private boolean isRepeatDeleteEvent(String id, String showDate, String dateStart) {
		DatabaseHelper myDbHelper = new DatabaseHelper(mContext, null, null, 1);
		final String db_table_name = "event_repeat_delete";
		myDbHelper.setTable(db_table_name);
		myDbHelper.createTable();
		final String CMD = "( event_id == '" + id + "'"
							+ "  AND start_date == '" + showDate + "' AND "
							+ "( delete_date == '" + showDate + "' OR delete_date == '" + dateStart + "' ) )";
		int colum_int[] = { 0 };
		List<Object> finishList = myDbHelper.query(colum_int, null, CMD, null);
		myDbHelper.close();
		boolean isRepeastDelet = false;
		if (finishList.size() >= 1) {
			isRepeastDelet = true;
		}
		return isRepeastDelet;
	}

	/**
	 * Deletes the event at the given row in one of three ways: 0 removes the event with its finish
	 * records and reminders, 1 hides just this occurrence through an event_repeat_delete row, 2
	 * ends the repeat before this occurrence. Whether the start and end dates read from the
	 * adapter match decides between one-day and multi-day handling.
	 */
	private void deleteEventData(int deleteIndex2, int delete_type, int isRepeatEvent2) {
		String id = (String) mEventListAdapter.getIDArrayList().get(deleteIndex2);
		String start_date = (String) mEventListAdapter.getstartDateArrayList().get(deleteIndex2);
		String end_date = (String) mEventListAdapter.getendDateArrayList().get(deleteIndex2);

		String dateStart = (String) mEventListAdapter.getDateArrayList().get(deleteIndex2);
		String dateFinish = (String) mEventListAdapter.getshowDateArrayList().get(deleteIndex2);
		// When both dates are equal each occurrence lasts one day, so ending the repeat only needs
		// one period stepped back.
		if (start_date.equals(end_date)) {
			if (delete_type == 0) { // remove all
				DatabaseHelper myDbHelper = new DatabaseHelper(mContext, null, null, 1);
				final String db_table_name = "event";
				myDbHelper.setTable(db_table_name);
				myDbHelper.createTable();
				myDbHelper.delete(id);
				myDbHelper.close();
				deleteFinishEvent(deleteIndex2, true, 0);
				RemindShowActivity.deleteRemind(id, mContext);
				loadEventData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
			}
			else if (delete_type == 1) { // current day
				// insert database
				DatabaseHelper myDbHelperrepeat = new DatabaseHelper(mContext,null, null, 1);
				final String db_table_name = "event_repeat_delete";

				myDbHelperrepeat.setTable(db_table_name);
				myDbHelperrepeat.createTable();
				String delete_eventId = String.valueOf(id);
				// The new row holds a null first field, the event ID, then start_date twice, as
				// the start and the delete date.
				ArrayList<String> new_value = new ArrayList<String>();
				new_value.add("null");
				new_value.add(delete_eventId);
				new_value.add(start_date);
				new_value.add(start_date);
				myDbHelperrepeat.insert(new_value);
				myDbHelperrepeat.close();
				loadEventData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
			}
			else if (delete_type == 2) { // this occurrence and the following ones
				String delete_eventId = String.valueOf(id);
				String[] info = start_date.split("-");
				int date_year = Integer.parseInt(info[0]);
				int date_month = Integer.parseInt(info[1]);
				int date_day = Integer.parseInt(info[2]);

				Calendar origin_today = Calendar.getInstance();
				origin_today.setTimeInMillis(System.currentTimeMillis());
				origin_today.set(date_year, date_month - 1, date_day);
				origin_today.set(Calendar.HOUR_OF_DAY, 0);
				origin_today.set(Calendar.MINUTE, 0);
				origin_today.set(Calendar.SECOND, 0);
				origin_today.set(Calendar.MILLISECOND, 0);

				String nextStartDate;

				// When these dates match there is no earlier occurrence to keep, so the whole
				// event goes; otherwise the repeat end moves back one period, e.g. weekly from
				// 2024-03-12 to 2024-03-05.
				if (dateStart.equals(start_date)) {
					// delete event
					nextStartDate = "";
				} else {
					// step back one repeat period
					switch (isRepeatEvent2) {
					case 1: // every day
						origin_today.add(Calendar.DATE, -1);
						break;
					case 2: // every week
						origin_today.add(Calendar.DATE, -7);
						break;
					case 3: // by two week
						origin_today.add(Calendar.DATE, -14);
						break;
					case 4: // every month
						origin_today.add(Calendar.MONTH, -1);
						break;
					case 5: // every year
						origin_today.add(Calendar.YEAR, -1);
						break;
					default:
						break;
					}
					nextStartDate = Constant.convertToYYYY_MM_DD(
							origin_today.get(Calendar.YEAR),
							origin_today.get(Calendar.MONTH) + 1,
							origin_today.get(Calendar.DATE));
				}
				if (nextStartDate.equals("")) {   // delete all
					DatabaseHelper myDbHelperrepeat = new DatabaseHelper(
							mContext, null, null, 1);
					final String db_table_event_repeat = "event";
					myDbHelperrepeat.setTable(db_table_event_repeat);
					myDbHelperrepeat.createTable();
					myDbHelperrepeat.delete(id);

					// The same helper is switched to event_repeat_delete so this event's
					// hidden-day rows are removed too.
					myDbHelperrepeat.setTable("event_repeat_delete");
					myDbHelperrepeat.createTable();
					final String CMD = "( event_id == '" + id + "' )";
					myDbHelperrepeat.deleteUseCommand(CMD);
					myDbHelperrepeat.close();
					deleteFinishEvent(deleteIndex2, true, 0);
					RemindShowActivity.deleteRemind(id, mContext);
				} else {
					// update event repeat end
					String[] beforeInfo = nextStartDate.split("-");
					int year = Integer.parseInt(beforeInfo[0]);
					int month = Integer.parseInt(beforeInfo[1]);
					int day = Integer.parseInt(beforeInfo[2]);
					// The new end is stored both as text in repeat_period and as a yyyymmdd sum in
					// repeat_date_sum, which the event query compares; finish rows after that sum
					// are then removed.
					int date_Start_Sum = year * 10000 + month * 100 + day;
					DatabaseHelper myDbHelperrepeat = new DatabaseHelper(mContext,null, null, 1);
					final String dbtable = "event";
					myDbHelperrepeat.setTable(dbtable);
					myDbHelperrepeat.createTable();

					List<String> update_eventField = new ArrayList<String>();
					update_eventField.clear();
					update_eventField.add("repeat_period");
					update_eventField.add("repeat_date_sum");
					List<String> update_eventValue = new ArrayList<String>();
					update_eventValue.clear();
					update_eventValue.add(nextStartDate);
					update_eventValue.add(String.valueOf(date_Start_Sum));
					myDbHelperrepeat.update(delete_eventId, update_eventField, update_eventValue);
					myDbHelperrepeat.close();
					deleteFinishEvent(deleteIndex2, false, date_Start_Sum);
				}
				// Reloads and reapplies delete mode so the list shows the shortened or removed
				// rule.
				loadEventData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
			}
		}
		else { // start date != end date
			if (delete_type == 0) { // remove all
				DatabaseHelper myDbHelper = new DatabaseHelper(mContext, null, null, 1);
				final String db_table_name = "event";
				myDbHelper.setTable(db_table_name);
				myDbHelper.createTable();
				myDbHelper.delete(id);
				myDbHelper.close();
				deleteFinishEvent(deleteIndex2, true, 0);
				RemindShowActivity.deleteRemind(id, mContext);
				loadEventData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
			}
			else if (delete_type == 1) { // current day
				// insert database
				DatabaseHelper myDbHelperrepeat = new DatabaseHelper(mContext, null, null, 1);
				// Same single-occurrence hide as in the one-day branch.
				final String db_table_name = "event_repeat_delete";

				myDbHelperrepeat.setTable(db_table_name);
				myDbHelperrepeat.createTable();
				String delete_eventId = String.valueOf(id);
				ArrayList<String> new_value = new ArrayList<String>();
				new_value.add("null");
				new_value.add(delete_eventId);
				new_value.add(start_date);
				new_value.add(start_date);
				myDbHelperrepeat.insert(new_value);
				myDbHelperrepeat.close();
				loadEventData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
			}
			else if (delete_type == 2) { // this occurrence and the following ones
				String delete_eventId = String.valueOf(id);
				String[] info = start_date.split("-");
				String[] info_end = end_date.split("-");
				int date_year = Integer.parseInt(info[0]);
				int date_month = Integer.parseInt(info[1]);
				int date_day = Integer.parseInt(info[2]);
				int date_endyear = Integer.parseInt(info_end[0]);
				int date_endmonth= Integer.parseInt(info_end[1]);
				int date_endday = Integer.parseInt(info_end[2]);

				Calendar origin_today = Calendar.getInstance();
				origin_today.setTimeInMillis(System.currentTimeMillis());
				origin_today.set(date_year, date_month - 1, date_day);
				origin_today.set(Calendar.HOUR_OF_DAY, 0);
				origin_today.set(Calendar.MINUTE, 0);
				origin_today.set(Calendar.SECOND, 0);
				origin_today.set(Calendar.MILLISECOND, 0);

				Calendar end_day = Calendar.getInstance();
				end_day.setTimeInMillis(System.currentTimeMillis());
				end_day.set(date_endyear, date_endmonth - 1, date_endday);
				end_day.set(Calendar.HOUR_OF_DAY, 0);
				end_day.set(Calendar.MINUTE, 0);
				end_day.set(Calendar.SECOND, 0);
				end_day.set(Calendar.MILLISECOND, 0);

				long origin_today_time_utc = origin_today.getTimeInMillis();
				// The span is measured as in queryRepeatEvent, from the offset rounded to whole
				// days.
				long timeOffset = end_day.getTimeInMillis() - origin_today_time_utc;

				// number of days the event spans
				int dateCount = Constant.wholeDays(timeOffset) + 1;

				int delete_interval_Cycle;
				String nextStartDate;
				int add_interval = dateCount - 1;

				if (dateStart.equals(start_date)) {
					// delete event
					nextStartDate = "";
					delete_interval_Cycle = 0;
				} else {
					// end of the previous repeat
					switch (isRepeatEvent2) {
					// The new repeat end is the last day of the previous occurrence, start minus
					// one period plus add_interval, e.g. a 3-day weekly event starting 2024-03-12
					// ends its repeat on 2024-03-07.
					case 1: // every day
						origin_today.add(Calendar.DATE, dateCount - 2);
						break;
					case 2: // every week
						origin_today.add(Calendar.DATE, dateCount - 8);
						break;
					case 3: // by two week
						origin_today.add(Calendar.DATE, dateCount - 15);
						break;
					case 4: // every month
						origin_today.add(Calendar.MONTH, -1);
						origin_today.add(Calendar.DATE, add_interval);
						break;
					case 5: // every year
						origin_today.add(Calendar.YEAR, -1);
						origin_today.add(Calendar.DAY_OF_YEAR, add_interval);
						break;
					default:
						break;
					}
					long tempTime = origin_today.getTimeInMillis();
					nextStartDate = Constant.convertToYYYY_MM_DD(
							origin_today.get(Calendar.YEAR),
							origin_today.get(Calendar.MONTH) + 1,
							origin_today.get(Calendar.DATE));
					// An end on or after this occurrence's start means the previous occurrence
					// overlaps it; delete_interval_Cycle then counts those days the same
					// way, e.g. a 3-day daily event gives an end one day after the
					// start and a count of 2.
					if (tempTime >= origin_today_time_utc) {
						delete_interval_Cycle = Constant.wholeDays(tempTime - origin_today_time_utc) + 1;
					} else {
						delete_interval_Cycle = 0;
					}
				}

				if (nextStartDate.equals("")) {
					// delete all
					DatabaseHelper myDbHelperrepeat = new DatabaseHelper(
							mContext, null, null, 1);
					final String db_table_event_repeat = "event";
					myDbHelperrepeat.setTable(db_table_event_repeat);
					myDbHelperrepeat.createTable();
					myDbHelperrepeat.delete(id);

					myDbHelperrepeat.setTable("event_repeat_delete");
					myDbHelperrepeat.createTable();
					final String CMD = "( event_id == '" + id + "' )";
					myDbHelperrepeat.deleteUseCommand(CMD);

					myDbHelperrepeat.close();
					deleteFinishEvent(deleteIndex2, true, 0);
					RemindShowActivity.deleteRemind(id, mContext);
				} else {
					// update event repeat end
					String[] beforeInfo = nextStartDate.split("-");
					int year = Integer.parseInt(beforeInfo[0]);
					int month = Integer.parseInt(beforeInfo[1]);
					int day = Integer.parseInt(beforeInfo[2]);

					int date_Start_Sum = year * 10000 + month * 100 + day;
					DatabaseHelper myDbHelperrepeat = new DatabaseHelper(mContext, null, null, 1);
					final String dbtable = "event";
					myDbHelperrepeat.setTable(dbtable);
					myDbHelperrepeat.createTable();
					List<String> update_eventField = new ArrayList<String>();
					update_eventField.clear();
					update_eventField.add("repeat_period");
					update_eventField.add("repeat_date_sum");
					List<String> update_eventValue = new ArrayList<String>();
					update_eventValue.clear();
					update_eventValue.add(nextStartDate); // repeat period
					update_eventValue.add(String.valueOf(date_Start_Sum));

					myDbHelperrepeat.update(delete_eventId, update_eventField,
							update_eventValue);
					myDbHelperrepeat.close();
					deleteFinishEvent(deleteIndex2, false, date_Start_Sum);

					// hide the days of the first occurrence up to the new repeat end
					DatabaseHelper myDbHelperrepeat2 = new DatabaseHelper(mContext,null, null, 1);
					final String db_table_event_repeat = "event_repeat_delete";
					myDbHelperrepeat2.setTable(db_table_event_repeat);
					myDbHelperrepeat2.createTable();
					// One row per overlapping day is written, each with start_date as the start
					// and that day as the delete date.
					for (int i = 0; i < delete_interval_Cycle; i++) {
						Calendar current_date = Calendar.getInstance();
						current_date.setTimeInMillis(origin_today_time_utc);
						current_date.add(Calendar.DATE, i);
						String current_days = Constant.convertToYYYY_MM_DD(
								current_date.get(Calendar.YEAR),
								current_date.get(Calendar.MONTH) + 1,
								current_date.get(Calendar.DATE));
						ArrayList<String> new_value = new ArrayList<String>();
						new_value.add("null");
						new_value.add(delete_eventId);
						new_value.add(start_date);
						new_value.add(current_days);
						myDbHelperrepeat2.insert(new_value);
					}
					myDbHelperrepeat2.close();
				}
				loadEventData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as the on-screen back button and is consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToLastActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both editor results adopt the date the editor returns, if any, then reload both lists
		// and reapply delete mode; cancelled results and other request codes change nothing.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CALL_DIARY_EDIT:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// When data is non-null its extras must hold selectDate, or the get calls
					// throw.
					ArrayList<Integer> dateInfo = (ArrayList<Integer>) data.getExtras().getIntegerArrayList("selectDate");
					current_year = dateInfo.get(0);
					current_month = dateInfo.get(1);
					current_day = dateInfo.get(2);
					selectDateText.setText(Constant.convertToYYYY_MM_DD(
							current_year, current_month, current_day));
				}
				loadEventData();
				loadDiaryData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
				mDiaryListAdapter.showDeleteButton(editMode);
				diaryListView.setAdapter(mDiaryListAdapter);
			}
			break;
		case CALL_EVENT_EDIT:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<Integer> dateInfo = (ArrayList<Integer>) data.getExtras().getIntegerArrayList("selectDate");
					current_year = dateInfo.get(0);
					current_month = dateInfo.get(1);
					current_day = dateInfo.get(2);
					selectDateText.setText(Constant.convertToYYYY_MM_DD(
							current_year, current_month, current_day));
				}
				loadEventData();
				loadDiaryData();
				mEventListAdapter.showDeleteButton(editMode);
				eventListView.setAdapter(mEventListAdapter);
				mDiaryListAdapter.showDeleteButton(editMode);
				diaryListView.setAdapter(mDiaryListAdapter);
			}
			break;
		}
	}

	/**
	 * Receives the taps posted by the list adapters; arg1 is the row index for every handled
	 * message type.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_LIST_DELETE:
				// deleteIndex is set before the dialog opens so its callbacks act on the tapped
				// row.
				deleteIndex = msg.arg1;
				showDeleteAlertDialog(0);
				break;
			case DIARY_LIST_DELETE:
				deleteIndex = msg.arg1;
				showDeleteAlertDialog(1);
				break;
			case EVENT_LIST_CHECKED:
				// arg1 is used as a row index despite its name; arg2 of 1 marks the occurrence
				// done, any other value removes that row's finish record.
				int date_sum_event = msg.arg1;
				int event_checked = msg.arg2;
				if(event_checked == 1) {
					addFinishEvent(date_sum_event);
				}
				else {
					deleteFinishEvent(date_sum_event, false, 0);
				}
				break;
			}
			super.handleMessage(msg);
		}

	}

}
