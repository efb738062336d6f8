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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app's screens under Robolectric on the HD tablet screen this package is made for, with
 * its storage mounted, and follows the activities they start. The settings the app keeps in static
 * fields (screen, calendar flags, unlocks) start each test as the app starts, unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public abstract class AppTestBase {

    private static final Class<?>[] STATIC_STATE = {SystemSettings.class, CalendarSettings.class, BuySettings.class};
    private static Map<Field, Object> initialState;

    protected Context context;

    @Before
    public void setUpDevice() throws IllegalAccessException {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (initialState == null) {
            initialState = new HashMap<>();
            for (Class<?> c : STATIC_STATE) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        initialState.put(f, copy(f.get(null)));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : initialState.entrySet()) {
            e.getKey().set(null, copy(e.getValue()));
        }
    }

    private static Object copy(Object value) {
        return value instanceof boolean[] ? ((boolean[]) value).clone() : value;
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
