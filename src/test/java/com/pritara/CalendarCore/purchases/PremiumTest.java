package com.pritara.CalendarCore.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SplashActivity;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.inappv3.BuyDatabase;
import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;

/**
 * The full version, set from test code only through the store the app restores it from (the
 * purchase database, product ids obfuscated with the device's id): every lock opens.
 */
public class PremiumTest extends PurchasesTestBase {

    @Test
    public void fullVersionOpensTheLocks() throws Exception {
        BuyDatabase store = new BuyDatabase(context);
        store.queryAllPurchasedItems().close();   // creates its table
        store.close();
        ContentValues row = new ContentValues();
        row.put("_id", new RandomXorObfuscator(context).perform(CalendarSettings.PRODUCT));
        row.put("state", 0);
        // The file BuyDatabase uses is opened directly and closed by try-with-resources before any
        // screen reads it.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("purchase.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            db.insert("purchased", null, row);
        }

        SplashActivity splash = start(SplashActivity.class);
        // The splash shows the app's version number.
        assertEquals("4.5", ((TextView) splash.findViewById(R.id.version_num)).getText().toString());

        // The calendar is started with the intent the splash sends next.
        Activity cma = start(CalendarMainActivity.class, waitForNext(splash));
        cma.findViewById(R.id.button_tool_setting).performClick();
        Activity settings = follow(cma);
        // Unpaid, the password row opens BuyActivity; with the full version the password and
        // backup rows go to their own screens.
        settings.findViewById(R.id.setting_password_layout).performClick();
        assertEquals("com.pritara.CalendarCore.settings.PasswordActivity", next(settings).getComponent().getClassName());
        settings.findViewById(R.id.setting_backup_layout).performClick();
        assertEquals("com.pritara.CalendarCore.settings.BackupActivity", next(settings).getComponent().getClassName());
        ((CompoundButton) settings.findViewById(R.id.button_setting_lunar)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.button_setting_holiday)).setChecked(true);
        // Turning on lunar and holiday and choosing the first festival option sends no intent to
        // BuyActivity, and each choice is saved in the Preference file; festival stores the radio
        // button's id.
        settings.findViewById(R.id.fest_radio0).performClick();
        assertFalse(String.valueOf(next(settings)).contains("BuyActivity"));
        assertTrue(context.getSharedPreferences("Preference", Context.MODE_PRIVATE).getBoolean("lunar", false));
        assertTrue(context.getSharedPreferences("Preference", Context.MODE_PRIVATE).getBoolean("holiday", false));
        assertEquals(R.id.fest_radio0, context.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("festival", 0));

        cma.findViewById(R.id.button_sticker_more).performClick();
        Activity book = follow(cma);
        // For the full version, the sticker book hides its shop button.
        assertEquals(View.GONE, book.findViewById(R.id.shop_button).getVisibility());
    }
}
