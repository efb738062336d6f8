package com.pritara.CalendarCore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app's screens under Robolectric on the HD tablet screen this package is made for, with
 * its storage mounted, and follows the activities they start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void setUpDevice() {
        context = RuntimeEnvironment.getApplication();
        SystemSettings.isHD = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Starts the activity that {@code from} started last, as the system would. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = next(from);
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The intent {@code from} started last, after the main looper ran. */
    protected static Intent next(Activity from) {
        idle();
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** The splash starts the next screen from a worker thread after 2 s: polls for it. */
    protected static Intent waitForNext(Activity from) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Intent intent = next(from);
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
