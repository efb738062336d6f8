package com.pritara.CalendarCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritara.P714CalendarHD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: the start, the password gate and the screen-size alert. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class SplashActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SystemSettings.isHD = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static Intent waitForNext(SplashActivity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void startShowsLiteVersionAndOpensCalendarAfterTwoSeconds() throws Exception {
        context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit()
                .putBoolean("lunar", true).putBoolean("holiday", true).putBoolean("startbysunday", false).commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("Lite 4.5", ((TextView) activity.findViewById(R.id.version_num)).getText().toString());
        assertTrue(CalendarSettings.isLunar);
        assertTrue(CalendarSettings.isHoliday);
        assertFalse(CalendarSettings.isStartBySunday);
        Intent next = waitForNext(activity);
        assertNotNull(next);
        assertEquals("com.pritara.CalendarCore.calendar.CalendarMainActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordGateRejectsEmptyAndWrongEntriesAndOpensOnTheRightOne() throws Exception {
        context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("password", "1234").commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password_input_layout).getVisibility());
        EditText input = activity.findViewById(R.id.password_edit);

        activity.findViewById(R.id.password_ok).performClick();
        assertEquals(context.getString(R.string.password_input), ShadowToast.getTextOfLatestToast());
        input.setText("9999");
        activity.findViewById(R.id.password_ok).performClick();
        assertEquals(context.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        input.setText("1234");
        activity.findViewById(R.id.password_ok).performClick();
        assertEquals("com.pritara.CalendarCore.calendar.CalendarMainActivity",
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordCancelLeaves() {
        context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("password", "1234").commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.password_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void phoneScreenGetsTheAlertAndOkLeaves() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w600dp-h1000dp-mdpi")
    public void unlistedScreenCanContinueAndIsNotAskedAgain() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, context.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("not_show", 0));
        assertNotNull(waitForNext(activity));

        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(waitForNext(again));
    }
}
