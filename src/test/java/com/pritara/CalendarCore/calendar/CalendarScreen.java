/*
 * Shared harness for the month-screen tests. It builds CalendarMainActivity under Robolectric,
 * runs the month load synchronously, writes rows straight into the app's tables through
 * DatabaseHelper, and turns drawing into per-cell lists of markers. Tests first call calendar(),
 * which loads the first month. pick(), backFromSettings() and the Today button are each followed
 * by another load(), so assertions always see a loaded month. setUp resets the static
 * CalendarSettings flags before each test. The controller kept in a field is torn down after each
 * test.
 */
package com.pritara.CalendarCore.calendar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pritara.CalendarCore.AppTestBase;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714CalendarHD.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The month screen as SplashActivity starts it, and what its grid draws. */
public abstract class CalendarScreen extends AppTestBase {

    /**
     * PKG is the application package used for components and resource URIs; CORE is the prefix of
     * the screen classes.
     */
    static final String PKG = "com.pritara.P714CalendarHD";
    static final String CORE = "com.pritara.CalendarCore.";

    /**
     * The last screen built; calendar() replaces it and stopTimer() tears it down.
     */
    ActivityController<CalendarMainActivity> controller;

    @Before
    public void setUp() {
        // The month loads in an AsyncTask on the timer's tick; here it runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Default: lunar days and holidays off, week starting on Sunday. Tests that need other
        // values call settings() again.
        settings(false, false, true);
    }

    @After
    public void stopTimer() {
        // Null when a test never built the month screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Sets the static flags that the grid reads when it loads and draws.
     */
    static void settings(boolean lunar, boolean holiday, boolean startBySunday) {
        CalendarSettings.isLunar = lunar;
        CalendarSettings.isHoliday = holiday;
        CalendarSettings.isStartBySunday = startBySunday;
    }

    CalendarMainActivity calendar(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, then load() fills
        // the first month.
        controller = Robolectric.buildActivity(CalendarMainActivity.class, intent).setup();
        return load();
    }

    CalendarMainActivity calendar() {
        // An explicit component in the app package, as the splash's hand-off names it.
        return calendar(new Intent().setClassName(PKG, CORE + "calendar.CalendarMainActivity"));
    }

    /** The timer's tick: loads the shown month's events, diaries, lunar days and holidays. */
    CalendarMainActivity load() {
        // The message goes to the screen's static handler, and idle() runs it, so the grid is
        // filled before this returns.
        CalendarMainActivity.myHandler.sendEmptyMessage(77);
        idle();
        return controller.get();
    }

    /** Year/month button, then the date picker's OK. */
    void pick(CalendarMainActivity a, int year, int month) {
        a.findViewById(R.id.year_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence month − 1; the day is always 1.
        picker.updateDate(year, month - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the picker changes the month, and load() then fills it.
        load();
    }

    /** Through the toolbar to the settings and back, as after changing a setting there. */
    void backFromSettings(CalendarMainActivity a) {
        a.findViewById(R.id.button_more).performClick();
        a.findViewById(R.id.button_tool_setting).performClick();
        // Answers the settings intent with RESULT_OK and no data, as if the user had returned.
        Shadows.shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, null);
        load();
    }

    /** An event row as EventEditActivity stores it; until may be null. */
    String event(String title, int category, String start, String end, int repeat, String until) {
        // The dates are split once here; the month fields below are stored zero-based, so
        // 2024-02-20 gives month 1.
        int[] s = ymd(start);
        int[] e = ymd(end);
        EventFormat ef = new EventFormat();
        ef.setTitle(title);
        ef.setCategory(context.getString(category));
        ef.setStartDate(start);
        ef.setEndDate(end);
        ef.setStartYear(s[0]);
        ef.setStartMonth(s[1] - 1);
        ef.setStartDay(s[2]);
        ef.setEndYear(e[0]);
        ef.setEndMonth(e[1] - 1);
        ef.setEndDay(e[2]);
        ef.setRepeatSelected(repeat);
        // Without an until date, no end date fields are set on the repeat.
        if (until != null) {
            int[] u = ymd(until);
            ef.setRepeatToOneDate(until);
            ef.setRepeatYear(u[0]);
            ef.setRepeatMonth(u[1] - 1);
            ef.setRepeatDay(u[2]);
        }
        // nanoTime gives a fresh id. It is returned so tests can refer to the event, as the
        // repeat-delete row does.
        String id = String.valueOf(System.nanoTime());
        DatabaseHelper db = table("event");
        db.insertEvent(ef, id, false);
        db.close();
        return id;
    }

    static int[] ymd(String date) {
        // For example, "2024-02-20" gives [2024, 2, 20].
        return Arrays.stream(date.split("-")).mapToInt(Integer::parseInt).toArray();
    }

    DatabaseHelper table(String name) {
        // setTable then createTable prepares the named table before use. Callers close the helper
        // when done.
        DatabaseHelper db = new DatabaseHelper(context, null, null, 1);
        db.setTable(name);
        db.createTable();
        return db;
    }

    void insert(String table, String... values) {
        DatabaseHelper db = table(table);
        // The values are passed in column order.
        db.insert(Arrays.asList(values));
        db.close();
    }

    List<String[]> rows(String table, int... columns) {
        DatabaseHelper db = table(table);
        List<String[]> rows = new ArrayList<>();
        // query returns each row as one string joined by SPLIT_STRING, and splitting gives one
        // entry per requested column.
        for (Object row : db.query(columns, null, null, null)) {
            rows.add(((String) row).split(DatabaseHelper.SPLIT_STRING));
        }
        db.close();
        return rows;
    }

    /**
     * What the grid draws, by cell (0-41): texts, "mark#colour" for filled cells, "event#colour"
     * for title bars and "bitmap" for the diary mark and the count badge.
     */
    static Map<Integer, List<String>> drawn(CalendarMainActivity a) {
        CalendarControlView v = a.findViewById(R.id.control_view);
        Map<Integer, List<String>> cells = new TreeMap<>();
        // All 42 cells start as empty lists, so a cell with nothing drawn is empty rather than
        // missing.
        for (int i = 0; i < 42; i++) {
            cells.put(i, new ArrayList<>());
        }
        // A Canvas that records instead of painting. Only these four draw calls are caught; any
        // other call goes to Canvas.
        v.draw(new Canvas() {
            void put(float x, float y, String s) {
                // Point to cell: row is y / v.h and column is x / v.w. With w 100 and h 150, point
                // (250, 400) gives row 2, column 2, cell 16.
                cells.get((int) (y / v.h) * 7 + (int) (x / v.w)).add(s);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // y − 1 keeps text whose baseline lies on a cell's bottom edge inside that cell.
                put(x, y - 1, text);
            }

            @Override
            public void drawRect(Rect r, Paint paint) {
                put(r.left, r.top, "mark#" + Integer.toHexString(paint.getColor()));
            }

            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
                put(r.left, r.top, "event#" + Integer.toHexString(paint.getColor()));
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
                put(x, y, "bitmap");
            }
        });
        return cells;
    }

    static void shows(Map<Integer, List<String>> cells, int cell, String... texts) {
        // The failure message shows everything drawn in the cell.
        assertTrue(cell + ": " + cells.get(cell), cells.get(cell).containsAll(Arrays.asList(texts)));
    }

    /** Grid cell of today in today's month (the week starts on Sunday). */
    static int todayCell() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so day d sits at cell first − 2 + d. A month that starts on
        // Wednesday (4) puts the 10th in cell 12.
        return first.get(Calendar.DAY_OF_WEEK) - 2 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs, one pointer per pair, with ids 0, 1 and so on.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pressure and size are 1; all other state fields are 0.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger down at the first screen point, moved through the others, up at the last. */
    static void swipe(Activity a, float... xy) {
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        // Each point after the first is sent as a MOVE.
        for (int i = 2; i < xy.length; i += 2) {
            a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        // UP comes at the last point; with a single point this makes a plain tap.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
        idle();
    }

    /** Middle of grid cell i on the screen: the grid sits at (2, 60), its cells are 114x180. */
    static float[] cell(int i) {
        // For example, cell 13 is column 6, row 1: (59 + 684, 150 + 180) = (743, 330).
        return new float[] {59 + (i % 7) * 114, 150 + (i / 7) * 180};
    }

    /** Toolbar, then its sticker button. */
    static void stickerMode(CalendarMainActivity a) {
        a.findViewById(R.id.button_more).performClick();
        a.findViewById(R.id.button_tool_sticker).performClick();
        idle();
    }

    /** The month's sticker views, by the ids the screen gives them. */
    static List<StickerImageView> stickers(CalendarMainActivity a) {
        List<StickerImageView> list = new ArrayList<>();
        // Ids count up from zzzzz + 1, and the first id not found ends the list.
        for (int i = 1; a.findViewById(R.id.zzzzz + i) != null; i++) {
            list.add((StickerImageView) a.findViewById(R.id.zzzzz + i));
        }
        return list;
    }
}
