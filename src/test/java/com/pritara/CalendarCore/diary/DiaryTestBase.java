/*
 * Gives diary and sticker tests a way to reach the screens through real launches and clicks, plus
 * readers for what the screens stored. Each action helper runs pending main-looper work before it
 * returns, so a test can assert straight after a click, touch or dialog answer. Activities are
 * linked by intent: a caller's intent is captured with next, the callee started with it, and
 * returnTo passes the callee's result back. Stored data is read with rows(), which joins each
 * row's columns with "|".
 */
package com.pritara.CalendarCore.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.pritara.CalendarCore.AppTestBase;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714CalendarHD.R;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Reaches the diary and sticker screens as the app does, and reads back what they stored. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class DiaryTestBase extends AppTestBase {

    static final String PKG = "com.pritara.P714CalendarHD";
    static final String BUY = "com.pritara.CalendarCore.inappv3.BuyActivity";
    CalendarMainActivity calendar;
    /**
     * Set by book() for subclasses, which need the calendar and the book's intent to pass the
     * book's result back.
     */
    Intent toBook;

    /** FileProvider keeps the folders of its first use; each test has new ones. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // The cache is a private static map inside FileProvider, reachable only through
        // reflection; clearing it makes the next use read the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The calendar (its first launch seeds the categories), then its list for a tapped day, 2024-03-07. */
    static DayListShowActivity dayList() {
        // Starting the calendar first makes sure the categories exist before the day list reads
        // them.
        start(CalendarMainActivity.class);
        Intent intent = new Intent().setClassName(PKG, "com.pritara.CalendarCore.listResult.DayListShowActivity");
        intent.putExtra("NOTHome", "NOTHome");
        // The day comes as year, month and day in one integer list.
        intent.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(2024, 3, 7)));
        return start(DayListShowActivity.class, intent);
    }

    /** Day list "+diary". */
    static DiaryEditActivity newDiary() throws Exception {
        DayListShowActivity list = dayList();
        list.findViewById(R.id.daylist_add_diary).performClick();
        // follow returns the editor that the "+diary" click started.
        return (DiaryEditActivity) follow(list);
    }

    /** Calendar → sticker mode → "more". */
    StickerBookActivity book() {
        calendar = start(CalendarMainActivity.class);
        click(calendar, R.id.button_tool_sticker);
        click(calendar, R.id.button_sticker_more);
        toBook = next(calendar);
        return start(StickerBookActivity.class, toBook);
    }

    static GridView grid(Activity book) {
        return book.findViewById(R.id.sticker_grid);
    }

    static void tap(GridView grid, int cell) {
        // The cell index serves as both position and id of the clicked item.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        idle();
    }

    /** Gives {@code caller} the result of {@code callee}, which it started with {@code started}. */
    static void returnTo(Activity caller, Intent started, Activity callee) {
        // Hands the callee's result code and intent to the caller's onActivityResult, matched by
        // the request the caller started.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        // Running the looper afterwards lets the caller's result handling finish before the test
        // goes on.
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks an entry of the list dialog shown last. */
    static void pick(int item) {
        // Works on the dialog shown last, so it must be called right after the click that opened
        // the list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Taps swatch {@code cell} (5 a row) of the colour picker shown last. */
    static void tapSwatch(int cell) {
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.colorpicker_view);
        // The picker is measured and laid out as a 220x220 square, so each of the 5 columns and
        // rows is 44 px.
        picker.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 220, 220);
        // Swatch 7 is column 2, row 1, tapped at its centre (110,66); swatch 0 is at (22,22).
        touch(picker, MotionEvent.ACTION_UP, (cell % 5) * 44 + 22, (cell / 5) * 44 + 22);
    }

    static void touch(View v, int action, float x, float y) {
        // A single-pointer event with zero times and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    static void swipe(View v, boolean forward) {
        // Forward starts at x 600 and ends at 100, a right-to-left swipe; backward is the reverse,
        // both at y 300.
        touch(v, MotionEvent.ACTION_DOWN, forward ? 600 : 100, 300);
        touch(v, MotionEvent.ACTION_UP, forward ? 100 : 600, 300);
    }

    static List<StickerImageView> stickers(Activity diary) {
        List<StickerImageView> found = new ArrayList<>();
        ViewGroup page = diary.findViewById(R.id.diary_ab_layout);
        for (int i = 0; i < page.getChildCount(); i++) {
            // Stickers are the page children tagged "tmpSticker"; the list keeps child order, so
            // index 0 is the first sticker added.
            if ("tmpSticker".equals(page.getChildAt(i).getTag())) {
                found.add((StickerImageView) page.getChildAt(i));
            }
        }
        return found;
    }

    /** Own stickers as the DIY screen stores them: usersticker_100, _101, ... */
    void ownStickers(int count) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        DatabaseHelper db = new DatabaseHelper(context, null, null, 1);
        db.setTable("store_image");
        db.createTable();
        for (int i = 0; i < count; i++) {
            db.saveImage("usersticker_" + (100 + i), png.toByteArray());
        }
        db.close();
    }

    /** Rows of a query, columns joined by "|". */
    List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context, null, null, 1);
        // Each query opens its own helper and closes it in finally, so no connection stays open
        // between queries.
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) {
                    // Column values are fetched as strings and joined with "|"; a query with no
                    // rows gives an empty list.
                    row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            helper.close();
        }
        return rows;
    }
}
