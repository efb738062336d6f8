package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritara.CalendarCore.AppTestBase;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.P714CalendarHD.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Opens Settings from the calendar's toolbar and reads what the settings screens store. */
abstract class SettingsTestBase extends AppTestBase {

    protected SettingsActivity openSettings() throws Exception {
        CalendarMainActivity calendar = start(CalendarMainActivity.class);
        calendar.findViewById(R.id.button_tool_setting).performClick();
        return (SettingsActivity) follow(calendar);
    }

    /** Clicks the row of {@code from} and returns the screen it opens. */
    protected static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return follow(from);
    }

    /** Clicks {@code id} and checks that the purchase screen is offered for {@code item}. */
    protected static void assertOffersPurchase(Activity from, int id, String item) {
        from.findViewById(id).performClick();
        assertPurchaseOffered(next(from), item);
    }

    protected static void assertPurchaseOffered(Intent intent, String item) {
        assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", intent.getComponent().getClassName());
        assertEquals(item, intent.getStringExtra("buyItem"));
    }

    /** Hands the result that {@code started} set back to {@code from}, as the system does. */
    protected static void returnResult(Activity from, Activity started) {
        ShadowActivity shadow = Shadows.shadowOf(started);
        Shadows.shadowOf(from).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Taps OK in the dialog shown last. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected String text(int id) {
        return context.getString(id);
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    }

    private SQLiteDatabase db(String table) {
        DatabaseHelper helper = new DatabaseHelper(context, null, null, 1);
        helper.setTable(table);
        helper.createTable();
        return helper.getWritableDatabase();
    }

    protected void exec(String table, String sql) {
        SQLiteDatabase db = db(table);
        db.execSQL(sql);
        db.close();
    }

    /** The first column of every row {@code sql} selects. */
    protected List<String> rows(String table, String sql) {
        SQLiteDatabase db = db(table);
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        db.close();
        return rows;
    }
}
