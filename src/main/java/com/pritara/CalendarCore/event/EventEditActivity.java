/*
 * Shows one calendar event as a full-screen form that either previews a stored event or creates
 * and edits one, then writes it to the local event tables and schedules its reminder alarm.
 * onCreate builds the form and four reusable dialogs (time range, date/time picker, repeat,
 * reminder), then fills them either from the database through setOldSettings or with defaults
 * through initSettings. All dialogs work on shared fields. eventSave collects the values that will
 * be persisted, eventtmpSave snapshots them when a dialog opens so that cancel can restore the
 * pickers, and repeatSelect and remindSelecte hold the current codes. Saving or deleting one
 * occurrence of a repeating event splits the series: the stored row gets a shortened range,
 * occurrence dates go into event_repeat_delete and a new row is inserted. Every path ends by
 * finishing the activity with RESULT_OK, and a save may be followed by at most one interstitial ad
 * per day.
 */
package com.pritara.CalendarCore.event;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714CalendarHD.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class EventEditActivity extends Activity {
    public static final String DEBUG = "com.pritara.P714CalendarHD.EventEditActivity";
    Context mContext;
    private InterstitialAd interstitial;
    ViewGroup timeButtonLayout;   //time dialog
    /**
     * Position of the shown event within IDArrayList when the caller passed a list to browse. -1
     * turns off swipe navigation in goNextEvent and goPreEvent, which is the case for new events
     * because the index extra is read only in preview mode.
     */
    int current_index = -1;         // go-page
    /**
     * Parallel to startdateArrayList and enddateArrayList: entry i of each gives the ID and the
     * YYYY-MM-DD occurrence start and end of the i-th listed event, so the caller must pass all
     * three with the same length.
     */
    String[] IDArrayList;
    List<String> startdateArrayList;
    List<String> enddateArrayList;
    /**
     * Lowest year any of the three date pickers may hold; MyOnDateChangedListener raises earlier
     * years back to it.
     */
    final int limit_year = 1900;
    /**
     * Date the activity was opened for, from the selectDate extra, with a 1-based month. It seeds
     * all pickers for a new event and the repeat picker of a stored non-repeating one.
     */
    int current_year = 0;
    int current_month = 0;
    int current_day = 0;
    /**
     * ID of the event being shown. The string -1 means not yet stored, which makes saveContent
     * insert a new row under a fresh ID instead of updating; updateEventData sets it back to -1 on
     * purpose to force such an insert.
     */
    String event_ID = "-1";
    /**
     * Reminder code. For all-day events 0 to 4 index Remind.allday_titles, otherwise 0 to 8 index
     * Remind.notallday_titles, and setRemind maps each code to an offset before the start time.
     */
    int remindSelecte = 0;
    /**
     * Repeat code from 0 to 5: 0 means no repeat, and 1 to 5 step an occurrence by one day, seven
     * days, fourteen days, one month or one year, as setRemind and the split code in
     * updateEventData apply them.
     */
    int repeatSelect = 0;
    /**
     * Values that saveContent writes to the database. The OK buttons of the dialogs copy their
     * pickers into it, and setOldSettings and initSettings prime it.
     */
    EventFormat eventSave = new EventFormat();
    /**
     * Snapshot taken when a dialog opens, so that the dialog's cancel button can put the pickers
     * and codes back. Its months are 0-based, like DatePicker months.
     */
    EventFormat eventtmpSave = new EventFormat();

    //Edit mode
    TextView titleView;
    /**
     * True while the form accepts input. When false, setEditMode disables the fields and
     * onTouchEvent turns horizontal swipes into event navigation.
     */
    boolean EditMode = true;
    RelativeLayout mLayout;

    DatePicker startDatePicker;
    DatePicker endDatePicker;
    TimePicker startTimePicker;
    TimePicker endTimePicker;
    DatePicker repeatDatePicker;
    RadioGroup repeatGroup;
    RadioGroup remindAllDayGroup;
    Button setTimeOKButton;
    Button setTimeNOButton;
    Button selectTimeOKButton;
    Button selectTimeNOButton;
    Button repeatOKButton;
    Button repeatNOButton;
    Button remindOKButton;
    Button remindNOButton;
    Button startTimeDateButton;
    Button startTimeDetailButton;
    Button endTimeDateButton;
    Button endTimeDetailButton;

    RadioButton repeatAlwaysButton;
    RadioButton repeatOndDayButton;
    /**
     * Both arrays are indexed by the reminder code, so the order in which onCreate fills them must
     * match the order of Remind.notallday_titles and Remind.allday_titles.
     */
    RadioButton notalldayRadioButton[];
    RadioButton alldayRadioButton[];

    //dialog
    Dialog timeDialog;
    Dialog selecttimeDialog;
    Dialog repeatDialog;
    Dialog remindDialog;

    //edit mode
    TextView timeButton;
    TextView repeatButton;
    TextView remindButton;

    //edit mode preview
    EditText editTitleText;
    TextView editCategoryText;
    EditText editContentText;
    ImageView editButton;
    ImageView backButton;
    ImageView saveButton;
    ImageView helpButton;

    ImageView moreCategory;
    ImageView categoryMoreButton;
    ImageView timeMoreButton;
    ImageView repeatMoreButton;
    ImageView remindMoreButton;
    ImageView deleteButton;
    ImageView categoryIcon;

    ArrayList<Integer> dateInfo;

    ViewGroup remindNOTAllDayGroup1;
    ViewGroup remindNOTAllDayGroup2;
    String remindText;

    TextView showDateText;
    TextView showTimeText;
    TextView showSelectRepeat;
    RadioGroup repeatSelectGroup;
    ImageView sizeButton;

    //category dialog
    String[] items;
    /**
     * Category names and tint colours from queryEventCategory, kept parallel so that index i of
     * one belongs to index i of the other.
     */
    int[] itemsColor;
    AlertDialog.Builder categoryDialog;

    //edit
    String callEventID = "-1";
    /**
     * Dates of the occurrence being shown, as YYYY-MM-DD. For a new event both stay empty and
     * therefore equal, which sends updateEventData and deleteEventData into their single-day
     * branches.
     */
    String startRepeatDate = "";
    String endRepeatDate = "";
    /**
     * The opened date as YYYY-MM-DD. deleteFinishEvent uses it to match the finish record of one
     * occurrence.
     */
    String selectDate = "";
    /**
     * Start date stored in the row itself, as opposed to startRepeatDate of the shown occurrence.
     * When the two are equal, updateEventData and deleteEventData act on the whole row instead of
     * splitting it.
     */
    String call_startDate = "";
    /**
     * Repeat code the event had when it was loaded. The save and delete dialogs offer the split
     * choices only when it is above zero, whatever the user later picks for repeatSelect.
     */
    int call_repeatSelect = 0;

    /**
     * Requires the extras selectDate, as [year, 1-based month, day], and event_id, where -1 asks
     * for a new event. A stored ID also requires startRepeatDate, endRepeatDate, index, ID_Array
     * and the two date arrays. Every view and dialog is built first because setOldSettings and
     * initSettings write into the pickers and radio buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SystemSettings.checkW picks the larger layout set. The same choice is repeated for each
        // dialog below, so each pair of layouts must declare the same view ids or findViewById
        // returns null.
        if(SystemSettings.checkW()) this.setContentView(R.layout.event_edit_big);
        else this.setContentView(R.layout.event_edit);

        // getExtras and the selectDate list are used without a null check, so a caller that starts
        // this activity without them fails here.
        Bundle tB = getIntent().getExtras();
        dateInfo = tB.getIntegerArrayList("selectDate");
        current_year = dateInfo.get(0).intValue();
        current_month = dateInfo.get(1).intValue();
        current_day = dateInfo.get(2).intValue();
        // Formatted once and kept for deleteFinishEvent; e.g. extras [2024, 3, 5] give
        // current_month 3 and, through convertToYYYY_MM_DD, the opened date string.
        selectDate = Constant.convertToYYYY_MM_DD(current_year, current_month, current_day);
        callEventID = tB.getString("event_id");
        mContext = this;

        titleView = (TextView)findViewById(R.id.event_title_view);
        editTitleText = (EditText)findViewById(R.id.button_edit_title);
        editCategoryText = (TextView)findViewById(R.id.button_edit_category);
        editContentText = (EditText)findViewById(R.id.button_edit_content);
        editButton = (ImageView)findViewById(R.id.button_event_edit);
        backButton = (ImageView)findViewById(R.id.button_event_back);
        saveButton = (ImageView)findViewById(R.id.button_event_save);
        timeButton = (TextView)findViewById(R.id.button_edit_time);
        repeatButton = (TextView)findViewById(R.id.button_edit_repeat);
        remindButton = (TextView)findViewById(R.id.button_edit_remind);
        helpButton = (ImageView)findViewById(R.id.button_event_help);

        timeButton.setTextColor(Color.BLACK);
        repeatButton.setTextColor(Color.BLACK);
        remindButton.setTextColor(Color.BLACK);

        editButton.setOnClickListener(mOnClickListener);
        backButton.setOnClickListener(mOnClickListener);
        saveButton.setOnClickListener(mOnClickListener);
        timeButton.setOnClickListener(mOnClickListener);
        repeatButton.setOnClickListener(mOnClickListener);
        remindButton.setOnClickListener(mOnClickListener);
        helpButton.setOnClickListener(mOnClickListener);

        moreCategory = (ImageView)findViewById(R.id.button_edit_category_more);
        categoryMoreButton = (ImageView)findViewById(R.id.button_edit_category_more2);
        timeMoreButton = (ImageView)findViewById(R.id.button_edit_time_more);
        repeatMoreButton = (ImageView)findViewById(R.id.button_edit_repeat_more);
        remindMoreButton = (ImageView)findViewById(R.id.button_edit_remind_more);
        deleteButton = (ImageView)findViewById(R.id.button_edit_delete);
        categoryIcon = (ImageView) findViewById(R.id.edit_category_icon);

        editCategoryText.setOnClickListener(mOnClickListener);
        categoryMoreButton.setOnClickListener(mOnClickListener);
        timeMoreButton.setOnClickListener(mOnClickListener);
        repeatMoreButton.setOnClickListener(mOnClickListener);
        remindMoreButton.setOnClickListener(mOnClickListener);
        deleteButton.setOnClickListener(mOnClickListener);

        //dialog
        timeDialog = new Dialog(mContext);
        timeDialog.getWindow();
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(SystemSettings.checkW()) timeDialog.setContentView(R.layout.time_dialog_big);
        else timeDialog.setContentView(R.layout.time_dialog);
        timeDialog.setTitle("");

        // Checking all-day hides the two time buttons of the range dialog but leaves the time
        // pickers' values in place. setCurrentTime then leaves the times out of the label and out
        // of the start and end time strings in eventSave.
        allDayCheckBox = (CheckBox) timeDialog.findViewById(R.id.allday_check);
        allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startTimeDetailButton.setVisibility(View.GONE);
                    endTimeDetailButton.setVisibility(View.GONE);
                } else {
                    startTimeDetailButton.setVisibility(View.VISIBLE);
                    endTimeDetailButton.setVisibility(View.VISIBLE);
                }

            }
        });
        setTimeOKButton = (Button) timeDialog.findViewById(R.id.button_settime_ok);
        setTimeNOButton = (Button) timeDialog.findViewById(R.id.button_settime_no);
        startTimeDateButton = (Button) timeDialog.findViewById(R.id.start_time_date);
        startTimeDetailButton = (Button) timeDialog.findViewById(R.id.start_time_detail);
        endTimeDateButton = (Button) timeDialog.findViewById(R.id.end_time_date);
        endTimeDetailButton = (Button) timeDialog.findViewById(R.id.end_time_detail);

        setTimeOKButton.setOnClickListener(mOnClickListener);
        setTimeNOButton.setOnClickListener(mOnClickListener);
        startTimeDateButton.setOnClickListener(mOnClickListener);
        startTimeDetailButton.setOnClickListener(mOnClickListener);
        endTimeDateButton.setOnClickListener(mOnClickListener);
        endTimeDetailButton.setOnClickListener(mOnClickListener);

        // Shared picker dialog. The start and end buttons both open it and only switch which
        // pickers are visible, so both date pickers and both time pickers live in it at once.
        selecttimeDialog = new Dialog(EventEditActivity.this);
        selecttimeDialog.getWindow();
        selecttimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(SystemSettings.checkW()) selecttimeDialog.setContentView(R.layout.date_time_picker_big);
        else selecttimeDialog.setContentView(R.layout.date_time_picker);
        selecttimeDialog.setTitle("");
        timeButtonLayout = (ViewGroup)selecttimeDialog.findViewById(R.id.button_time_layout);

        startDatePicker = (DatePicker) selecttimeDialog.findViewById(R.id.select_starttime_datePicker);
        endDatePicker = (DatePicker) selecttimeDialog.findViewById(R.id.select_endtime_datePicker);
        startTimePicker = (TimePicker) selecttimeDialog.findViewById(R.id.select_startdetail_timePicker);
        // In 24-hour mode getCurrentHour stays within 0 to 23, which setCurrentTime formats
        // directly as HH:mm.
        startTimePicker.setIs24HourView(true);
        endTimePicker = (TimePicker) selecttimeDialog.findViewById(R.id.select_enddetail_timePicker);
        endTimePicker.setIs24HourView(true);
        // Both time pickers share one listener that keeps the end time no earlier than the start
        // time when both dates are the same day.
        startTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
        endTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);

        selectTimeOKButton = (Button) selecttimeDialog.findViewById(R.id.button_selecttime_ok);
        selectTimeNOButton = (Button) selecttimeDialog.findViewById(R.id.button_selecttime_no);
        selectTimeOKButton.setOnClickListener(mOnClickListener);
        selectTimeNOButton.setOnClickListener(mOnClickListener);

        showDateText = (TextView) selecttimeDialog.findViewById(R.id.date_picker_show);
        showTimeText = (TextView) selecttimeDialog.findViewById(R.id.time_picker_show);

        //repeat dialog
        repeatDialog = new Dialog(EventEditActivity.this);
        repeatDialog.getWindow();
        repeatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(SystemSettings.checkW()) repeatDialog.setContentView(R.layout.repeat_dialog_big);
        else repeatDialog.setContentView(R.layout.repeat_dialog);
        repeatDialog.setTitle("");

        // The always and one-day buttons choose between an open-ended series and one with an end
        // date. They stay hidden while the repeat code is 0, and updateRepeatUI shows them for
        // codes above 0.
        repeatAlwaysButton = (RadioButton) repeatDialog.findViewById(R.id.button_repeat_always);
        repeatOndDayButton = (RadioButton) repeatDialog.findViewById(R.id.button_repeat_oneday);

        repeatGroup = (RadioGroup) repeatDialog.findViewById(R.id.repeat_group);
        repeatDatePicker = (DatePicker) repeatDialog.findViewById(R.id.repeat_datePicker);
        repeatOKButton = (Button) repeatDialog.findViewById(R.id.button_repeat_ok);
        repeatNOButton = (Button) repeatDialog.findViewById(R.id.button_repeat_no);
        repeatOKButton.setOnClickListener(mOnClickListener);
        repeatNOButton.setOnClickListener(mOnClickListener);
        // This group only decides whether the repeat end date picker is shown; button_repeat_ok
        // reads the checked state later.
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.button_repeat_always) {
                    repeatDatePicker.setVisibility(View.GONE);
                } else if (checkedId == R.id.button_repeat_oneday) {
                    repeatDatePicker.setVisibility(View.VISIBLE);
                }
            }
        });

        repeatSelectGroup = (RadioGroup) repeatDialog.findViewById(R.id.repeat_select_group);
        // Picking a repeat row updates repeatSelect at once. button_repeat_no restores the code
        // from eventtmpSave if the dialog is cancelled.
        repeatSelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateRepeatUI(-1, checkedId);
            }
        });

        showSelectRepeat = (TextView) repeatDialog.findViewById(R.id.repeat_show_text);

        //remind dialog
        remindDialog = new Dialog(EventEditActivity.this);
        remindDialog.getWindow();
        remindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(SystemSettings.checkW()) remindDialog.setContentView(R.layout.remind_dialog_big);
        else remindDialog.setContentView(R.layout.remind_dialog);
        remindDialog.setTitle("");

        // The timed reminder choices are spread over two view groups instead of one RadioGroup, so
        // mOnCheckedClickListener keeps them mutually exclusive by hand. The all-day choices sit
        // in a real RadioGroup with its own listener.
        remindNOTAllDayGroup1 = (ViewGroup) remindDialog.findViewById(R.id.remind_notallday_group1);
        remindNOTAllDayGroup2 = (ViewGroup) remindDialog.findViewById(R.id.remind_notallday_group2);
        remindAllDayGroup = (RadioGroup) remindDialog.findViewById(R.id.remind_allday_group);

        remindOKButton = (Button) remindDialog.findViewById(R.id.button_remind_ok);
        remindNOButton = (Button) remindDialog.findViewById(R.id.button_remind_no);
        remindOKButton.setOnClickListener(mOnClickListener);
        remindNOButton.setOnClickListener(mOnClickListener);

        // Nine timed and five all-day entries, matching the highest codes 8 and 4 that
        // remindSelecte may take in each list.
        notalldayRadioButton = new RadioButton[9];
        alldayRadioButton = new RadioButton[5];
        notalldayRadioButton[0] = (RadioButton) remindDialog.findViewById(R.id.button_remind_notallday_none);
        notalldayRadioButton[1] = (RadioButton) remindDialog.findViewById(R.id.button_remind_notallday_timeup);
        notalldayRadioButton[2] = (RadioButton) remindDialog.findViewById(R.id.button_remind_notallday_5m);
        notalldayRadioButton[3] = (RadioButton) remindDialog.findViewById(R.id.button_remind_notallday_15m);
        notalldayRadioButton[4] = (RadioButton) remindDialog.findViewById(R.id.button_remind_notallday_30m);
        notalldayRadioButton[5] = (RadioButton) remindDialog.findViewById(R.id.button_remind_notallday_1h);
        notalldayRadioButton[6] = (RadioButton) remindDialog.findViewById(R.id.button_remind_notallday_2h);
        notalldayRadioButton[7] = (RadioButton) remindDialog.findViewById(R.id.button_remind_notallday_1d);
        notalldayRadioButton[8] = (RadioButton) remindDialog.findViewById(R.id.button_remind_notallday_2d);

        alldayRadioButton[0] = (RadioButton) remindDialog.findViewById(R.id.button_remind_allday_none);
        alldayRadioButton[1] = (RadioButton) remindDialog.findViewById(R.id.button_remind_allday_timeup);
        alldayRadioButton[2] = (RadioButton) remindDialog.findViewById(R.id.button_remind_allday_1d);
        alldayRadioButton[3] = (RadioButton) remindDialog.findViewById(R.id.button_remind_allday_2d);
        alldayRadioButton[4] = (RadioButton) remindDialog.findViewById(R.id.button_remind_allday_1w);
        for (int i = 0; i < notalldayRadioButton.length; i++) {
            notalldayRadioButton[i].setOnClickListener(mOnCheckedClickListener);
        }
        // Maps the checked all-day button to its code and label. The clearCheck calls in the click
        // handlers fire this with -1, which matches no branch and leaves remindSelecte as it was.
        remindAllDayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.button_remind_allday_none) {
                    remindText = mContext.getString(Remind.allday_titles[0]);
                    remindSelecte = 0;
                } else if (checkedId == R.id.button_remind_allday_timeup) {
                    remindText = mContext.getString(Remind.allday_titles[1]);
                    remindSelecte = 1;
                } else if (checkedId == R.id.button_remind_allday_1d) {
                    remindText = mContext.getString(Remind.allday_titles[2]);
                    remindSelecte = 2;
                } else if (checkedId == R.id.button_remind_allday_2d) {
                    remindText = mContext.getString(Remind.allday_titles[3]);
                    remindSelecte = 3;
                } else if (checkedId == R.id.button_remind_allday_1w) {
                    remindText = mContext.getString(Remind.allday_titles[4]);
                    remindSelecte = 4;
                }
            }
        });

        // Must run before setOldSettings and initSettings, because both look up category colours
        // in itemsColor.
        queryEventCategory();

        saveButton.setVisibility(View.VISIBLE);
        // Any event_id other than -1 opens that stored event in read-only preview; only the edit
        // button switches it to editing.
        if (callEventID.compareTo("-1") != 0) {
            startRepeatDate = tB.getString("startRepeatDate");
            endRepeatDate = tB.getString("endRepeatDate");
            event_ID = callEventID;
            EditMode = false;
            titleView.setText(R.string.event_preview_title);
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            setOldSettings();
            current_index = tB.getInt("index");
            // The list extras are read after setOldSettings has already loaded the event, because
            // only the swipe handlers need them later.
            IDArrayList = tB.getStringArray("ID_Array");
            startdateArrayList = tB.getStringArrayList("startRepeatDateArray");
            enddateArrayList = tB.getStringArrayList("endRepeatDateArray");
            mLayout = (RelativeLayout) findViewById(R.id.re_layout);
        } else {
            EditMode = true;
            titleView.setText(R.string.event_add_title);
            saveButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            initSettings();
            mLayout = (RelativeLayout) findViewById(R.id.re_layout);
        }
        RequestConfiguration conf = new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID")).build();
        MobileAds.setRequestConfiguration(conf);
        // Starts loading one interstitial now, so that it may be ready by the time saveContent
        // considers showing it.
        createInterstitialAd();
    }

    /**
     * Works only in preview mode and only for touches no child view consumed. It records the x
     * position on touch-down, swallows moves and compares positions on release: a drag to the
     * right shows the previous event, and anything else, including a tap without movement, shows
     * the next one.
     */
    @Override       // slide event action
    public boolean onTouchEvent(MotionEvent event) {
        if (EditMode) return false;
        final int action = event.getAction();
        final int X = (int) event.getX();
        final int Y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tmpX = X;
                tmpY = Y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: touch-down at x 100 and release at x 300 goes to the previous event;
                // release at x 100 or less goes to the next one.
                if (tmpX < X) {
                    goPreEvent();
                } else {
                    goNextEvent();
                }
                break;
        }
        return false;
    }

    /**
     * Steps to the following entry of the caller's list, reloads the form from the database and
     * stays in preview mode. At the last entry nothing changes.
     */
    public void goNextEvent() {
        if(current_index==-1) return;
        if (current_index + 1 < IDArrayList.length) {
            current_index = current_index + 1;
            // The occurrence dates must be set before setOldSettings, which reads them for
            // repeating events.
            startRepeatDate = startdateArrayList.get(current_index);
            endRepeatDate = enddateArrayList.get(current_index);
            event_ID = IDArrayList[current_index];
            EditMode = false;
            titleView.setText(R.string.event_preview_title);
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            setOldSettings();
        }
    }

    /**
     * Mirror of goNextEvent toward the front of the list; index 0 is the lower bound.
     */
    public void goPreEvent() {
        if(current_index==-1) return;
        if (current_index != 0) {
            current_index = current_index - 1;
            startRepeatDate = startdateArrayList.get(current_index);
            endRepeatDate = enddateArrayList.get(current_index);
            event_ID = IDArrayList[current_index];
            EditMode = false;
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            setOldSettings();
        }
    }

    // load the stored event into the form
    public void setOldSettings() {
        // Repeat mode defaults to always and both mode buttons start hidden. updateRepeatUI near
        // the end shows them again when the event repeats.
        repeatAlwaysButton.setChecked(true);
        repeatAlwaysButton.setVisibility(View.GONE);
        repeatOndDayButton.setVisibility(View.GONE);
        // Requests all 21 columns so that queryEvent can fill every EventFormat field used below.
        int[] columnIndexArray = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("event");
        dbHelper.createTable();
        String iD = String.valueOf(event_ID);
        String[] parNumber = new String[1];
        parNumber[0] = iD;
        // Looks up the row whose _ID equals event_ID. The form changes only if exactly one row
        // comes back, so an ID with no row leaves the previous contents on screen.
        List<EventFormat> tmpList = dbHelper.queryEvent(columnIndexArray, parNumber, "_ID=?", null);
        dbHelper.close();
        EventFormat singleEvent;
        String start_date;
        String end_date;
        int s_year, s_month, s_day, e_year, e_month, e_day;
        String category;
        String event_title;
        String event_content;
        String event_rapeatOneDate;
        if (tmpList.size() == 1) {
            singleEvent = tmpList.get(0);
            repeatSelect = singleEvent.getRepeatSelected();
            remindSelecte = singleEvent.getRemindSelcted();
            // Kept separately so the save and delete dialogs still know the stored repeat code
            // after the user picks another one.
            call_repeatSelect = repeatSelect;
            category = singleEvent.getCategory();
            // Matches the stored category by name. If no category has that name, the icon and text
            // keep their earlier values; with duplicate names the last match wins.
            for (int i = 0; i < items.length; i++) {
                if (category.equals(items[i])) {
                    categoryIcon.setColorFilter(itemsColor[i], PorterDuff.Mode.MULTIPLY);
                    editCategoryText.setText(items[i]);
                }
            }
            // Content and title go both into the fields and, further down, into eventSave, so
            // saving without edits writes them back unchanged.
            event_content = singleEvent.getContent();
            event_title = singleEvent.getTitle();
            editContentText.setText(event_content);
            editTitleText.setText(event_title);

            boolean allDay = singleEvent.isAllDay();
            // All nine timed buttons are cleared by hand because they do not share one RadioGroup.
            for (int i = 0; i < notalldayRadioButton.length; i++) {
                notalldayRadioButton[i].setChecked(false);
            }
            // Only the list that fits the all-day state shows the stored code; the other list is
            // reset to its first entry. The stored code must lie within the chosen list, 0 to 4
            // for all-day and 0 to 8 otherwise, because it indexes both the button array and the
            // titles array.
            if (allDay) {
                alldayRadioButton[remindSelecte].setChecked(true);
                notalldayRadioButton[0].setChecked(true);
                remindSelecte = remindSelecte;
                remindText = mContext.getString(Remind.allday_titles[remindSelecte]);
            } else {
                notalldayRadioButton[remindSelecte].setChecked(true);
                alldayRadioButton[0].setChecked(true);
                remindSelecte = singleEvent.getRemindSelcted();
                remindText = mContext.getString(Remind.notallday_titles[remindSelecte]);
            }
            remindButton.setText(remindText);
            // Setting the checkbox fires its listener, which hides or shows the time buttons of
            // the range dialog to match.
            allDayCheckBox.setChecked(allDay);

            // An empty repeat-to date means the series has no end date; a non-empty one is parsed
            // like the other dates below.
            event_rapeatOneDate = singleEvent.getRepeatToOneDate();
            start_date = singleEvent.getStartDate();
            end_date = singleEvent.getEndDate();
            // Remembered so that the update and delete paths can tell whether the shown occurrence
            // starts on the row's own start date.
            call_startDate = start_date;
            // Stored dates are YYYY-MM-DD with a 1-based month. Pickers take 0-based months, hence
            // the minus one at each init.
            String tmpA[] = start_date.split("-");
            s_year = Integer.parseInt(tmpA[0]);
            s_month = Integer.parseInt(tmpA[1]);
            s_day = Integer.parseInt(tmpA[2]);
            tmpA = end_date.split("-");
            e_year = Integer.parseInt(tmpA[0]);
            e_month = Integer.parseInt(tmpA[1]);
            e_day = Integer.parseInt(tmpA[2]);
            // A repeating event shows the occurrence the caller passed, not the stored first
            // dates. For example, a weekly event stored from 2024-03-01 and opened on its third
            // occurrence shows 2024-03-15 in both pickers.
            if (repeatSelect > 0) {
                tmpA = startRepeatDate.split("-");
                s_year = Integer.parseInt(tmpA[0]);
                s_month = Integer.parseInt(tmpA[1]);
                s_day = Integer.parseInt(tmpA[2]);
                tmpA = endRepeatDate.split("-");
                e_year = Integer.parseInt(tmpA[0]);
                e_month = Integer.parseInt(tmpA[1]);
                e_day = Integer.parseInt(tmpA[2]);
                startDatePicker.init(s_year, s_month - 1, s_day, new MyOnDateChangedListener());
                endDatePicker.init(e_year, e_month - 1, e_day,
                        new MyOnDateChangedListener());
            } else {
                startDatePicker.init(s_year, s_month - 1, s_day, new MyOnDateChangedListener());
                endDatePicker.init(e_year, e_month - 1, e_day,
                        new MyOnDateChangedListener());
            }

            String sT;
            String eT;
            boolean alwaysRepeat = true;
            if (repeatSelect != 0) {
                // A non-empty repeat-to date selects one-day mode: the repeat picker shows the end
                // date, and both eventSave and eventtmpSave receive it so that cancelling the
                // repeat dialog keeps it.
                if (!event_rapeatOneDate.equals("")) {
                    alwaysRepeat = false;
                    repeatAlwaysButton.setChecked(false);
                    repeatOndDayButton.setChecked(true);
                    tmpA = event_rapeatOneDate.split("-");
                    int r_year = Integer.parseInt(tmpA[0]);
                    int r_month = Integer.parseInt(tmpA[1]);
                    int r_day = Integer.parseInt(tmpA[2]);
                    repeatDatePicker.init(r_year, r_month - 1, r_day, new MyOnDateChangedListener());
                    // The date is reformatted from the picker rather than reusing the stored
                    // string, so the label and the saved value come out in the form
                    // convertToYYYY_MM_DD produces.
                    String dateInfo = Constant.convertToYYYY_MM_DD(repeatDatePicker.getYear(),
                            repeatDatePicker.getMonth() + 1, repeatDatePicker.getDayOfMonth());
                    repeatButton.setText(mContext.getString(
                            Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto0) + " " + dateInfo);
                    eventSave.setRepeatYear(r_year);
                    eventSave.setRepeatMonth(r_month);
                    eventSave.setRepeatDay(r_day);
                    eventSave.setRepeatToOneDate(dateInfo);
                    eventtmpSave.setRepeatYear(r_year);
                    eventtmpSave.setRepeatMonth(r_month);
                    eventtmpSave.setRepeatDay(r_day);
                    eventtmpSave.setRepeatToOneDate(dateInfo);

                } else {
                    // Open-ended series: the label is the repeat title followed by the repeatto1
                    // string.
                    repeatButton.setText(mContext.getString(
                            Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto1));
                }
            } else {
                // If the opened date has year 0, the event's start date is used instead, so the
                // repeat picker always gets a real date.
                if (current_year == 0) {
                    current_year = s_year;
                    current_month = s_month;
                    current_day = s_day;
                }
                int r_year = current_year;
                int r_month = current_month;
                int r_day = current_day;
                repeatDatePicker.init(r_year, r_month - 1, r_day, new MyOnDateChangedListener());
                // Label for a non-repeating event: the title of code 0 plus a trailing space, the
                // same form initSettings uses.
                repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " ");
            }

            //time start
            sT = singleEvent.getStartTime();
            eT = singleEvent.getEndTime();
            // All-day events have no times, so the pickers are set to 09:00. Otherwise the stored
            // HH:mm strings are split on the colon; e.g. 14:05 gives hour 14 and minute 5.
            if (allDay) {
                startTimePicker.setCurrentHour(9);
                startTimePicker.setCurrentMinute(0);
                endTimePicker.setCurrentHour(9);
                endTimePicker.setCurrentMinute(0);
            } else {
                tmpA = sT.split(":");
                int hr = Integer.parseInt(tmpA[0]);
                int mi = Integer.parseInt(tmpA[1]);
                startTimePicker.setCurrentHour(hr);
                startTimePicker.setCurrentMinute(mi);

                tmpA = eT.split(":");
                hr = Integer.parseInt(tmpA[0]);
                mi = Integer.parseInt(tmpA[1]);
                endTimePicker.setCurrentHour(hr);
                endTimePicker.setCurrentMinute(mi);
            }

            // Copies the filled pickers into eventSave and builds timeText for the time button.
            setCurrentTime(true);
            timeButton.setText(timeText);

            // save in tmp settings
            eventSave.setContent(event_content);
            eventSave.setTitle(event_title);
            eventSave.setCategory(category);
            eventSave.setAlwaysRepeat(alwaysRepeat);
            eventSave.setRemindSelcted(remindSelecte);
            eventSave.setRepeatSelected(repeatSelect);
            // updateRepeatUI checks the matching repeat row and shows or hides the repeat end
            // controls. It also sets repeatSelect to the same value again.
            updateRepeatUI(repeatSelect, -1);

            //timeDialog tmp settings
            eventtmpSave.setStartYear(s_year);
            // Months in the snapshot are 0-based to match DatePicker.updateDate in
            // button_settime_no.
            eventtmpSave.setStartMonth(s_month - 1);
            eventtmpSave.setStartDay(s_day);
            eventtmpSave.setEndYear(e_year);
            eventtmpSave.setEndMonth(e_month - 1);
            eventtmpSave.setEndDay(e_day);
            eventtmpSave.setAllDay(allDay);
            eventtmpSave.setAlwaysRepeat(alwaysRepeat);
            eventtmpSave.setRemindSelcted(remindSelecte);
            eventtmpSave.setRepeatSelected(repeatSelect);

            // Applies the look chosen by the caller: preview for a loaded event unless EditMode
            // was switched on earlier.
            setEditMode();
        }
    }

    /**
     * Resets the form to a new, non-repeating event on the opened date with no reminder and the
     * all-day box unchecked, and primes eventSave and eventtmpSave to match. Reached from onCreate
     * for a new event and from createNewOne, which the delete button calls on an unsaved event.
     */
    public void initSettings() {

        event_ID = "-1";
        remindSelecte = 0;
        repeatSelect = 0;
        call_repeatSelect = 0;
        // The category text is cleared here but set again at the end from the category list, so a
        // new event always starts with a category.
        editCategoryText.setText("");
        editContentText.setText("");
        editTitleText.setText("");
        // Unchecking all-day shows the time buttons again. Both times start at 09:00, so a new
        // event has zero duration until the user edits it.
        allDayCheckBox.setChecked(false);
        startTimePicker.setCurrentHour(9);
        startTimePicker.setCurrentMinute(0);
        endTimePicker.setCurrentHour(9);
        endTimePicker.setCurrentMinute(0);

        // All three pickers start on the opened date; the listener attached here then guards every
        // later change.
        startDatePicker.init(current_year, current_month - 1, current_day,
                new MyOnDateChangedListener());
        endDatePicker.init(current_year, current_month - 1, current_day,
                new MyOnDateChangedListener());
        repeatDatePicker.init(current_year, current_month - 1, current_day, new MyOnDateChangedListener());

        // Always mode is preselected and the mode buttons are hidden, matching repeat code 0.
        repeatAlwaysButton.setChecked(true);
        repeatAlwaysButton.setVisibility(View.GONE);
        repeatOndDayButton.setVisibility(View.GONE);
        for (int i = 0; i < notalldayRadioButton.length; i++) {
            notalldayRadioButton[i].setChecked(false);
        }
        notalldayRadioButton[0].setChecked(true);
        alldayRadioButton[0].setChecked(true);
        repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " ");
        remindText = mContext.getString(Remind.allday_titles[remindSelecte]);
        remindButton.setText(remindText);

        // Commits the defaults into eventSave before the form can be saved, so a save without
        // opening any dialog still has dates and times.
        setCurrentTime(true);
        timeButton.setText(timeText);

        // save in tmp settings
        eventSave.setContent("");
        eventSave.setTitle("");
        eventSave.setCategory("");
        eventSave.setAlwaysRepeat(true);
        eventSave.setRemindSelcted(remindSelecte);
        eventSave.setRepeatSelected(repeatSelect);
        // updateRepeatUI with code 0 checks the first repeat row and hides the repeat end
        // controls.
        updateRepeatUI(repeatSelect, -1);

        //timeDialog tmp settings
        eventtmpSave.setStartYear(current_year);
        eventtmpSave.setStartMonth(current_month - 1);
        eventtmpSave.setStartDay(current_day);
        eventtmpSave.setEndYear(current_year);
        eventtmpSave.setEndMonth(current_month - 1);
        eventtmpSave.setEndDay(current_day);
        eventtmpSave.setAllDay(true);
        eventtmpSave.setAlwaysRepeat(true);
        eventtmpSave.setRemindSelcted(remindSelecte);
        eventtmpSave.setRepeatSelected(repeatSelect);

        // Preselects the second category when at least two exist, otherwise the first.
        if (itemsColor.length > 1) {
            categoryIcon.setColorFilter(itemsColor[1], PorterDuff.Mode.MULTIPLY);
            editCategoryText.setText(items[1]);
        } else {
            categoryIcon.setColorFilter(itemsColor[0], PorterDuff.Mode.MULTIPLY);
            editCategoryText.setText(items[0]);
        }
        // setEditMode shows the delete button in edit mode, so it is hidden again right after when
        // the activity was opened without an event ID.
        setEditMode();
        if (callEventID.compareTo("-1") == 0) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Switches every input between editable and read-only according to EditMode. Focusability
     * changes together with the enabled state, so a preview field cannot take the keyboard, and in
     * edit mode the title field takes focus. The more buttons become INVISIBLE rather than GONE,
     * which keeps the row layout, while moreCategory and the delete button are removed entirely.
     */
    public void setEditMode() {
        if (EditMode) {
            //AllButtonSetEnable Setting
            deleteButton.setVisibility(View.VISIBLE);
            timeButton.setEnabled(true);
            repeatButton.setEnabled(true);
            remindButton.setEnabled(true);
            categoryMoreButton.setEnabled(true);
            timeMoreButton.setEnabled(true);
            repeatMoreButton.setEnabled(true);
            remindMoreButton.setEnabled(true);
            editTitleText.setEnabled(true);
            editCategoryText.setEnabled(true);
            editContentText.setEnabled(true);
            editTitleText.setFocusableInTouchMode(true);
            editCategoryText.setFocusableInTouchMode(true);
            editContentText.setFocusableInTouchMode(true);
            editTitleText.setFocusable(true);
            editCategoryText.setFocusable(true);
            editContentText.setFocusable(true);
            editTitleText.requestFocus();
            moreCategory.setVisibility(View.VISIBLE);
            categoryMoreButton.setVisibility(View.VISIBLE);
            timeMoreButton.setVisibility(View.VISIBLE);
            repeatMoreButton.setVisibility(View.VISIBLE);
            remindMoreButton.setVisibility(View.VISIBLE);
        } else {
            //AllButtonsetEnable Setting
            deleteButton.setVisibility(View.GONE);
            timeButton.setEnabled(false);
            repeatButton.setEnabled(false);
            remindButton.setEnabled(false);
            categoryMoreButton.setEnabled(false);
            timeMoreButton.setEnabled(false);
            repeatMoreButton.setEnabled(false);
            remindMoreButton.setEnabled(false);
            editTitleText.setEnabled(false);
            editCategoryText.setEnabled(false);
            editContentText.setEnabled(false);
            editTitleText.setFocusableInTouchMode(false);
            editCategoryText.setFocusableInTouchMode(false);
            editContentText.setFocusableInTouchMode(false);
            editTitleText.setFocusable(false);
            editCategoryText.setFocusable(false);
            editContentText.setFocusable(false);
            moreCategory.setVisibility(View.GONE);
            categoryMoreButton.setVisibility(View.INVISIBLE);
            timeMoreButton.setVisibility(View.INVISIBLE);
            repeatMoreButton.setVisibility(View.INVISIBLE);
            remindMoreButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Schedules one alarm for the event with AlarmManager, or none when the reminder code is 0.
     * The alarm time is the start date and time shifted by the reminder offset. For a repeating
     * event it moves forward by whole repeat periods until it is no longer in the past, and the
     * number of steps goes with the alarm as repeat_count and into event_remind through
     * saveRemind, and it repeats every repeat period. A one-shot reminder whose time has passed is
     * dropped without notice.
     */
    public static void setRemind(String eventID, EventFormat mEvent, Context mContext) {
        Intent tmpIntent;
        // Month is 0-based, as setCurrentTime copied it from DatePicker.getMonth, which is what
        // Calendar.MONTH expects below.
        int year = mEvent.getStartYear();
        int month = mEvent.getStartMonth();
        int day = mEvent.getStartDay();
        int startTimeHr = mEvent.getStartTimeHr();
        int startTimeMin = mEvent.getStartTimeMin();
        int remindSelecte = mEvent.getRemindSelcted();
        int repeatSelect = mEvent.getRepeatSelected();
        boolean allDay = mEvent.isAllDay();
        boolean doNotRemind = false;
        boolean noRepeat = false;
        int remindDate = 0;          //offset added to the start time
        long repeatTime = 0;
        int CalendarType = 0;        //Calendar field for the offset, -1 for none
        // Repeat code 0 leads to a single AlarmManager.set further down; every other code goes
        // through setRepeating.
        if (repeatSelect == 0) {
            repeatTime = -1;
            noRepeat = true;
        }

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The same code means different offsets in the two lists: all-day code 2 is one day
        // before, while timed code 2 is five minutes before.
        if (allDay) {
            switch (remindSelecte) {
                case 0: {
                    doNotRemind = true;
                    break;
                }
                // Code 1 fires exactly at the start; CalendarType -1 makes the add step below be
                // skipped.
                case 1: {
                    CalendarType = -1;
                    remindDate = 0;
                }
                break;
                case 2: {
                    CalendarType = Calendar.DAY_OF_MONTH;
                    remindDate = -1;
                }
                break;
                case 3: {
                    CalendarType = Calendar.DAY_OF_MONTH;
                    remindDate = -2;
                }
                break;
                case 4: {
                    CalendarType = Calendar.DAY_OF_MONTH;
                    remindDate = -7;
                }
                break;
                // Any code outside the table gives field 0 and amount 0. Calendar.add with amount
                // 0 changes nothing, so the alarm lands on the start time.
                default: {
                    CalendarType = 0;
                    remindDate = 0;
                    break;
                }
            }
        } else {
            // Timed offsets run from five minutes up to two days before the start.
            switch (remindSelecte) {
                case 0: {
                    doNotRemind = true;
                    break;
                }
                case 1: {
                    CalendarType = -1;
                    remindDate = 0;
                }
                break;
                case 2: {
                    CalendarType = Calendar.MINUTE;
                    remindDate = -5;
                }
                break;
                case 3: {
                    CalendarType = Calendar.MINUTE;
                    remindDate = -15;
                }
                break;
                case 4: {
                    CalendarType = Calendar.MINUTE;
                    remindDate = -30;
                }
                break;
                case 5: {
                    CalendarType = Calendar.HOUR_OF_DAY;
                    remindDate = -1;
                }
                break;
                case 6: {
                    CalendarType = Calendar.HOUR_OF_DAY;
                    remindDate = -2;
                }
                break;
                case 7: {
                    CalendarType = Calendar.DAY_OF_MONTH;
                    remindDate = -1;
                }
                break;
                case 8: {
                    CalendarType = Calendar.DAY_OF_MONTH;
                    remindDate = -2;
                }
                break;
                default: {
                    CalendarType = 0;
                    remindDate = 0;
                    break;
                }
            }
        }
        // Code 0 skips everything below, so no alarm is set and nothing is written to
        // event_remind.
        if (!doNotRemind) {

            // The alarm is addressed by class name to MyAlarmService in the app package, with a
            // fixed action. The data URI carries the event ID, so each event gets its own
            // PendingIntent even though all use request code 0, since intents with different data
            // are not treated as equal.
            tmpIntent = new Intent();
            tmpIntent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.remind.MyAlarmService");
            tmpIntent.setAction("com.pritara.MyAlarmService.ALARM_ALERT");
            Uri data = Uri.parse("content://calendar/calendar_alerts/" + eventID);
            tmpIntent.setData(data);

            // firstTime is the current time read before the fields are overwritten; it is the
            // reference for deciding whether the alarm time has passed.
            Calendar date = Calendar.getInstance();
            long firstTime = date.getTimeInMillis();
            date.setTimeInMillis(System.currentTimeMillis());
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, month);
            date.set(Calendar.DAY_OF_MONTH, day);
            date.set(Calendar.HOUR_OF_DAY, startTimeHr);
            date.set(Calendar.MINUTE, startTimeMin);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);

            // Example: a timed event on 2024-03-10 at 09:00 with code 3 gets an alarm at 08:45 the
            // same day; an all-day event with code 4 moves seven days earlier.
            if (CalendarType != -1) {
                date.add(CalendarType, remindDate);
            }
            // For an all-day event the hour and minute are whatever the time pickers held, 09:00
            // by default, because setCurrentTime stores them even when the time strings are blank.
            long tmpLong = date.getTimeInMillis();
            int alarmCount = 0;
            if (!noRepeat) {
                // One repeat period, the step of the loop below and the interval of the alarm.
                int addType = 0;
                int addValue = 0;
                switch (repeatSelect) {
                    case 1:
                        addType = Calendar.DAY_OF_MONTH;
                        addValue = 1;
                        break;
                    case 2:
                        addType = Calendar.DAY_OF_MONTH;
                        addValue = 7;
                        break;
                    case 3:
                        addType = Calendar.DAY_OF_MONTH;
                        addValue = 14;
                        break;
                    case 4:
                        addType = Calendar.MONTH;
                        addValue = 1;
                        break;
                    case 5:
                        addType = Calendar.YEAR;
                        addValue = 1;
                        break;
                }
                // advance past occurrences until the alarm lies in the future
                while (firstTime > tmpLong) {
                    // Example: a daily event with its alarm at 2024-03-10 08:45 and the current
                    // time 2024-03-12 10:00 steps three times, ending at 2024-03-13 08:45 with
                    // alarmCount 3. Monthly steps use Calendar.add, which clamps the day, so 31
                    // January plus one month gives the last day of February and later steps
                    // continue from that clamped day.
                    alarmCount++;
                    date.add(addType, addValue);
                    tmpLong = date.getTimeInMillis();
                }
                // The alarm goes off again one repeat period later. A month or a year lasts as
                // long as the coming one, and each start of the app sets the alarm anew.
                Calendar next = (Calendar) date.clone();
                next.add(addType, addValue);
                repeatTime = next.getTimeInMillis() - tmpLong;
            }
            // The step count travels in the intent and is also stored, so the receiver can tell
            // how many occurrences had passed when the alarm was set.
            tmpIntent.putExtra("event_id", eventID);
            tmpIntent.putExtra("repeat_count", alarmCount);
            PendingIntent sender;
            // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
            // there. FLAG_UPDATE_CURRENT puts this intent's extras into any existing PendingIntent
            // for the same event.
            if (Build.VERSION.SDK_INT >= 31) {
                sender = PendingIntent.getBroadcast(mContext, 0, tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                sender = PendingIntent.getBroadcast(mContext, 0, tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (!noRepeat) {
                Log.d("alarmManager", "set remind 1 ....eventID = " + eventID);
                // Repeating reminders are always scheduled, because the loop above has already
                // moved them to the future.
                am.setRepeating(AlarmManager.RTC_WAKEUP, tmpLong, repeatTime, sender);
                saveRemind(eventID, alarmCount, mContext);
            } else {
                if (firstTime <= tmpLong) {
                    Log.d("alarmManager", "set remind 2 ....eventID = " + eventID);
                    // A one-shot reminder is scheduled only if its time is now or later; otherwise
                    // nothing is stored in event_remind either.
                    am.set(AlarmManager.RTC_WAKEUP, tmpLong, sender);
                    saveRemind(eventID, alarmCount, mContext);
                }
            }
        }
    }

    /**
     * Stores the event ID and the alarm step count as a new row of event_remind.
     */
    public static void saveRemind(String eventID, int remindCount, Context mContext) {
        String iD = String.valueOf(eventID);
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("event_remind");
        dbHelper.createTable();
        ArrayList<String> singleEventData = new ArrayList<String>();
        singleEventData.add(iD);
        singleEventData.add(String.valueOf(remindCount));
        dbHelper.insert(singleEventData);
        dbHelper.close();
    }

    /**
     * Writes the same two values as saveRemind, but through DatabaseHelper.update instead of
     * insert.
     */
    public static void updateRemind(String eventID, int remindCount, Context mContext) {
        String iD = String.valueOf(eventID);
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("event_remind");
        dbHelper.createTable();
        ArrayList<String> singleEventData = new ArrayList<String>();
        singleEventData.add(iD);
        singleEventData.add(String.valueOf(remindCount));
        dbHelper.update(singleEventData);
        dbHelper.close();
    }

    /**
     * Checks the form, writes eventSave to the event table, schedules its reminder and closes the
     * activity with the start date as the result. An empty title or category shows a toast and
     * returns without saving or closing. With allRepeat true the row is stored as non-repeating,
     * which the split paths use to save one occurrence on its own.
     */
    public void saveContent(boolean allRepeat) {
        String title = editTitleText.getText().toString();
        String category = editCategoryText.getText().toString();
        String content = editContentText.getText().toString();
        // Validation happens before any database write, so a rejected save leaves both the tables
        // and event_ID untouched.
        if (title.compareTo("") == 0) {
            Toast.makeText(this, R.string.newevent_default_title, Toast.LENGTH_LONG).show();
            return;
        }
        if (category.compareTo("") == 0) {
            Toast.makeText(this, R.string.select_category, Toast.LENGTH_LONG).show();
            return;
        }
        boolean isUpdate = false;
        // event_ID -1 inserts a new row under a fresh ID; any other ID updates that row and
        // replaces its reminder.
        if (event_ID.compareTo("-1") != 0) {
            isUpdate = true;
        }
        eventSave.setTitle(title);
        eventSave.setCategory(category);
        eventSave.setContent(content);
        // The repeat end picker is copied in every time, with a 0-based month, even when the event
        // does not repeat.
        eventSave.setRepeatYear(repeatDatePicker.getYear());
        eventSave.setRepeatMonth(repeatDatePicker.getMonth());
        eventSave.setRepeatDay(repeatDatePicker.getDayOfMonth());
        if (allRepeat) {
            eventSave.setRepeatSelected(0);
        }

        Intent tmpIntent = new Intent();
        // The selectDate result holds the start as [year, 1-based month, day], the same shape this
        // activity reads on creation; e.g. a start picker on 2024-03-05 gives [2024, 3, 5].
        ArrayList<Integer> selectedDateInfo = new ArrayList<Integer>();
        selectedDateInfo.add(Integer.valueOf(eventSave.getStartYear()));
        selectedDateInfo.add(Integer.valueOf(eventSave.getStartMonth() + 1));
        selectedDateInfo.add(Integer.valueOf(eventSave.getStartDay()));
        Bundle data = new Bundle();
        data.putIntegerArrayList("selectDate", selectedDateInfo);
        tmpIntent.putExtras(data);

        DatabaseHelper dbHelper;
        // Both branches write through insertEvent; the isUpdate flag tells the helper whether
        // event_ID names an existing row.
        if (isUpdate) {
            dbHelper = new DatabaseHelper(mContext, null, null, 1);
            dbHelper.setTable("event");
            dbHelper.createTable();
            dbHelper.insertEvent(eventSave, event_ID, isUpdate);
            dbHelper.close();
            // The event's old reminder is cleared through RemindShowActivity.deleteRemind before
            // the new one is scheduled.
            RemindShowActivity.deleteRemind(event_ID, mContext);
            setRemind(event_ID, eventSave, this);
            Toast.makeText(this, R.string.event_update_toast, Toast.LENGTH_LONG).show();
            backToLastActivity(tmpIntent);
        } else {
            // A new ID is the current time in milliseconds as a decimal string.
            event_ID = String.valueOf(System.currentTimeMillis());
            dbHelper = new DatabaseHelper(mContext, null, null, 1);
            dbHelper.setTable("event");
            dbHelper.createTable();
            dbHelper.insertEvent(eventSave, event_ID, isUpdate);
            dbHelper.close();
            setRemind(event_ID, eventSave, this);
            Toast.makeText(this, R.string.event_save_toast, Toast.LENGTH_LONG).show();
            backToLastActivity(tmpIntent);
        }
        // Runs after finish(), so the activity is already closing when the ad may appear. It is
        // considered only when CalendarSettings.getCalendar returns false and ads are not removed,
        // no interstitial has been shown today, and a one-in-three random draw (nextInt(3) == 0)
        // succeeds.
        boolean buyResult = CalendarSettings.getCalendar(this);
        if (!buyResult && !BuySettings.removeAds) {
            Random ran = new Random();
            if (!check_Interstitial_Limit() && ran.nextInt(3) == 0) {
                displayInterstitial();
            }
        }
    }

    //set time
    public void setCurrentTime(boolean mode) {
        //set Button Show info
        int startMonth = startDatePicker.getMonth() + 1;
        // Rebuilds the range dialog's button labels and timeText from the four pickers. Picker
        // months are 0-based, so one is added before formatting. With mode true it also commits
        // the values to eventSave; mode false only refreshes labels, which is how the picker
        // dialog's OK works before the range dialog's OK commits.
        int startDay = startDatePicker.getDayOfMonth();
        String monthText = Constant.convertToYYYY_MM_DD(startDatePicker.getYear(), startMonth, startDay);
        startTimeDateButton.setText(monthText);
        String startDateText = monthText;

        int endMonth = endDatePicker.getMonth() + 1;
        int endDay = endDatePicker.getDayOfMonth();
        monthText = Constant.convertToYYYY_MM_DD(endDatePicker.getYear(), endMonth, endDay);
        endTimeDateButton.setText(monthText);
        String endDateText = monthText;

        // Single-digit values get a leading zero; e.g. hour 9 and minute 5 give 09:05.
        int sTimeHr = startTimePicker.getCurrentHour();
        String hrString = String.valueOf(sTimeHr);
        if (hrString.length() == 1) hrString = "0" + hrString;
        int sTimeMin = startTimePicker.getCurrentMinute();
        String miString = String.valueOf(sTimeMin);
        if (miString.length() == 1) miString = "0" + miString;
        String startTimeText = hrString + ":" + miString;
        startTimeDetailButton.setText(startTimeText);

        sTimeHr = endTimePicker.getCurrentHour();
        hrString = String.valueOf(sTimeHr);
        if (hrString.length() == 1) hrString = "0" + hrString;
        sTimeMin = endTimePicker.getCurrentMinute();
        miString = String.valueOf(sTimeMin);
        if (miString.length() == 1) miString = "0" + miString;
        String endTimeText = hrString + ":" + miString;
        endTimeDetailButton.setText(endTimeText);

        // All-day keeps only the dates in timeText, padded with spaces, and blanks the time
        // strings so that eventSave stores empty start and end times.
        if (allDayCheckBox.isChecked()) {
            timeText = startDateText + "     \n" + endDateText + "     ";
            startTimeText = "";
            endTimeText = "";
        } else {
            // Timed events show each date with its time, start on the first line and end on the
            // second.
            timeText = startDateText + "     " + startTimeText + "\n" + endDateText + "     " + endTimeText;
        }

        // eventSave keeps months 0-based in its year, month and day fields and 1-based inside the
        // YYYY-MM-DD strings.
        if (mode) {
            String sD = Constant.convertToYYYY_MM_DD(startDatePicker.getYear(),
                    startDatePicker.getMonth() + 1, startDatePicker.getDayOfMonth());
            String eD = Constant.convertToYYYY_MM_DD(endDatePicker.getYear(),
                    endDatePicker.getMonth() + 1, endDatePicker.getDayOfMonth());
            eventSave.setStartYear(startDatePicker.getYear());
            eventSave.setStartMonth(startDatePicker.getMonth());
            eventSave.setStartDay(startDatePicker.getDayOfMonth());
            eventSave.setEndYear(endDatePicker.getYear());
            eventSave.setEndMonth(endDatePicker.getMonth());
            eventSave.setEndDay(endDatePicker.getDayOfMonth());
            eventSave.setStartTimeHr(startTimePicker.getCurrentHour());
            eventSave.setStartTimeMin(startTimePicker.getCurrentMinute());
            eventSave.setStartDate(sD);
            eventSave.setEndDate(eD);
            eventSave.setStartTime(startTimeText);
            eventSave.setEndTime(endTimeText);
            eventSave.setAllDay(allDayCheckBox.isChecked());
        }
    }

    public void createNewOne() {
        initSettings();
    }

    /**
     * Syncs repeatSelect, the checked repeat row and the visibility of the repeat end controls,
     * starting either from a repeat code (checkID -1) or from a checked row id. The end date
     * picker shows only for a repeating code while one-day rather than always is selected. If the
     * row changes, check re-enters through the group listener with the same row, which maps back
     * to the same code.
     */
    public void updateRepeatUI(int repeatType, int checkID) {
        if (checkID == -1) {
            // from repeat type
            switch (repeatType) {
                case 0:
                    checkID = R.id.repeat_text_1;
                    break;
                case 1:
                    checkID = R.id.repeat_text_2;
                    break;
                case 2:
                    checkID = R.id.repeat_text_3;
                    break;
                case 3:
                    checkID = R.id.repeat_text_4;
                    break;
                case 4:
                    checkID = R.id.repeat_text_5;
                    break;
                case 5:
                    checkID = R.id.repeat_text_6;
                    break;
            }
            // A code outside 0 to 5 finds no row and keeps checkID at -1.
            repeatSelect = repeatType;
        } else {
            // from radio button
            if (checkID == R.id.repeat_text_1) {
                repeatSelect = 0;
            } else if (checkID == R.id.repeat_text_2) {
                repeatSelect = 1;
            } else if (checkID == R.id.repeat_text_3) {
                repeatSelect = 2;
            } else if (checkID == R.id.repeat_text_4) {
                repeatSelect = 3;
            } else if (checkID == R.id.repeat_text_5) {
                repeatSelect = 4;
            } else if (checkID == R.id.repeat_text_6) {
                repeatSelect = 5;
            }
        }
        repeatSelectGroup.check(checkID);
        // The clamp keeps Repeat.titles indexed within its first six entries.
        if (repeatSelect > 5) repeatSelect = 5;
        // Code 0 hides the mode buttons and the end picker, so button_repeat_ok can use isShown to
        // tell a series from no repeat.
        if (repeatSelect == 0) {
            repeatDatePicker.setVisibility(View.GONE);
            repeatAlwaysButton.setVisibility(View.GONE);
            repeatOndDayButton.setVisibility(View.GONE);
        } else {
            if (repeatAlwaysButton.isChecked()) {
                repeatDatePicker.setVisibility(View.GONE);
            } else {
                repeatDatePicker.setVisibility(View.VISIBLE);
            }
            repeatAlwaysButton.setVisibility(View.VISIBLE);
            repeatOndDayButton.setVisibility(View.VISIBLE);
        }
        showSelectRepeat.setText(Repeat.titles[repeatSelect]);
    }

    //dialog
    public void queryEventCategory() {
        // Loads every event_category row as one string with its fields joined by a separator
        // literal: a numeric first field, the category name, and an index into
        // CategoryColors.arrays that selects the tint. items and itemsColor are reallocated to the
        // row count on each call.
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("event_category");
        dbHelper.createTable();
        int[] index = {0, 1, 2};
        List<Object> tmpList = dbHelper.query(index, null, null, null);
        dbHelper.close();
        items = new String[tmpList.size()];
        itemsColor = new int[tmpList.size()];

        int index0;
        String cateName;
        int cateNum;
        int cateColorIndex;
        String tmpString[];
        for (int i = 0; i < tmpList.size(); i++) {
            // The split expects at least three fields, and the first and third must parse as
            // integers.
            tmpString = ((String) tmpList.get(i)).split("pritara_split");
            index0 = Integer.parseInt(tmpString[0]);
            cateName = tmpString[1];
            cateColorIndex = Integer.parseInt(tmpString[2]);
            // The stored colour is an index, so it must lie within CategoryColors.arrays.
            cateNum = CategoryColors.arrays[cateColorIndex];
            items[i] = cateName;
            itemsColor[i] = cateNum;
        }
    }

    /**
     * Lists the categories by name. A pick only changes the text and icon tint on the form;
     * saveContent later reads the category from that text.
     */
    public void categoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_category);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in items, so the same index gives the matching tint from
                // itemsColor.
                editCategoryText.setText(items[which]);
                categoryIcon.setColorFilter(itemsColor[which], PorterDuff.Mode.MULTIPLY);
            }
        });
        builder.create();
        builder.show();
    }

    public void repeatDialog() {
        int repeatCount = Repeat.titles.length;
        String[] tmp = new String[repeatCount];
        for (int i = 0; i < repeatCount; i++) {
            tmp[i] = mContext.getString(Repeat.titles[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("").setSingleChoiceItems(tmp, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).create();
    }

    /**
     * Moves the repeat end picker to the current start date. The repeat button calls this only
     * while the event does not repeat, so a new series starts with its end on its start.
     */
    public void setRepeatEndDateInit(int repeatType) {
        // default the repeat end date to the start date
        int year = startDatePicker.getYear();
        int month = startDatePicker.getMonth();
        int day = startDatePicker.getDayOfMonth();
        repeatDatePicker.updateDate(year, month, day);
    }

    //action
    public void setShowDate(int year, int month, int day) {
        // Shows the date unpadded, followed by the weekday. The weekday string is found by
        // offsetting from R.string.date_week_0, so the seven weekday strings need consecutive
        // resource ids in Calendar order, Sunday first. month is 0-based; e.g. (2024, 2, 5) shows
        // 2024-3-5 with the Tuesday string.
        GregorianCalendar cal = new GregorianCalendar(year, month, day);
        int show = cal.get(Calendar.DAY_OF_WEEK);    //day of week
        String week = mContext.getString(R.string.date_week_0 + show - 1);
        showDateText.setText(year + "-" + (month + 1) + "-" + day + week);
    }

    public void setShowTime(int hour, int min) {
        String hrString = String.valueOf(hour);
        if (hrString.length() == 1) hrString = "0" + hrString;
        String miString = String.valueOf(min);
        if (miString.length() == 1) miString = "0" + miString;
        showTimeText.setText(hrString + ":" + miString);
    }

    /**
     * Asks for confirmation before deleting. An event loaded as repeating gets two choices, passed
     * to deleteEventData as type 1 and type 2, plus cancel; any other event gets one OK that
     * deletes with type 0.
     */
    public void showDeleteAlertDialog(int deleteMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_title);
        // Uses the repeat code as loaded, so a series changed to no repeat in the form still
        // offers the series choices.
        if (call_repeatSelect > 0) {
            builder.setPositiveButton(R.string.eventdeletetype0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteEventData(0, 1, call_repeatSelect);
                }
            });
            builder.setNeutralButton(R.string.eventdeletetype1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteEventData(0, 2, call_repeatSelect);
                }
            });
        } else {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteEventData(0, 0, call_repeatSelect);
                }
            });
        }
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }


    /**
     * Saving goes straight to updateEventData with type 0 for events not loaded as repeating, new
     * events included since their call_repeatSelect stays 0. A loaded repeating event first asks
     * whether to save with type 1 or type 2.
     */
    public void showUpdateAlertDialog(int updateMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.eventfuturesave);
        if (call_repeatSelect > 0) {
            builder.setPositiveButton(R.string.eventsavetype0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    updateEventData(0, 1, call_repeatSelect);
                }
            });
            builder.setNeutralButton(R.string.eventsavetype1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    updateEventData(0, 2, call_repeatSelect);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create();
            builder.show();
        } else {
            updateEventData(0, 0, call_repeatSelect);
        }
    }

    /**
     * Saves edits, splitting a loaded repeating series by updateType. Type 0 overwrites the whole
     * row. Type 1 records the shown occurrence under the old ID in event_repeat_delete and saves
     * the form as a new non-repeating event. Type 2 writes a date before the shown occurrence into
     * the old row's repeat_period and repeat_date_sum and saves the form as a new event. The
     * startTime.equals(endTime) test separates single-day occurrences from multi-day ones, which
     * need a span calculation.
     */
    private void updateEventData(int index, int updateType, int call_repeatSelect) {
        String iD = event_ID;
        String startTime = startRepeatDate;
        String endTime = endRepeatDate;

        String old_start_Time = call_startDate;
        String dateInfo;

        // An occurrence is split off only when the form can be saved.
        if (updateType != 0 && (editTitleText.getText().toString().compareTo("") == 0
                || editCategoryText.getText().toString().compareTo("") == 0)) {
            saveContent(true);
            return;
        }

        // by one
        if (startTime.equals(endTime)) {
            // For a new event the dates are both empty, so a plain save lands here and saveContent
            // inserts because event_ID is still -1.
            if (updateType == 0) {
                saveContent(false);
            } else if (updateType == 1) {
                DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
                dbHelper.setTable("event_repeat_delete");
                dbHelper.createTable();
                iD = String.valueOf(iD);
                ArrayList<String> singleEventData = new ArrayList<String>();
                // Row layout of event_repeat_delete: a literal null string, then the event ID, the
                // occurrence start and one covered date; for a single day the last two are the
                // same.
                singleEventData.add("null");
                singleEventData.add(iD);
                singleEventData.add(startTime);
                singleEventData.add(startTime);
                dbHelper.insert(singleEventData);
                dbHelper.close();
                event_ID = "-1";
                // Resetting the ID turns the following save into an insert of a new, non-repeating
                // event, while the old row stays as it is.
                saveContent(true);
            } else if (updateType == 2) {
                iD = String.valueOf(iD);
                String tmpA[] = startTime.split("-");
                int s_year = Integer.parseInt(tmpA[0]);
                int s_month = Integer.parseInt(tmpA[1]);
                int s_day = Integer.parseInt(tmpA[2]);

                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(System.currentTimeMillis());
                date.set(Calendar.YEAR, s_year);
                date.set(Calendar.MONTH, s_month - 1);
                date.set(Calendar.DAY_OF_MONTH, s_day);
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                dateInfo = "";
                // If the shown occurrence starts on the row's own start date, dateInfo stays empty
                // and the whole row is overwritten instead of split.
                if (old_start_Time.equals(startTime)) {
                } else {
                    // Steps back one repeat period from the shown occurrence; e.g. weekly with the
                    // occurrence on 2024-03-15 gives 2024-03-08.
                    switch (call_repeatSelect) {
                        case 1:
                            date.add(Calendar.DAY_OF_MONTH, -1);
                            break;
                        case 2:
                            date.add(Calendar.DAY_OF_MONTH, -7);
                            break;
                        case 3:
                            date.add(Calendar.DAY_OF_MONTH, -14);
                            break;
                        case 4:
                            date.add(Calendar.MONTH, -1);
                            break;
                        case 5:
                            date.add(Calendar.YEAR, -1);
                            break;
                        default:
                            break;
                    }
                    dateInfo = Constant.convertToYYYY_MM_DD(date.get(Calendar.YEAR),
                            date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
                }
                // An empty dateInfo means no split: saveContent updates the existing row in place.
                if (dateInfo.equals("")) {
                    saveContent(false);
                } else {    //update
                    String[] dS = dateInfo.split("-");
                    // Date as a sortable number, year times 10000 plus month times 100 plus day:
                    // 2024-03-08 gives 20240308.
                    int dateSum = Integer.parseInt(dS[0]) * 10000 + Integer.parseInt(dS[1]) * 100 + Integer.parseInt(dS[2]);

                    DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
                    dbHelper.setTable("event");
                    dbHelper.createTable();
                    List<String> column = new ArrayList<String>();
                    column.clear();
                    column.add("repeat_period");
                    column.add("repeat_date_sum");
                    List<String> value = new ArrayList<String>();
                    value.clear();
                    value.add(dateInfo);
                    value.add(String.valueOf(dateSum));
                    dbHelper.update(iD, column, value);
                    dbHelper.close();
                    // Resetting the ID after the old row is updated makes saveContent insert the
                    // edited form as a new event instead of overwriting the shortened one.
                    event_ID = "-1";
                    saveContent(false);

                }
            }
        } else {
            // Multi-day occurrences take the same three choices as single-day ones; only type 2
            // differs, because it must account for the occurrence's span.
            if (updateType == 0) {      //update
                saveContent(false);
            } else if (updateType == 1) {       //delete
                DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
                dbHelper.setTable("event_repeat_delete");
                dbHelper.createTable();
                iD = String.valueOf(iD);
                ArrayList<String> singleEventData = new ArrayList<String>();
                singleEventData.add("null");
                singleEventData.add(iD);
                singleEventData.add(startTime);
                singleEventData.add(startTime);
                dbHelper.insert(singleEventData);
                dbHelper.close();
                event_ID = "-1";
                // As in the single-day branch, the excluded occurrence is recorded by its start
                // date and the form becomes a separate non-repeating event.
                saveContent(true);
            } else if (updateType == 2) {
                // date sum start -- update event table
                iD = String.valueOf(iD);
                String tmpA[] = startTime.split("-");
                String tmpB[] = endTime.split("-");
                int s_year = Integer.parseInt(tmpA[0]);
                int s_month = Integer.parseInt(tmpA[1]);
                int s_day = Integer.parseInt(tmpA[2]);
                int e_year = Integer.parseInt(tmpB[0]);
                int e_month = Integer.parseInt(tmpB[1]);
                int e_day = Integer.parseInt(tmpB[2]);

                // Both ends are set to midnight on the parsed dates, so their difference is a
                // whole number of days, except across a daylight saving change.
                Calendar date_s = Calendar.getInstance();
                date_s.setTimeInMillis(System.currentTimeMillis());
                date_s.set(Calendar.YEAR, s_year);
                date_s.set(Calendar.MONTH, s_month - 1);
                date_s.set(Calendar.DAY_OF_MONTH, s_day);
                date_s.set(Calendar.HOUR_OF_DAY, 0);
                date_s.set(Calendar.MINUTE, 0);
                date_s.set(Calendar.SECOND, 0);
                date_s.set(Calendar.MILLISECOND, 0);
                Calendar date_e = Calendar.getInstance();
                date_e.setTimeInMillis(System.currentTimeMillis());
                date_e.set(Calendar.YEAR, e_year);
                date_e.set(Calendar.MONTH, e_month - 1);
                date_e.set(Calendar.DAY_OF_MONTH, e_day);
                date_e.set(Calendar.HOUR_OF_DAY, 0);
                date_e.set(Calendar.MINUTE, 0);
                date_e.set(Calendar.SECOND, 0);
                date_e.set(Calendar.MILLISECOND, 0);

                long tmpLong = date_s.getTimeInMillis();
                long tmpLong2 = date_e.getTimeInMillis();
                // dayDiff_of_Year is the millisecond difference rounded to whole days, plus one;
                // e.g. 3 for 2024-03-10 to 2024-03-12.
                long diff = tmpLong2 - tmpLong;
                int dayDiff_of_Year = Constant.wholeDays(diff) + 1;


                int dayDiff = 0;
                dateInfo = "";
                if (old_start_Time.equals(startTime)) {           //if it same
                } else {
                    // Moves the occurrence start by the span minus one period. A daily occurrence
                    // from 2024-03-10 to 2024-03-12 gives 3 - 1 - 1 = 1, so dateInfo becomes
                    // 2024-03-11; a weekly one gives 3 - 7 - 1 = -5 and lands on 2024-03-05.
                    switch (call_repeatSelect) {
                        case 1:
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 1 - 1);
                            break;
                        case 2:
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 7 - 1);
                            break;
                        case 3:
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 14 - 1);
                            break;
                        case 4:
                            date_s.add(Calendar.MONTH, -1);
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 1);
                            break;
                        case 5:
                            date_s.add(Calendar.YEAR, -1);
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 1);
                            break;
                        default:
                            break;
                    }
                    long divide_time = date_s.getTimeInMillis();
                    dateInfo = Constant.convertToYYYY_MM_DD(date_s.get(Calendar.YEAR),
                            date_s.get(Calendar.MONTH) + 1, date_s.get(Calendar.DAY_OF_MONTH));
                    // A result before the occurrence start records no days. Otherwise dayDiff is
                    // counted the same way; e.g. 2 for the daily example, one day after
                    // 2024-03-10.
                    if (divide_time < tmpLong) {        // not go back to old time
                        dayDiff = 0;
                    } else {
                        dayDiff = Constant.wholeDays(divide_time - tmpLong) + 1;
                    }
                }
                // No split when the shown occurrence starts on the row's own start date; the row
                // is updated in place.
                if (dateInfo.equals("")) {
                    saveContent(false);
                } else {
                    String[] dS = dateInfo.split("-");
                    int dateSum = Integer.parseInt(dS[0]) * 10000 + Integer.parseInt(dS[1]) * 100 + Integer.parseInt(dS[2]);
                    DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
                    dbHelper.setTable("event");
                    dbHelper.createTable();
                    List<String> column = new ArrayList<String>();
                    column.clear();
                    column.add("repeat_period");
                    column.add("repeat_date_sum");
                    List<String> value = new ArrayList<String>();
                    value.clear();
                    value.add(dateInfo);
                    value.add(String.valueOf(dateSum));
                    dbHelper.update(iD, column, value);
                    dbHelper.close();
                    // date sum finish -- update event table
                    //update delete table
                    dbHelper = new DatabaseHelper(mContext, null, null, 1);
                    dbHelper.setTable("event_repeat_delete");
                    dbHelper.createTable();
                    // Writes one event_repeat_delete row per day from the occurrence start,
                    // dayDiff rows in all; for the daily example these are 2024-03-10 and
                    // 2024-03-11.
                    for (int i = 0; i < dayDiff; i++) {
                        date_s.setTimeInMillis(tmpLong);
                        date_s.add(Calendar.DAY_OF_MONTH, i);
                        dateInfo = Constant.convertToYYYY_MM_DD(date_s.get(Calendar.YEAR),
                                date_s.get(Calendar.MONTH) + 1, date_s.get(Calendar.DAY_OF_MONTH));
                        ArrayList<String> singleEventData = new ArrayList<String>();
                        singleEventData.add("null");
                        singleEventData.add(iD);
                        singleEventData.add(startTime);
                        singleEventData.add(dateInfo);
                        dbHelper.insert(singleEventData);
                    }
                    dbHelper.close();
                    event_ID = "-1";
                    saveContent(false);
                }
            }
        }
    }

    /**
     * Deletes the loaded event by deleteType. Type 0 removes the row, its finish records and its
     * reminder. Type 1 only records the shown occurrence in event_repeat_delete. Type 2 keeps the
     * part of the series before the shown occurrence by writing a date before it into
     * repeat_period and repeat_date_sum and dropping later finish records. When the shown
     * occurrence starts on the row's own start date, type 2 removes the whole event together with
     * its event_repeat_delete rows.
     */
    private void deleteEventData(int index, int deleteType, int call_repeatSelect) {
        String eventID = event_ID;
        String startTime = startRepeatDate;
        String endTime = endRepeatDate;

        String old_start_Time = call_startDate;
        DatabaseHelper dbHelper;
        String dateInfo;
        eventID = String.valueOf(eventID);
        // For a non-repeating event the occurrence dates come from the caller's extras, and type 0
        // is the only type the dialog offers.
        if (startTime.equals(endTime)) {            // if it one day
            // The row, all of its finish records and its reminder go together, so no alarm is left
            // for a deleted event.
            if (deleteType == 0) {
                dbHelper = new DatabaseHelper(mContext, null, null, 1);
                dbHelper.setTable("event");
                dbHelper.createTable();
                dbHelper.delete(event_ID);
                dbHelper.close();
                deleteFinishEvent(0, true, 0);
                RemindShowActivity.deleteRemind(event_ID, mContext);
            } else if (deleteType == 1) {
                dbHelper = new DatabaseHelper(mContext, null, null, 1);
                dbHelper.setTable("event_repeat_delete");
                dbHelper.createTable();
                // Only the occurrence is recorded; the row, its reminder and its finish records
                // stay.
                eventID = String.valueOf(eventID);
                ArrayList<String> singleEventData = new ArrayList<String>();
                singleEventData.add("null");
                singleEventData.add(eventID);
                singleEventData.add(startTime);
                singleEventData.add(startTime);
                dbHelper.insert(singleEventData);
                dbHelper.close();
            } else if (deleteType == 2) {
                eventID = String.valueOf(eventID);
                String tmpA[] = startTime.split("-");
                int s_year = Integer.parseInt(tmpA[0]);
                int s_month = Integer.parseInt(tmpA[1]);
                int s_day = Integer.parseInt(tmpA[2]);

                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(System.currentTimeMillis());
                date.set(Calendar.YEAR, s_year);
                date.set(Calendar.MONTH, s_month - 1);
                date.set(Calendar.DAY_OF_MONTH, s_day);
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                dateInfo = "";
                // Same back-step by one period as in updateEventData; an empty dateInfo means the
                // occurrence is the row's first one.
                if (old_start_Time.equals(startTime)) {
                } else {
                    switch (call_repeatSelect) {
                        case 1:
                            date.add(Calendar.DAY_OF_MONTH, -1);
                            break;
                        case 2:
                            date.add(Calendar.DAY_OF_MONTH, -7);
                            break;
                        case 3:
                            date.add(Calendar.DAY_OF_MONTH, -14);
                            break;
                        case 4:
                            date.add(Calendar.MONTH, -1);
                            break;
                        case 5:
                            date.add(Calendar.YEAR, -1);
                            break;
                        default:
                            break;
                    }
                    dateInfo = Constant.convertToYYYY_MM_DD(date.get(Calendar.YEAR),
                            date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
                }

                // With nothing before the shown occurrence, the whole event goes, along with every
                // event_repeat_delete row recorded for it.
                if (dateInfo.equals("")) {      //delete
                    dbHelper = new DatabaseHelper(mContext, null, null, 1);
                    dbHelper.setTable("event");
                    dbHelper.createTable();
                    dbHelper.delete(event_ID);
                    dbHelper.setTable("event_repeat_delete");
                    dbHelper.createTable();
                    String tmpCom = "( event_id == '" + event_ID + "' )";
                    dbHelper.deleteUseCommand(tmpCom);
                    dbHelper.close();
                    deleteFinishEvent(0, true, 0);
                    RemindShowActivity.deleteRemind(event_ID, mContext);
                } else {    //update
                    String[] dS = dateInfo.split("-");
                    int dateSum = Integer.parseInt(dS[0]) * 10000 + Integer.parseInt(dS[1]) * 100 + Integer.parseInt(dS[2]);
                    dbHelper = new DatabaseHelper(mContext, null, null, 1);
                    dbHelper.setTable("event");
                    dbHelper.createTable();
                    List<String> column = new ArrayList<String>();
                    column.clear();
                    column.add("repeat_period");
                    column.add("repeat_date_sum");
                    List<String> value = new ArrayList<String>();
                    value.clear();
                    value.add(dateInfo);
                    value.add(String.valueOf(dateSum));
                    dbHelper.update(eventID, column, value);
                    dbHelper.close();
                    // The numeric date makes deleteFinishEvent drop the finish records whose
                    // finish_date_sum is above it.
                    deleteFinishEvent(0, false, dateSum);
                }
            }
        } else {
            // delete more day
            if (deleteType == 0) {
                // Type 0 on a multi-day occurrence deletes the whole event, the same as for a
                // single day.
                dbHelper = new DatabaseHelper(mContext, null, null, 1);
                dbHelper.setTable("event");
                dbHelper.createTable();
                dbHelper.delete(event_ID);
                dbHelper.close();
                deleteFinishEvent(0, true, 0);
                RemindShowActivity.deleteRemind(event_ID, mContext);
            } else if (deleteType == 1) {
                // The occurrence is recorded by its start date only, as in the single-day branch.
                dbHelper = new DatabaseHelper(mContext, null, null, 1);
                dbHelper.setTable("event_repeat_delete");
                dbHelper.createTable();
                eventID = String.valueOf(eventID);
                ArrayList<String> singleEventData = new ArrayList<String>();
                singleEventData.add("null");
                singleEventData.add(eventID);
                singleEventData.add(startTime);
                singleEventData.add(startTime);
                dbHelper.insert(singleEventData);
                dbHelper.close();
            } else if (deleteType == 2) {
                // The same span calculation as in updateEventData decides where the kept part of
                // the series ends and how many days to record.
                eventID = String.valueOf(eventID);
                String tmpA[] = startTime.split("-");
                String tmpB[] = endTime.split("-");
                int s_year = Integer.parseInt(tmpA[0]);
                int s_month = Integer.parseInt(tmpA[1]);
                int s_day = Integer.parseInt(tmpA[2]);
                int e_year = Integer.parseInt(tmpB[0]);
                int e_month = Integer.parseInt(tmpB[1]);
                int e_day = Integer.parseInt(tmpB[2]);

                Calendar date_s = Calendar.getInstance();
                date_s.setTimeInMillis(System.currentTimeMillis());
                date_s.set(Calendar.YEAR, s_year);
                date_s.set(Calendar.MONTH, s_month - 1);
                date_s.set(Calendar.DAY_OF_MONTH, s_day);
                date_s.set(Calendar.HOUR_OF_DAY, 0);
                date_s.set(Calendar.MINUTE, 0);
                date_s.set(Calendar.SECOND, 0);
                date_s.set(Calendar.MILLISECOND, 0);
                Calendar date_e = Calendar.getInstance();
                date_e.setTimeInMillis(System.currentTimeMillis());
                date_e.set(Calendar.YEAR, e_year);
                date_e.set(Calendar.MONTH, e_month - 1);
                date_e.set(Calendar.DAY_OF_MONTH, e_day);
                date_e.set(Calendar.HOUR_OF_DAY, 0);
                date_e.set(Calendar.MINUTE, 0);
                date_e.set(Calendar.SECOND, 0);
                date_e.set(Calendar.MILLISECOND, 0);

                long tmpLong = date_s.getTimeInMillis();
                long tmpLong2 = date_e.getTimeInMillis();
                long diff = tmpLong2 - tmpLong;
                int dayDiff_of_Year = Constant.wholeDays(diff) + 1;


                int dayDiff = 0;
                dateInfo = "";
                if (old_start_Time.equals(startTime)) {           //if it same
                } else {
                    switch (call_repeatSelect) {
                        case 1:
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 1 - 1);
                            break;
                        case 2:
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 7 - 1);
                            break;
                        case 3:
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 14 - 1);
                            break;
                        case 4:
                            date_s.add(Calendar.MONTH, -1);
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 1);
                            break;
                        case 5:
                            date_s.add(Calendar.YEAR, -1);
                            date_s.add(Calendar.DAY_OF_MONTH, dayDiff_of_Year - 1);
                            break;
                        default:
                            break;
                    }
                    long divide_time = date_s.getTimeInMillis();
                    dateInfo = Constant.convertToYYYY_MM_DD(date_s.get(Calendar.YEAR),
                            date_s.get(Calendar.MONTH) + 1, date_s.get(Calendar.DAY_OF_MONTH));
                    if (divide_time < tmpLong) {        // not go back to old time
                        dayDiff = 0;
                    } else {
                        dayDiff = Constant.wholeDays(divide_time - tmpLong) + 1;
                    }
                }

                // With nothing before the shown occurrence, the whole event and its
                // event_repeat_delete rows are removed.
                if (dateInfo.equals("")) {      //delete
                    dbHelper = new DatabaseHelper(mContext, null, null, 1);
                    dbHelper.setTable("event");
                    dbHelper.createTable();
                    dbHelper.delete(event_ID);
                    dbHelper.setTable("event_repeat_delete");
                    dbHelper.createTable();
                    String tmpCom = "( event_id == '" + event_ID + "' )";
                    dbHelper.deleteUseCommand(tmpCom);
                    dbHelper.close();
                    deleteFinishEvent(0, true, 0);
                    RemindShowActivity.deleteRemind(event_ID, mContext);
                } else {    //update
                    String[] dS = dateInfo.split("-");
                    int dateSum = Integer.parseInt(dS[0]) * 10000 + Integer.parseInt(dS[1]) * 100 + Integer.parseInt(dS[2]);

                    dbHelper = new DatabaseHelper(mContext, null, null, 1);
                    dbHelper.setTable("event");
                    dbHelper.createTable();
                    List<String> column = new ArrayList<String>();
                    column.clear();
                    column.add("repeat_period");
                    column.add("repeat_date_sum");
                    List<String> value = new ArrayList<String>();
                    value.clear();
                    value.add(dateInfo);
                    value.add(String.valueOf(dateSum));
                    dbHelper.update(eventID, column, value);
                    dbHelper.close();
                    // Finish records after the new end are dropped before the per-day rows are
                    // written.
                    deleteFinishEvent(0, false, dateSum);
                    //update delete table
                    dbHelper = new DatabaseHelper(mContext, null, null, 1);
                    dbHelper.setTable("event_repeat_delete");
                    dbHelper.createTable();
                    // One event_repeat_delete row per day from the occurrence start, dayDiff rows
                    // in all, each with the occurrence start in the third column.
                    for (int i = 0; i < dayDiff; i++) {
                        date_s.setTimeInMillis(tmpLong);
                        date_s.add(Calendar.DAY_OF_MONTH, i);
                        dateInfo = Constant.convertToYYYY_MM_DD(date_s.get(Calendar.YEAR),
                                date_s.get(Calendar.MONTH) + 1, date_s.get(Calendar.DAY_OF_MONTH));
                        ArrayList<String> singleEventData = new ArrayList<String>();
                        singleEventData.add("null");
                        singleEventData.add(eventID);
                        singleEventData.add(startTime);
                        singleEventData.add(dateInfo);
                        dbHelper.insert(singleEventData);
                    }
                    dbHelper.close();
                }
            }
        }
        // Every branch reaches this, so the activity closes with RESULT_OK and no data after any
        // delete choice.
        backToLastActivity(null);
    }

    //delete finish event
    private void deleteFinishEvent(int index, boolean deleteAll, int dateSum) {
        // Builds the where clause for event_finish. deleteAll matches every row of event_ID.
        // Otherwise dateSum 0 matches only the row of the opened date and the shown occurrence
        // start, and a non-zero dateSum matches the rows whose finish_date_sum is above it.
        String iD;
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
        dbHelper.setTable("event_finish");
        dbHelper.createTable();
        iD = event_ID;
        String tmpCom;
        if (deleteAll) {
            tmpCom = "( event_id == '" + iD + "' )";
        } else {
            String dFinish = selectDate;
            String dStart = startRepeatDate;
            // Matches one occurrence exactly by both its opened date and its occurrence start.
            if (dateSum == 0) {
                tmpCom = "( event_id == '" + iD + "' AND finish_date == '" + dFinish + "' AND start_date == '" + dStart + "' )";
            } else {
                tmpCom = "( event_id == '" + iD + "' AND finish_date_sum > '" + dateSum + "' )";
            }
        }
        dbHelper.deleteUseCommand(tmpCom);
        dbHelper.close();
    }

    /**
     * Sets RESULT_OK even when tmpIntent is null, as the back and delete paths pass it, so callers
     * get OK whether or not anything was saved.
     */
    public void backToLastActivity(Intent tmpIntent) {
        setResult(RESULT_OK, tmpIntent);
        finish();
    }

    /**
     * Back finishes with RESULT_OK and no data before the default handling runs, the same result
     * as the on-screen back button gives.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastActivity(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    //  OnClick Functions
    //set time listener
    private TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        // Only when both date pickers show the same day is the end time kept at or after the
        // start. Moving the start to 11:00 with the end at 10:30 raises the end hour, giving
        // 11:30; start 10:30 with end 10:15 raises the end minute to 30. The end picker's own
        // callback runs during that change, but the start branch calls setShowTime after it, so
        // the start time is what stays shown.
        public void onTimeChanged(TimePicker view, int hour, int min) {
            if (view.getId() == R.id.select_startdetail_timePicker) {
                if (startDatePicker.getYear() == endDatePicker.getYear()
                        && startDatePicker.getMonth() == endDatePicker.getMonth()
                        && startDatePicker.getDayOfMonth() == endDatePicker.getDayOfMonth()) {
                    if (hour > endTimePicker.getCurrentHour().intValue()) {
                        endTimePicker.setCurrentHour(hour);
                    } else if (hour == endTimePicker.getCurrentHour().intValue() &&
                            min > endTimePicker.getCurrentMinute().intValue()) {
                        endTimePicker.setCurrentMinute(min);
                    }
                }
                setShowTime(hour, min);
            } else if (view.getId() == R.id.select_enddetail_timePicker) {
                if (startDatePicker.getYear() == endDatePicker.getYear()
                        && startDatePicker.getMonth() == endDatePicker.getMonth()
                        && startDatePicker.getDayOfMonth() == endDatePicker.getDayOfMonth()) {
                    // Here the end picker itself is set back to the start hour or minute whenever
                    // the user moves it earlier on the same day.
                    if (hour < startTimePicker.getCurrentHour().intValue()) {
                        endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
                    } else if (hour == startTimePicker.getCurrentHour().intValue() &&
                            min < startTimePicker.getCurrentMinute().intValue()) {
                        endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
                    }
                }
                setShowTime(hour, min);
            }
        }
    };

    /**
     * Acts as the radio logic for the nine timed reminder buttons. All are unchecked, the clicked
     * button's id is mapped to its code, and only that button is checked again.
     */
    private View.OnClickListener mOnCheckedClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            for (int i = 0; i < notalldayRadioButton.length; i++) {
                notalldayRadioButton[i].setChecked(false);
            }
            // An id that matches no branch keeps the previous code, so the previously chosen
            // button is rechecked.
            int remindID = v.getId();
            if (remindID == R.id.button_remind_notallday_none) {
                remindSelecte = 0;
            } else if (remindID == R.id.button_remind_notallday_timeup) {
                remindSelecte = 1;
            } else if (remindID == R.id.button_remind_notallday_5m) {
                remindSelecte = 2;
            } else if (remindID == R.id.button_remind_notallday_15m) {
                remindSelecte = 3;
            } else if (remindID == R.id.button_remind_notallday_30m) {
                remindSelecte = 4;
            } else if (remindID == R.id.button_remind_notallday_1h) {
                remindSelecte = 5;
            } else if (remindID == R.id.button_remind_notallday_2h) {
                remindSelecte = 6;
            } else if (remindID == R.id.button_remind_notallday_1d) {
                remindSelecte = 7;
            } else if (remindID == R.id.button_remind_notallday_2d) {
                remindSelecte = 8;
            }
            // remindText changes at once, but the code reaches eventSave only through
            // button_remind_ok.
            remindText = mContext.getString(Remind.notallday_titles[remindSelecte]);
            notalldayRadioButton[remindSelecte].setChecked(true);
        }
    };


    //set time
    String timeText = "";

    /**
     * Lives in the time range dialog. Its state decides which reminder list applies and whether
     * times are stored.
     */
    CheckBox allDayCheckBox;
    /**
     * Single dispatcher for every button of the form and its dialogs, keyed on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            // The header back button closes without saving, with RESULT_OK and no data.
            if (id == R.id.button_event_back) {
                backToLastActivity(null);
            } else if (id == R.id.button_event_save) {
                // Save always goes through showUpdateAlertDialog; for a new event that ends in
                // saveContent with event_ID -1.
                showUpdateAlertDialog(0);
            } else if (id == R.id.button_edit_delete) {
                // On a stored event, delete asks first; on an unsaved one it only resets the form.
                if (event_ID.compareTo("-1") != 0) {
                    showDeleteAlertDialog(0);
                } else createNewOne();
            } else if (id == R.id.button_event_edit) {
                // isShown guards against a click while the edit button is hidden, as it is in edit
                // mode.
                if (editButton.isShown()) {
                    EditMode = true;
                    titleView.setText(R.string.event_add_title);
                    editButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    setEditMode();
                }
            } else if (id == R.id.button_edit_category_more2 || id == R.id.button_edit_category) {
                // Both the category text and its more button open the same picker.
                categoryDialog();
            } else if (id == R.id.button_edit_time_more || id == R.id.button_edit_time) {
                // The first tap on the time row in the app's lifetime shows the help prompt
                // instead of the dialog, because checkisFirstLaunchHelp flips the stored flag on
                // that first call.
                if (checkisFirstLaunchHelp()) {
                    showEventHelpAlertDialog();
                } else {
                    // Refreshes the dialog's labels without committing, then snapshots the pickers
                    // so that button_settime_no can restore them.
                    setCurrentTime(false);
                    eventtmpSave.setStartYear(startDatePicker.getYear());
                    eventtmpSave.setStartMonth(startDatePicker.getMonth());
                    eventtmpSave.setStartDay(startDatePicker.getDayOfMonth());
                    eventtmpSave.setEndYear(endDatePicker.getYear());
                    eventtmpSave.setEndMonth(endDatePicker.getMonth());
                    eventtmpSave.setEndDay(endDatePicker.getDayOfMonth());
                    eventtmpSave.setAllDay(allDayCheckBox.isChecked());
                    eventtmpSave.setStartTimeHr(startTimePicker.getCurrentHour());
                    eventtmpSave.setStartTimeMin(startTimePicker.getCurrentMinute());
                    eventtmpSave.setEndTimeHr(endTimePicker.getCurrentHour());
                    eventtmpSave.setEndTimeMin(endTimePicker.getCurrentMinute());
                    timeDialog.show();
                }
            } else if (id == R.id.button_settime_ok) {
                setCurrentTime(true);
                timeButton.setText(timeText);
                // If the all-day state differs from the snapshot, the reminder is reset to code 0
                // in the list that now applies. The two lists give the same codes different
                // offsets, and a timed code such as 8 has no all-day button.
                if (allDayCheckBox.isChecked() != eventtmpSave.isAllDay()) {
                    if (allDayCheckBox.isChecked()) {
                        remindAllDayGroup.clearCheck();
                        remindSelecte = 0;
                        alldayRadioButton[remindSelecte].setChecked(true);
                        remindText = mContext.getString(Remind.allday_titles[0]);
                        remindButton.setText(remindText);
                    } else {
                        remindSelecte = 0;
                        for (int i = 0; i < notalldayRadioButton.length; i++) {
                            notalldayRadioButton[i].setChecked(false);
                        }
                        notalldayRadioButton[remindSelecte].setChecked(true);
                        remindText = mContext.getString(Remind.notallday_titles[0]);
                        remindButton.setText(remindText);
                    }
                    eventSave.setRemindSelcted(remindSelecte);
                }
                timeDialog.dismiss();
            } else if (id == R.id.button_settime_no) {
                timeDialog.dismiss();
                // Restores all four pickers and the all-day box from the snapshot taken when the
                // dialog opened; eventSave was not changed while it was open.
                allDayCheckBox.setChecked(eventtmpSave.isAllDay());
                startDatePicker.updateDate(eventtmpSave.getStartYear(),
                        eventtmpSave.getStartMonth(), eventtmpSave.getStartDay());
                endDatePicker.updateDate(eventtmpSave.getEndYear(),
                        eventtmpSave.getEndMonth(), eventtmpSave.getEndDay());
                startTimePicker.setCurrentHour(eventtmpSave.getStartTimeHr());
                startTimePicker.setCurrentMinute(eventtmpSave.getStartTimeMin());
                endTimePicker.setCurrentHour(eventtmpSave.getEndTimeHr());
                endTimePicker.setCurrentMinute(eventtmpSave.getEndTimeMin());
            } else if (id == R.id.start_time_date || id == R.id.start_time_detail) {
                // Start and end share one picker dialog. Only the start pickers are shown here,
                // the time picker too unless the event is all-day, and the button row is moved to
                // suit the pickers on screen.
                startDatePicker.setVisibility(View.VISIBLE);
                endDatePicker.setVisibility(View.GONE);
                endTimePicker.setVisibility(View.GONE);

                setShowDate(startDatePicker.getYear(),
                        startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
                // All-day hides the time picker and its label, since no time is stored for such
                // events.
                if (allDayCheckBox.isChecked()) {
                    startTimePicker.setVisibility(View.GONE);
                    showTimeText.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeButtonLayout.getLayoutParams();
                    params.topMargin = 350;
                    timeButtonLayout.setLayoutParams(params);
                } else {
                    startTimePicker.setVisibility(View.VISIBLE);
                    showTimeText.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeButtonLayout.getLayoutParams();
                    params.topMargin = 580;
                    timeButtonLayout.setLayoutParams(params);
                    setShowTime(startTimePicker.getCurrentHour(), startTimePicker.getCurrentMinute());
                }
                selecttimeDialog.show();
            } else if (id == R.id.end_time_date || id == R.id.end_time_detail) {
                // Same as the start branch, but with the end pickers.
                startDatePicker.setVisibility(View.GONE);
                endDatePicker.setVisibility(View.VISIBLE);
                startTimePicker.setVisibility(View.GONE);

                endDatePicker.setSelected(false);
                endDatePicker.updateDate(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
                setShowDate(endDatePicker.getYear(),
                        endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
                if (allDayCheckBox.isChecked()) {
                    endTimePicker.setVisibility(View.GONE);
                    showTimeText.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeButtonLayout.getLayoutParams();
                    params.topMargin = 350;
                    timeButtonLayout.setLayoutParams(params);
                } else {
                    endTimePicker.setVisibility(View.VISIBLE);
                    showTimeText.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeButtonLayout.getLayoutParams();
                    params.topMargin = 580;
                    timeButtonLayout.setLayoutParams(params);
                    setShowTime(endTimePicker.getCurrentHour(), endTimePicker.getCurrentMinute());
                }
                selecttimeDialog.show();
            } else if (id == R.id.button_selecttime_ok) {
                // Only refreshes the range dialog's labels; that dialog's OK commits the values.
                // Cancelling here leaves the pickers as changed, for the range dialog's cancel to
                // restore.
                setCurrentTime(false);
                selecttimeDialog.dismiss();
            } else if (id == R.id.button_selecttime_no) {
                selecttimeDialog.dismiss();
            } else if (id == R.id.button_edit_repeat_more || id == R.id.button_edit_repeat) {
                // A non-repeating event gets its repeat end date reset to the start date before
                // the dialog opens.
                if (repeatSelect == 0) {
                    setRepeatEndDateInit(repeatSelect);
                }
                // Snapshot for button_repeat_no, taken after the reset above so that cancel
                // returns to the reset date.
                eventtmpSave.setRepeatSelected(repeatSelect);
                eventtmpSave.setAlwaysRepeat(repeatAlwaysButton.isChecked());
                eventtmpSave.setRepeatYear(repeatDatePicker.getYear());
                eventtmpSave.setRepeatMonth(repeatDatePicker.getMonth());
                eventtmpSave.setRepeatDay(repeatDatePicker.getDayOfMonth());
                repeatDialog.show();
            } else if (id == R.id.button_repeat_ok) {    //dialog
                // The mode buttons are visible only for a repeat code above 0, so isShown tells a
                // series from no repeat. Always clears the repeat-to date; one-day stores the
                // picker date as YYYY-MM-DD with a 1-based month.
                if (repeatAlwaysButton.isShown()) {
                    if (repeatAlwaysButton.isChecked()) {
                        repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto1));
                        eventSave.setRepeatToOneDate("");
                    } else {
                        String dateInfo = Constant.convertToYYYY_MM_DD(repeatDatePicker.getYear(),
                                repeatDatePicker.getMonth() + 1, repeatDatePicker.getDayOfMonth());
                        repeatButton.setText(mContext.getString(Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto0) + " " + dateInfo);
                        eventSave.setRepeatToOneDate(dateInfo);
                    }
                    eventSave.setAlwaysRepeat(repeatAlwaysButton.isChecked());
                } else {
                    // No repeat clears any repeat-to date left from an earlier choice.
                    repeatButton.setText(mContext.getString(Repeat.titles[0]) + " ");
                    eventSave.setRepeatToOneDate("");
                }
                // repeatSelect itself changed while the dialog was open; this commits it to
                // eventSave.
                eventSave.setRepeatSelected(repeatSelect);
                repeatDialog.dismiss();
            } else if (id == R.id.button_repeat_no) {
                // Restores the code, end date and mode from the snapshot, and rewrites the label
                // only when the restored mode is one-day.
                repeatSelect = eventtmpSave.getRepeatSelected();
                repeatDatePicker.updateDate(eventtmpSave.getRepeatYear(), eventtmpSave.getRepeatMonth(), eventtmpSave.getRepeatDay());
                updateRepeatUI(repeatSelect, -1);
                repeatAlwaysButton.setChecked(eventtmpSave.isAlwaysRepeat());
                if (!repeatAlwaysButton.isChecked()) {
                    repeatOndDayButton.setChecked(true);
                    String dateInfo = Constant.convertToYYYY_MM_DD(repeatDatePicker.getYear(),
                            repeatDatePicker.getMonth() + 1, repeatDatePicker.getDayOfMonth());
                    repeatButton.setText(mContext.getString(
                            Repeat.titles[repeatSelect]) + " " + mContext.getString(R.string.repeatto0) + " " + dateInfo);
                }
                repeatDialog.dismiss();
            } else if (id == R.id.button_edit_remind_more || id == R.id.button_edit_remind) {
                // Snapshots the code and shows only the reminder list that fits the current
                // all-day state.
                eventtmpSave.setRemindSelcted(remindSelecte);
                if (allDayCheckBox.isChecked()) {
                    remindNOTAllDayGroup1.setVisibility(View.GONE);
                    remindNOTAllDayGroup2.setVisibility(View.GONE);
                    remindAllDayGroup.setVisibility(View.VISIBLE);
                } else {
                    remindAllDayGroup.setVisibility(View.GONE);
                    remindNOTAllDayGroup1.setVisibility(View.VISIBLE);
                    remindNOTAllDayGroup2.setVisibility(View.VISIBLE);
                }
                remindDialog.show();
            } else if (id == R.id.button_remind_ok) {
                // Commits the code chosen in the dialog to eventSave.
                remindButton.setText(remindText);
                eventSave.setRemindSelcted(remindSelecte);
                remindDialog.dismiss();
            } else if (id == R.id.button_remind_no) {
                // Restores the snapshotted code in whichever list applies. clearCheck fires the
                // group listener with -1, which leaves remindSelecte unchanged.
                if (allDayCheckBox.isChecked()) {
                    remindAllDayGroup.clearCheck();
                    remindSelecte = eventtmpSave.getRemindSelcted();
                    alldayRadioButton[remindSelecte].setChecked(true);
                } else {
                    remindSelecte = eventtmpSave.getRemindSelcted();
                    for (int i = 0; i < notalldayRadioButton.length; i++) {
                        notalldayRadioButton[i].setChecked(false);
                    }
                    // The snapshotted code must lie within 0 to 8 here, since it indexes the timed
                    // button array.
                    notalldayRadioButton[remindSelecte].setChecked(true);
                    remindText = mContext.getString(Remind.notallday_titles[remindSelecte]);
                }
                remindDialog.dismiss();
            } else if (id == R.id.button_event_help) {
                showEventHelpAlertDialog();
            }
        }
    };

    /**
     * One class serves all three date pickers and tells them apart by view id. Each correction
     * calls updateDate, which fires this listener again with the corrected date; the corrected
     * date then passes the checks, so the chain stops.
     */
    private class MyOnDateChangedListener implements DatePicker.OnDateChangedListener {
        //monitor date change
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //	check is ok
            if (view.getId() == R.id.select_starttime_datePicker) {
                // The start picker pushes the end date forward one field at a time. Start moved to
                // 2024-05-20 with the end at 2024-05-10 sets the end to 2024-05-20 and raises the
                // end time to at least the start time. Start moved to 2025-01-05 with the end at
                // 2024-06-10 changes only the end year, giving 2025-06-10.
                if (year < limit_year) view.updateDate(limit_year, view.getMonth(), view.getDayOfMonth());
                if (year >= endDatePicker.getYear()) {
                    endDatePicker.updateDate(year, endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
                    if (monthOfYear >= endDatePicker.getMonth()) {
                        endDatePicker.updateDate(year, monthOfYear, endDatePicker.getDayOfMonth());
                        if (dayOfMonth >= endDatePicker.getDayOfMonth()) {
                            endDatePicker.updateDate(year, monthOfYear, dayOfMonth);
                            //time
                            if (endTimePicker.getCurrentHour().intValue() < startTimePicker.getCurrentHour().intValue()) {
                                endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
                            }
                            // getCurrentHour returns an Integer, so == compares objects; it
                            // matches for hours 0 to 23 because autoboxing reuses cached Integer
                            // objects for small values.
                            if (endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour()) {
                                if (endTimePicker.getCurrentMinute().intValue() < startTimePicker.getCurrentMinute().intValue()) {
                                    endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
                                }
                            }
                        }
                    }
                }
                setShowDate(view.getYear(), view.getMonth(), view.getDayOfMonth());
            } else if (view.getId() == R.id.select_endtime_datePicker) {
                // The end picker is pulled back to no earlier than the start. An earlier year
                // takes the start year, an earlier month in the same year takes the start month,
                // and an earlier day in the same month takes the start day and raises the end time
                // as above.
                if (year < limit_year) view.updateDate(limit_year, view.getMonth(), view.getDayOfMonth());
                if (year < startDatePicker.getYear()) {
                    view.updateDate(startDatePicker.getYear(), monthOfYear, dayOfMonth);
                }
                // 开始日期为本年
                else if (year == startDatePicker.getYear()) {
                    // 在开始日期之前补齐日期
                    if (monthOfYear < startDatePicker.getMonth()) {
                        view.updateDate(year, startDatePicker.getMonth(), dayOfMonth);
                    }
                    // 在开始日期月份补齐日期
                    else if (monthOfYear == startDatePicker.getMonth()) {
                        // 在开始日期之前补
                        if (dayOfMonth < startDatePicker.getDayOfMonth()) {
                            view.updateDate(year, monthOfYear, startDatePicker.getDayOfMonth());
                            if (endTimePicker.getCurrentHour().intValue() < startTimePicker.getCurrentHour().intValue()) {
                                endTimePicker.setCurrentHour(startTimePicker.getCurrentHour());
                            }
                            if (endTimePicker.getCurrentHour() == startTimePicker.getCurrentHour()) {
                                if (endTimePicker.getCurrentMinute().intValue() < startTimePicker.getCurrentMinute().intValue()) {
                                    endTimePicker.setCurrentMinute(startTimePicker.getCurrentMinute());
                                }
                            }
                        }
                    }
                }
                setShowDate(view.getYear(), view.getMonth(), view.getDayOfMonth());
            } else if (view.getId() == R.id.repeat_datePicker) {
                // The repeat end picker follows the same rule against the start date but leaves
                // the times alone.
                if (year < limit_year) view.updateDate(limit_year, view.getMonth(), view.getDayOfMonth());
                if (year < startDatePicker.getYear()) {
                    view.updateDate(startDatePicker.getYear(), monthOfYear, dayOfMonth);
                }
                // 开始日期为本年
                else if (year == startDatePicker.getYear()) {
                    // 在开始日期之前补齐日期
                    if (monthOfYear < startDatePicker.getMonth()) {
                        view.updateDate(year, startDatePicker.getMonth(), dayOfMonth);
                    }
                    // 在开始日期月份补齐日期
                    else if (monthOfYear == startDatePicker.getMonth()) {
                        // 在开始日期之前补
                        if (dayOfMonth < startDatePicker.getDayOfMonth()) {
                            view.updateDate(year, monthOfYear, startDatePicker.getDayOfMonth());
                        }
                    }
                }
            }
        }
    }

    int tmpX = 0;
    int tmpY = 0;

    // drag handler for the repeat size bar
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            final int X = (int) event.getX();
            final int Y = (int) event.getY();
            int MinX = (int) (mContext.getResources().getDimension(R.dimen.diy_sizebar2_x));
            if (v.getId() == R.id.diy_size_button) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        tmpX = X;
                        tmpY = Y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        params.leftMargin = params.leftMargin + (X - tmpX);
                        params.topMargin = params.topMargin;
                        if (params.leftMargin > MinX + 300) params.leftMargin = MinX + 300;
                        if (params.leftMargin < MinX) params.leftMargin = MinX;
                        repeatSelect = (params.leftMargin - MinX) / 50;
                        if (repeatSelect > 5) repeatSelect = 5;
                        if (repeatSelect == 0) {
                            repeatDatePicker.setVisibility(View.GONE);
                            repeatAlwaysButton.setVisibility(View.GONE);
                            repeatOndDayButton.setVisibility(View.GONE);
                        } else {
                            if (repeatAlwaysButton.isChecked()) {
                                repeatDatePicker.setVisibility(View.GONE);
                            } else {
                                repeatDatePicker.setVisibility(View.VISIBLE);
                            }
                            repeatAlwaysButton.setVisibility(View.VISIBLE);
                            repeatOndDayButton.setVisibility(View.VISIBLE);
                        }
                        showSelectRepeat.setText(Repeat.titles[repeatSelect]);
                        sizeButton.setLayoutParams(params);
                        sizeButton.postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        params.leftMargin = params.leftMargin + (X - tmpX);
                        params.topMargin = params.topMargin;
                        if (params.leftMargin > MinX + 300) params.leftMargin = MinX + 300;
                        if (params.leftMargin < MinX) params.leftMargin = MinX;
                        sizeButton.setLayoutParams(params);
                        sizeButton.postInvalidate();
                        tmpX = X;
                        tmpY = Y;
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Opens the purchase screen by explicit class name, with the show extra set to 0.
     */
    public void goToInApp() {
        Intent tmpIntent = new Intent();
        tmpIntent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.BuyActivity");
        Bundle tmpBundle = new Bundle();
        tmpBundle.putInt("show", 0);
        tmpIntent.putExtras(tmpBundle);
        startActivity(tmpIntent);
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void installAPK() {
        AssetManager am = getAssets();
        try {
            InputStream is = am.open("P714AlarmService.apk");
            String path = "";
            try {
                String sdcardState = Environment.getExternalStorageState();
                if (sdcardState.equals(Environment.MEDIA_REMOVED)) {
                    Toast.makeText(this, this.getResources().getString(R.string.sdcard_alert), Toast.LENGTH_LONG).show();
                    return;
                }
                if (android.os.Build.VERSION.SDK_INT >= 29) {
                    File mFile = mContext.getExternalFilesDir(null);
                    if (!mFile.exists()) mFile.mkdirs();
                } else {
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    path = sdcardDir.getParent() + "/" + sdcardDir.getName() + "/";
                    File dirFile = new File(path + "pritara/");                //new directory
                    if (!dirFile.exists()) dirFile.mkdirs();
                }
            } catch (Exception e) {
            }
            OutputStream os = new FileOutputStream((path + "pritara/P714CalendarAlarm.apk"));
            byte[] data = new byte[1024];
            int len = 0;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }
            is.close();
            os.flush();
            os.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".my.package.name.provider", new File((path + "pritara/P714CalendarAlarm.apk")));
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else
                intent.setDataAndType(Uri.fromFile(new File(path + "pritara/P714CalendarAlarm.apk")), "application/vnd.android.package-archive");
            startActivity(intent);

        } catch (Exception e) {
            Log.d("xxxxxxxxx", "error...");
        }


    }

    /**
     * Offers the help screen. Only the OK button is wired; dismissing the dialog any other way
     * leaves the form as it was.
     */
    public void showEventHelpAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.user_help1);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goToHelpActivity();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Starts the help activity by class name, with the eventHelp extra set to 1.
     */
    public void goToHelpActivity() {
        Intent tmpIntent = new Intent();
        tmpIntent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.HowToImageSwitcher");

        Bundle tmpBundle = new Bundle();
        tmpBundle.putInt("eventHelp", 1);
        tmpIntent.putExtras(tmpBundle);

        startActivity(tmpIntent);
    }

    /**
     * Returns the stored eventhelp flag, which is true until the first call, and writes false in
     * both branches, so the result is true exactly once for the app's stored preferences.
     */
    private boolean checkisFirstLaunchHelp() {
        SharedPreferences sp = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("eventhelp", true);
        if (isFirst) {
            sp.edit().putBoolean("eventhelp", false).commit();
        } else {
            sp.edit().putBoolean("eventhelp", false).commit();
        }
        return isFirst;
    }


    /**
     * Loads one interstitial with Google Mobile Ads and keeps it in interstitial once ready. The
     * dismiss callback clears the field and nothing loads a replacement, so each activity instance
     * shows at most the one ad loaded in onCreate. A failed load is only logged and leaves the
     * field null, so displayInterstitial does nothing.
     */
    private void createInterstitialAd(){
        final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Code to be executed when the interstitial ad is closed.
                interstitial = null;
            }
        };

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Log.d("xxxxxxxxxx","onAdLoaded");
                interstitial = interstitialAd;
                interstitial.setFullScreenContentCallback(fullScreenContentCallback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("xxxxxxxxxx","onAdFailedToLoad == "+loadAdError.toString());
            }
        });
    }


    /**
     * Stores today's date as yyyy-MM-dd in the default time zone under INTERSTITIAL_LIMIT and
     * returns whether the commit succeeded.
     */
    private boolean set_Interstitial_Limit(){
        long nowDate = System.currentTimeMillis();      //today
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateString = simpleDateFormat.format(new Date(nowDate));
        Log.d("xxxxxxxxxx","set limit - today = "+nowDateString);
        SharedPreferences sp = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return sp.edit().putString("INTERSTITIAL_LIMIT", nowDateString).commit();
    }

    /**
     * True when INTERSTITIAL_LIMIT holds today's date, so saveContent skips the ad; a missing key
     * never matches a formatted date.
     */
    private boolean check_Interstitial_Limit(){
        long nowDate = System.currentTimeMillis();      //today
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateString = simpleDateFormat.format(new Date(nowDate));
        SharedPreferences sp = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        String dateString = sp.getString("INTERSTITIAL_LIMIT", "");
        Log.d("xxxxxxxxxx","old day = "+dateString + " ; today = "+nowDateString);
        if(dateString.equals(nowDateString)){
            return true;
        }
        return false;
    }

    /**
     * Shows the loaded ad and records today only when an ad is loaded, so a failed or pending load
     * does not count against the daily limit.
     */
    public void displayInterstitial() {
        if(interstitial!=null) {
            interstitial.show(this);
            set_Interstitial_Limit();
        }
    }

}
