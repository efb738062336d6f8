/*
 * Runs the calendar's settings screen. onCreate reads today's date from the launching intent,
 * picks one of two layouts, hides rows according to the device locale, and wires every row, radio
 * button and toggle to two shared listeners. Language, festival, lunar, holiday, password and
 * backup choices are gated: they act only when CalendarSettings.getCalendar returns true or the
 * matching BuySettings flag is set, and otherwise they open the purchase activity. Choices are
 * written to the "Preference" SharedPreferences file, and the toggles are also mirrored into
 * CalendarSettings static fields. setInApp recolors the rows to match the current gate flags, and
 * it runs again on resume and after purchase screens return.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends Activity {
    public final String DEBUG = "com.pritara.CalendarCore.SettingsActivity";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. CALL_SHOP is
     * also reused as the "show" extra by the go-buy row.
     */
    public final int CALL_IN_APP = 1;
    public final int CALL_IN_OTHRES = 2;
    public final int CALL_SHOP = 3;
    /**
     * Today's year, month and day, copied from the first three entries of the "today" extra in
     * onCreate.
     */
    int current_year = 0;
    int current_month = 0;
    int current_day = 0;

    ImageView backButton;
    RadioGroup languageRadioGroup;
    RadioGroup festivalRadioGroup;
    ViewGroup lunarLayout;
    ViewGroup holidayLayout;
    ViewGroup helpButton;
    ViewGroup passwordButton;
    ViewGroup backupButton;
    ViewGroup eventButton;
    ViewGroup diaryButton;
    ViewGroup selectBackgroundButton;
    ViewGroup inappButton;
    ViewGroup gobuyButton;
    ViewGroup commentButton;

    ToggleButton lunarBtn;
    ToggleButton holidayBtn;
    ToggleButton startBySundayBtn;

    TextView festivaltextView;
    TextView lunartextView;
    TextView holidaytextView;
    TextView festTextView;
    RadioButton festRadioBtn;
    RadioButton festBtn0;
    RadioButton festBtn1;
    RadioButton festBtn2;
    /**
     * Labels of the three language and three festival radio buttons, indexed 0 to 2 in the same
     * order as the radio ids, so setInApp can recolor them together.
     */
    TextView[] langText;
    TextView[] festText;
    ViewGroup fakeLayout;

    TextView passwordText;
    TextView backupRestoreText;
    TextView editCategoryText;
    TextView diaryCategoryText;
    TextView selectBgText;

    Context mContext;
    Timer timer;
    AnimationDrawable animation;
    Dialog thanksDialog;

    ViewGroup mLayout;
    private AdView adView;

    /**
     * Integer list received under the "today" extra. It must hold at least three entries, or the
     * reads in onCreate throw.
     */
    ArrayList<Integer> dateInfo;

    /**
     * Builds the screen, and the order of steps matters. The stored language and festival ids are
     * checked into their groups before any listener is attached, so restoring them does not
     * trigger a save or a purchase prompt. The toggles are handled the same way, and setInApp runs
     * only after every label it touches has been looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar and goes fullscreen. requestWindowFeature must run before
        // setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        // checkW picks between settings_big and settings. Both layouts must define every id looked
        // up below, because the results are cast and used without a null check.
        if (SystemSettings.checkW()) setContentView(R.layout.settings_big);
        else setContentView(R.layout.settings);
        // getExtras() returns null when the caller passed no extras, so this screen must be
        // started with an integer list under "today".
        dateInfo = this.getIntent().getExtras().getIntegerArrayList("today");
        current_year = dateInfo.get(0);
        current_month = dateInfo.get(1);
        current_day = dateInfo.get(2);
        backButton = (ImageView) findViewById(R.id.setting_back);
        backButton.setOnClickListener(mOnClickListener);
        languageRadioGroup = (RadioGroup) findViewById(R.id.language_radioGroup);
        // The stored value is a radio button id, and it defaults to lan_radio0 when none was
        // saved.
        int language = loadLanguageSetting();
        languageRadioGroup.check(language);
        languageRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    // Fires on every check change. When the gate is open, the new id is saved and
                    // applied to the app resources. Otherwise the purchase screen opens and
                    // nothing is saved, although the group keeps the new check.
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate) {
                            setLanguageSetting(checkedId);
                            setSystemLanguage(checkedId);
                            // Schedules a redraw of the group after the locale change.
                            languageRadioGroup.postInvalidate();
                        } else goToInApp(BuySettings.DISPLAYDATE_ITEM);
                    }
                });
        // The festival group is restored from its stored id. Unlike the language group, it gets no
        // change listener.
        festivalRadioGroup = (RadioGroup) findViewById(R.id.festival_radioGroup);
        int festival = loadFestivalSetting();
        festivalRadioGroup.check(festival);
        
        festBtn0= (RadioButton) findViewById(R.id.fest_radio0);
        festBtn1= (RadioButton) findViewById(R.id.fest_radio1);
        festBtn2= (RadioButton) findViewById(R.id.fest_radio2);

        // Festival buttons use click listeners, so the gate check runs on every tap, even when the
        // tapped button is already checked.
        festBtn0.setOnClickListener(mOnClickListener);
        festBtn1.setOnClickListener(mOnClickListener);
        festBtn2.setOnClickListener(mOnClickListener);
        
        
        lunarBtn = (ToggleButton) findViewById(R.id.button_setting_lunar);
        lunarLayout = (ViewGroup) findViewById(R.id.setting_lunar_layout);
        holidayBtn = (ToggleButton) findViewById(R.id.button_setting_holiday);
        holidayLayout = (ViewGroup) findViewById(R.id.setting_holiday_layout);
        String locale = SystemSettings.getLocale();
        Log.d("com.pritara.P714CalendarHD", "locale=" + locale);
        // Traced cases: a locale containing "ja" hides festival choice 0, its label and the lunar
        // row. One containing "zh" but not "ja" hides nothing. Any other, for example "en_US",
        // hides the festival label and group plus the lunar and holiday rows.
        if (locale.contains("zh") || locale.contains("ja")) {
            if (locale.contains("ja")) {
                festTextView = (TextView) findViewById(R.id.fest_radio0_text);
                festRadioBtn = (RadioButton) findViewById(R.id.fest_radio0);
                festTextView.setVisibility(View.GONE);
                festRadioBtn.setVisibility(View.GONE);
                lunarLayout.setVisibility(View.GONE);
            }
        } else {
            festivaltextView = (TextView) findViewById(R.id.setting_festivaltext);
            festivaltextView.setVisibility(View.GONE);
            festivalRadioGroup.setVisibility(View.GONE);
            lunarLayout.setVisibility(View.GONE);
            holidayLayout.setVisibility(View.GONE);
        }
        helpButton = (ViewGroup) findViewById(R.id.setting_help_layout);
        passwordButton = (ViewGroup) findViewById(R.id.setting_password_layout);
        backupButton = (ViewGroup) findViewById(R.id.setting_backup_layout);
        eventButton = (ViewGroup) findViewById(R.id.setting_event_layout);
        diaryButton = (ViewGroup) findViewById(R.id.setting_diary_layout);
        selectBackgroundButton = (ViewGroup) findViewById(R.id.setting_background_layout);
        inappButton = (ViewGroup) findViewById(R.id.setting_inapp_layout);
        commentButton = (ViewGroup) findViewById(R.id.setting_comment_layout);
        startBySundayBtn = (ToggleButton) findViewById(R.id.button_setting_startbysunday);
        helpButton.setOnClickListener(mOnClickListener);
        passwordButton.setOnClickListener(mOnClickListener);
        backupButton.setOnClickListener(mOnClickListener);
        eventButton.setOnClickListener(mOnClickListener);
        diaryButton.setOnClickListener(mOnClickListener);
        selectBackgroundButton.setOnClickListener(mOnClickListener);
        inappButton.setOnClickListener(mOnClickListener);
        commentButton.setOnClickListener(mOnClickListener);
        findViewById(R.id.setting_giftcode_layout).setOnClickListener(mOnClickListener);
        
        // Toggles start from the in-memory CalendarSettings values, not from SharedPreferences.
        lunarBtn.setChecked(CalendarSettings.isLunar);
        lunarBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        holidayBtn.setChecked(CalendarSettings.isHoliday);
        holidayBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        startBySundayBtn.setChecked(CalendarSettings.isStartBySunday);
        startBySundayBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        passwordText = (TextView) findViewById(R.id.setting_passwordtext);
        backupRestoreText = (TextView) findViewById(R.id.setting_backuptext);
        editCategoryText = (TextView) findViewById(R.id.setting_eventtext);
        diaryCategoryText = (TextView) findViewById(R.id.setting_diarytext);
        selectBgText = (TextView) findViewById(R.id.setting_backgroundtext);
        langText = new TextView[3];
        festText = new TextView[3];
        langText[0] = (TextView) findViewById(R.id.lan_radio0_text);
        langText[1] = (TextView) findViewById(R.id.lan_radio1_text);
        langText[2] = (TextView) findViewById(R.id.lan_radio2_text);
        festText[0] = (TextView) findViewById(R.id.fest_radio0_text);
        festText[1] = (TextView) findViewById(R.id.fest_radio1_text);
        festText[2] = (TextView) findViewById(R.id.fest_radio2_text);
        lunartextView = (TextView) findViewById(R.id.setting_lunartext);
        holidaytextView = (TextView) findViewById(R.id.setting_holidaytext);
        gobuyButton = (ViewGroup) findViewById(R.id.setting_gobuy_layout);
        gobuyButton.setOnClickListener(mOnClickListener);
        // setInApp makes this layout visible when getCalendar returns true, which is also when it
        // hides the go-buy row.
        fakeLayout = (ViewGroup) findViewById(R.id.setting_fake_layout);
        Log.d("SettingsActivity", "Start setting UI");
        setInApp();
        mLayout = (ViewGroup) findViewById(R.id.root_layout);
        adView = (AdView) findViewById(R.id.adView);

        // An ad is always requested here. The view is only hidden afterwards, depending on the
        // checks below.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // BuySettings.loadDB runs before the removeAds flag is read in the next step.
        BuySettings.loadDB(this);

        if (CalendarSettings.getCalendar(this) || BuySettings.removeAds) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recolors the rows to reflect the gates. When getCalendar returns true, every gated label
     * takes the fixed #66615e color and the go-buy and in-app rows are hidden. Otherwise each
     * label is #66615e when its BuySettings flag is set and gray when it is not. Called from
     * onCreate, onResume and onActivityResult.
     */
    public void setInApp() {

        // Returns early while the label fields have not been looked up yet.
        if (passwordText == null)
            return;

        if (!CalendarSettings.getCalendar(this)) {
            boolean removeAds = BuySettings.removeAds;
        }
        if (CalendarSettings.getCalendar(this)) {
            gobuyButton.setVisibility(View.GONE);
            fakeLayout.setVisibility(View.VISIBLE);
            passwordText.setTextColor(Color.parseColor("#66615e"));
            backupRestoreText.setTextColor(Color.parseColor("#66615e"));
            editCategoryText.setTextColor(Color.parseColor("#66615e"));
            diaryCategoryText.setTextColor(Color.parseColor("#66615e"));
            selectBgText.setTextColor(Color.parseColor("#66615e"));
            langText[0].setTextColor(Color.parseColor("#66615e"));
            langText[1].setTextColor(Color.parseColor("#66615e"));
            langText[2].setTextColor(Color.parseColor("#66615e"));
            festText[0].setTextColor(Color.parseColor("#66615e"));
            festText[1].setTextColor(Color.parseColor("#66615e"));
            festText[2].setTextColor(Color.parseColor("#66615e"));
            lunartextView.setTextColor(Color.parseColor("#66615e"));
            holidaytextView.setTextColor(Color.parseColor("#66615e"));
            inappButton.setVisibility(View.GONE);
        } else {
            // Only the fake layout changes in this branch; the go-buy row keeps whatever
            // visibility it already has.
            fakeLayout.setVisibility(View.GONE);
            if (BuySettings.openPassword)
                passwordText.setTextColor(Color.parseColor("#66615e"));
            else passwordText.setTextColor(Color.GRAY);
            if (BuySettings.openDataBackUp)
                backupRestoreText.setTextColor(Color.parseColor("#66615e"));
            else backupRestoreText.setTextColor(Color.GRAY);
            if (BuySettings.openEventCategory)
                editCategoryText.setTextColor(Color.parseColor("#66615e"));
            else editCategoryText.setTextColor(Color.GRAY);
            if (BuySettings.openDiaryCategory)
                diaryCategoryText.setTextColor(Color.parseColor("#66615e"));
            else diaryCategoryText.setTextColor(Color.GRAY);
            // Re-checks the saved festival id. Trace: a gated tap on fest_radio1 checks that
            // button but saves nothing. When the purchase screen returns, this line checks the
            // stored id again, fest_radio2 by default.
            int festival = loadFestivalSetting();
            festivalRadioGroup.check(festival);
            // This one flag covers the lunar, holiday, language and festival labels together.
            if (BuySettings.openDisplayDate) {
                lunartextView.setTextColor(Color.parseColor("#66615e"));
                holidaytextView.setTextColor(Color.parseColor("#66615e"));
                langText[0].setTextColor(Color.parseColor("#66615e"));
                langText[1].setTextColor(Color.parseColor("#66615e"));
                langText[2].setTextColor(Color.parseColor("#66615e"));
                festText[0].setTextColor(Color.parseColor("#66615e"));
                festText[1].setTextColor(Color.parseColor("#66615e"));
                festText[2].setTextColor(Color.parseColor("#66615e"));
            } else {
                lunartextView.setTextColor(Color.GRAY);
                holidaytextView.setTextColor(Color.GRAY);
                langText[0].setTextColor(Color.GRAY);
                langText[1].setTextColor(Color.GRAY);
                langText[2].setTextColor(Color.GRAY);
                festText[0].setTextColor(Color.GRAY);
                festText[1].setTextColor(Color.GRAY);
                festText[2].setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Shared by the lunar, holiday and start-by-Sunday toggles. Start-by-Sunday has no gate.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (button.getId() == R.id.button_setting_lunar) {
                if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate) {
                    setLunar(isChecked);
                } else {
                    // Trace of a refused tap: the user switches lunar on while the gate is closed.
                    // The purchase screen opens and setChecked(false) reverts the toggle. That
                    // re-fires this listener with isChecked false, which skips both branches, so
                    // setLunar never runs. Switching off while gated saves nothing either.
                    if (button.isChecked()) {
                        goToInApp(BuySettings.DISPLAYDATE_ITEM);
                        button.setChecked(false);
                        return;
                    }
                }
            } else if (button.getId() == R.id.button_setting_holiday) {
                if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate) {
                    setHoliday(isChecked);
                } else {
                    // Same refusal path as the lunar toggle above, but for the holiday setting.
                    if (button.isChecked()) {
                        goToInApp(BuySettings.DISPLAYDATE_ITEM);
                        button.setChecked(false);
                        return;
                    }
                }
            } else if (button.getId() == R.id.button_setting_startbysunday) {
                setStartBySunday(isChecked);
            }

        }
    };

    /**
     * Dispatches the back arrow and every row by view id. Rows without a gate open their screen
     * directly.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.setting_back) {
                backToLastActivity();
            } else if (id == R.id.setting_help_layout) {
                goToHelpActivity();
            } else if (id == R.id.setting_password_layout) {
                // Password and backup each check their own BuySettings flag rather than
                // openDisplayDate.
                if (CalendarSettings.getCalendar(mContext) || BuySettings.openPassword) goToPasswordActivity();
                else goToInApp(BuySettings.PASSWORD_ITEM);
            } else if (id == R.id.setting_backup_layout) {
                if (CalendarSettings.getCalendar(mContext) || BuySettings.openDataBackUp) goToBackupActivity();
                else goToInApp(BuySettings.DATABACKUP_ITEM);
            } else if (id == R.id.setting_event_layout) {
                // The event, diary and background rows open here with no gate check.
                goToEventCategoryActivity();
            } else if (id == R.id.setting_diary_layout) {
                goToDiaryCategoryActivity();
            } else if (id == R.id.setting_background_layout) {
                goToSelectBackgroundActivity();
            } else if (id == R.id.setting_inapp_layout) {
                goToShop();
            } else if (id == R.id.setting_giftcode_layout) {
                goToGiftCode();
            } else if (id == R.id.setting_gobuy_layout) {
                // Passes CALL_SHOP, which is 3, as the "show" value to the purchase screen.
                goToInApp(CALL_SHOP);
            } else if (id == R.id.setting_comment_layout) {
                // A market: URI needs an installed store app. Without one, startActivity throws
                // ActivityNotFoundException, which is caught below to show a toast.
                Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "Couldn't launch the market", Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.fest_radio0) {
                // The tapped button is checked before the gate test, so it shows as checked even
                // when the purchase screen opens instead. setInApp later re-checks the saved id.
                festBtn0.setChecked(true);
                if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate)
                    setFestivalSetting(R.id.fest_radio0);
                else goToInApp(BuySettings.DISPLAYDATE_ITEM);
            } else if (id == R.id.fest_radio1) {
                festBtn1.setChecked(true);
                if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate)
                    setFestivalSetting(R.id.fest_radio1);
                else goToInApp(BuySettings.DISPLAYDATE_ITEM);
            } else if (id == R.id.fest_radio2) {
                festBtn2.setChecked(true);
                if (CalendarSettings.getCalendar(mContext) || BuySettings.openDisplayDate)
                    setFestivalSetting(R.id.fest_radio2);
                else goToInApp(BuySettings.DISPLAYDATE_ITEM);
            }
        }
    };

    /**
     * Opens the purchase screen with "show" fixed at 1 and the item to offer under "buyItem". The
     * result returns under CALL_IN_APP.
     */
    public void goToInApp(String buyItem) {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.BuyActivity");
        Bundle bundle = new Bundle();
        bundle.putInt("show", 1);
        bundle.putString("buyItem", buyItem);
        intent.putExtras(bundle);
        startActivityForResult(intent, CALL_IN_APP);
    }

    /**
     * Opens the shop only when Constant.isMobileNetworkAvailable passes. Otherwise a dialog is
     * shown and no result arrives.
     */
    public void goToShop() {
        if (Constant.isMobileNetworkAvailable(this)) {
            Intent intent = new Intent();
            intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.ShoppingActivity");
            startActivityForResult(intent, CALL_SHOP);
        } else Constant.showConnectionNADialog(this);
    }

    /**
     * getInt returns 0 when nothing was saved, and 0 is mapped to the lan_radio0 id. Any other
     * stored id is returned unchanged.
     */
    public int loadLanguageSetting() {
        SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
        int language = pref.getInt("language", 0);
        if (language == 0) language = R.id.lan_radio0;
        return language;
    }

    /**
     * Stores the radio id itself. commit writes synchronously before returning.
     */
    public void setLanguageSetting(int language) {
        SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
        pref.edit().putInt("language", language).commit();
    }

    /**
     * Maps a language radio id to a locale; any other id keeps traditional Chinese. The locale is
     * applied to the app's resources (an app may not change the whole device configuration).
     */
    public void setSystemLanguage(int language) {
        Locale locale = Locale.TRADITIONAL_CHINESE;
        if (language == R.id.lan_radio0) locale = Locale.TRADITIONAL_CHINESE;
        else if (language == R.id.lan_radio1) locale = Locale.SIMPLIFIED_CHINESE;
        else if (language == R.id.lan_radio2) locale = Locale.US;
        // Edits a copy of the current configuration so its other fields stay the same, then
        // updateConfiguration applies it to this app's resources.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Same scheme as loadLanguageSetting, but a stored 0 maps to fest_radio2, the third choice.
     */
    public int loadFestivalSetting() {
        SharedPreferences pref = this.getSharedPreferences("Preference", MODE_PRIVATE);
        int festival = pref.getInt("festival", 0);
        if (festival == 0) festival = R.id.fest_radio2;
        return festival;
    }

    public void setFestivalSetting(int festival) {
        SharedPreferences pref = getSharedPreferences("Preference", MODE_PRIVATE);
        pref.edit().putInt("festival", festival).commit();
    }

    /**
     * Overload taking only a tag: the tag becomes the "show" value and no buyItem is sent. For
     * example, the go-buy row passes 3.
     */
    public void goToInApp(int tag) {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.BuyActivity");
        Bundle bundle = new Bundle();
        bundle.putInt("show", tag);
        intent.putExtras(bundle);
        startActivityForResult(intent, CALL_IN_APP);
    }

    /**
     * The category, help, backup, password, background and gift-code screens all use
     * CALL_IN_OTHRES, which onActivityResult ignores. setInApp still reruns through onResume when
     * they return.
     */
    public void goToEventCategoryActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.EventCategoryShowActivity");
        startActivityForResult(intent, CALL_IN_OTHRES);
    }

    public void goToDiaryCategoryActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.DiaryCategoryShowActivity");
        startActivityForResult(intent, CALL_IN_OTHRES);
    }

    public void goToHelpActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.HowToImageSwitcher");
        startActivityForResult(intent, CALL_IN_OTHRES);
    }

    public void goToBackupActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.BackupActivity");
        startActivityForResult(intent, CALL_IN_OTHRES);
    }

    public void goToPasswordActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.PasswordActivity");
        startActivityForResult(intent, CALL_IN_OTHRES);
    }

    public void goToSelectBackgroundActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.SelectBackgroundActivity");
        startActivityForResult(intent, CALL_IN_OTHRES);
    }

    public void goToGiftCode() {
        Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.GiftCodeActivity");
        startActivityForResult(intent, CALL_IN_OTHRES);
    }

    /**
     * Reports RESULT_OK to the activity that started this screen, then closes it.
     */
    public void backToLastActivity() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reruns setInApp so label colors follow any flag changed while another screen was on top.
     */
    public void onResume() {
        super.onResume();
        setInApp();
    }

    /**
     * Timer task that starts the animation field when it runs.
     */
    private class switchTwoImage extends TimerTask {
        public void run() {
            animation.start();
        }
    }

    /**
     * Each of these three setters commits the boolean to SharedPreferences and then updates the
     * matching CalendarSettings static field. Code that reads that field in this process therefore
     * sees the change at once.
     */
    private void setStartBySunday(boolean result) {
        SharedPreferences pref = this.getSharedPreferences("Preference", MODE_PRIVATE);
        pref.edit().putBoolean("startbysunday", result).commit();
        CalendarSettings.isStartBySunday = result;
    }

    private void setLunar(boolean result) {
        SharedPreferences pref = this.getSharedPreferences("Preference", MODE_PRIVATE);
        pref.edit().putBoolean("lunar", result).commit();
        CalendarSettings.isLunar = result;
    }

    private void setHoliday(boolean result) {
        SharedPreferences pref = this.getSharedPreferences("Preference", MODE_PRIVATE);
        pref.edit().putBoolean("holiday", result).commit();
        CalendarSettings.isHoliday = result;
    }

    /**
     * CALL_IN_APP results recolor on RESULT_OK or RESULT_CANCELED, CALL_SHOP results only on
     * RESULT_OK, and all other requests are ignored. Android calls this before onResume when an
     * activity returns, so setInApp may run twice.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CALL_IN_APP:
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) setInApp();
                break;
            case CALL_SHOP:
                Log.d("xxxxxxxxxxxxxxx", "CALL_SHOP...........");
                if (resultCode == RESULT_OK) setInApp();
                break;
            default:
                break;
        }
    }
}
