package com.pritara.CalendarCore.purchases;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pritara.CalendarCore.AppTestBase;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;


/**
 * A device with its ANDROID_ID (the obfuscated stores are keyed on it), unpaid at the start.
 */
public abstract class PurchasesTestBase extends AppTestBase {

    @Before
    public void unpaidDevice() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2e7b4411");
    }

    @After
    public void ownNothing() {
        BillingClient.ownedForTests.clear();
    }

    /** The app's start screen after the splash. */
    protected static CalendarMainActivity calendar() {
        return start(CalendarMainActivity.class);
    }

    /** CMA → settings, as the toolbar opens it. */
    protected static Activity settings() throws Exception {
        CalendarMainActivity cma = calendar();
        cma.findViewById(R.id.button_tool_setting).performClick();
        return follow(cma);
    }

    /** The coin count that the shop and the more-coins screen show. */
    protected static int coins(Activity screen) {
        return Integer.parseInt(((TextView) screen.findViewById(R.id.user_coins)).getText().toString());
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog d) {
        return String.valueOf(Shadows.shadowOf(d).getMessage());
    }

    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    protected boolean unlocked(String item) {
        return context.getSharedPreferences(item, Context.MODE_PRIVATE).getBoolean(BuySettings.IS_OPEN, false);
    }
}
