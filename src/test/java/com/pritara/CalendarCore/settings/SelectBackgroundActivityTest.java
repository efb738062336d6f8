/*
 * Drives the month background screen and the switcher it opens for one month. Each pick is stored
 * in the preferences under the month number as its key. The selection screen shows the matching
 * thumbnail once the switcher's result is handed back.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** Month backgrounds: pick one of 25 for a month; months 4 to 12 only when unlocked. */
public class SelectBackgroundActivityTest extends SettingsTestBase {

    @Test
    public void monthOnePicksABackgroundAndMonthFourIsLocked() throws Exception {
        Activity select = open(openSettings(), R.id.setting_background_layout);
        assertEquals(View.GONE, select.findViewById(R.id.setting_backgroundbar_lock_01).getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.setting_backgroundbar_lock_04).getVisibility());
        // Month 4 is locked here, so tapping it offers the purchase.
        assertOffersPurchase(select, R.id.select_layout_04, BuySettings.CALENDARBG_ITEM);

        Activity switcher = open(select, R.id.select_layout_01);
        // The switcher gets the month as an extra, counted from 1.
        assertEquals(1, switcher.getIntent().getIntExtra("selectMonth", 0));
        pick(switcher, 5);
        returnResult(select, switcher);
        // Gallery position 5 is stored as 5 and maps to month_bg_06 and setting_cbg_06, so the
        // images are numbered position plus one.
        assertEquals(5, prefs().getInt("1", 0));
        assertEquals(R.drawable.month_bg_06, SelectBackgroundActivity.loadBackgroundSetting(context, 1));
        assertEquals(R.drawable.setting_cbg_06, thumbnail(select, R.id.setting_backgroundbar_default_01));
    }

    @Test
    public void unlockedMonthTwelveOpensOnItsBackgroundAndStoresTheNewOne() throws Exception {
        BuySettings.setItemOpen(context, BuySettings.CALENDARBG_ITEM);
        SettingsActivity settings = openSettings();
        // Written before the selection screen opens so it shows the saved choice, position 24 as
        // cbg_25.
        prefs().edit().putInt("12", 24).commit();
        Activity select = open(settings, R.id.setting_background_layout);
        assertEquals(View.GONE, select.findViewById(R.id.setting_backgroundbar_lock_12).getVisibility());
        assertEquals(R.drawable.setting_cbg_25, thumbnail(select, R.id.setting_backgroundbar_default_12));

        Activity switcher = open(select, R.id.select_layout_12);
        // The switcher opens on the month's stored position.
        assertEquals(24, ((Gallery) switcher.findViewById(R.id.gallery)).getSelectedItemPosition());
        pick(switcher, 0);
        returnResult(select, switcher);
        // The default is -1 so that a stored 0 can be told apart from a missing key.
        assertEquals(0, prefs().getInt("12", -1));
        assertEquals(R.drawable.setting_cbg_01, thumbnail(select, R.id.setting_backgroundbar_default_12));
    }

    /** Selects gallery position {@code position} in the switcher and taps OK. */
    private static void pick(Activity switcher, int position) {
        ((Gallery) switcher.findViewById(R.id.gallery)).setSelection(position);
        // Idling lets the Gallery settle on the new selection before OK reads it.
        idle();
        switcher.findViewById(R.id.select_ok).performClick();
    }

    private static int thumbnail(Activity select, int id) {
        return Shadows.shadowOf(((ImageView) select.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
