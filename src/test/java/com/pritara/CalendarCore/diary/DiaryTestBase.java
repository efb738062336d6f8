package com.pritara.CalendarCore.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.pritara.CalendarCore.AppTestBase;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.P714CalendarHD.R;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The diary screens as the app reaches them, and what the tests read back. */
abstract class DiaryTestBase extends AppTestBase {

    static final String PKG = "com.pritara.P714CalendarHD";

    /** FileProvider keeps the folders of its first use; each test has new ones. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The calendar (its first launch seeds the categories), then the list it opens for a tapped day. */
    static DayListShowActivity dayList() {
        start(CalendarMainActivity.class);
        Intent intent = new Intent().setClassName(PKG, "com.pritara.CalendarCore.listResult.DayListShowActivity");
        intent.putExtra("NOTHome", "NOTHome");
        intent.putIntegerArrayListExtra("selectDate", new ArrayList<>(Arrays.asList(2024, 3, 7)));
        return start(DayListShowActivity.class, intent);
    }

    /** Day list "+diary" → a new diary on 2024-03-07. */
    static DiaryEditActivity newDiary() throws Exception {
        DayListShowActivity list = dayList();
        list.findViewById(R.id.daylist_add_diary).performClick();
        return (DiaryEditActivity) follow(list);
    }

    CalendarMainActivity calendar;
    Intent toBook;

    /** Calendar → sticker mode → "more". */
    StickerBookActivity book() {
        calendar = start(CalendarMainActivity.class);
        click(calendar, R.id.button_tool_sticker);
        click(calendar, R.id.button_sticker_more);
        toBook = next(calendar);
        return start(StickerBookActivity.class, toBook);
    }

    static GridView grid(StickerBookActivity book) {
        return book.findViewById(R.id.sticker_grid);
    }

    /** Hands the result {@code callee} finished with back to {@code caller}, which started it with {@code started}. */
    static void returnTo(Activity caller, Intent started, Activity callee) {
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks an entry of the list dialog shown last. */
    static void pick(int item) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    static void okLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps swatch {@code cell} (row by row, 5 a row) of the colour picker dialog shown last. */
    static void tapSwatch(int cell) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(R.id.colorpicker_view);
        picker.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 220, 220);
        float x = (cell % 5) * 44 + 22, y = (cell / 5) * 44 + 22;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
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
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            helper.close();
        }
        return rows;
    }
}
