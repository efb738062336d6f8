/*
 * Drives SplashActivity through its start paths: the preferences it copies into CalendarSettings,
 * the password gate and the screen-size alert. Each test seeds the private "Preference" store
 * before start() so the activity reads the values when it is created. Each test then checks either
 * the intent handed on to CalendarMainActivity or that the splash finishes without one. The two
 * alert tests fix the screen size with Robolectric qualifiers. The last test depends on the
 * preference written during its first start still being there for the second.
 */
package com.pritara.CalendarCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the password gate and the screen-size alert. */
public class SplashActivityTest extends AppTestBase {

    @Test
    public void startShowsLiteVersionAndOpensCalendarAfterTwoSeconds() throws Exception {
        // commit() writes synchronously, unlike apply(), so the three flags are stored before
        // start() creates the activity that reads them.
        context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit()
                .putBoolean("lunar", true).putBoolean("holiday", true).putBoolean("startbysunday", false).commit();
        SplashActivity activity = start(SplashActivity.class);

        // The version label is expected to read the Lite name and number.
        assertEquals("Lite 4.5", ((TextView) activity.findViewById(R.id.version_num)).getText().toString());
        assertTrue(CalendarSettings.isLunar);
        assertTrue(CalendarSettings.isHoliday);
        assertFalse(CalendarSettings.isStartBySunday);
        // waitForNext covers the two-second delay named in the test; the splash must both hand on
        // to the month screen and be finishing.
        Intent next = waitForNext(activity);
        assertNotNull(next);
        assertEquals("com.pritara.CalendarCore.calendar.CalendarMainActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordGateRejectsEmptyAndWrongEntriesAndOpensOnTheRightOne() throws Exception {
        // A stored password makes the splash show the password layout instead of moving on by
        // itself.
        context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("password", "1234").commit();
        SplashActivity activity = start(SplashActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password_input_layout).getVisibility());
        EditText input = activity.findViewById(R.id.password_edit);

        // An empty field gets the prompt toast; a wrong value gets the error toast.
        activity.findViewById(R.id.password_ok).performClick();
        assertEquals(context.getString(R.string.password_input), ShadowToast.getTextOfLatestToast());
        input.setText("9999");
        activity.findViewById(R.id.password_ok).performClick();
        assertEquals(context.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        // Sleeping past the two-second delay shows that a rejected password never falls through to
        // the timed hand-off.
        Thread.sleep(2500);
        assertNull(next(activity));

        // Only the stored value "1234" opens the month screen.
        input.setText("1234");
        activity.findViewById(R.id.password_ok).performClick();
        assertEquals("com.pritara.CalendarCore.calendar.CalendarMainActivity",
                next(activity).getComponent().getClassName());
    }

    @Test
    public void passwordCancelLeaves() {
        context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("password", "1234").commit();
        SplashActivity activity = start(SplashActivity.class);
        // Cancel finishes the splash without starting any activity.
        activity.findViewById(R.id.password_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(next(activity));
    }

    /**
     * A 480x800 dp mdpi screen gets the size alert, and its positive button closes the app.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void phoneScreenGetsTheAlertAndOkLeaves() {
        SplashActivity activity = start(SplashActivity.class);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * A 600x1000 dp screen also gets the alert, but its negative button continues to the month
     * screen and stores not_show = 1.
     */
    @Test
    @Config(qualifiers = "w600dp-h1000dp-mdpi")
    public void unlistedScreenCanContinueAndIsNotAskedAgain() throws Exception {
        SplashActivity activity = start(SplashActivity.class);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, context.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("not_show", 0));
        assertNotNull(waitForNext(activity));

        // reset() clears the recorded dialog, so a null result proves the second start shows no
        // alert at all.
        ShadowDialog.reset();
        SplashActivity again = start(SplashActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(waitForNext(again));
    }
}
