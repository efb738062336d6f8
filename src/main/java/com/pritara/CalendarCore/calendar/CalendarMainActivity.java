/*
 * Runs the main month screen of a calendar. It lays out a 42-cell day grid and fills it with lunar
 * dates, festival names, diary flags and up to three event titles per day. It also lets the user
 * place, move, caption and save image stickers over the month background. Every way of changing
 * month (buttons, swipes, date picker, today) updates the static current_year/current_month,
 * resets CalendarControlView, reloads the month's stickers and header images, and resets run_month
 * so that the next three-second timer tick starts LoadEventTask. Stickers are stored per month in
 * the calendarSticker table at a reference screen scale, and the four most recently used ones are
 * kept in shared preferences. Purchase state comes from a local purchase database and from a Play
 * Billing client whose listeners are chained in the constructor, and it decides whether banner and
 * interstitial ads appear.
 */
package com.pritara.CalendarCore.calendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.Security;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.diy.ColorPickerDialog;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.festival.ChinaFestivalDays;
import com.pritara.CalendarCore.festival.JapenFestivalDays;
import com.pritara.CalendarCore.festival.TaiwanFestivalDays;
import com.pritara.CalendarCore.inappv3.BuyDatabase;
import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.settings.SelectBackgroundActivity;
import com.pritara.CalendarCore.sticker.ImageCategory;
import com.pritara.CalendarCore.sticker.MutliTouch;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.CalendarCore.sticker.StickerTouchController;
import com.pritara.CalendarCore.sticker.TextSticker;
import com.pritara.P714CalendarHD.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable so that run() performs the same grid load as LoadEventTask on whichever
 * thread calls it; the timer-driven path always goes through LoadEventTask instead.
 */
public class CalendarMainActivity extends Activity implements Runnable
{
    public final String DEBUG = "20190319_debug";

    /**
     * Request codes for startActivityForResult; onActivityResult has its own branches for the
     * sticker book, settings and quick memo, while the day list, multi-day list and search results
     * all fall into its default branch, which rebuilds the grid.
     */
    public final int CALL_STICKER_BOOK = 1;
    public final int CALL_DAYLIST_SHOW = 2;
    public final int CALL_MOREDAYLIST_SHOW = 3;
    public final int CALL_SEARCHDAYLIST_SHOW = 4;
    public final int CALL_SETTINGS = 5;
    public final int CALL_QUICK_MEMO = 6;
    public final int CALL_FULL_AD = 7;

    /**
     * Key in the activity's private preferences that restoreDatabase reads to decide whether to
     * show the restoring notice.
     */
    private static final String DB_INITIALIZED = "db_initialized";
    private Set<String> mOwnedItems = new HashSet<String>();
    /**
     * Purchase store read by requeryItems and doInitializeOwnedItems; onDestroy closes it when it
     * is non-null.
     */
    private BuyDatabase mPurchaseDatabase;
    private Cursor mOwnedItemsCursor;
    private RandomXorObfuscator randomObfuscator;

    /**
     * The month on screen. Navigation methods reset current_day to 1, the date picker stores the
     * picked day, and goToToday stores today's day; every query and sticker key is derived from
     * these three values.
     */
    public static int current_year;
    public static int current_month;
    public static int current_day;

    /**
     * Today's date, read at onCreate and read again by goToToday; comparing it with
     * current_year/current_month decides whether the control view highlights today.
     */
    int now_year = 0;
    int now_month = 0;
    int now_day = 0;
    /**
     * The day of the touched cell, read from the control view just before the day list opens.
     */
    int select_day = 0;

    /**
     * Created on the main thread in onCreate and handed to CalendarControlView, which can post
     * MSG_SELECT or MSG_TODAY; the timer posts what code 77, which handleMessage treats as the
     * periodic reload tick.
     */
    public static MyHandler myHandler;
    /**
     * Must match the case labels in MyHandler.handleMessage: 1 opens the day list for the touched
     * cell and 2 jumps to today.
     */
    public static final int MSG_SELECT = 1;
    public static final int MSG_TODAY = 2;

    /**
     * Holds one Gregorian date at a time. It must be set to the shown month before
     * getFirstdayofWeek, getDaysofMonth or getDaysofLastMonth are read; runThread moves its own
     * instance cell by cell, so this one is used only on the UI thread.
     */
    ChineseCalendarGB myCalendar;

    Context mContext;

    CalendarControlView calendarControlView;

    ViewGroup calendarLayout;
    ViewGroup yearNumView;
    ViewGroup toolBarView;
    ViewGroup stickerBarView;
    ViewGroup monthButton;
    ViewGroup yearButton;

    ImageView dateBarImage;

    ImageView moreButton;
    ImageView leftMonthButton;
    ImageView rightMonthButton;
    ImageView thisMonthButton;
    ImageView todayButton;
    ImageView toolbackButton;
    ImageView toolstickerButton;
    ImageView stickerMoreButton;
    ImageView settingButton;
    ImageView searchButton;
    ImageView memoButton;
    ImageView stickerSaveButton;

    ImageView yearNum1;
    ImageView yearNum2;
    ImageView yearNum3;
    ImageView yearNum4;

    /**
     * The four recent-sticker buttons; slot i shows the image named by preference key
     * sticker_(i+1), so the array order and the preference numbering must stay in step.
     */
    ImageView[] UseSticker = new ImageView[4];

    /**
     * Static frame drawn around the selected sticker; addSticker resizes and centres it, and the
     * touch controller receives it to move along with the sticker.
     */
    public static StickerImageView stickerRectView;
    ImageView deleteImage;
    ImageView textImage;
    EditText myText;
    /**
     * View ids of the sticker views currently in mLayout, in load order; index i here lines up
     * with index i of stickerLastTime, and loadSticker uses these ids to remove the previous
     * month's views.
     */
    ArrayList<Integer> stickerID;

    /**
     * Per-sticker values handed to StickerTouchController; every entry is set to -1 when a sticker
     * is created and again when stickers are saved.
     */
    ArrayList<Long> stickerLastTime;
    ImageView stickerView;
    AbsoluteLayout.LayoutParams mParams;
    protected AbsoluteLayout mLayout;
    /**
     * Touch-down position kept between ACTION_DOWN and ACTION_UP so that onTouchEvent can measure
     * a horizontal swipe.
     */
    int tmpY;
    int tmpX;
    private AdView adView;

    AnimationDrawable animation;
    /**
     * Pixels by which setStickerFunction pulls the delete and text buttons inward from the frame's
     * right edge and down from its top.
     */
    int delete_offset = 100;


    Thread goThread;

    /**
     * Holds a loaded interstitial. It is set in the load callback and set back to null when the ad
     * is dismissed, so a non-null value always means an ad is ready to show.
     */
    private InterstitialAd interstitial2 = null;
    /**
     * Number of interstitials shown by this instance; loadInterstitialAD_2 shows one only while
     * this is 0, which limits ads to one per activity lifetime.
     */
    private int interstitial2_count = 0;


    /**
     * Three parallel title and colour slots per grid cell. After queryEvent2 each of the six lists
     * has exactly one entry per date, with empty text and colour 0 where a day has fewer than
     * three events.
     */
    ArrayList<String> Event_title_1;
    ArrayList<String> Event_title_2;
    ArrayList<String> Event_title_3;
    ArrayList<Integer> Event_color_1;
    ArrayList<Integer> Event_color_2;
    ArrayList<Integer> Event_color_3;

    /**
     * A null value means no tick is scheduled; newTimerTask and stopTimerTask use this null check
     * so that at most one timer is ever running.
     */
    Timer timer = null;
    /**
     * No code in this class assigns or reads activityTimer, so it stays null.
     */
    Timer activityTimer;

    private static final int REQUEST_ALL_PERMISSIONS = 1;

    /**
     * Requested as a whole whenever any permission declared in the manifest is still missing.
     */
    private static String[] ALL_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.POST_NOTIFICATIONS
    };


    /**
     * The month the most recent grid load started for; -1 means no load matches the shown month,
     * so the next timer tick reloads.
     */
    int run_month = -1;

    /**
     * Checks every permission the package declares. If any of them is not granted, it requests the
     * fixed ALL_PERMISSIONS list rather than only the missing ones.
     */
    public static void verifyStoragePermissions(Activity activity) {

        String packageName = activity.getPackageName();

        // Request all permissions if any declared permission is not granted
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled; without that flag
            // the array is null and nothing is requested.
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            String[] permissionStrings = info.requestedPermissions;

            ArrayList<String> notGrantPermissionStrings = new ArrayList<>();
            if (permissionStrings != null && permissionStrings.length > 0) {
                for (String permission : permissionStrings) {
                    if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        notGrantPermissionStrings.add(permission);
                    }
                }

                // Nothing is requested when all declared permissions are already granted, so
                // calling this on every launch prompts only while something is still missing.
                if (notGrantPermissionStrings.size() > 0) {
                    String[] notGrantPermissions = notGrantPermissionStrings.toArray(new String[0]);

                    for (int x = 0; x < notGrantPermissions.length; x++) {
                        Log.d("DEBUG","shhow permissions : " + notGrantPermissions[x] );
                    }

                    // The answer arrives under REQUEST_ALL_PERMISSIONS; a failed package lookup is
                    // caught below and simply skips the whole request.
                    ActivityCompat.requestPermissions(
                            activity,
                            ALL_PERMISSIONS,
                            REQUEST_ALL_PERMISSIONS
                    );
                }
            }


        } catch (PackageManager.NameNotFoundException e) {

        }
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the platform rejects the
        // no-title feature.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The display size is stored before any of the SystemSettings size checks that follow, so
        // that layout choice and zoom factors match this screen.
        SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);

        // Picks the layout by screen size: the wide check, or 720 px wide with more than 1280 px
        // of height, selects the big layout, an exact 800x1216 screen gets its own layout, and
        // anything else uses the default one. For example, 720x1440 gets the big layout and
        // 720x1280 gets the default one.
        if (SystemSettings.checkW())
        {
            setContentView(R.layout.calendar_main_big);
        } else if(SystemSettings.getH() > 1280 && SystemSettings.getW() == 720){
            setContentView(R.layout.calendar_main_big);
        } else if(SystemSettings.getH() == 1216 && SystemSettings.getW() == 800){
            setContentView(R.layout.calendar_main_800_1216);
        } else {
            setContentView(R.layout.calendar_main);
        }

        mContext = this;
        goThread = null;


        // checkSDCard reads mContext on Android Q and later, so it must run after mContext has
        // been assigned.
        checkSDCard();
        // Created here on the main thread so that timer ticks and control-view messages are
        // handled on the UI thread. It must exist before setHandler and before the first
        // newTimerTask.
        myHandler = new MyHandler();

        calendarLayout = (ViewGroup) findViewById(R.id.calendar_layout);
        calendarControlView = (CalendarControlView) findViewById(R.id.control_view);
        stickerView = (ImageView) findViewById(R.id.sticker_bottom_view);

        stickerRectView = (StickerImageView) findViewById(R.id.sticker_rect);
        // Marks this StickerImageView as the selection frame rather than a sticker, and gives it
        // its own resource id so the two are never confused.
        stickerRectView.setRect(true);
        stickerRectView.setID(R.id.sticker_rect);
        stickerRectView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.search_bg2));

        // purchasesUpdatedListener and billingClientStateListener are built in the constructor, so
        // they already exist here. startConnection starts the chain: setup, then product details,
        // then owned purchases.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(billingClientStateListener);

        // Grid size is the base dimension times the screen zoom factors. For example, a 300 px
        // width dimension with an X zoom of 1.5 gives AW = 450.
        int AW = (int)(getResources().getDimension(R.dimen.controlview_width) * SystemSettings.getZoomXSize());
        int AH = (int)(getResources().getDimension(R.dimen.controlview_height) * SystemSettings.getZoomYSize());

        // A 320x480 screen uses the raw dimensions with no zoom at all.
        if(SystemSettings.getW() == 320 && SystemSettings.getH() == 480)
        {
            AW = (int) getResources().getDimension(R.dimen.controlview_width);
            AH = (int) getResources().getDimension(R.dimen.controlview_height);
        }


        // The same params object sizes both the control view and the sticker touch layer, so the
        // layer covers the grid exactly; setLayout passes the same size into the view's own
        // drawing.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)calendarControlView.getLayoutParams();
        layoutParams.width = AW;
        layoutParams.height = AH;
        calendarControlView.setLayoutParams(layoutParams);
        calendarControlView.setLayout(AW,AH);
        stickerView.setLayoutParams(layoutParams);

        // Grid origin, scaled the same way as the size; a 320x480 screen again uses the raw
        // values.
        int AX = (int)(getResources().getDimension(R.dimen.controlview_x) * SystemSettings.getZoomXSize());
        int AY = (int)(getResources().getDimension(R.dimen.controlview_y) * SystemSettings.getZoomYSize());

        if(SystemSettings.getW() == 320 && SystemSettings.getH() == 480)
        {
            AX = (int) getResources().getDimension(R.dimen.controlview_x);
            AY = (int) getResources().getDimension(R.dimen.controlview_y);
        }

        dateBarImage = (ImageView)findViewById(R.id.datebar);
        if (SystemSettings.checkW())
            dateBarImage.setBackgroundResource(R.drawable.datetable_top1_big);
        else
            dateBarImage.setBackgroundResource(R.drawable.datetable_top1);


        AbsoluteLayout.LayoutParams layoutParams_date = (AbsoluteLayout.LayoutParams)dateBarImage.getLayoutParams();
        // Places the weekday header bar directly above the grid. For example, with AY = 200 and a
        // 40 px header image, the bar's y is 160.
        layoutParams_date.y = AY - dateBarImage.getBackground().getIntrinsicHeight();
        dateBarImage.setLayoutParams(layoutParams_date);

        // The container around the grid gets the same origin and size as the grid itself.
        AbsoluteLayout.LayoutParams layoutParams_layout = (AbsoluteLayout.LayoutParams)calendarLayout.getLayoutParams();
        layoutParams_layout.x = AX;
        layoutParams_layout.y = AY;
        layoutParams_layout.width = AW;
        layoutParams_layout.height = AH;
        calendarLayout.setLayoutParams(layoutParams_layout);
        calendarControlView.setHandler(myHandler);
        yearButton = (ViewGroup) findViewById(R.id.year_button);
        monthButton = (ViewGroup) findViewById(R.id.month_view);
        leftMonthButton = (ImageView) findViewById(R.id.button_left);
        rightMonthButton = (ImageView) findViewById(R.id.button_right);
        todayButton = (ImageView) findViewById(R.id.button_today);
        moreButton = (ImageView) findViewById(R.id.button_more);
        toolstickerButton = (ImageView) findViewById(R.id.button_tool_sticker);
        toolbackButton = (ImageView) findViewById(R.id.button_tool_back);
        toolBarView = (ViewGroup) findViewById(R.id.toolbar_layout);
        stickerMoreButton = (ImageView) findViewById(R.id.button_sticker_more);
        thisMonthButton = (ImageView) findViewById(R.id.button_month);
        settingButton = (ImageView) findViewById(R.id.button_tool_setting);
        searchButton = (ImageView) findViewById(R.id.button_tool_search);
        memoButton = (ImageView) findViewById(R.id.button_tool_memo);
        stickerSaveButton = (ImageView) findViewById(R.id.button_sticker_save);
        stickerBarView = (ViewGroup) findViewById(R.id.stickerbar_layout);
        yearNumView = (ViewGroup) findViewById(R.id.year_button);
        yearNum1 = (ImageView) findViewById(R.id.year_num1);
        yearNum2 = (ImageView) findViewById(R.id.year_num2);
        yearNum3 = (ImageView) findViewById(R.id.year_num3);
        yearNum4 = (ImageView) findViewById(R.id.year_num4);

        UseSticker[0] = (ImageView) findViewById(R.id.button_sticker_use_1);
        UseSticker[1] = (ImageView) findViewById(R.id.button_sticker_use_2);
        UseSticker[2] = (ImageView) findViewById(R.id.button_sticker_use_3);
        UseSticker[3] = (ImageView) findViewById(R.id.button_sticker_use_4);

        // All buttons share one click listener, which tells them apart by view id.
        UseSticker[0].setOnClickListener(mOnClickListener);
        UseSticker[1].setOnClickListener(mOnClickListener);
        UseSticker[2].setOnClickListener(mOnClickListener);
        UseSticker[3].setOnClickListener(mOnClickListener);

        memoButton.setOnClickListener(mOnClickListener);
        leftMonthButton.setOnClickListener(mOnClickListener);
        rightMonthButton.setOnClickListener(mOnClickListener);
        todayButton.setOnClickListener(mOnClickListener);
        stickerMoreButton.setOnClickListener(mOnClickListener);
        moreButton.setOnClickListener(mOnClickListener);
        toolbackButton.setOnClickListener(mOnClickListener);
        toolstickerButton.setOnClickListener(mOnClickListener);
        stickerSaveButton.setOnClickListener(mOnClickListener);
        settingButton.setOnClickListener(mOnClickListener);
        searchButton.setOnClickListener(mOnClickListener);
        // Touches on the layer under the stickers go to mOnTouchListener, which lets a touch on
        // empty space end text editing on the selected sticker.
        stickerView.setOnTouchListener(mOnTouchListener);
        yearButton.setOnClickListener(mOnClickListener);
        monthButton.setOnClickListener(mOnClickListener);

        // All three date fields are formatted from a single timestamp, so they cannot disagree
        // across midnight.
        long timeMilli = System.currentTimeMillis();
        String getyear = new SimpleDateFormat("yyyy").format(new Date(timeMilli));
        String getmonth = new SimpleDateFormat("MM").format(new Date(timeMilli));
        String getday = new SimpleDateFormat("dd").format(new Date(timeMilli));

        myCalendar = new ChineseCalendarGB();

        now_year = Integer.parseInt(getyear);
        now_month = Integer.parseInt(getmonth);
        now_day = Integer.parseInt(getday);
        current_year = now_year;
        current_month = now_month;
        current_day = now_day;

        myCalendar.setGregorian(current_year, current_month, current_day);

        // The leading true flag is passed only here and in goToToday, when the shown month is
        // today's; every other navigation passes false.
        calendarControlView.setDays(
                true,
                current_month,
                current_day,
                myCalendar.getFirstdayofWeek(),
                myCalendar.getDaysofMonth(),
                myCalendar.getDaysofLastMonth());
        if(current_year == now_year && current_month == now_month)
            calendarControlView.setToayMonth(true);
        else
            calendarControlView.setToayMonth(false);

        // Created before loadSticker runs, because loadSticker walks stickerID to remove old views
        // and then appends to both lists.
        stickerID = new ArrayList<Integer>();
        stickerLastTime = new ArrayList<Long>();

        mLayout = (AbsoluteLayout) findViewById(R.id.ab_layout);

        deleteImage = (ImageView) findViewById(R.id.button_delete);
        deleteImage.setOnClickListener(mOnClickListener);
        textImage = (ImageView) findViewById(R.id.button_text);
        textImage.setOnClickListener(mOnClickListener);
        myText = (EditText) findViewById(R.id.my_edit_text);
        myText.setSingleLine();
        // Each keystroke in the editor is copied into the selected sticker (tmpView), so tmpView
        // must already be set by addSticker or by a sticker touch before the editor receives text.
        myText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // The length filter is rebuilt from the selected sticker's own limit on every
                // change, so switching stickers also switches the limit.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(tmpView.getMaxLength());
                myText.setFilters(FilterArray);
                tmpView.setText(myText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        // The editor is taken out of the layout until editing starts; the save and delete handlers
        // and the background touch handler remove it again when it is shown.
        mLayout.removeView(myText);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Order matters: checkisBuy marks purchases before the ad decision below,
        // checkisFirstLaunch seeds category tables before any query needs them, and loadSticker
        // needs stickerID, which was created above.
        checkisBuy();
        checkisFirstLaunch();
        loadSticker();
        loadCalenderUI();
        loadCurrentUseSticker();

        RemindShowActivity.setEveryDayAlarm(mContext);
        BuySettings.loadDB(this);
        // Purchased or ad-free users get zero bottom margins on the more button, the toolbar and
        // the sticker bar, which takes back the space kept for the banner; everyone else gets a
        // banner request.
        if (CalendarSettings.getCalendar(this) || BuySettings.removeAds)
        {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
            params1.setMargins(params1.leftMargin, params1.topMargin, params1.rightMargin, 0);
            moreButton.setLayoutParams(params1);

            params1 = (RelativeLayout.LayoutParams) toolBarView.getLayoutParams();
            params1.setMargins(params1.leftMargin, params1.topMargin, params1.rightMargin, 0);
            toolBarView.setLayoutParams(params1);

            params1 = (RelativeLayout.LayoutParams) stickerBarView.getLayoutParams();
            params1.setMargins(params1.leftMargin, params1.topMargin, params1.rightMargin, 0);
            stickerBarView.setLayoutParams(params1);
        } else
        {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // One interstitial is preloaded at start-up for the back-button path in
        // loadInterstitialAD_2.
        if (interstitial2 == null)
        {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            interstitial2 = null;
                        }
                    };

            // On success the ad is stored together with a dismissal callback that clears the
            // reference; on failure interstitial2 stays null, and back then goes straight to the
            // exit dialog.
            InterstitialAd.load(this,getString(R.string.interstitial_ad_unit_id_2), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitial2 = interstitialAd;
                        interstitial2.setFullScreenContentCallback(fullScreenContentCallback);
                        Log.d("xxxxxxxxxx", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("xxxxxxxxxx", "onAdFailedToLoad == " + loadAdError.toString());
                    }
                });
        }



        // Runs last, so the permission prompt appears over a fully built screen.
        verifyStoragePermissions(this);


    }


    /**
     * Iterates through cursor and collects purchased items
     */
    private void requeryItems() {
        mOwnedItemsCursor = mPurchaseDatabase.queryAllPurchasedItems();

        while (mOwnedItemsCursor.moveToNext()) {
            String obsfuscatedItem = mOwnedItemsCursor.getString(0);
            String purchaseStateString = mOwnedItemsCursor.getString(1);
            // Only the product id is used; the reversed purchase state is computed and then
            // dropped, so every stored row counts as owned.
            String sku = randomObfuscator.reverse(obsfuscatedItem);
            randomObfuscator.reverse(purchaseStateString);

            // Each product id goes through the same CalendarSettings.setCalendar call that
            // checkisBuy and SetPremium use.
            CalendarSettings.setCalendar(sku);
        }
    }

    /**
     * Shows the restoring notice if the transactions database has not been initialized.
     */
    private void restoreDatabase() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            Toast.makeText(this, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asynchronously loads the list of items the user owns.
     */
    private void initializeOwnedItems() {
        // Runs the database scan on a plain background thread; the result reaches mOwnedItems only
        // through the handler post inside doInitializeOwnedItems.
        new Thread(new Runnable() {
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

    /**
     * Background work (does not affect UI) for initializing owned items list. This runs in a
     * background thread, so we are careful to post any changes to the UI thread.
     */
    private void doInitializeOwnedItems() {
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        // A null cursor leaves mOwnedItems unchanged.
        if (cursor == null) {
            return;
        }

        final Set<String> ownedItems = new HashSet<String>();
        try {
            while (cursor.moveToNext()) {
                String productId = cursor.getString(0);
                String obsfucateItem = randomObfuscator.perform(productId);
                ownedItems.add(obsfucateItem);
            }
        } finally {
            cursor.close();
        }

        // We will add the set of owned items in a new Runnable that runs on the UI thread so that
        // we don't need to synchronize access to mOwnedItems.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                mOwnedItems.addAll(ownedItems);
            }
        });
    }

    public void newTimerTask()
    {
        // The null check keeps onResume and onActivityResult, which both call this, from stacking
        // several timers.
        if (timer == null)
        {
            timer = new Timer();
            TimerTask timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // The tick runs on the Timer thread, so it sends a message instead of touching
                    // views; MyHandler then runs the reload check on the UI thread.
                    Message message = new Message();
                    message.what = 77;
                    myHandler.sendMessage(message);
                }
            };
            // The first tick fires at once and then every 3000 ms, so a resumed screen loads its
            // events almost immediately.
            timer.schedule(timerTask, 0, 3000);
        }
    }

    public boolean isExistCategory(String name)
    {
        boolean isExist = false;
        int[] columns = new int[1];
        columns[0] = 0;
        // Returns true as soon as the named table holds any row, because _ID > 0 matches every
        // stored row; createTable is called first, as it is before every query in this class.
        DatabaseHelper myDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
        myDatabaseHelper.setTable(name);
        myDatabaseHelper.createTable();
        List<Object> categoryList = myDatabaseHelper.query(columns, null, "_ID > 0", null);
        if (categoryList.size() > 0)
            isExist = true;
        myDatabaseHelper.close();
        return isExist;
    }

    private void initCategoryTable()
    {
        // Pass 0 seeds event_category and pass 1 seeds diary_category. A table that already has
        // rows is skipped, so running this twice never creates duplicate categories.
        for (int ci = 0; ci < 2; ci++)
        {
            String table;
            if (ci == 0)
            {
                table = "event_category";
                if (isExistCategory(table))
                    continue;
            } else
            {
                table = "diary_category";
                if (isExistCategory(table))
                    continue;
            }

            DatabaseHelper myDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
            myDatabaseHelper.setTable(table);
            myDatabaseHelper.createTable();
            ArrayList<String> values = new ArrayList<String>();

            if (ci == 0)
            {
                int color;
                String title;

                // Each seeded row holds a placeholder id, the localized title, a colour index
                // stored as text, and an empty fourth column. queryEventCategoryColor later reads
                // the colour index back and looks it up in CategoryColors.arrays.
                color = 0;
                title = getResources().getString(R.string.category_event_00);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 20;
                title = getResources().getString(R.string.category_event_01);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 16;
                title = getResources().getString(R.string.category_event_02);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 12;
                title = getResources().getString(R.string.category_event_03);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 15;
                title = getResources().getString(R.string.category_event_04);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 10;
                title = getResources().getString(R.string.category_event_05);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 3;
                title = getResources().getString(R.string.category_event_06);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 19;
                title = getResources().getString(R.string.category_event_07);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 8;
                title = getResources().getString(R.string.category_event_08);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 9;
                title = getResources().getString(R.string.category_event_09);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);
                // The event pass closes its helper here, and the diary pass closes its own helper
                // at the end of its branch; each pass opens a new helper.
                myDatabaseHelper.close();
            } else
            {
                int color;
                String title;

                color = 0;
                title = getResources().getString(R.string.category_diary_00);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 8;
                title = getResources().getString(R.string.category_diary_01);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 9;
                title = getResources().getString(R.string.category_diary_02);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 3;
                title = getResources().getString(R.string.category_diary_03);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 16;
                title = getResources().getString(R.string.category_diary_04);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 15;
                title = getResources().getString(R.string.category_diary_05);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 10;
                title = getResources().getString(R.string.category_diary_06);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 3;
                title = getResources().getString(R.string.category_diary_07);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);

                color = 12;
                title = getResources().getString(R.string.category_diary_08);
                values.clear();
                values.add("null");
                values.add(title);
                values.add(String.valueOf(color));
                values.add("");
                myDatabaseHelper.insert(values);
                myDatabaseHelper.close();
            }
        }
    }

    private void initCalendarBackground()
    {
        // Gives month i+1 the background setting i, so January gets 0 and December gets 11.
        for (int i = 0; i < 12; i++)
            SelectBackgroundActivity.setBackgroundSetting(mContext, i + 1, i);
    }


    private boolean checkisFirstLaunch()
    {
        SharedPreferences pref = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Defaults to true, so the first read on a new install sees a first launch.
        boolean value = pref.getBoolean("firstlaunch", true);

        if (value) {
            // The flag is committed before seeding, so a launch that stops partway through seeding
            // does not seed again; isExistCategory still stops duplicates whenever seeding does
            // run.
            pref.edit().putBoolean("firstlaunch", false).commit();

            initCategoryTable();
            initCalendarBackground();

        } else {
            pref.edit().putBoolean("firstlaunch", false).commit();
        }

        // true only on the launch that did the seeding.
        return value;
    }

    private void checkisBuy()
    {
        RandomXorObfuscator obfuscator = new RandomXorObfuscator(this);
        if (obfuscator.getID() == null)
        {
            Toast.makeText(mContext,
                    "\u8acb\u958b\u555f\u7121\u7dda\u7db2\u8def\u9023\u7dda, \u555f\u52d5\u5347\u7d1a\u9a57\u8b49",
                    Toast.LENGTH_LONG).show();
        } else
        {
            BuyDatabase database = new BuyDatabase(this);
            Cursor cursor = database.queryAllPurchasedItems();
            if (cursor == null)
                return;
            int count = 0;
            try
            {
                while (cursor.moveToNext())
                {
                    String productId = obfuscator.reverse(cursor.getString(0));
                    Log.d("xxxxxxxxxxxxx", "productId" + count + "=" + productId);
                    CalendarSettings.setCalendar(productId);
                    count++;
                }
            } finally
            {
                cursor.close();
            }
            database.close();
        }
        // Runs on every path, including the one with no ID, so a gift item is marked even when the
        // store is not read.
        CalendarSettings.setCalendar(BuySettings.getMyGiftItem(mContext));
    }

    private void loadCurrentUseSticker()
    {
        // Two passes: the first blanks slots whose image can no longer be read, and the second
        // packs the remaining slots to the front and redraws them.
        SharedPreferences pref = getSharedPreferences("Preference", Context.MODE_PRIVATE);

        // drop stickers whose image can no longer be loaded
        for (int i = 0; i < 4; i++)
        {
            // Clears each image first so that a slot blanked in this pass does not keep showing
            // its old sticker.
            UseSticker[i].setImageBitmap(null);

            String photo = pref.getString("sticker_" + (i + 1), "");
            if (photo.compareTo("") == 0)
                continue;

            // A name that conver2ImgUri cannot map, or an image that fails to open, blanks that
            // preference slot.
            Uri imgUri = conver2ImgUri(photo);

            try
            {
                if(imgUri==null)
                {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("sticker_" + (i + 1), "");
                    edit.commit();
                }
                else {
                    // The bitmap is loaded only to prove that the image can be read; the result is
                    // not kept.
                    MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                }
            } catch (IOException e)
            {
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("sticker_" + (i + 1), "");
                edit.commit();
            }
        }

        // load and compact the remaining stickers
        int isempty = 0;
        // Packs non-empty slots toward slot 1. For example, slots [a, "", b, ""] become [a, b, "",
        // ""]: a stays in slot 1 and b moves into slot 2.
        int ii = 0;
        for (int i = 0; i < 4; i++)
        {
            // Reads the preferences again, after the first pass blanked any bad slots.
            String photo = pref.getString("sticker_" + (i + 1), "");
            if (photo.compareTo("") == 0)
            {
                isempty++;
                continue;
            }
            Uri imgUri = conver2ImgUri(photo);
            // ii is the next packed position, and it never runs ahead of i, so writing slot ii
            // never overwrites a slot that has not been read yet.
            UseSticker[ii].setImageURI(imgUri);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("sticker_" + (ii + 1), photo);
            edit.commit();
            ii++;
        }

        // Blanks every slot after the last packed one. Their buttons were already cleared in the
        // first pass.
        for (int i = ii; i < 4; i++)
        {
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("sticker_" + (i + 1), "");
            edit.commit();
        }

        // isempty counts the blank slots in the second pass. With all four blank, the save button
        // shows the back icon; otherwise it shows the save icon.
        if(isempty == 4)
        {
            if (SystemSettings.checkW())
                stickerSaveButton.setImageResource(R.drawable.back_select_big);
            else
                stickerSaveButton.setImageResource(R.drawable.back_select);
        }
        else
        {
            if (SystemSettings.checkW())
                stickerSaveButton.setImageResource(R.drawable.save_big);
            else
                stickerSaveButton.setImageResource(R.drawable.save);
        }
    }

    private void saveCurrentUseSticker(String uri)
    {
        SharedPreferences pref = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // A sticker that is already in the recent bar leaves the bar unchanged; it is not moved to
        // the front.
        for (int i = 0; i < 4; i++)
        {
            String photo = pref.getString("sticker_" + (i + 1), "");
            if (uri.compareTo(photo) == 0)
                return;
        }

        // The old slots 1 to 3 are read before anything is written, because each one is about to
        // be shifted one place down. Slot 4's old value is dropped.
        String photo1 = pref.getString("sticker_1", "");
        String photo2 = pref.getString("sticker_2", "");
        String photo3 = pref.getString("sticker_3", "");

        SharedPreferences.Editor edit = pref.edit();
        // The new sticker goes into slot 1 and the others shift down. For example, [a, b, c, d]
        // plus e becomes [e, a, b, c].
        edit.putString("sticker_1", uri);
        edit.commit();
        Uri imgUri = conver2ImgUri(uri);
        UseSticker[0].setImageURI(imgUri);

        edit = pref.edit();
        edit.putString("sticker_2", photo1);
        edit.commit();
        // Shifted blank values are stored, but their buttons are not redrawn here. The caller runs
        // loadCurrentUseSticker next, and that redraws every slot.
        if (photo1.compareTo("") != 0)
        {
            imgUri = conver2ImgUri(photo1);
            UseSticker[1].setImageURI(imgUri);
        }
        edit = pref.edit();
        edit.putString("sticker_3", photo2);
        edit.commit();
        if (photo2.compareTo("") != 0)
        {
            imgUri = conver2ImgUri(photo2);
            UseSticker[2].setImageURI(imgUri);
        }
        edit = pref.edit();
        edit.putString("sticker_4", photo3);
        edit.commit();
        if (photo3.compareTo("") != 0)
        {
            imgUri = conver2ImgUri(photo3);
            UseSticker[3].setImageURI(imgUri);
        }
    }

    public Uri conver2ImgUri(String uri)
    {
        Uri imgUri = null;
        // Names of the form appsticker_N map to a resource bundled with the app. N is 1-based, so
        // appsticker_1 maps to ImageCategory.stickerStartIndex.
        if(uri.contains("appsticker_"))
        {
            String index = uri.replace("appsticker_", "");
            try {
                int appindex = Integer.parseInt(index);
                appindex--;
                appindex += ImageCategory.stickerStartIndex;
                // The resource URI is built with the app's own package name and the computed
                // resource id. A non-numeric suffix is caught and leaves the result null.
                imgUri = Uri.parse("android.resource://com.pritara.P714CalendarHD/"
                        + appindex);
            } catch (NumberFormatException ex) {
            }
        }
        else if(uri.contains("usersticker_"))
        {
            File SDCardRoot = null;
            // User stickers are PNG files named after the stored string. They are read from the
            // app-specific external directory on Android Q and later, and from the pritara folder
            // on external storage on earlier versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                SDCardRoot = mContext.getExternalFilesDir(null);
            } else {
                SDCardRoot = new File(Environment.getExternalStorageDirectory(), "pritara");
            }

            imgUri = Uri.fromFile(new File(SDCardRoot, uri + ".png"));
        }

        // null when the name matches neither form; loadCurrentUseSticker and loadSticker treat
        // null as a missing sticker and remove its slot or row.
        return imgUri;
    }

    private void loadCalenderUI()
    {
        // The digit image is a strip of ten equally wide glyphs, 0 through 9, and the wide-screen
        // check picks a larger strip.
        Bitmap bm = null;
        if (SystemSettings.checkW())
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_0_9_big);
        else
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_0_9);

        int ww = bm.getWidth();
        int hh = bm.getHeight();

        // each digit is cut from the 0-9 strip
        int numberOne = current_year / 1000;
        // For year 2024 and a 400 px strip, each glyph is 40 px wide, and the four digits 2, 0, 2,
        // 4 are cut at x = 80, 0, 80 and 160.
        int one = ww / 10;
        Bitmap bmOne = Bitmap.createBitmap(bm, numberOne * one, 0, one, hh);
        yearNum1.setImageBitmap(bmOne);
        int numberTwo = ((current_year % 1000) / 100);
        int two = ww / 10;
        Bitmap bmTwo = Bitmap.createBitmap(bm, numberTwo * two, 0, two, hh);
        yearNum2.setImageBitmap(bmTwo);
        int numberThree = (((current_year % 1000) % 100) / 10);
        int three = ww / 10;
        Bitmap bmThree = Bitmap.createBitmap(bm, numberThree * three, 0, three, hh);
        yearNum3.setImageBitmap(bmThree);
        int numberFour = (((current_year % 1000) % 100) % 10);
        int four = ww / 10;
        Bitmap bmFour = Bitmap.createBitmap(bm, numberFour * four, 0, four, hh);
        yearNum4.setImageBitmap(bmFour);
        bm.recycle();
        bm = null;

        // Each month's background comes from the setting stored for it; initCalendarBackground
        // seeds month m with index m-1 on first launch.
        int bgid = SelectBackgroundActivity.loadBackgroundSetting(
                mContext,
                current_month);

        mLayout.setBackgroundResource(bgid);

        // The month image's resource id is computed as an offset from the first month's id, so
        // these drawables must keep their id order. In this package, March adds 3 and January adds
        // 0.
        if (getApplicationContext().getPackageName().equals("com.pritara.P714Calendar"))
        {
            if (current_month > 1)
                thisMonthButton.setImageResource(R.drawable.month_01 + (current_month));
            else
                thisMonthButton.setImageResource(R.drawable.month_01 + (current_month - 1));
        } else
        {
            // Here the step is 2 ids per month, so March uses month_01 (or month_01_big) + 4.
            if ((SystemSettings.checkW()))
                thisMonthButton.setImageResource(R.drawable.month_01_big + ((current_month - 1) * 2));
            else
                thisMonthButton.setImageResource(R.drawable.month_01 + ((current_month - 1) * 2));
        }

        // Run last, so the weekday header follows any start-of-week change made in settings.
        setDateBar();
    }

    public int loadFestivalSetting()
    {
        SharedPreferences pref =
                getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Returns the checked radio-button id, and fest_radio2 is the default when nothing is
        // stored.
        int index = pref.getInt("festival", R.id.fest_radio2);
        return index;
    }

    private void loadSticker()
    {
        // Removes the views from the previous load by their recorded ids before the list is
        // cleared, so stickers from another month do not stay on screen.
        for (int i = 0; i < stickerID.size(); i++)
        {
            StickerImageView sl = (StickerImageView) findViewById(stickerID.get(i));
            mLayout.removeView(sl);
        }
        stickerID.clear();

        DatabaseHelper myDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
        myDatabaseHelper.setTable("calendarSticker");
        myDatabaseHelper.createTable();

        // Reads column 0 (id) and columns 2 to 9. Column 1 holds the month key, which the
        // selection below already fixes, so it is not read.
        int[] columns = new int[9];
        columns[0] = 0;
        columns[1] = 2;
        columns[2] = 3;
        columns[3] = 4;
        columns[4] = 5;
        columns[5] = 6;
        columns[6] = 7;
        columns[7] = 8;
        columns[8] = 9;

        // Stickers belong to one month, keyed by the YYYY_MM string of the shown month.
        String[] selectionArgs =
                {Constant.convertToYYYY_MM(current_year, current_month)};

        String selection = "pasteTime=?";
        List<Object> queryList =
                myDatabaseHelper.query(columns, selectionArgs, selection, null);

        for (int i = 0; i < queryList.size(); i++)
        {

            String queryStr = (String) (queryList.get(i));
            // Each row comes back as one string joined by a separator, with fields in column
            // order: id, sticker name, text, text colour, text size, x, y, rotation and zoom.
            String[] queryStrArray = queryStr.split("pritara_split");
            int index = 0;
            int id = Integer.parseInt(queryStrArray[index++]);
            String stickerFileName = queryStrArray[index++];
            String tmpValue = queryStrArray[index++];
            // Text stored as the null marker is shown as empty text.
            if(tmpValue.equals("pritara_null"))
                tmpValue = "";
            int textColor = Integer.parseInt(queryStrArray[index++]);
            int textSize = Integer.parseInt(queryStrArray[index++]);
            // Positions are stored at the reference sticker scale and multiplied by the ratio of
            // the current screen to that reference; with a ratio of 1.5, a stored x of 100 becomes
            // 150. saveSticker applies the inverse ratio.
            int icon_x = (int) (Float.parseFloat(queryStrArray[index++])
                    * (SystemSettings.getW() / SystemSettings.getstickerW()));
            int icon_y = (int) (Float.parseFloat(queryStrArray[index++])
                    * (SystemSettings.getH() / SystemSettings.getstickerH()));
            float icon_degrees = Float.parseFloat(queryStrArray[index++]);
            float icon_zoom = Float.parseFloat(queryStrArray[index++]);

            Uri imgUri = conver2ImgUri(stickerFileName);
            Bitmap bm = null;

            boolean isimg = false;
            try
            {
                // A row whose image cannot be found or opened is deleted from the table, so a
                // removed sticker file does not come back on later loads.
                if(imgUri!=null) {
                    bm = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), imgUri);
                    isimg = true;
                }
                else
                    myDatabaseHelper.delete(String.valueOf(id));
            } catch (IOException e)
            {
                myDatabaseHelper.delete(String.valueOf(id));
            }
            if (isimg)
            {
                // Zoom is applied before rotation. For example, a 100x80 image at zoom 1.5 becomes
                // 150x120, and a 45° turn then enlarges the bounding box, which sets the view's
                // size.
                if (icon_zoom > 0)
                {
                    int zoomwidth = (int) (bm.getWidth() * icon_zoom);
                    int zoomheight = (int) (bm.getHeight() * icon_zoom);

                    Bitmap tmp_bm = Bitmap.createScaledBitmap(bm,
                            zoomwidth,
                            zoomheight,
                            true);
                    bm.recycle();
                    bm = tmp_bm;
                }
                Matrix ma = new Matrix();
                ma.setRotate(icon_degrees);
                Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), ma, true);
                int sticker_width = resizeBmp.getWidth();
                int sticker_height = resizeBmp.getHeight();


                StickerImageView sl = new StickerImageView(mContext);

                // A sticker counts as a text sticker when its URI equals one of TextSticker.items;
                // only those get the text button when selected.
                for (int indexTS = 0; indexTS < TextSticker.items.length; indexTS++)
                {
                    Uri uriTS = Uri.parse(TextSticker.items[indexTS]);
                    if (imgUri.equals(uriTS))
                    {
                        sl.setTextSticker(true);
                        break;
                    }
                }
                sl.setStickerIndex(stickerFileName);
                sl.setID(id);
                sl.setImageBitmap(resizeBmp);
                sl.setUri(imgUri);
                sl.setDegrees(icon_degrees);
                sl.setZoom(icon_zoom);
                sl.setTextColor(textColor);
                sl.setTextSize(textSize);
                sl.setText(tmpValue);
                String selectYear = Constant.convertToYYYY_MM(current_year, current_month);
                sl.setSelectYear(selectYear);
                sl.setLayoutParams(
                        new AbsoluteLayout.LayoutParams(
                                sticker_width,
                                sticker_height,
                                (int) icon_x,
                                (int) icon_y));
                // Ids are R.id.zzzzz plus the 1-based position in this load, so the third sticker
                // loaded gets R.id.zzzzz + 3; mOnTouchListener uses stickerID to map a touched
                // view back to its index.
                int theID = R.id.zzzzz + stickerID.size() + 1;
                sl.setOnTouchListener(mOnTouchListener);
                sl.setId(theID);
                sl.setTag("tmpSticker");
                stickerID.add(theID);
                stickerLastTime.add((long) -1);
                mLayout.addView(sl);
            }
        }
        myDatabaseHelper.close();
    }


    private void saveSticker()
    {
        try
        {
            DatabaseHelper myDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
            myDatabaseHelper.setTable("calendarSticker");
            myDatabaseHelper.createTable();

            // The display size is refreshed before positions are converted, so the saved
            // coordinates use the current screen's ratio.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);

            for (int i = 0; i < mLayout.getChildCount(); i++)
            {
                View v = mLayout.getChildAt(i);
                Object object = v.getTag();

                // Only views tagged by loadSticker or addSticker are saved; the frame, the buttons
                // and the editor in the same layout are skipped.
                if (object == "tmpSticker")
                {
                    StickerImageView sl = (StickerImageView) mLayout.getChildAt(i);
                    int id = sl.getID();

                    // The inverse of loadSticker's scaling, so saving and reloading on the same
                    // screen keeps a sticker in place.
                    String left = String.valueOf(
                            v.getLeft() *
                                    (SystemSettings.getstickerW() / SystemSettings.getW()));
                    String top = String.valueOf(
                            v.getTop() *
                                    (SystemSettings.getstickerH() / SystemSettings.getH()));
                    String icon_degrees = String.valueOf(sl.getDegrees());
                    Log.d(DEBUG,"saveSticker xxxxxxxxxxxxxxxxxx icon_degrees"+ icon_degrees);
                    String icon_zoom = String.valueOf(sl.getZoom());


                    // A real id updates that row. An id of -1 marks a sticker added by addSticker
                    // that has never been saved, so it is inserted as a new row.
                    if (id != -1)
                    {
                        ArrayList<String> values = new ArrayList<String>();
                        values.clear();
                        String id_Str = String.valueOf(id);
                        values.add(id_Str);
                        values.add(sl.getSelectYear());
                        values.add(sl.getStickerIndex());
                        values.add(sl.getText());
                        values.add(String.valueOf(sl.getTextColor()));
                        values.add(String.valueOf(sl.getTextSize()));
                        values.add(left);
                        values.add(top);
                        values.add(icon_degrees);
                        values.add(icon_zoom);
                        myDatabaseHelper.update(values);
                    } else
                    {
                        ArrayList<String> values = new ArrayList<String>();
                        values.add("null");
                        values.add(sl.getSelectYear());
                        values.add(sl.getStickerIndex());
                        values.add(sl.getText());
                        values.add(String.valueOf(sl.getTextColor()));
                        values.add(String.valueOf(sl.getTextSize()));
                        values.add(left);
                        values.add(top);
                        values.add(icon_degrees);
                        values.add(icon_zoom);

                        myDatabaseHelper.insert(values);
                    }
                }
            }
            myDatabaseHelper.close();
            // Reloading after the save gives newly inserted stickers their database ids, so a
            // second save updates those rows instead of inserting them again.
            loadSticker();
            loadCalenderUI();
        } catch (Exception e)
        {
            // Any exception during saving, including out-of-memory, ends the save with a short
            // toast.
            Toast.makeText(mContext, "Memory \u4e0d\u8db3", Toast.LENGTH_SHORT).show();
        }
    }

    private void addSticker(Uri imgUri, String photo, int icon_x, int icon_y)
    {
        Bitmap bm = null;
        boolean isimg = false;

        try
        {
            // An image that fails to open makes the whole method do nothing; the icon_x and icon_y
            // arguments are not used for placement.
            bm = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
            isimg = true;
        } catch (IOException e)
        {
        }

        if (isimg)
        {
            // New stickers start at 70% of the vertical zoom factor. For example, a zoom of 1.5
            // gives 1.05.
            float newzoom = 0.7f * SystemSettings.getZoomYSize();

            Matrix ma = new Matrix();
            ma.setRotate(0);
            // setScale replaces the zero rotation set just before it, so the matrix is a pure
            // scale.
            if (newzoom > 0)
            {
                ma.setScale(newzoom, newzoom);
            }

            Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), ma, true);
            int sticker_width = resizeBmp.getWidth();
            int sticker_height = resizeBmp.getHeight();

            StickerImageView sl = new StickerImageView(mContext);

            for (int i = 0; i < TextSticker.items.length; i++)
            {
                Uri uri = Uri.parse(TextSticker.items[i]);
                if (imgUri.equals(uri))
                {
                    sl.setTextSticker(true);
                    break;
                }
            }

            sl.setStickerIndex(photo);
            sl.setID(-1);
            sl.setImageBitmap(resizeBmp);
            sl.setUri(imgUri);
            sl.setDegrees(0);
            sl.setZoom(newzoom);
            sl.setTextColor(Color.BLACK);
            sl.setTextSize(20);
            sl.setText("");
            String selectYear = Constant.convertToYYYY_MM(current_year, current_month);
            sl.setSelectYear(selectYear);

            // Centres the sticker on the screen. For example, with W = 720 and a 200 px wide
            // sticker, (720 + 50) / 2 = 385, and subtracting half the width below moves the left
            // edge to 285.
            int newleft = (int) (SystemSettings.getW() + sticker_width / 4) / 2;
            int newtop = (int) (SystemSettings.getH() + sticker_height / 4) / 2;

            AbsoluteLayout.LayoutParams layParams = new AbsoluteLayout.LayoutParams(
                    sticker_width,
                    sticker_height,
                    newleft,
                    newtop);
            sl.setLayoutParams(layParams);

            layParams.x -= sticker_width / 2;
            layParams.y -= sticker_height / 2;
            sl.setLayoutParams(layParams);

            sl.setOnTouchListener(mOnTouchListener);

            int theID = R.id.zzzzz + stickerID.size() + 1;
            sl.setId(theID);
            sl.setTag("tmpSticker");
            stickerID.add(theID);
            stickerLastTime.add((long) -1);

            mLayout.addView(sl);
            // The new sticker becomes the selection, which the text watcher, the colour picker and
            // the delete button all act on.
            tmpView = sl;

            // The delete and text buttons are removed here and added back at the end, which puts
            // them after the new sticker in mLayout's child order.
            mLayout.removeView(deleteImage);
            mLayout.removeView(textImage);
            Bitmap backBM = null;
            try
            {
                // The frame's original bitmap is fetched again on each add and scaled to the new
                // size.
                backBM = stickerRectView.getOrignImageBitmap();
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }


            // The frame is 200 px wider and taller than the sticker.
            sticker_width += 200;
            sticker_height += 200;
            Bitmap rectBM = Bitmap.createScaledBitmap(backBM, sticker_width, sticker_height, true);
            stickerRectView.setImageBitmap(rectBM);
            backBM.recycle();
            backBM = null;

            stickerRectView.setVisibility(View.VISIBLE);
            // The frame is centred with the same formula as the sticker.
            layParams = new AbsoluteLayout.LayoutParams(
                    rectBM.getWidth(),
                    rectBM.getHeight(),
                    (int) (SystemSettings.getW() + rectBM.getWidth() / 4) / 2,
                    (int) (SystemSettings.getH() + rectBM.getHeight() / 4) / 2);

            stickerRectView.setLayoutParams(layParams);
            stickerRectView.postInvalidate();

            // It is then moved a further 25 px left and up. For example, a 400 px frame on a 720
            // px screen starts at (720 + 100) / 2 = 410 and ends at 410 - 225 = 185.
            layParams.x -= rectBM.getWidth() / 2 + 25;
            layParams.y -= rectBM.getHeight() / 2 + 25;
            stickerRectView.setLayoutParams(layParams);
            // The frame takes the sticker's rotation and zoom so that it can follow later touch
            // changes.
            stickerRectView.setDegrees(tmpView.getDegrees());
            stickerRectView.setZoom(tmpView.getZoom());

            // Both buttons are made visible first, and then the text button is hidden again for
            // stickers that are not text stickers.
            deleteImage.setVisibility(View.VISIBLE);
            textImage.setVisibility(View.VISIBLE);
            if (!sl.isTextSticker())
                textImage.setVisibility(View.GONE);

            // Places the buttons relative to the frame's final position and size.
            setStickerFunction(
                    layParams.x,
                    layParams.y,
                    rectBM.getWidth(),
                    rectBM.getHeight(),
                    deleteImage,
                    textImage,
                    delete_offset);

            mLayout.addView(deleteImage);
            mLayout.addView(textImage);

            // Adding a sticker makes the save button show the save icon.
            if (SystemSettings.checkW())
                stickerSaveButton.setImageResource(R.drawable.save_big);
            else
                stickerSaveButton.setImageResource(R.drawable.save);
        }
    }

    public static void setStickerFunction(
            int left,
            int top,
            int width,
            int height,
            ImageView deleteImage,
            ImageView textImage,
            int delete_offset)
    {
        // The delete button goes at the frame's right edge, delete_offset in from the right and
        // pulled up by its own drawable height.
        setDelteImagLayoutParams(left, top, width,
                deleteImage.getDrawable().getIntrinsicHeight(), delete_offset, deleteImage);
        // The text button uses the same x, but its offset includes the frame height, which drops
        // it to the lower right. For example, with top 185, a 400 px frame and a 60 px icon, the
        // delete button's y is 225 and the text button's y is 625.
        setTextImagLayoutParams(left, top, width,
                textImage.getDrawable().getIntrinsicHeight(), delete_offset + height, textImage);
        deleteImage.postInvalidate();
        textImage.postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While sticker mode is on, the activity ignores swipes and lets sticker touches move
        // stickers instead.
        if (stickerTouch)
            return false;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // turnPage makes MyHandler skip its reload tick for as long as a finger is down.
                turnPage = true;
                tmpX = x;
                tmpY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            {
                // horizontal swipe turns the month
                if (Math.abs(x - tmpX) > 50)
                {
                    // A move to the right shows the previous month and a move to the left shows
                    // the next one. For example, a drag from x 100 to x 200 goes back one month,
                    // and a 40 px drag does nothing.
                    if (tmpX < x)
                    {
                        goToPreMonth();
                    } else
                    {
                        goToNextMonth();
                    }
                }
            }

            // Cleared on ACTION_UP after the month change, so the timer resumes reloading.
            turnPage = false;
            break;
            default:
                break;
        }

        // Returning true keeps the move and up events of the gesture coming to this method.
        return true;
    }

    public static void setTextImagLayoutParams(
            int left,
            int top,
            int width,
            int height,
            int delete_offset,
            ImageView textImage)
    {
        AbsoluteLayout.LayoutParams layParams = new
                AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                0,
                0);
        // x is the right edge of the frame minus the offset, and y is the top minus the button's
        // height plus the offset.
        layParams.x = left + width - delete_offset;
        layParams.y = top - height + delete_offset;
        textImage.setLayoutParams(layParams);
        textImage.postInvalidate();
    }

    public static void setDelteImagLayoutParams(
            int left,
            int top,
            int width,
            int height,
            int delete_offset,
            ImageView deleteImage)
    {
        AbsoluteLayout.LayoutParams layParams = new
                AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                0,
                0);
        // Same placement formula as the text button; setStickerFunction passes different heights
        // and offsets to separate the two buttons.
        layParams.x = left + width - delete_offset;
        layParams.y = top - height + delete_offset;
        deleteImage.setLayoutParams(layParams);
        deleteImage.postInvalidate();
    }


    private void getChineseDay()
    {
        // While a load is running, nothing is reset; isRunning is cleared only by
        // LoadEventTask.onPostExecute.
        if (calendarControlView.isRunning)
            return;
        // A run_month of -1 never equals a real month, so the next timer tick starts a grid load.
        run_month = -1;
        calendarControlView.isClick = true;
    }

    public void runThread()
    {
        // Recorded before the work starts; onPostExecute compares it with current_month to find
        // out whether the user changed month in the meantime.
        run_month = current_month;
        // A separate calendar for this load, so the UI thread's myCalendar is never touched here.
        ChineseCalendarGB myCalendar = new ChineseCalendarGB();
        ArrayList<String> chineseDate = new ArrayList<String>();
        ArrayList<String> festivalDay = new ArrayList<String>();

        ArrayList<String> theDates = new ArrayList<String>();

        // Cells 1 to temp1 belong to the previous month, cells temp1+1 up to temp2-1 to the shown
        // month, and cells temp2 to 42 to the next month. For example, a 31-day month with 3
        // leading cells has temp1 = 3 and temp2 = 35.
        int temp1 = calendarControlView.getlastMonthIndex();
        int temp2 = calendarControlView.getnextMonthIndex();

        // days of the previous month
        for (int i = 1; i <= temp1; i++)
        {
            // The grid never has more than 42 cells (six weeks), so cell indexes above 42 are
            // skipped.
            if (i <= 42)
            {
                int themonth = current_month - 1;
                int theyear = current_year;

                // A January grid takes its leading cells from December of the year before.
                if (themonth == 0)
                {
                    theyear--;
                    themonth = 12;
                }

                int theday = calendarControlView.getDayNum(i);


                String theDate = Constant.convertToYYYY_MM_DD(
                        theyear,
                        themonth,
                        theday);

                // Lunar strings are computed only while the lunar option is on; otherwise
                // chineseDate stays empty and is never passed to the view.
                if (CalendarSettings.isLunar)
                {
                    myCalendar.setGregorian(theyear, themonth, theday);
                    myCalendar.computeChineseFields();
                    myCalendar.computeSolarTerms();
                    chineseDate.add(myCalendar.getChineseDateString(false));
                }
                // Festival names and dates are appended once per cell in the same order, so
                // festivalDay and theDates line up with the grid.
                String festivaldayStr = getFestival(theyear, themonth, theday);
                festivalDay.add(festivaldayStr);

                theDates.add(theDate);
            }
        }

        // days of the current month
        int starti = temp1 + 1;
        // starti is at least 1, so a month with no leading cells starts at cell 1.
        if (1 > temp1) starti = 1;
        for (int i = starti; i < temp2; i++)
        {
            if (i <= 42)
            {
                int themonth = current_month;
                int theyear = current_year;

                int theday = calendarControlView.getDayNum(i);

                String theDate = Constant.convertToYYYY_MM_DD(
                        theyear,
                        themonth,
                        theday);

                if (CalendarSettings.isLunar)
                {
                    myCalendar.setGregorian(theyear, themonth, theday);
                    myCalendar.computeChineseFields();
                    myCalendar.computeSolarTerms();
                    chineseDate.add(myCalendar.getChineseDateString(false));
                }

                String festivaldayStr = getFestival(theyear, themonth, theday);
                festivalDay.add(festivaldayStr);

                theDates.add(theDate);
            }
        }

        // days of the next month
        starti = temp2;
        // The next-month cells always run up to cell 42, rolling December over to January of the
        // following year.
        if (starti < 1) starti = 1;
        for (int i = starti; i <= 42; i++)
        {
            int themonth = current_month + 1;
            int theyear = current_year;

            if (themonth == 13)
            {
                theyear++;
                themonth = 1;
            }

            int theday = calendarControlView.getDayNum(i);

            String theDate = Constant.convertToYYYY_MM_DD(
                    theyear,
                    themonth,
                    theday);

            if (CalendarSettings.isLunar)
            {
                myCalendar.setGregorian(theyear, themonth, theday);
                myCalendar.computeChineseFields();
                myCalendar.computeSolarTerms();
                chineseDate.add(myCalendar.getChineseDateString(false));
            }

            String festivaldayStr = getFestival(theyear, themonth, theday);
            festivalDay.add(festivaldayStr);

            theDates.add(theDate);
        }


        if (CalendarSettings.isLunar)
            calendarControlView.setChineseDate(chineseDate);
        calendarControlView.setfestivalDate(festivalDay);

        // Diary flags are set first, then event titles; both take the same ordered date list.
        queryDiary(theDates);
        queryEvent2(theDates);

    }

    @Override
    public void run()
    {
        Log.d(DEBUG,"run..............");
        runThread();
    }

    private void goToMoreDayList()
    {
        ArrayList<String> theDates = new ArrayList<String>();

        // The drag may run backwards, so start and end are swapped to make start the lower index.
        int dragStartIndex = calendarControlView.getStartDayIndex();
        int dragEndIndex = calendarControlView.getEndDayIndex();

        if (dragStartIndex > dragEndIndex)
        {
            int tmp = dragStartIndex;
            dragStartIndex = dragEndIndex;
            dragEndIndex = tmp;
        }

        int temp1 = calendarControlView.getlastMonthIndex();
        int temp2 = calendarControlView.getnextMonthIndex();

        int tmpyear = 0;
        int tmpmonth = 0;
        int tmpday = 0;
        // The three loops cover the previous, shown and next month cells, each clipped to the
        // dragged range. For example, a drag over cells 2 to 5 with temp1 = 3 gives two
        // previous-month dates and two shown-month dates.
        int starti = dragStartIndex;
        for (int i = starti; i <= temp1; i++)
        {
            if (i <= dragEndIndex)
            {
                int themonth = current_month - 1;
                int theyear = current_year;

                if (themonth == 0)
                {
                    theyear--;
                    themonth = 12;
                }

                int theday = calendarControlView.getDayNum(i);

                // The last date added is remembered, and it is used only when the range holds a
                // single day.
                tmpyear = theyear;
                tmpmonth = themonth;
                tmpday = theday;

                theDates.add(Constant.convertToYYYY_MM_DD(theyear, themonth, theday));
            }
        }

        starti = temp1 + 1;
        if (starti <= dragStartIndex) starti = dragStartIndex;
        for (int i = starti; i < temp2; i++)
        {
            if (i <= dragEndIndex)
            {
                int themonth = current_month;
                int theyear = current_year;

                int theday = calendarControlView.getDayNum(i);

                tmpyear = theyear;
                tmpmonth = themonth;
                tmpday = theday;

                theDates.add(Constant.convertToYYYY_MM_DD(theyear, themonth, theday));
            }
        }

        starti = temp2;
        if (starti <= dragStartIndex) starti = dragStartIndex;
        for (int i = starti; i <= dragEndIndex; i++)
        {
            int themonth = current_month + 1;
            int theyear = current_year;

            if (themonth == 13)
            {
                theyear++;
                themonth = 1;
            }

            int theday = calendarControlView.getDayNum(i);

            tmpyear = theyear;
            tmpmonth = themonth;
            tmpday = theday;

            theDates.add(Constant.convertToYYYY_MM_DD(theyear, themonth, theday));
        }

        // No date means no screen is opened; one date opens the single-day list, and several open
        // the multi-day list.
        if (theDates.size() == 0)
            return;
        else if (theDates.size() == 1)
        {
            // The timer stops before another screen opens; onActivityResult restarts it through
            // newTimerTask.
            stopTimerTask();
            Intent intent1 = new Intent();
            intent1.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.listResult.DayListShowActivity");
            ArrayList<Integer> selectdate = new ArrayList<Integer>();
            selectdate.add(tmpyear);
            selectdate.add(tmpmonth);
            selectdate.add(tmpday);
            Bundle bundle1 = new Bundle();
            bundle1.putString("NOTHome", "NOTHome");
            bundle1.putIntegerArrayList("selectDate", selectdate);

            intent1.putExtras(bundle1);

            startActivityForResult(intent1, CALL_DAYLIST_SHOW);
        } else
        {
            stopTimerTask();

            Intent intent1 = new Intent();
            intent1.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.listResult.MoreDaysListShowActivity");
            // The today list holds the shown date (current_*), not the real date.
            ArrayList<Integer> today = new ArrayList<Integer>();
            today.add(current_year);
            today.add(current_month);
            today.add(current_day);

            Bundle bundle1 = new Bundle();
            bundle1.putString("NOTHome", "NOTHome");
            bundle1.putIntegerArrayList("today", today);
            bundle1.putStringArrayList("selectDays", theDates);
            bundle1.putInt("showMode", 0);

            intent1.putExtras(bundle1);
            startActivityForResult(intent1, CALL_MOREDAYLIST_SHOW);
        }
    }

    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            // A long press on the grid opens the list for the dragged range, the same way as a
            // tap.
            if (v.getId() == calendarControlView.getId())
            {
                select_day = calendarControlView.getDay();
                goToMoreDayList();
            }
            return false;
        }
    };


    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            int touchIndex = 0;
            // Finds the index of the touched sticker and lets the controller decide whether the
            // touch enters sticker editing.
            for (int i = 0; i < stickerID.size(); i++)
            {
                if (view.getId() == stickerID.get(i))
                {
                    touchIndex = i;
                    stickerTouch =
                            mStickerTouchController.onTouch(
                                    view,
                                    stickerRectView,
                                    event,
                                    i,
                                    deleteImage,
                                    textImage,
                                    myText,
                                    mLayout,
                                    stickerLastTime,
                                    stickerTouch);
                    // When the controller reports a sticker touch, the previous selection is
                    // cleared and this sticker becomes tmpView; only the first matching index is
                    // handled.
                    if (stickerTouch)
                    {
                        if (tmpView != null)
                            tmpView.setSelect(false);

                        if (SystemSettings.checkW())
                            stickerSaveButton.setImageResource(R.drawable.save_big);
                        else
                            stickerSaveButton.setImageResource(R.drawable.save);

                        tmpView = (StickerImageView) view;
                        tmpView.setSelect(true);
                        break;
                    }


                }
            }

            // A touch on the layer under the stickers is passed to the controller with the
            // selected sticker, and any open text editor is closed and its keyboard hidden.
            if (view.getId() == R.id.sticker_bottom_view)
            {
                if (tmpView != null)
                {
                    mStickerTouchController.onTouch(
                            view,
                            tmpView,
                            stickerRectView,
                            event,
                            touchIndex,
                            deleteImage,
                            textImage,
                            myText,
                            mLayout,
                            stickerLastTime,
                            stickerTouch);
                    if (myText.isShown())
                    {
                        tmpView.setEditMode(false);
                        mLayout.removeView(myText);
                        myText.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(myText.getWindowToken(), 0);
                    }
                }
            }

            // A touch on the grid outside sticker mode opens the list for the touched range.
            if (view.getId() == calendarControlView.getId())
            {
                if (!stickerTouch)
                {
                    select_day = calendarControlView.getDay();

                    goToMoreDayList();
                }
            }
            // Returning stickerTouch consumes the event only while stickers are being edited, so
            // other touches still reach the views underneath.
            return stickerTouch;
        }
    };

    boolean hasClick = false;

    long runTime = -1;
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The text button opens the colour picker for the selected sticker.
            if (view.getId() == textImage.getId())
            {
                colorPickerShow();
            }
            if (view.getId() == deleteImage.getId())
            {
                // Deletes the selected sticker's row by its id, hides the frame and buttons,
                // closes the editor and removes the sticker view; a sticker added in this session
                // and not yet saved has id -1.
                DatabaseHelper myDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
                myDatabaseHelper.setTable("calendarSticker");
                myDatabaseHelper.createTable();

                myDatabaseHelper.delete(String.valueOf(tmpView.getID()));

                myDatabaseHelper.close();
                stickerRectView.setVisibility(View.INVISIBLE);
                deleteImage.setVisibility(View.INVISIBLE);
                textImage.setVisibility(View.INVISIBLE);
                if (myText.isShown())
                {
                    mLayout.removeView(myText);
                    myText.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(myText.getWindowToken(), 0);
                }

                if (tmpView != null)
                {
                    tmpView.setVisibility(View.INVISIBLE);
                    tmpView.postInvalidate();
                    mLayout.removeView(tmpView);
                    tmpView = null;
                }
                deleteImage.postInvalidate();
                textImage.postInvalidate();
                mLayout.postInvalidate();
            }

            if (view.getId() == rightMonthButton.getId())
            {
                goToNextMonth();
            } else if (view.getId() == leftMonthButton.getId())
            {
                goToPreMonth();
            } else if (view.getId() == todayButton.getId())
            {
                goToToday();
            } else if (view.getId() == moreButton.getId())
            {
                // Hides the more button and slides the toolbar in from the side.
                moreButton.setVisibility(View.GONE);
                toolBarView.setVisibility(View.VISIBLE);
                Animation an2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left);
                toolBarView.setAnimation(an2);
                an2.start();
                toolBarView.postInvalidate();
            } else if (view.getId() == toolbackButton.getId())
            {
                istoolBarViewRun = false;
                toolBarView.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            } else if (view.getId() == toolstickerButton.getId())
            {
                // Opening sticker mode sets stickerTouch. That makes month navigation, the date
                // picker and swipes return early until the save button clears it.
                if (istoolBarViewRun) return;
                showStickerMode();
                stickerTouch = true;
            } else if (view.getId() == stickerSaveButton.getId())
            {
                // The editor is closed before saveSticker, so the sticker's final text is what
                // gets saved; stickerLastTime is reset before the save as well.
                stickerRectView.setVisibility(View.INVISIBLE);
                deleteImage.setVisibility(View.INVISIBLE);
                textImage.setVisibility(View.INVISIBLE);
                if (myText.isShown())
                {
                    tmpView.setEditMode(false);
                    mLayout.removeView(myText);
                    myText.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(myText.getWindowToken(), 0);
                }
                if (tmpView != null)
                {
                    tmpView.postInvalidate();
                }
                stickerTouch = false;
                for (int i = 0; i < stickerLastTime.size(); i++)
                {
                    stickerLastTime.set(i, (long) -1);
                }
                saveSticker();
                HideStickerMode();

            } else if (view.getId() == stickerMoreButton.getId())
            {
                goToStickerBook();
            } else if (view.getId() == UseSticker[0].getId())
            {
                // Recent slots are 1-based in preferences, and a blank slot does nothing.
                // addSticker centres the new sticker itself, so the computed x and y do not set
                // where it appears.
                String useuri = getCurrentUri(1);
                if (useuri.compareTo("") != 0)
                {
                    Uri imgUri = conver2ImgUri(useuri);
                    int x = UseSticker[0].getLeft();
                    int distanceY = (int) getResources().getDimension(R.dimen.stickerbarview_y) +
                            (int) getResources().getDimension(R.dimen.stickerbarview_use_y);
                    int y = distanceY;
                    addSticker(imgUri, useuri, x, y);
                }
            } else if (view.getId() == UseSticker[1].getId())
            {
                String useuri = getCurrentUri(2);
                if (useuri.compareTo("") != 0)
                {
                    Uri imgUri = conver2ImgUri(useuri);
                    int x = UseSticker[1].getLeft();
                    int distanceY = (int) getResources().getDimension(R.dimen.stickerbarview_y) +
                            (int) getResources().getDimension(R.dimen.stickerbarview_use_y);
                    int y = distanceY;
                    addSticker(imgUri, useuri, x, y);
                }
            } else if (view.getId() == UseSticker[2].getId())
            {
                String useuri = getCurrentUri(3);
                if (useuri.compareTo("") != 0)
                {
                    Uri imgUri = conver2ImgUri(useuri);
                    int x = UseSticker[2].getLeft();
                    int distanceY = (int) getResources().getDimension(R.dimen.stickerbarview_y) +
                            (int) getResources().getDimension(R.dimen.stickerbarview_use_y);
                    int y = distanceY;
                    addSticker(imgUri, useuri, x, y);
                }
            } else if (view.getId() == UseSticker[3].getId())
            {
                String useuri = getCurrentUri(4);
                if (useuri.compareTo("") != 0)
                {
                    Uri imgUri = conver2ImgUri(useuri);
                    int x = UseSticker[3].getLeft();
                    int distanceY = (int) getResources().getDimension(R.dimen.stickerbarview_y) +
                            (int) getResources().getDimension(R.dimen.stickerbarview_use_y);
                    int y = distanceY;
                    addSticker(imgUri, useuri, x, y);
                }
            } else if (view.getId() == memoButton.getId())
            {
                goToQuickMemo();
            } else if (view.getId() == settingButton.getId())
            {
                goToSettings();
            } else if (view.getId() == searchButton.getId())
            {
                goToSearch();
            }
            else if (view.getId() == R.id.select_ok)
            {
                // select_ok saves the current screen as the wallpaper.
                setWallPaper();
            } else if (view.getId() == yearButton.getId() ||
                    view.getId() == monthButton.getId())
            {
                // Blocked in sticker mode. DatePicker months are zero-based, so current_month - 1
                // is passed and the day starts at 1.
                if (stickerTouch) return;
                new DatePickerDialog(
                        mContext,
                        mDateSetListener,
                        current_year,
                        current_month - 1,
                        1).show();
            }
        }

    };
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(
                        DatePicker view,
                        int year,
                        int monthOfYear,
                        int dayOfMonth)
                {
                    current_year = year;
                    // Converts the picker's zero-based month back to 1 to 12, then rebuilds the
                    // grid the same way goToNextMonth does.
                    current_month = monthOfYear + 1;
                    current_day = dayOfMonth;

                    myCalendar.setGregorian(current_year, current_month, current_day);

                    calendarControlView.setDays(
                            false,
                            current_month,
                            current_day,
                            myCalendar.getFirstdayofWeek(),
                            myCalendar.getDaysofMonth(),
                            myCalendar.getDaysofLastMonth());
                    if (current_year == now_year && current_month == now_month)
                        calendarControlView.setToayMonth(true);
                    else
                        calendarControlView.setToayMonth(false);
                    calendarControlView.postInvalidate();
                    getChineseDay();
                    loadSticker();
                    loadCalenderUI();
                }
            };

    /**
     * Receives control-view messages and the timer tick on the UI thread; only the tick (77) can
     * start a background load.
     */
    public class MyHandler extends Handler
    {
        MyHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Case 1 is MSG_SELECT and case 2 is MSG_TODAY, as posted by CalendarControlView.
                case 1:
                    select_day = calendarControlView.getDay();
                    goToMoreDayList();
                    break;
                case 2:
                    goToToday();
                    break;
                case 77:
                    // A tick during a running load does nothing; the next tick checks again.
                    if (calendarControlView.isRunning) break;
                    // skip reloading while the user is turning pages
                    if (turnPage) return;
                    // A tick while a navigation button is held down returns without loading, so
                    // the grid does not reload halfway through a page change.
                    if (rightMonthButton.isPressed()) return;
                    if (leftMonthButton.isPressed()) return;
                    if (todayButton.isPressed()) return;
                    // reload events only when the shown month changed
                    if (run_month != current_month)
                    {
                        // isRunning is set before execute, so ticks that arrive during the load
                        // skip it; onPostExecute clears it.
                        calendarControlView.isRunning = true;
                        // The Integer arguments are ignored by doInBackground.
                        new LoadEventTask().execute(new Integer[]{0, 0, 0});
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs runThread off the UI thread, then clears the control view's busy flags on the UI
     * thread.
     */
    private class LoadEventTask extends AsyncTask<Integer, Integer, Long>
    {
        @Override
        protected Long doInBackground(Integer... params)
        {
            Log.d(DEBUG,"doInBackground....");
            runThread();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            Log.d(DEBUG,"onProgressUpdate....");
            return;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            Log.d(DEBUG,"onPostExecute....");
            // isClick, set by getChineseDay, is cleared together with isRunning once the load
            // ends.
            calendarControlView.isClick = false;
            calendarControlView.isRunning = false;
            // Redraws only when the finished load is for the month still on screen; after a month
            // change, run_month differs, and the next tick loads again.
            if (run_month == current_month)
                calendarControlView.postInvalidate();
        }
    }


    /**
     * For one date, adds up to three event titles and colours to the Event_* slots, starting at
     * slot eventIndex, and returns how many rows the query matched.
     */
    private int queryRepeatEvent(String date, int eventIndex)
    {
        String tmpStrArray[] = date.split("-");
        int theYear = Integer.parseInt(tmpStrArray[0]);
        int theMonth = Integer.parseInt(tmpStrArray[1]);
        int theDay = Integer.parseInt(tmpStrArray[2]);
        // Dates are compared as YYYYMMDD integers. For example, 2024-03-05 becomes 20240305.
        int tmpSum = theYear * 10000 + theMonth * 100 + theDay;

        String selection;
        // Selects repeating events that started on or before the date and whose repeat end date is
        // zero (no end) or not before their start, and which either have an empty repeat_period or
        // a repeat end that is zero or on or after the date.
        selection = "(( end_date_sum >= start_date_sum) AND ( repeat > 0 ) AND ( (repeat_date_sum >= start_date_sum) OR (repeat_date_sum == 0) ) AND ( "
                + tmpSum
                + " >= start_date_sum ) AND ( ( repeat_period == '' ) OR (( repeat_date_sum  >= "
                + tmpSum + " ) OR (repeat_date_sum ==0)) ))";

        // none repeat
        tmpStrArray = date.split("-");
        int tmpYear = Integer.parseInt(tmpStrArray[0]);
        int tmpMonth = Integer.parseInt(tmpStrArray[1]);
        int tmpDay = Integer.parseInt(tmpStrArray[2]);
        // Both bounds equal tmpSum, so the second part selects one-off events that start or end on
        // this date, or that start before it and end after it.
        int tmpDateSum1 = tmpYear * 10000 + tmpMonth * 100 + tmpDay;

        tmpStrArray = date.split("-");
        tmpYear = Integer.parseInt(tmpStrArray[0]);
        tmpMonth = Integer.parseInt(tmpStrArray[1]);
        tmpDay = Integer.parseInt(tmpStrArray[2]);
        int tmpDateSum2 = tmpYear * 10000 + tmpMonth * 100 + tmpDay;

        selection = selection +
                "OR (( repeat == 0 ) AND ((start_date_sum >= "
                + tmpDateSum1 + " AND start_date_sum <= " + tmpDateSum2
                + ") OR (end_date_sum   >= " + tmpDateSum1
                + " AND end_date_sum <= " + tmpDateSum2 + ") OR (start_date_sum   < " + tmpDateSum1 + " AND end_date_sum > " + tmpDateSum2 + ")))";

        DatabaseHelper myDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
        myDatabaseHelper.setTable("event");
        myDatabaseHelper.createTable();
        // Reads all 21 event columns into EventFormat objects.
        List<EventFormat> itemList = myDatabaseHelper.queryEvent(
                new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
                null,
                selection,
                null);
        myDatabaseHelper.close();
        myDatabaseHelper = null;

        // colortype is the next free slot: 0, 1 or 2; 3 means all three are full.
        int colortype = eventIndex;
        for (int i = 0; i < itemList.size(); i++)
        {
            EventFormat item = itemList.get(i);
            String eventId = item.getID();
            String title = item.getTitle();
            String category = item.getCategory();
            String startDate = item.getStartDate();
            String endDate = item.getEndDate();
            int startDateSum = item.getStartDateSum();
            int endDateSum = item.getEndDateSum();
            int repeatSelected = item.getRepeatSelected();

            tmpStrArray = startDate.split("-");
            int repeatSy = Integer.parseInt(tmpStrArray[0]);
            int repeatSm = Integer.parseInt(tmpStrArray[1]);
            int repeatSd = Integer.parseInt(tmpStrArray[2]);

            tmpStrArray = endDate.split("-");
            int repeatEy = Integer.parseInt(tmpStrArray[0]);
            int repeatEm = Integer.parseInt(tmpStrArray[1]);
            int repeatEd = Integer.parseInt(tmpStrArray[2]);

            // Each day is set to local midnight, so the millisecond differences below count whole
            // days.
            Calendar compareStartDay = Calendar.getInstance();
            compareStartDay.setTimeInMillis(System.currentTimeMillis());
            compareStartDay.set(Calendar.YEAR, theYear);
            compareStartDay.set(Calendar.MONTH, theMonth - 1);
            compareStartDay.set(Calendar.DATE, theDay);
            compareStartDay.set(Calendar.HOUR_OF_DAY, 0);
            compareStartDay.set(Calendar.MINUTE, 0);
            compareStartDay.set(Calendar.SECOND, 0);
            compareStartDay.set(Calendar.MILLISECOND, 0);
            long compareStartTime = compareStartDay.getTimeInMillis();


            Calendar startDay = Calendar.getInstance();
            startDay.setTimeInMillis(System.currentTimeMillis());
            startDay.set(Calendar.YEAR, repeatSy);
            startDay.set(Calendar.MONTH, repeatSm - 1);
            startDay.set(Calendar.DATE, repeatSd);
            startDay.set(Calendar.HOUR_OF_DAY, 0);
            startDay.set(Calendar.MINUTE, 0);
            startDay.set(Calendar.SECOND, 0);
            startDay.set(Calendar.MILLISECOND, 0);
            long startDaySec = startDay.getTimeInMillis();

            Calendar endDay = Calendar.getInstance();
            endDay.setTimeInMillis(System.currentTimeMillis());
            endDay.set(Calendar.YEAR, repeatEy);
            endDay.set(Calendar.MONTH, repeatEm - 1);
            endDay.set(Calendar.DATE, repeatEd);
            endDay.set(Calendar.HOUR_OF_DAY, 0);
            endDay.set(Calendar.MINUTE, 0);
            endDay.set(Calendar.SECOND, 0);
            endDay.set(Calendar.MILLISECOND, 0);
            long endDaySec = endDay.getTimeInMillis();

            // length of the event in days
            long subtractTime = endDaySec - startDaySec;
            // The difference is rounded to whole days, plus one: a 2-day gap gives 3, the event's
            // length counting both ends. For example, an event from the 5th to the 7th gives 3.
            int subtractDay = Constant.wholeDays(subtractTime) + 1;

            switch (repeatSelected)
            {
                // A non-repeating event shows when the date lies between its start and end. For
                // example, 20240303 to 20240307 includes 20240305.
                case 0:
                    if (startDateSum <= tmpSum && endDateSum >= tmpSum)
                    {
                        int color = queryEventCategoryColor(category);
                        if (colortype == 0)
                        {
                            Event_title_1.add(title);
                            Event_color_1.add(color);
                            colortype = 1;
                        } else if (colortype == 1)
                        {
                            Event_title_2.add(title);
                            Event_color_2.add(color);
                            colortype = 2;
                        } else if (colortype == 2)
                        {
                            Event_title_3.add(title);
                            Event_color_3.add(color);
                            colortype = 3;
                        }
                    }
                    break;
                case 1:
                    // daily
                    for (int s = subtractDay - 1; s >= 0; s--)
                    {
                        // Tries an occurrence that began s days before the date, from the longest
                        // gap down to 0. For example, a 3-day event starting on the 1st, asked
                        // about the 10th, passes at s = 2 (the occurrence starting on the 8th).
                        compareStartDay.setTimeInMillis(compareStartTime);
                        compareStartDay.add(Calendar.DATE, -s);
                        long headTime = compareStartDay.getTimeInMillis();
                        for (int l = 0; l < subtractDay; l++)
                        {
                            compareStartDay.setTimeInMillis(compareStartTime);
                            compareStartDay.add(Calendar.DATE, -s + l);
                            // Only l == s lands back on the date, and occurrences that would begin
                            // before the event's first start are skipped.
                            if (compareStartDay.getTimeInMillis() != compareStartTime || headTime < startDaySec)
                            {
                                compareStartDay.setTimeInMillis(compareStartTime);
                                continue;
                            }
                            compareStartDay.setTimeInMillis(compareStartTime);
                            compareStartDay.add(Calendar.DATE, -s);
                            // Looks up the occurrence's start date in event_repeat_delete; an
                            // occurrence deleted on its own is not shown.
                            boolean isRepeatDeleteEvent = isRepeatDeleteEvent(
                                    eventId,
                                    Constant.convertToYYYY_MM_DD(
                                            compareStartDay.get(Calendar.YEAR),
                                            compareStartDay.get(Calendar.MONTH) + 1,
                                            compareStartDay.get(Calendar.DATE)),
                                    date);
                            if (!isRepeatDeleteEvent)
                            {
                                int color = queryEventCategoryColor(category);
                                if (colortype == 0)
                                {
                                    Event_title_1.add(title);
                                    Event_color_1.add(color);
                                    colortype = 1;
                                } else if (colortype == 1)
                                {
                                    Event_title_2.add(title);
                                    Event_color_2.add(color);
                                    colortype = 2;
                                } else if (colortype == 2)
                                {
                                    Event_title_3.add(title);
                                    Event_color_3.add(color);
                                    colortype = 3;
                                }
                                compareStartDay.setTimeInMillis(compareStartTime);
                            }
                            // Leaves the inner loop after the first check that passes; the outer
                            // loop still goes on to smaller s.
                            break;
                        }
                    }
                    break;
                case 2:
                {
                    // weekly
                    GregorianCalendar selectCompareDate = new GregorianCalendar(theYear, theMonth
                            - 1, theDay);
                    // Finds how many days after the event start (fitDay) the first day with the
                    // date's weekday falls. For example, for an event running Monday to Wednesday
                    // and a Wednesday date, fitDay is 2.
                    int selectDateOfWeek = selectCompareDate
                            .get(GregorianCalendar.DAY_OF_WEEK);

                    boolean findPeriod2 = false;
                    int fitDay = 0;

                    selectCompareDate.set(repeatSy, repeatSm - 1, repeatSd);
                    int startDateOfWeek = selectCompareDate
                            .get(GregorianCalendar.DAY_OF_WEEK);
                    // When no day inside the span has the date's weekday, findPeriod2 stays false
                    // and the event is not shown for this date.
                    if (selectDateOfWeek != startDateOfWeek)
                    {
                        for (int z = 0; z < subtractDay; z++)
                        {
                            selectCompareDate.set(repeatSy, repeatSm - 1, repeatSd
                                    + z);
                            int DateOfWeek = selectCompareDate
                                    .get(GregorianCalendar.DAY_OF_WEEK);
                            if (selectDateOfWeek == DateOfWeek)
                            {
                                selectCompareDate.set(theYear, theMonth - 1, theDay - z);
                                findPeriod2 = true;
                                fitDay = z;
                                break;
                            }
                        }
                    } else
                    {
                        selectCompareDate.set(theYear, theMonth - 1, theDay);
                        findPeriod2 = true;
                        fitDay = 0;
                    }

                    if (findPeriod2)
                    {
                        int lastOffset = subtractDay - 1;
                        // Tries occurrences that started 7·s days before the date, going back at
                        // most lastOffset/14 + 1 weeks.
                        for (int s = lastOffset / 14 + 1; s >= 0; s--)
                        {
                            compareStartDay.setTimeInMillis(compareStartTime);
                            int startOffset = -s * 7;
                            compareStartDay.add(Calendar.DATE, startOffset);
                            long headTime = compareStartDay.getTimeInMillis();
                            for (int l = 0; l < subtractDay; l++)
                            {
                                compareStartDay.setTimeInMillis(compareStartTime);
                                compareStartDay.add(Calendar.DATE, startOffset + l);
                                if (compareStartDay.getTimeInMillis() == compareStartTime && headTime >= startDaySec)
                                {
                                    compareStartDay.setTimeInMillis(compareStartTime);
                                    // The occurrence's start is the date minus 7·s days minus
                                    // fitDay, and that start date is looked up in
                                    // event_repeat_delete.
                                    int periodOffset = startOffset - fitDay;
                                    compareStartDay.add(Calendar.DATE, periodOffset + subtractDay);
                                    long periodEndTime = compareStartDay.getTimeInMillis();
                                    // The match is accepted unless s equals lastOffset/7 and s is
                                    // non-zero, fitDay is non-zero, and the period end computed
                                    // from periodOffset is not after the date.
                                    if (s != lastOffset / 7 || compareStartTime < periodEndTime || fitDay == 0 || s == 0)
                                    {
                                        compareStartDay.setTimeInMillis(compareStartTime);
                                        compareStartDay.add(Calendar.DATE, periodOffset);
                                        boolean isRepeatDeleteEvent = isRepeatDeleteEvent(
                                                eventId,
                                                Constant.convertToYYYY_MM_DD(
                                                        compareStartDay.get(Calendar.YEAR),
                                                        compareStartDay.get(Calendar.MONTH) + 1,
                                                        compareStartDay.get(Calendar.DATE)),
                                                date);
                                        // A deleted occurrence ends only the inner loop; other
                                        // values of s are still tried.
                                        if (isRepeatDeleteEvent)
                                            break;
                                        int color = queryEventCategoryColor(category);
                                        if (colortype == 0)
                                        {
                                            Event_title_1.add(title);
                                            Event_color_1.add(color);
                                            colortype = 1;
                                        } else if (colortype == 1)
                                        {
                                            Event_title_2.add(title);
                                            Event_color_2.add(color);
                                            colortype = 2;
                                        } else if (colortype == 2)
                                        {
                                            Event_title_3.add(title);
                                            Event_color_3.add(color);
                                            colortype = 3;
                                        }
                                        compareStartDay.setTimeInMillis(compareStartTime);
                                        break;
                                    }
                                } else
                                {
                                    compareStartDay.setTimeInMillis(compareStartTime);
                                }
                            }
                        }
                    }
                }
                break;
                case 3:
                {
                    // every two weeks
                    GregorianCalendar selectCompareDate = new GregorianCalendar(theYear,
                            theMonth - 1, theDay);
                    int selectDateOfWeek = selectCompareDate
                            .get(GregorianCalendar.DAY_OF_WEEK);

                    // Counts 7-day steps from the start day (or from the first matching weekday in
                    // the span) up to the date; an odd count means the date falls in the week
                    // between two occurrences.
                    selectCompareDate.set(repeatSy, repeatSm - 1, repeatSd);
                    int startDateOfWeek = selectCompareDate
                            .get(GregorianCalendar.DAY_OF_WEEK);
                    int lastOffset = subtractDay - 1;
                    boolean findPeriod2 = false;
                    int fitDay = 0;
                    if (selectDateOfWeek != startDateOfWeek)
                    {
                        for (int z = 0; z < subtractDay; z++)
                        {
                            selectCompareDate.set(repeatSy, repeatSm - 1, repeatSd
                                    + z);
                            int DateOfWeek = selectCompareDate
                                    .get(GregorianCalendar.DAY_OF_WEEK);
                            if (selectDateOfWeek == DateOfWeek)
                            {
                                // When the matching weekday is found, the 7-day steps from that
                                // day to the date decide which week the date is in.
                                fitDay = z;

                                Calendar compareDay = Calendar.getInstance();
                                compareDay.setTimeInMillis(System
                                        .currentTimeMillis());
                                compareDay.set(Calendar.YEAR, theYear);
                                compareDay.set(Calendar.MONTH, theMonth - 1);
                                compareDay.set(Calendar.DATE, theDay);
                                compareDay.set(Calendar.HOUR_OF_DAY, 0);
                                compareDay.set(Calendar.MINUTE, 0);
                                compareDay.set(Calendar.SECOND, 0);
                                compareDay.set(Calendar.MILLISECOND, 0);
                                long compareDaySec = compareDay
                                        .getTimeInMillis();

                                Calendar tempDay = Calendar.getInstance();
                                tempDay.setTimeInMillis(System
                                        .currentTimeMillis());
                                tempDay.set(Calendar.YEAR, repeatSy);
                                tempDay.set(Calendar.MONTH, repeatSm - 1);
                                tempDay.set(Calendar.DATE, repeatSd + z);
                                tempDay.set(Calendar.HOUR_OF_DAY, 0);
                                tempDay.set(Calendar.MINUTE, 0);
                                tempDay.set(Calendar.SECOND, 0);
                                tempDay.set(Calendar.MILLISECOND, 0);
                                long tempDaySec = tempDay.getTimeInMillis();

                                // count weeks up to the selected day
                                int c = 0;
                                // For example, a start on Monday the 1st and a date on Monday the
                                // 15th take steps to the 8th and the 15th, so c = 2 (even) and the
                                // event shows with fitDay 0.
                                while (tempDaySec < compareDaySec)
                                {
                                    tempDay.add(Calendar.DATE, 7);
                                    tempDaySec = tempDay.getTimeInMillis();
                                    c++;
                                }
                                // An odd count is matched only if the event lasts at least 8 days
                                // (lastOffset ≥ 7), and then fitDay moves to the day a week later
                                // in the same occurrence.
                                if (c % 2 != 0)
                                {
                                    if (lastOffset < 7)
                                        break;
                                    fitDay += 7;
                                    if (fitDay > lastOffset)
                                        break;
                                }
                                findPeriod2 = true;
                                break;
                            }
                        }
                    } else
                    {
                        Calendar compareDay = Calendar.getInstance();
                        compareDay.setTimeInMillis(System.currentTimeMillis());
                        compareDay.set(Calendar.YEAR, theYear);
                        compareDay.set(Calendar.MONTH, theMonth - 1);
                        compareDay.set(Calendar.DATE, theDay);
                        compareDay.set(Calendar.HOUR_OF_DAY, 0);
                        compareDay.set(Calendar.MINUTE, 0);
                        compareDay.set(Calendar.SECOND, 0);
                        compareDay.set(Calendar.MILLISECOND, 0);
                        long compareDaySec = compareDay.getTimeInMillis();

                        Calendar tempDay = Calendar.getInstance();
                        tempDay.setTimeInMillis(System.currentTimeMillis());
                        tempDay.set(Calendar.YEAR, repeatSy);
                        tempDay.set(Calendar.MONTH, repeatSm - 1);
                        tempDay.set(Calendar.DATE, repeatSd);
                        tempDay.set(Calendar.HOUR_OF_DAY, 0);
                        tempDay.set(Calendar.MINUTE, 0);
                        tempDay.set(Calendar.SECOND, 0);
                        tempDay.set(Calendar.MILLISECOND, 0);
                        long tempDaySec = tempDay.getTimeInMillis();
                        int c = 0;
                        while (tempDaySec < compareDaySec)
                        {
                            tempDay.add(Calendar.DATE, 7);
                            tempDaySec = tempDay.getTimeInMillis();
                            c++;
                        }
                        // Same parity rule when the start already falls on the date's weekday:
                        // even means the occurrence starts on the date, and odd needs a span of at
                        // least 8 days and gives fitDay 7.
                        if (c % 2 == 0)
                        {
                            findPeriod2 = true;
                            fitDay = 0;
                        } else if (lastOffset >= 7)
                        {
                            findPeriod2 = true;
                            fitDay = 7;
                        }
                    }
                    if (findPeriod2)
                    {
                        // Same search as the weekly case, but stepping back 14 days at a time.
                        int period = lastOffset / 14;

                        for (int s = period + 1; s >= 0; s--)
                        {
                            compareStartDay.setTimeInMillis(compareStartTime);
                            int startOffset = -s * 14;
                            compareStartDay.add(Calendar.DATE, startOffset);
                            long headTime = compareStartDay.getTimeInMillis();
                            for (int l = 0; l < subtractDay; l++)
                            {
                                compareStartDay.setTimeInMillis(compareStartTime);
                                compareStartDay.add(Calendar.DATE, startOffset + l);
                                if (compareStartDay.getTimeInMillis() == compareStartTime && headTime >= startDaySec)
                                {
                                    compareStartDay.setTimeInMillis(compareStartTime);
                                    int periodOffset = startOffset - fitDay;
                                    compareStartDay.add(Calendar.DATE, periodOffset + subtractDay);
                                    long periodEndTime = compareStartDay.getTimeInMillis();
                                    if (s != period || compareStartTime < periodEndTime || fitDay == 0 || s == 0)
                                    {
                                        compareStartDay.setTimeInMillis(compareStartTime);
                                        compareStartDay.add(Calendar.DATE, periodOffset);
                                        boolean isRepeatDeleteEvent = isRepeatDeleteEvent(
                                                eventId,
                                                Constant.convertToYYYY_MM_DD(
                                                        compareStartDay.get(Calendar.YEAR),
                                                        compareStartDay.get(Calendar.MONTH) + 1,
                                                        compareStartDay.get(Calendar.DATE)),
                                                date);
                                        if (isRepeatDeleteEvent)
                                            break;
                                        int color = queryEventCategoryColor(category);
                                        if (colortype == 0)
                                        {
                                            Event_title_1.add(title);
                                            Event_color_1.add(color);
                                            colortype = 1;
                                        } else if (colortype == 1)
                                        {
                                            Event_title_2.add(title);
                                            Event_color_2.add(color);
                                            colortype = 2;
                                        } else if (colortype == 2)
                                        {
                                            Event_title_3.add(title);
                                            Event_color_3.add(color);
                                            colortype = 3;
                                        }
                                        compareStartDay.setTimeInMillis(compareStartTime);
                                        break;
                                    }
                                } else
                                {
                                    compareStartDay.setTimeInMillis(compareStartTime);
                                }
                            }
                        }
                    }
                }
                break;
                case 4:
                {
                    // monthly
                    boolean findPeriod = false;
                    String selectDate = "";
                    String endofselect = "";
                    GregorianCalendar testDay = new GregorianCalendar(theYear, theMonth -
                            1, theDay);
                    // If the date's day of month equals the start's day, the occurrence starts on
                    // the date itself.
                    if (repeatSd == theDay)
                    {
                        findPeriod = true;
                        selectDate = Constant.convertToYYYY_MM_DD(
                                testDay.get(Calendar.YEAR),
                                testDay.get(Calendar.MONTH) + 1,
                                testDay.get(Calendar.DATE));
                        subtractDay--;
                        testDay.add(Calendar.DATE, subtractDay);
                        endofselect = Constant.convertToYYYY_MM_DD(
                                testDay.get(Calendar.YEAR),
                                testDay.get(Calendar.MONTH) + 1,
                                testDay.get(Calendar.DATE));
                    } else
                    {
                        // Otherwise it looks for a day in the span whose day of month equals the
                        // date's. For example, for a 3-day event starting on the 5th and the date
                        // the 6th of a later month, s = 1, so the occurrence starts on the 5th.
                        for (int s = 0; s < subtractDay; s++)
                        {
                            testDay.set(repeatSy, repeatSm - 1, repeatSd + s);
                            int testday = testDay.get(GregorianCalendar.DATE);
                            if (testday == theDay)
                            {
                                findPeriod = true;
                                testDay.set(theYear, theMonth - 1,
                                        theDay - s);
                                selectDate = Constant.convertToYYYY_MM_DD(
                                        testDay.get(Calendar.YEAR),
                                        testDay.get(Calendar.MONTH) + 1,
                                        testDay.get(Calendar.DATE));
                                subtractDay--;
                                testDay.add(Calendar.DATE, subtractDay);
                                endofselect = Constant.convertToYYYY_MM_DD(
                                        testDay.get(Calendar.YEAR),
                                        testDay.get(Calendar.MONTH) + 1,
                                        testDay.get(Calendar.DATE));
                                break;
                            }
                        }
                    }
                    // A match is shown unless that occurrence's start date is in the deletion
                    // table.
                    if (findPeriod)
                    {
                        boolean isRepeatDeleteEvent = isRepeatDeleteEvent(
                                eventId,
                                selectDate,
                                date);
                        if (!isRepeatDeleteEvent)
                        {
                            int color = queryEventCategoryColor(category);
                            if (colortype == 0)
                            {
                                Event_title_1.add(title);
                                Event_color_1.add(color);
                                colortype = 1;
                            } else if (colortype == 1)
                            {
                                Event_title_2.add(title);
                                Event_color_2.add(color);
                                colortype = 2;
                            } else if (colortype == 2)
                            {
                                Event_title_3.add(title);
                                Event_color_3.add(color);
                                colortype = 3;
                            }
                        }
                    }
                }
                break;
                case 5:
                {
                    // yearly
                    boolean findPeriod = false;
                    String selectDate = "";
                    String endofselect = "";
                    GregorianCalendar testDay = new GregorianCalendar(theYear, theMonth -
                            1, theDay);
                    // Yearly repeats use the same rule as monthly ones, but need both month and
                    // day to match. For example, an event starting on 10 June matches 10 June of
                    // any later year.
                    if (repeatSm == theMonth && repeatSd == theDay)
                    {
                        findPeriod = true;
                        selectDate = Constant.convertToYYYY_MM_DD(
                                testDay.get(Calendar.YEAR),
                                testDay.get(Calendar.MONTH) + 1,
                                testDay.get(Calendar.DATE));
                        subtractDay--;
                        testDay.add(Calendar.DATE, subtractDay);

                        endofselect = Constant.convertToYYYY_MM_DD(
                                testDay.get(Calendar.YEAR),
                                testDay.get(Calendar.MONTH) + 1,
                                testDay.get(Calendar.DATE));
                    } else
                    {
                        // Checks each day in the span for the date's month and day, so a multi-day
                        // yearly event also shows on its later days.
                        for (int s = 0; s < subtractDay; s++)
                        {
                            testDay.set(repeatSy, repeatSm - 1, repeatSd + s);
                            int testday = testDay.get(GregorianCalendar.DATE);
                            int testmonth = testDay.get(GregorianCalendar.MONTH) + 1;
                            if (testmonth == theMonth && testday == theDay)
                            {
                                findPeriod = true;
                                testDay.set(theYear, theMonth - 1,
                                        theDay - s);
                                selectDate = Constant.convertToYYYY_MM_DD(
                                        testDay.get(Calendar.YEAR),
                                        testDay.get(Calendar.MONTH) + 1,
                                        testDay.get(Calendar.DATE));
                                subtractDay--;
                                testDay.add(Calendar.DATE, subtractDay);
                                endofselect = Constant.convertToYYYY_MM_DD(
                                        testDay.get(Calendar.YEAR),
                                        testDay.get(Calendar.MONTH) + 1,
                                        testDay.get(Calendar.DATE));
                                break;
                            }
                        }
                    }
                    if (findPeriod)
                    {
                        boolean isRepeatDeleteEvent = isRepeatDeleteEvent(
                                eventId,
                                selectDate,
                                date);
                        if (!isRepeatDeleteEvent)
                        {
                            int color = queryEventCategoryColor(category);
                            if (colortype == 0)
                            {
                                Event_title_1.add(title);
                                Event_color_1.add(color);
                                colortype = 1;
                            } else if (colortype == 1)
                            {
                                Event_title_2.add(title);
                                Event_color_2.add(color);
                                colortype = 2;
                            } else if (colortype == 2)
                            {
                                Event_title_3.add(title);
                                Event_color_3.add(color);
                                colortype = 3;
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
            // Stops reading rows once three titles have been placed.
            if (colortype == 3)
                break;
        }

        // Pads the unfilled slots, so each call adds exactly one entry to every list. For example,
        // a date with one event gets its title in slot 1 and blanks in slots 2 and 3.
        if (colortype == 0)
        {
            Event_title_1.add("");
            Event_color_1.add(0);
            Event_title_2.add("");
            Event_color_2.add(0);
            Event_title_3.add("");
            Event_color_3.add(0);
        } else if (colortype == 1)
        {
            Event_title_2.add("");
            Event_color_2.add(0);
            Event_title_3.add("");
            Event_color_3.add(0);
        } else if (colortype == 2)
        {
            Event_title_3.add("");
            Event_color_3.add(0);
        }

        // This is the number of rows the query returned, which can be larger than the number of
        // titles placed for the date.
        return itemList.size();
    }

    private void queryEvent2(ArrayList<String> dates)
    {
        ArrayList<Integer> countlist = new ArrayList<Integer>();

        // New lists for every load, so titles from an earlier month never carry over.
        Event_title_1 = new ArrayList<String>();
        Event_title_2 = new ArrayList<String>();
        Event_title_3 = new ArrayList<String>();
        Event_color_1 = new ArrayList<Integer>();
        Event_color_2 = new ArrayList<Integer>();
        Event_color_3 = new ArrayList<Integer>();

        for (int i = 0; i < dates.size(); i++)
        {
            // One count per date, in grid order; each call starts filling at slot 0.
            countlist.add(queryRepeatEvent(dates.get(i), 0));
        }

        // Title and colour lists are handed over together, all aligned with the grid's date order.
        calendarControlView.setEventTitle(Event_title_1, Event_title_2, Event_title_3, Event_color_1, Event_color_2, Event_color_3);
        calendarControlView.postInvalidate();
        calendarControlView.setEventCounts(countlist);
    }

    private void queryDiary(ArrayList<String> dates)
    {
        ArrayList<Boolean> diaryData = new ArrayList<Boolean>();

        DatabaseHelper myDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
        myDatabaseHelper.setTable("diary");
        myDatabaseHelper.createTable();
        int[] columns = new int[2];
        columns[0] = 0;
        columns[1] = 1;
        // One query per date; a cell is flagged when at least one diary row has that start_date.
        for (int i = 0; i < dates.size(); i++)
        {
            String[] selectionArgs = {dates.get(i)};
            List<Object> itemList = myDatabaseHelper.query(
                    columns,
                    selectionArgs,
                    "start_date=?",
                    null);
            if (itemList.size() > 0)
                diaryData.add(true);
            else
                diaryData.add(false);
        }
        myDatabaseHelper.close();
        myDatabaseHelper = null;

        calendarControlView.sethasDiary(diaryData);
    }

    public String getCurrentUri(int num)
    {
        SharedPreferences pref =
                getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Slots are numbered 1 to 4, and an empty slot returns "".
        return pref.getString("sticker_" + num, "");
    }

    private void HideStickerMode()
    {
        if (istoolBarViewShow)
            toolBarView.setVisibility(View.VISIBLE);
        else
            moreButton.setVisibility(View.VISIBLE);
        stickerBarView.setVisibility(View.GONE);
    }

    private void showStickerMode()
    {
        // Sticker mode opens with the back icon, which becomes the save icon once a sticker is
        // added or touched.
        if (SystemSettings.checkW())
            stickerSaveButton.setImageResource(R.drawable.back_select_big);
        else
            stickerSaveButton.setImageResource(R.drawable.back_select);

        // Records whether the toolbar was open, so HideStickerMode can restore the same control.
        if (toolBarView.isShown())
        {
            istoolBarViewShow = true;
            toolBarView.setVisibility(View.GONE);
        } else
        {
            istoolBarViewShow = false;
            moreButton.setVisibility(View.GONE);
        }
        stickerBarView.setVisibility(View.VISIBLE);
    }

    private void checkSDCard()
    {
        try
        {
            // Nothing is created when storage is reported as removed, and any exception is
            // swallowed.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_REMOVED))
            {
                // Android Q and later use the app-specific external directory; earlier versions
                // use an app folder under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    File directory = mContext.getExternalFilesDir(null);
                    if(!directory.exists()){
                        directory.mkdirs();
                    }
                } else {
                    File SDCardRoot = Environment.getExternalStorageDirectory();
                    String saveHere_str =
                            SDCardRoot.getParent() +
                                    "/" +
                                    SDCardRoot.getName() +
                                    "/";
                    String atThis_str = saveHere_str + "pritara/";

                    File atThisRoot = new File(atThis_str);

                    if (!atThisRoot.exists())
                        atThisRoot.mkdirs();
                }

            }
        } catch (Exception e)
        {
        }

    }

    public int queryEventCategoryColor(String title)
    {
        int[] columns = new int[1];
        // Column 2 of event_category holds the colour index that initCategoryTable seeded.
        columns[0] = 2;
        String[] selectionArgs = new String[1];
        selectionArgs[0] = title;
        DatabaseHelper myDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
        myDatabaseHelper.setTable("event_category");
        myDatabaseHelper.createTable();
        List<Object> itemList = myDatabaseHelper.query(
                columns,
                selectionArgs,
                "title=?",
                null);
        myDatabaseHelper.close();
        // Exactly one category with this title gives CategoryColors.arrays[index]; no match, or
        // several, gives 0. For example, a seeded index of 20 gives arrays[20].
        if (itemList.size() == 1)
        {
            String stringItem = (String) (itemList.get(0));
            String stringArray[] = stringItem.split("pritara_split");
            int index = Integer.parseInt(stringArray[0]);
            return CategoryColors.arrays[index];
        } else
            return 0;
    }

    private void goToNextMonth()
    {
        // Month navigation does nothing while stickers are being edited.
        if (stickerTouch) return;

        deleteImage.setVisibility(View.INVISIBLE);

        int tmpMonth = current_month;
        // December moves to January of the next year, and the day always goes back to 1.
        if (tmpMonth == 12)
        {
            current_month = 1;
            current_year++;
            current_day = 1;
        } else
        {
            current_month = tmpMonth + 1;
            current_day = 1;
        }
        myCalendar.setGregorian(current_year, current_month, current_day);

        calendarControlView.setDays(
                false,
                current_month,
                current_day,
                myCalendar.getFirstdayofWeek(),
                myCalendar.getDaysofMonth(),
                myCalendar.getDaysofLastMonth());


        if (current_year == now_year && current_month == now_month)
            calendarControlView.setToayMonth(true);
        else
            calendarControlView.setToayMonth(false);

        calendarControlView.postInvalidate();
        // Resets run_month, so the next timer tick loads the new month's events.
        getChineseDay();

        loadSticker();
        loadCalenderUI();
    }

    private void goToPreMonth()
    {
        if (stickerTouch) return;

        stickerRectView.setVisibility(View.INVISIBLE);
        deleteImage.setVisibility(View.INVISIBLE);

        int tmpMonth = current_month;
        // January moves back to December of the previous year.
        if (tmpMonth == 1)
        {
            current_month = 12;
            current_year--;
            current_day = 1;
        } else
        {
            current_month = tmpMonth - 1;
            current_day = 1;
        }

        myCalendar.setGregorian(
                current_year,
                current_month,
                current_day);

        calendarControlView.setDays(
                false,
                current_month,
                current_day,
                myCalendar.getFirstdayofWeek(),
                myCalendar.getDaysofMonth(),
                myCalendar.getDaysofLastMonth());
        if (current_year == now_year && current_month == now_month)
            calendarControlView.setToayMonth(true);
        else
            calendarControlView.setToayMonth(false);

        getChineseDay();
        calendarControlView.postInvalidate();
        loadSticker();
        loadCalenderUI();
    }

    private void goToToday()
    {
        if (stickerTouch) return;

        stickerRectView.setVisibility(View.INVISIBLE);
        deleteImage.setVisibility(View.INVISIBLE);

        // Reads today's date again, because the day may have changed since onCreate.
        long timeMilli = System.currentTimeMillis();
        String getyear = new SimpleDateFormat("yyyy").format(new Date(timeMilli));
        String getmonth = new SimpleDateFormat("MM").format(new Date(timeMilli));
        String getday = new SimpleDateFormat("dd").format(new Date(timeMilli));

        myCalendar = new ChineseCalendarGB();

        now_year = Integer.parseInt(getyear);
        now_month = Integer.parseInt(getmonth);
        now_day = Integer.parseInt(getday);


        // A reload is forced here when the year or the month differs from today's.
        if (current_year != now_year || current_month != now_month)
        {
            getChineseDay();
        }

        current_year = now_year;
        current_month = now_month;
        current_day = now_day;

        myCalendar.setGregorian(current_year, current_month, current_day);

        calendarControlView.setDays(
                true,
                current_month,
                current_day,
                myCalendar.getFirstdayofWeek(),
                myCalendar.getDaysofMonth(),
                myCalendar.getDaysofLastMonth());
        if (current_year == now_year && current_month == now_month)
            calendarControlView.setToayMonth(true);
        else
            calendarControlView.setToayMonth(false);
        calendarControlView.postInvalidate();

        loadSticker();
        loadCalenderUI();

    }

    private boolean isRepeatDeleteEvent(String itemId, String item, String date)
    {

        DatabaseHelper myDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
        myDatabaseHelper.setTable("event_repeat_delete");
        myDatabaseHelper.createTable();
        // Both start_date and delete_date are compared with the same occurrence date, so only a
        // row recording that exact occurrence counts.
        List<Object> itemList =
                myDatabaseHelper.query(
                        new int[]{0},
                        new String[]{itemId, item, item},
                        "( event_id == ? AND start_date == ? AND delete_date == ? )",
                        null);
        myDatabaseHelper.close();
        myDatabaseHelper = null;

        // true only for exactly one matching row; none, or several, gives false.
        if (itemList.size() == 1)
            return true;
        return false;
    }

    private void goToStickerBook()
    {
        // Each launcher stops the timer before starting its screen, because onActivityResult
        // restarts it in every branch.
        stopTimerTask();
        Intent intent1 = new Intent();
        // Screens are started by explicit class name inside the app's own package, each with the
        // same marker extra.
        intent1.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.sticker.StickerBookActivity");
        Bundle bundle1 = new Bundle();
        bundle1.putString("NOTHome", "NOTHome");
        intent1.putExtras(bundle1);
        startActivityForResult(intent1, CALL_STICKER_BOOK);
    }

    private void goToQuickMemo()
    {
        stopTimerTask();
        Intent callStickerBookIntent = new Intent();
        callStickerBookIntent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.quickmemo.QuickMemoActivity");
        Bundle bundle1 = new Bundle();

        bundle1.putString("NOTHome", "NOTHome");
        callStickerBookIntent.putExtras(bundle1);
        startActivityForResult(callStickerBookIntent, CALL_QUICK_MEMO);
    }

    private void goToSettings()
    {
        stopTimerTask();

        Intent intent1 = new Intent();
        intent1.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.SettingsActivity");

        ArrayList<Integer> today = new ArrayList<Integer>();
        today.add(current_year);
        today.add(current_month);
        today.add(current_day);

        Bundle bundle1 = new Bundle();
        bundle1.putString("NOTHome", "NOTHome");
        bundle1.putIntegerArrayList("today", today);

        intent1.putExtras(bundle1);
        startActivityForResult(intent1, CALL_SETTINGS);

    }

    private void goToSearch()
    {
        stopTimerTask();

        Intent intent1 = new Intent();
        intent1.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.search.SearchActivity");

        ArrayList<Integer> today = new ArrayList<Integer>();
        today.add(current_year);
        today.add(current_month);
        today.add(current_day);

        Bundle bundle1 = new Bundle();
        bundle1.putString("NOTHome", "NOTHome");
        bundle1.putIntegerArrayList("today", today);

        intent1.putExtras(bundle1);
        startActivityForResult(intent1, CALL_SEARCHDAYLIST_SHOW);

    }

    private void colorPickerShow()
    {

        // A colour picked in the dialog applies to both the editor text and the selected sticker;
        // shape changes are ignored.
        ColorPickerDialog.OnColorChangedListener l = new ColorPickerDialog.OnColorChangedListener()
        {

            @Override
            public void colorChanged(int color)
            {
                myText.setTextColor(color);
                myText.postInvalidate();
                tmpView.setTextColor(color);
                tmpView.postInvalidate();

            }

            @Override
            public void ShapeChanged(int shape, int shapeColor)
            {

            }

            @Override
            public void ShapeColorChanged(int shapeColor)
            {

            }

        };

        // The dialog opens with the editor's current text colour.
        ColorPickerDialog myColorPickerDialog =
                new ColorPickerDialog(CalendarMainActivity.this, l, myText.getCurrentTextColor());
        myColorPickerDialog.getWindow();
        // The no-title feature is requested before setContentView, as the platform requires.
        myColorPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myColorPickerDialog.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);
        myColorPickerDialog.setContentView(R.layout.color_picker);
        myColorPickerDialog.setColorPickView();
        myColorPickerDialog.show();

    }

    private void setWallPaper()
    {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try
        {
            mLayout.postInvalidate();
            // The layout's drawing cache gives a bitmap of the whole screen, stickers included.
            mLayout.setDrawingCacheEnabled(true);
            Bitmap src = mLayout.getDrawingCache();
            // Passing the same bitmap twice gives an image twice as wide. For example, a 720x1280
            // screen becomes a 1440x1280 wallpaper.
            Bitmap tmp_bm = combineImages(src, src);
            wallpaperManager.setBitmap(tmp_bm);

            mLayout.setDrawingCacheEnabled(false);
            // Both bitmaps are recycled after setBitmap has used them.
            src.recycle();
            tmp_bm.recycle();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public Bitmap combineImages(Bitmap c, Bitmap s)
    {
        Bitmap cs = null;

        int width, height = 0;

        // The width is the sum of both widths, and the height is c's height.
        if (c.getWidth() > s.getWidth())
        {
            width = c.getWidth() + s.getWidth();
            height = c.getHeight();
        } else
        {
            width = s.getWidth() + s.getWidth();
            height = c.getHeight();
        }

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        // s is drawn directly to the right of c.
        comboImage.drawBitmap(s, c.getWidth(), 0f, null);

        return cs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Child screens can change purchase or ad settings, so banner visibility is checked again
        // on every return.
        if (adView != null)
        {
            BuySettings.loadDB(this);
            if (CalendarSettings.getCalendar(this) || BuySettings.removeAds)
                adView.setVisibility(View.GONE);
            else
                adView.setVisibility(View.VISIBLE);
        }
        switch (requestCode)
        {
            // Every branch calls newTimerTask, which turns the tick back on after the launcher
            // stopped it.
            case CALL_STICKER_BOOK:
            {
                newTimerTask();
                if (resultCode == RESULT_OK)
                {
                    // Existing stickers are saved first, because saveSticker reloads all sticker
                    // views from the table; only then is the new, unsaved sticker added.
                    saveSticker();
                    // The sticker book returns the image URI and its sticker name; x and y are
                    // passed on, but addSticker centres the sticker anyway.
                    Uri imgUri = data.getData();
                    int x = data.getIntExtra("x", 0);
                    int y = data.getIntExtra("y", 0);
                    String photo = data.getStringExtra("stickerIndex");
                    addSticker(imgUri, photo, x, y);
                    // The picked sticker goes to the front of the recent bar, and the whole bar is
                    // then redrawn.
                    saveCurrentUseSticker(photo);
                    loadCurrentUseSticker();
                } else if (resultCode == Activity.RESULT_FIRST_USER)
                {
                    newTimerTask();
                    loadCurrentUseSticker();
                    stickerRectView.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                    saveSticker();
                }
            }
            break;
            // Settings can change lunar display, start of week and backgrounds, so the grid,
            // stickers and header images are all rebuilt.
            case CALL_SETTINGS:
            {
                newTimerTask();
                getChineseDay();
                loadSticker();

                loadCalenderUI();
                loadCurrentUseSticker();
                calendarControlView.setDays(
                        false,
                        current_month,
                        current_day,
                        myCalendar.getFirstdayofWeek(),
                        myCalendar.getDaysofMonth(),
                        myCalendar.getDaysofLastMonth());
            }
            break;
            case CALL_QUICK_MEMO:
            {
                newTimerTask();
                getChineseDay();
                loadSticker();

                loadCalenderUI();
                loadCurrentUseSticker();
            }
            break;
            // The day list, multi-day list and search screens return here, and the grid is rebuilt
            // for the shown month.
            default:
            {
                newTimerTask();
                myCalendar.setGregorian(current_year, current_month, current_day);

                calendarControlView.setDays(
                        false,
                        current_month,
                        current_day,
                        myCalendar.getFirstdayofWeek(),
                        myCalendar.getDaysofMonth(),
                        myCalendar.getDaysofLastMonth());
                if (current_year == now_year && current_month == now_month)
                    calendarControlView.setToayMonth(true);
                else
                    calendarControlView.setToayMonth(false);

                getChineseDay();
                loadSticker();

                loadCalenderUI();
                loadCurrentUseSticker();
            }
            break;
        }
    }

    /**
     * Checked only by the sticker button, which ignores clicks while it is true; the toolbar back
     * button sets it to false.
     */
    public boolean istoolBarViewRun = false;
    /**
     * Set by showStickerMode so that HideStickerMode reopens the same control.
     */
    public boolean istoolBarViewShow = false;
    InputMethodManager imm;
    /**
     * The selected sticker: set by addSticker and by sticker touches, cleared after a delete.
     */
    StickerImageView tmpView ;
    boolean turnPage = false;
    /**
     * true while stickers are being edited. It blocks navigation, swipes and the date picker, and
     * it is what mOnTouchListener returns.
     */
    boolean stickerTouch = false;
    MutliTouch mMutliTouch = new MutliTouch();
    /**
     * Moves, rotates and selects stickers for mOnTouchListener, and reports whether a touch was a
     * sticker touch.
     */
    StickerTouchController mStickerTouchController = new StickerTouchController();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back never reaches super here; it shows either an interstitial or the exit dialog, whose
        // OK button is what calls finish().
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            loadInterstitialAD_2();

            return false;
        }
        else
            return super.onKeyDown(keyCode, event);
    }


    private void showExitDialog()
    {
        // The leave message gets the app name in place of its xxxx placeholder.
        final String strContent = getString(R.string.app_leave).replace("xxxx", getString(R.string.app_name));
        final AlertDialog aDialog = new AlertDialog.Builder(this).create();
        aDialog.show();
        Window window = aDialog.getWindow();
        // The custom layout is set after show(), once the dialog's window exists.
        window.setContentView(R.layout.dialog_exit);

        TextView the_text = (TextView) window.findViewById(R.id.exit_text);
        the_text.setText(strContent);

        LinearLayout tv_ok = (LinearLayout) window.findViewById(R.id.tv_ok);

        tv_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CalendarMainActivity.this.finish();
            }
        });

        LinearLayout tv_esc = (LinearLayout) window.findViewById(R.id.tv_cancel);
        tv_esc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                aDialog.cancel();
            }
        });
    }

    public void loadInterstitialAD_2()
    {
        // Shows the interstitial only for users who have not bought and have ads on, only once per
        // instance, and only when one has loaded; every other back press opens the exit dialog.
        if (!CalendarSettings.getCalendar(this) &&
                !BuySettings.removeAds &&
                interstitial2_count <= 0 && interstitial2 != null)
        {
            interstitial2.show(this);
            interstitial2_count++;
        } else
        {
            showExitDialog();
        }
    }

    private void stopTimerTask()
    {
        // Setting timer to null after cancel lets newTimerTask create a new one later.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume()
    {
        // The timer starts before super.onResume, so the first tick is already scheduled as the
        // screen returns.
        newTimerTask();
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    public void onStop()
    {
        // Stops ticks while the screen is not visible.
        stopTimerTask();

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (stickerRectView != null && stickerRectView.getContext() == this) {
            stickerRectView = null;
        }
        // Ends the billing connection here, in case the purchase chain did not already end it.
        if(billingClient!=null)
        {
            billingClient.endConnection();
        }

        if (mPurchaseDatabase != null)
        {
            mPurchaseDatabase.close();
        }
    }

    public String getFestival(int year, int month, int day)
    {
        String festivaldayStr = "";
        String tmp = SystemSettings.getLocale();


        // Festival names come only for Taiwan, mainland China and Japan locales; any other locale
        // gives "".
        if (tmp.contains("zh_TW"))
        {
            festivaldayStr = TaiwanFestivalDays.getDayName(year, month, day);
        } else if (tmp.contains("zh_CN"))
        {
            festivaldayStr = ChinaFestivalDays.getDayName(year, month, day);
        } else if (tmp.contains("ja_JP"))
        {
            festivaldayStr = JapenFestivalDays.getDayName(year, month, day);
        }

        return festivaldayStr;
    }

    private void setDateBar()
    {
        // Picks the weekday header for a Sunday-first or a Monday-first week, in large or normal
        // size.
        if (CalendarSettings.isStartBySunday)
        {
            if (SystemSettings.checkW())
                dateBarImage.setBackgroundResource(R.drawable.datetable_top1_big);
            else
                dateBarImage.setBackgroundResource(R.drawable.datetable_top1);
        } else
        {
            if (SystemSettings.checkW())
                dateBarImage.setBackgroundResource(R.drawable.datetable_top2_big);
            else
                dateBarImage.setBackgroundResource(R.drawable.datetable_top2);
        }
    }


    private PurchasesUpdatedListener purchasesUpdatedListener;
    private PurchasesResponseListener purchasesResponseListener;
    private BillingClient billingClient;
    private BillingClientStateListener billingClientStateListener;
    private SkuDetailsResponseListener skuDetailsResponseListener;
    private List<SkuDetails> _skuDetailsList;
    /**
     * Product ids queried from Play Billing: the first is the premium unlock and the second is the
     * consumable item.
     */
    private String SKU_PREMIUM = "com.pritara.p714calendarhd.full";
    private String SKU_CONSUME = "com.pritara.p714calendarhd.shop001";
    /**
     * Counts valid consumable purchases waiting to be consumed; the billing connection ends when
     * this falls to zero.
     */
    int purchase_consume_cnt=0;
    /**
     * The listeners are built in the constructor because onCreate passes them to the billing
     * client builder and to startConnection, so they must exist before onCreate runs.
     */
    public CalendarMainActivity() {

        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Step 1: once connected, asks for details of both products as in-app items.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuArrayList = new ArrayList<>();
                    skuArrayList.add(SKU_PREMIUM);
                    skuArrayList.add(SKU_CONSUME);
                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    builder.setSkusList(skuArrayList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(builder.build(), skuDetailsResponseListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("billingClient", "onBillingServiceDisconnected");
            }
        };

        skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.d("billingClient", "onSkuDetailsResponse - billingResult = "+billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Step 2: keeps the product details, then queries owned in-app purchases.
                    _skuDetailsList=skuDetailsList;
                    for (SkuDetails skuDetails : skuDetailsList) {
                        Log.d("billingClient", "onSkuDetailsResponse - sku = "+skuDetails.getSku());
                        Log.d("billingClient", "onSkuDetailsResponse - sku price = "+skuDetails.getPrice());
                        Log.d("billingClient", "onSkuDetailsResponse - sku description = "+skuDetails.getDescription());
                    }
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
                }
            }
        };

        purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {

                    // The first pass only counts valid consumables, so the count is complete
                    // before any consume starts, and the last consume callback brings it to zero.
                    for (Purchase purchase : list) {
                        Iterator purchaseIterator = purchase.getSkus().iterator();

                        while(purchaseIterator.hasNext()) {
                            String purchaseSku = (String) purchaseIterator.next();
                            if(purchaseSku.equals(SKU_CONSUME) &&
                                    purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED &&
                                    isSignatureValid(purchase))
                                purchase_consume_cnt++;
                        }
                    }

                    boolean nonconsume_premium_purchased = false;
                    for (Purchase purchase : list) {
                        Log.d("billingClient", "queryPurchasesAsync - OrderId = "+purchase.getOrderId());
                        Log.d("billingClient", "queryPurchasesAsync - PurchaseState = "+purchase.getPurchaseState());
                        Log.d("billingClient", "queryPurchasesAsync - PurchaseTime = "+new Date(purchase.getPurchaseTime()).toString());

                        Iterator purchaseIterator = purchase.getSkus().iterator();

                        while(purchaseIterator.hasNext()) {
                            String purchaseSku = (String) purchaseIterator.next();

                            Log.d("billingClient", "queryPurchasesAsync - purchaseSku = " + purchaseSku);

                            // A valid, purchased premium item marks the app as premium, even if it
                            // was acknowledged on an earlier run.
                            if(purchaseSku.equals(SKU_PREMIUM) &&
                                    purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED &&
                                    isSignatureValid(purchase))
                            {
                                nonconsume_premium_purchased = true;
                                Log.d("billingClient", "queryPurchasesAsync - isAcknowledged = "+purchase.isAcknowledged());
                                SetPremium();
                            }
                            if(purchaseSku.equals(SKU_CONSUME))
                            {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                                        isSignatureValid(purchase)) {
                                    // Each valid consumable is consumed; the consume callback
                                    // decrements the count.
                                    handlePurchase_Consume(purchase);
                                }
                            }

                        }

                    }
                    Log.d("billingClient", "queryPurchasesAsync - User is " + (nonconsume_premium_purchased ? "PREMIUM" : "NOT PREMIUM"));

                    // With no consumables pending, the connection ends right away; otherwise the
                    // last consume callback ends it.
                    if(purchase_consume_cnt==0)
                        billingClient.endConnection();
                }
                else
                    Log.e("billingClient", "Problem getting purchases: "+billingResult.getDebugMessage());
            }
        };

        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("billingClient", "onPurchasesUpdated - billingResult = "+billingResult.getResponseCode());
                // Only an OK result with a non-null list is processed; a cancel or another error
                // is only logged.
                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && purchases!=null)
                {
                    for (Purchase purchase : purchases) {
                        boolean consume = false;

                        // consume is set only by a consumable sku listed after the last premium sku
                        Iterator purchaseIterator = purchase.getSkus().iterator();
                        while(purchaseIterator.hasNext()) {
                            String purchaseSku = (String) purchaseIterator.next();

                            Log.d("billingClient", "onPurchasesUpdated - purchaseSku = " + purchaseSku);

                            if (purchaseSku.equals(SKU_PREMIUM)) {
                                consume = false;
                                continue;
                            }
                            if (purchaseSku.equals(SKU_CONSUME)) {
                                consume = true;
                            }
                        }

                        // Only completed purchases with a valid signature are handled. A
                        // consumable goes to consumption, and anything else goes to
                        // acknowledgement.
                        if (purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                            if (!isSignatureValid(purchase)) {
                                Log.e("billingClient", "Invalid signature on purchase. Check to make sure your public key is correct.");
                                continue;
                            }
                            if (consume)
                            {
                                handlePurchase_Consume(purchase);
                                continue;
                            }

                            handlePurchase(purchase);
                        }
                    }
                }
                else
                    if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.USER_CANCELED)
                        Log.d("billingClient", "onPurchasesUpdated - USER_CANCELED");
                else
                        Log.d("billingClient", "onPurchasesUpdated - UNKNOWN ERROR");
            }
        };
    }

    private boolean isSignatureValid(Purchase purchase) {
        // Checks the purchase's original JSON against its signature using Security.verifyPurchase.
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Consumes the purchase by its token. On success, a consumable item passes 200000 to
     * BuySettings.setMyCoins. The pending count drops whether or not consumption succeeded.
     */
    void handlePurchase_Consume(final Purchase purchase) {
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    String itemId="";
                    Iterator purchaseIterator = purchase.getSkus().iterator();

                    while(purchaseIterator.hasNext()) {
                        String purchaseSku = (String) purchaseIterator.next();

                        Log.d("billingClient", "onConsumeResponse - purchase Sku = "+purchaseSku);

                        if (purchaseSku.equals(SKU_CONSUME))
                        {
                            Log.i("billingClient", "\u5b5810\u842c\u91d1\u5e63\u62c9\uff01\uff01");
                            BuySettings.setMyCoins(mContext, 200000);
                            itemId = purchaseSku;
                        }
                    }
                    Log.i("billingClient", "你已經購買了 itemId: "+itemId+" "+purchase.getPurchaseState());

                } else {
                    Log.d("billingClient", "onConsumeResponse - Error = "+billingResult.getDebugMessage());
                }
                // When the count reaches zero or below, the billing connection ends.
                purchase_consume_cnt-=1;
                if(purchase_consume_cnt<=0)
                    billingClient.endConnection();
            }
        };

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, listener);

    }
    /**
     * Acknowledges only purchases that are purchased and not yet acknowledged; premium is set once
     * the acknowledgement succeeds.
     */
    void handlePurchase(final Purchase purchase) {
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                boolean nonconsume_premium_purchased = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Iterator purchaseIterator2 = purchase.getSkus().iterator();

                    while(purchaseIterator2.hasNext()) {
                        String purchaseSku = (String) purchaseIterator2.next();

                        Log.d("billingClient", "onAcknowledgePurchaseResponse - purchase Sku = "+purchaseSku);

                        if (purchaseSku.equals(SKU_PREMIUM) &&
                            purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        {
                            nonconsume_premium_purchased = true;

                            SetPremium();
                        }
                    }
                    Log.d("billingClient", "onAcknowledgePurchaseResponse - User is " + ( nonconsume_premium_purchased ? "PREMIUM" : "NOT PREMIUM"));
                } else {
                    Log.d("billingClient", "onAcknowledgePurchaseResponse - Error = "+billingResult.getDebugMessage());
                }
            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }
    /**
     * Marks premium through the same CalendarSettings.setCalendar call that checkisBuy uses for
     * stored product ids.
     */
    private void SetPremium()
    {
        CalendarSettings.setCalendar(SKU_PREMIUM);
    }
}
