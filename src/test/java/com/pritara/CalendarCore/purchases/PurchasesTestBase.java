package com.pritara.CalendarCore.purchases;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.pritara.CalendarCore.AppTestBase;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * A device with its ANDROID_ID (the obfuscated stores are keyed on it), unpaid at the start; the
 * unlock state that BuySettings and CalendarSettings keep in static fields is put back after each
 * test, so no purchase made here reaches another test.
 */
public abstract class PurchasesTestBase extends AppTestBase {

    private final Map<Field, Object> kept = new HashMap<>();

    @Before
    public void unpaidDevice() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2e7b4411");
        for (Field f : BuySettings.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                Object v = f.get(null);
                kept.put(f, v instanceof boolean[] ? ((boolean[]) v).clone() : v);
            }
        }
        setPaid(false);
    }

    @After
    public void restoreUnlocks() throws Exception {
        for (Map.Entry<Field, Object> e : kept.entrySet()) {
            Object v = e.getValue();
            e.getKey().set(null, v instanceof boolean[] ? ((boolean[]) v).clone() : v);
        }
        setPaid(false);
        BillingClient.ownedForTests.clear();
    }

    private static void setPaid(boolean paid) throws Exception {
        Field f = CalendarSettings.class.getDeclaredField("isCalendar");
        f.setAccessible(true);
        f.set(null, paid);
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
