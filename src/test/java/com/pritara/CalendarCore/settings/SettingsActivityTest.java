/*
 * Drives the main settings screen opened from the calendar toolbar. The first test covers the
 * week-start switch, the rate row's store intent, the help pages and the purchase row. The second
 * runs under a Traditional Chinese (Taiwan) configuration, where the lunar row and festival group
 * are visible. Its display-date toggles and radio buttons offer the purchase and store nothing
 * until DISPLAYDATE_ITEM is opened; after that they save to the preferences and CalendarSettings.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The settings screen, and the display-date options that only the unlocked app changes. */
public class SettingsActivityTest extends SettingsTestBase {

    @Test
    public void settingsFromTheCalendarSetWeekStartRateHelpAndBanner() throws Exception {
        SettingsActivity settings = openSettings();
        // The ad banner shows on this setup, where nothing has been bought.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());

        CompoundButton sunday = settings.findViewById(R.id.button_setting_startbysunday);
        // The current state is read first, so the check holds whichever default the switch starts
        // with.
        boolean was = sunday.isChecked();
        sunday.performClick();
        assertEquals(!was, CalendarSettings.isStartBySunday);
        assertEquals(!was, prefs().getBoolean("startbysunday", was));

        settings.findViewById(R.id.setting_comment_layout).performClick();
        // The rate row starts no activity of its own; it fires a view intent for the store
        // listing.
        Intent market = next(settings);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.pritara.P714CalendarHD", market.getDataString());

        Activity help = open(settings, R.id.setting_help_layout);
        assertTrue(help instanceof HowToImageSwitcher);
        // Idling lets the switcher load its first page before the image is read.
        idle();
        ImageView page = (ImageView) ((ImageSwitcher) help.findViewById(R.id.switcher)).getCurrentView();
        assertEquals(R.drawable.howto_1, shadowOf(page.getDrawable()).getCreatedFromResId());
        help.findViewById(R.id.howto_exit).performClick();
        assertTrue(help.isFinishing());

        // The general buy row offers the purchase screen with no specific item.
        assertOffersPurchase(settings, R.id.setting_gobuy_layout, null);
        settings.findViewById(R.id.setting_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rTW-w800dp-h1280dp-mdpi")
    public void dateOptionsOfferThePurchaseUntilUnlockedThenAreStored() throws Exception {
        SettingsActivity settings = openSettings();
        CompoundButton lunar = settings.findViewById(R.id.button_setting_lunar);
        CompoundButton holiday = settings.findViewById(R.id.button_setting_holiday);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_lunar_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.festival_radioGroup).getVisibility());

        // Each toggle opens the purchase screen and springs back unchecked.
        for (CompoundButton toggle : new CompoundButton[] {lunar, holiday}) {
            toggle.performClick();
            assertPurchaseOffered(next(settings), BuySettings.DISPLAYDATE_ITEM);
            assertFalse(toggle.isChecked());
        }
        assertOffersPurchase(settings, R.id.fest_radio0, BuySettings.DISPLAYDATE_ITEM);
        assertOffersPurchase(settings, R.id.lan_radio2, BuySettings.DISPLAYDATE_ITEM);
        // While locked, none of the four options reaches the preferences.
        assertFalse(prefs().contains("lunar") || prefs().contains("holiday")
                || prefs().contains("festival") || prefs().contains("language"));

        BuySettings.setItemOpen(context, BuySettings.DISPLAYDATE_ITEM);
        // Settings is reopened after unlocking, so the new screen is built with the item open.
        settings = openSettings();
        ((CompoundButton) settings.findViewById(R.id.button_setting_lunar)).performClick();
        ((CompoundButton) settings.findViewById(R.id.button_setting_holiday)).performClick();
        settings.findViewById(R.id.fest_radio0).performClick();
        settings.findViewById(R.id.lan_radio2).performClick();
        assertTrue(CalendarSettings.isLunar && prefs().getBoolean("lunar", false));
        assertTrue(CalendarSettings.isHoliday && prefs().getBoolean("holiday", false));
        // The radio choices are stored as the chosen button's view id.
        assertEquals(R.id.fest_radio0, prefs().getInt("festival", 0));
        assertEquals(R.id.lan_radio2, prefs().getInt("language", 0));
        // Picking lan_radio2 switches the screen's configuration locale to Locale.US.
        assertEquals(Locale.US, settings.getResources().getConfiguration().locale);
        // A freshly opened screen checks the stored language button again.
        assertEquals(R.id.lan_radio2,
                ((RadioGroup) openSettings().findViewById(R.id.language_radioGroup)).getCheckedRadioButtonId());
    }
}
