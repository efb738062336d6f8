/*
 * Configures reminders for a chosen set of 30 selectable days and a time of day, kept in the
 * "Preference" shared preferences and in a chineseday_remind database table. setSelectDays holds
 * one flag per entry of select_day_items. loadRemindDay turns the ticked flags into parallel index
 * and title lists, which feed the on-screen list and setRemind. Days are picked in a multi-choice
 * dialog and the time in a TimePickerDialog, but nothing is stored until the OK button. OK saves
 * the preferences, clears every stored reminder row and recreates rows for six years starting with
 * the current one. The static methods work from a Context alone and share the table and the
 * preference keys.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.ChineseCalendarGB;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemindActivity extends Activity{
	public static final String DEBUG = "com.pritara.CalendarCore.settings.RemindActivity";
	Context mContext;
	
	ImageView backButton;
	ViewGroup getdayButton;
	ViewGroup settimeButton;
	
	ListView dayListView;
	ChineseDayListAdapter mDayListAdapter;
	
	TextView settimeText;
	ImageView okButton;
	ImageView cancelButton;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
	/**
	 * Always 30 entries, with index i standing for day number i+1 in setRemind. The day dialog
	 * writes into this array directly.
	 */
	boolean[] setSelectDays;
	boolean[] tmpSelectDays;
	
	/**
	 * Parallel lists: entry i of each describes the same ticked day. Both are rebuilt by every
	 * loadRemindDay call.
	 */
	List<String> _titleArrayList;
	List<Integer> _indexArrayList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.remind);
		mContext = this;
		
		backButton = (ImageView)findViewById(R.id.setting_back);
		getdayButton = (ViewGroup)findViewById(R.id.setting_getday_layout);
		settimeButton =(ViewGroup) findViewById(R.id.setting_getday_time_layout);
		dayListView = (ListView)findViewById(R.id.chineseday_list_view);
		settimeText =(TextView) findViewById(R.id.setting_remind_timeText);
		okButton =(ImageView) findViewById(R.id.setting_remind_time_ok);
		cancelButton =(ImageView) findViewById(R.id.setting_remind_time_cancel);
		
		backButton.setOnClickListener(mOnClickListener);
		getdayButton.setOnClickListener(mOnClickListener);
		settimeButton.setOnClickListener(mOnClickListener);
		okButton.setOnClickListener(mOnClickListener);
		cancelButton.setOnClickListener(mOnClickListener);
		dayListView.setCacheColorHint(0x000000);
		MyHandler handler = new MyHandler();
		
		// The adapter must exist, and setSelectDays must be loaded, before loadRemindDay reads
		// both.
		mDayListAdapter= new ChineseDayListAdapter(this,handler);
		loadRemindSetting();
		loadRemindDay();
		
		Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();
	}
	public void loadRemindSetting(){

		SharedPreferences sp = getSharedPreferences("Preference", Activity.MODE_PRIVATE);
		String selectDay = sp.getString("chinese_remind", "");
		// The stored form is the 30 booleans joined by "pritara_split", e.g.
		// "falsewebineti_splittrue..." when only day 2 is set. The string must have at most 30
		// parts. parseBoolean turns any part other than "true" into false.
		setSelectDays=new boolean[30];
		if(selectDay.equals("")){
			for(int i=0;i<setSelectDays.length;i++){
				setSelectDays[i]=false;
			}
		}else {
			String[]days = selectDay.split("pritara_split");
			for(int i=0;i<days.length;i++){
				setSelectDays[i]=Boolean.parseBoolean(days[i]);
			}
		}
		// With nothing saved, the defaults give 09:00.
		mHour = sp.getInt("chinese_remind_hr",9);
		mMinute = sp.getInt("chinese_remind_min",0);
	}
	public void saveRemindSetting(){
		SharedPreferences sp = getSharedPreferences("Preference", Activity.MODE_PRIVATE);
		String selectDay ="";
		// Example with three flags true, false, true: the result is true, delimiter, false,
		// delimiter, true, with the delimiter only between entries.
		for(int i=0;i<setSelectDays.length;i++){
			if(i!=setSelectDays.length-1){
				selectDay+=setSelectDays[i]+"pritara_split";
			}else{
				selectDay+=setSelectDays[i];
			}
		}
		sp.edit().putString("chinese_remind", selectDay).commit();
		// Each value is committed through its own editor.
		sp.edit().putInt("chinese_remind_hr", mHour).commit();
		sp.edit().putInt("chinese_remind_min", mMinute).commit();
	}
	private void loadRemindDay(){
		CharSequence[] items = getResources().getTextArray(R.array.select_day_items);
		_indexArrayList = new ArrayList<Integer>();
		_titleArrayList = new ArrayList<String>();
		
		// Example: flags set at 0 and 4 give indices [0, 4] and the titles of items 0 and 4.
		for(int i=0;i<setSelectDays.length;i++){
			if(setSelectDays[i]){
				_indexArrayList.add(i);
				_titleArrayList.add(""+items[i].toString());
			}
		}
		mDayListAdapter.init(_titleArrayList, _indexArrayList);
		float px = getResources().getDimension(R.dimen.listview_item_h);
		
		LayoutParams params = dayListView.getLayoutParams();
		// The height is sized to hold every row, e.g. 3 days with an item height of 48.7 px gives
		// 3 × 49 = 147 px, because each row is rounded up.
		params.height = _titleArrayList.size() * (int)Math.ceil(px);
		
		dayListView.setLayoutParams(params);
		dayListView.setAdapter(mDayListAdapter);
		dayListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
			}
		});
	}
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// arg1 is taken as an index into setSelectDays. The flag is flipped and the list
			// rebuilt, so the change shows at once but is saved only by the OK button.
			int index = msg.arg1;
			setSelectDays[index]=!setSelectDays[index];
			loadRemindDay();
			super.handleMessage(msg);
		}
	}
	public void showDayListDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(RemindActivity.this);
		builder.setTitle("");
		// The dialog is given setSelectDays itself, so each tick changes the live flags before OK
		// or Cancel is pressed.
		builder.setMultiChoiceItems(R.array.select_day_items, setSelectDays, new OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
				setSelectDays[whichButton]=isChecked;
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilds the list from the ticked flags; preferences are not written here.
				loadRemindDay();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Discards unsaved ticks by reloading from preferences. mHour and mMinute are kept
				// as the user last set them.
				int hour = mHour;
				int minute = mMinute;
				loadRemindSetting();
				mHour = hour;
				mMinute = minute;
			}
		});
		builder.create();
		builder.show();
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_getday_layout:
				showDayListDialog();
				break;
			case R.id.setting_getday_time_layout:
				// 0 is the only dialog id used, and onCreateDialog ignores the id.
				showDialog(0);
				break;
			case R.id.setting_remind_time_cancel:
				backToLastActivity();
				break;
			case R.id.setting_remind_time_ok:
				setRemind();
				Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
				backToLastActivity();
				break;
			default:
				break;
			}
		}
	};
	@Override
    protected Dialog onCreateDialog(int id) {
        // false asks for a 12-hour picker. The activity creates this dialog once and caches it.
        return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
    }
    
    /**
     * The cached dialog is reused, so the current mHour and mMinute are pushed into it on each
     * showing, e.g. after Cancel in the day dialog restores them.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
    }
	private void updateDisplay() {
		settimeText.setText(new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute)));
	}
    private static String pad(int c) {
        // Example: 7 gives "07" and 15 gives "15", so 9:05 shows as 09:05.
        if (c >= 10)
           return String.valueOf(c);
       else
           return "0" + String.valueOf(c);  
    }
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		 @Override
         public void onTimeSet(TimePicker view, int hour, int minute) {
			 	// Only the fields and the label change here; the time is saved by the OK button.
			 	mHour=hour;
			 	mMinute=minute;
                updateDisplay();
         }
     };
     
	public void setRemind(){
		// Preferences are saved first, so resetRemindService later reads the same time that is
		// scheduled here.
		saveRemindSetting();
		ChineseCalendarGB chineseCal =new ChineseCalendarGB();
		//Delete all old
		deleteRemind(mContext);
		//Make new
		for(int i=0;i<_indexArrayList.size();i++){
			// y runs from 0 to 5, six years from mYear. For example, two ticked days give 12 calls
			// to searchChineseDay, and each returned date gets one row and one scheduling call.
			for(int y=0;y<=5;y++){
				ArrayList<String> tmpArray=new ArrayList<String>();
				chineseCal.setGregorian(mYear+y, 1, 1);
				// Day numbers are 1-based, so index 0 asks for day 1.
				tmpArray = chineseCal.searchChineseDay(_indexArrayList.get(i)+1);
				
				for(int z=0;z<tmpArray.size();z++){
					//Save data to sqlite
					saveRemind(_indexArrayList.get(i)+1,tmpArray.get(z),mContext);
					//Set Remind AlarmService
					setRemidAction(mContext,tmpArray.get(z), mHour, mMinute, _titleArrayList.get(i));
				}
			}
		}
	}
	
	public static void setRemidAction(Context context,String dateString,int hour,int minute,String title){
	}
	
	public static void stopAlarmService(String id,Context context){

	}
	/**
	 * Reschedules every stored row using the time in preferences. Each row comes back as chin_day
	 * and date joined by "pritara_split". chin_day is 1-based, hence the -1 into dayTermNames.
	 */
	public static void resetRemindService(Context context){
		DatabaseHelper dbHelper = new DatabaseHelper(context, null, null, 1);
		dbHelper.setTable("chineseday_remind");
		dbHelper.createTable();
		int[] columns = new int[]{1,2};//{_id,chin_day,date};
		SharedPreferences sp = context.getSharedPreferences("Preference", Activity.MODE_PRIVATE);
		int hour=sp.getInt("chinese_remind_hr", 9);
		int minute=sp.getInt("chinese_remind_min", 0);
		// The clause matches every row with a positive _ID, and each result comes back as the
		// requested columns joined into one string.
		List<Object> queryChinday= dbHelper.query(columns, null, "( _ID > 0 )", null);
		
		ChineseCalendarGB chineseCal =new ChineseCalendarGB();
		for(int i=0;i<queryChinday.size();i++){
			String[]tmp=((String)queryChinday.get(i)).split("pritara_split");
			int chin_day=Integer.parseInt(tmp[0]);
			setRemidAction(context,tmp[1], hour, minute, ""+chineseCal.dayTermNames[chin_day-1]);
		}
		dbHelper.close();
	}
	public static void saveRemind(int chinese_day, String date,Context context){
		DatabaseHelper dbHelper = new DatabaseHelper(context, null, null, 1);
		dbHelper.setTable("chineseday_remind");
		dbHelper.createTable();
		ArrayList<String> str = new ArrayList<String>();
		// Values follow the column order _id, chin_day, date given in the query column notes.
		str.add("null");
		str.add(String.valueOf(chinese_day));
		str.add(date);
		dbHelper.insert(str);
		dbHelper.close();
	}
	public static void deleteRemind(Context context){
		DatabaseHelper dbHelper = new DatabaseHelper(context, null, null, 1);
		dbHelper.setTable("chineseday_remind");
		dbHelper.createTable();
		//Find old remind then stop all
		int[] columns;
		// Only column 2, the date per the column note, is read, so tmp[0] below is the stored
		// date.
		columns = new int[]{2};//{_id,chin_day,date};	
		List<Object> queryChinday= dbHelper.query(columns, null, "( _ID > 0 )", null);
		for(int i=0;i<queryChinday.size();i++){
			String[]tmp=((String)queryChinday.get(i)).split("pritara_split");
			stopAlarmService(tmp[0], context);
		}
		
		// Removes every row once its alarm has been stopped, so setRemind refills an empty table.
		dbHelper.deleteUseCommand("( _ID > 0 )");
	
		dbHelper.close();
	}

	public void backToLastActivity() {
		// Reports RESULT_OK on every exit through here, including Cancel and Back.
		setResult(RESULT_OK);
		finish();		
	}
}
