/*
 * Exercises the month screen end to end through the helpers of CalendarScreen. Rows are written
 * straight into the database, the activity is built and its month loaded, and drawn() records what
 * the grid paints in each cell so assertions can refer to cells 0-41. Other tests click the
 * toolbar, month and sticker buttons or send touch events. They then check the intent the activity
 * starts, the static current_year and current_month, or the rows it saves. setUp resets the
 * CalendarSettings flags to a Sunday-first week with lunar days and holidays off, and tests switch
 * them on where needed.
 */
package com.pritara.CalendarCore.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.CalendarCore.SplashActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The month screen, CalendarMainActivity and its CalendarControlView. */
public class CalendarMainActivityTest extends CalendarScreen {

    /**
     * Gives the marker drawn() records for an event bar of a category index. For example, 10 gives
     * "event#" followed by the hex of CategoryColors.arrays[10].
     */
    static String color(int category) {
        return "event#" + Integer.toHexString(CategoryColors.arrays[category]);
    }

    /**
     * The Taiwan locale selects the Traditional Chinese lunar and holiday texts checked below.
     */
    @Test
    @Config(qualifiers = "+zh-rTW")
    public void gridShowsDaysTodayEventsDiaryLunarDaysAndHolidays() {
        // Lunar days, holidays and a Sunday-first week are on, so cell 3 + d is February d of
        // 2024.
        settings(true, true, true);
        event("Lunch", R.string.category_event_01, "2024-02-20", "2024-02-20", 0, null);
        event("Gym", R.string.category_event_07, "2024-02-20", "2024-02-20", 0, null);
        event("Trip", R.string.category_event_05, "2024-02-19", "2024-02-21", 0, null);
        event("Call", R.string.category_event_02, "2024-02-20", "2024-02-20", 0, null);
        // The diary row dated 14 February should show as a bitmap in cell 17 (3 + 14).
        insert("diary", "null", "2024-02-14");

        CalendarMainActivity a = calendar();
        CalendarControlView grid = a.findViewById(R.id.control_view);
        // Today's fill colour depends on the current month. October and December have their own
        // colours and every other month uses the June one, so the expected marker follows the
        // clock.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        String today = "mark#" + Integer.toHexString(
                month == 10 ? grid.OctoberColor : month == 12 ? grid.DecemberColor : grid.JuneColor);
        // Before any pick the grid shows the current month, so today's cell must carry that fill.
        shows(drawn(a), todayCell(), today);

        pick(a, 2024, 2);
        Map<Integer, List<String>> cells = drawn(a);
        // 1 February 2024 is a Thursday: the grid runs from 28 January to 2 March, five weeks.
        shows(cells, 0, "28");
        // Cell 34 (5 × 7 − 1) is the last of five weeks and shows 2 March. Cell 35 starts an
        // unused sixth row and gets nothing drawn.
        shows(cells, 34, "2");
        assertTrue(cells.get(35).isEmpty());
        // The today fill must not appear in a month that is not today's.
        assertFalse(cells.values().stream().anyMatch(texts -> texts.contains(today)));
        // Lunar new year, a solar term, a lunar festival, a day-off holiday.
        shows(cells, 13, "10", "初一");
        // Cell 7 is 4 February, where the solar term is shown as the lunar text.
        shows(cells, 7, "立春");
        // Cell 27 is 24 February, lunar day 15, which also carries its festival name.
        shows(cells, 27, "十五", "元宵節");
        // Cell 31 is 28 February and shows the holiday name alongside its day number.
        shows(cells, 31, "和平紀念", "28");
        // Three of the four events of the 20th in their category colours, and the count badge.
        shows(cells, 23, "Trip", "Lunch", "Gym", "4", "bitmap", color(10), color(20), color(19));
        // Call is the event not drawn in cell 23, while the count text there still reads 4.
        assertFalse(cells.get(23).contains("Call"));
        // Cell 22 is the 19th, the first day of the three-day Trip, which is drawn in category
        // 10's colour.
        shows(cells, 22, "Trip", color(10));
        // The diary mark.
        shows(cells, 17, "bitmap");
        // Cell 16 is the 13th, which has no diary row and so no bitmap.
        assertFalse(cells.get(16).contains("bitmap"));
    }

    @Test
    public void firstLaunchSeedsCategoriesAndMonthBackgroundsOnce() throws Exception {
        // Starting from SplashActivity runs a real first launch, which seeds the category tables
        // and the month-background preferences.
        CalendarMainActivity a = calendar(waitForNext(start(SplashActivity.class)));
        assertEquals(10, rows("event_category", 1).size());
        // Row 1 of event_category, read as columns 1 and 2, is expected to be Work with 20.
        assertArrayEquals(new String[] {"Work", "20"}, rows("event_category", 1, 2).get(1));
        assertEquals(9, rows("diary_category", 1).size());
        // Each month key "1" to "12" maps to background index m − 1.
        for (int m = 1; m <= 12; m++) {
            assertEquals(m - 1, a.getSharedPreferences("Preference", Context.MODE_PRIVATE)
                    .getInt(String.valueOf(m), -1));
        }
        // The header background is the current month's drawable, counted from month_bg_01. This
        // relies on the month_bg resources having consecutive ids.
        assertEquals(R.drawable.month_bg_01 + CalendarMainActivity.current_month - 1,
                Shadows.shadowOf(a.findViewById(R.id.ab_layout).getBackground()).getCreatedFromResId());
        // After the screen is destroyed and rebuilt, the category counts must stay at 10 and 9, so
        // seeding happens only once.
        controller.pause().stop().destroy();
        calendar();
        assertEquals(10, rows("event_category", 1).size());
        assertEquals(9, rows("diary_category", 1).size());
    }

    @Test
    public void monthButtonsSwipesTodayAndDatePickerChangeTheMonth() {
        Calendar now = Calendar.getInstance();
        // %tF formats today as yyyy-MM-dd, the form event() stores.
        String today = String.format("%tF", now);
        event("Dentist", R.string.category_event_02, today, today, 0, null);
        CalendarMainActivity a = calendar();
        shows(drawn(a), todayCell(), "Dentist");
        // December shows the month_12 image on the month button.
        pick(a, 2024, 12);
        assertEquals(R.drawable.month_12, Shadows.shadowOf(
                ((ImageView) a.findViewById(R.id.button_month)).getDrawable()).getCreatedFromResId());
        // The right button steps across the year end, from December 2024 to January 2025.
        a.findViewById(R.id.button_right).performClick();
        assertEquals(2025, CalendarMainActivity.current_year);
        assertEquals(1, CalendarMainActivity.current_month);
        // Two left steps from January 2025 reach November 2024.
        a.findViewById(R.id.button_left).performClick();
        a.findViewById(R.id.button_left).performClick();
        assertEquals(11, CalendarMainActivity.current_month);
        // Swipes below the grid: to the left is the next month, to the right the previous one.
        swipe(a, 600, 1160, 300, 1160, 100, 1160);
        assertEquals(12, CalendarMainActivity.current_month);
        // Two right swipes, one of 400 px and one of only 30 px, leave the month at 11, one step
        // back, so only one of them counts.
        swipe(a, 100, 1160, 500, 1160);
        swipe(a, 100, 1160, 130, 1160);
        assertEquals(11, CalendarMainActivity.current_month);

        // Today, from the same month of another year, loads today's month again.
        pick(a, now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH) + 1);
        // Dentist is dated today, so it must not appear in the same month a year earlier.
        assertFalse(drawn(a).values().stream().anyMatch(texts -> texts.contains("Dentist")));
        a.findViewById(R.id.button_today).performClick();
        // The Today button loads today's month, so the grid is reloaded before the cells are read.
        load();
        assertEquals(now.get(Calendar.YEAR), CalendarMainActivity.current_year);
        shows(drawn(a), todayCell(), "Dentist");
    }

    @Test
    public void tapOpensTheDayListAndDragOpensTheRangeList() {
        CalendarMainActivity a = calendar();
        pick(a, 2024, 2);
        // A swipe with one point is a plain tap. Cell 13 of February 2024 is the 10th.
        swipe(a, cell(13));
        Intent day = next(a);
        assertEquals(CORE + "listResult.DayListShowActivity", day.getComponent().getClassName());
        // The picked date is sent with a 1-based month.
        assertEquals(Arrays.asList(2024, 2, 10), day.getIntegerArrayListExtra("selectDate"));

        // From 31 January across the week to 6 February.
        float[] from = cell(3);
        // In the Sunday-first grid, cell 3 is 31 January and cell 9 is 6 February. The drag covers
        // seven days, listed in order.
        float[] to = cell(9);
        swipe(a, from[0], from[1], to[0], to[1]);
        Intent range = next(a);
        assertEquals(CORE + "listResult.MoreDaysListShowActivity", range.getComponent().getClassName());
        List<String> days = range.getStringArrayListExtra("selectDays");
        assertEquals(7, days.size());
        assertEquals("2024-01-31", days.get(0));
        assertEquals("2024-02-06", days.get(6));
    }

    @Test
    public void toolbarOpensSettingsSearchAndQuickMemo() {
        CalendarMainActivity a = calendar();
        // More shows the toolbar in place of the more button; the toolbar's Back restores it.
        a.findViewById(R.id.button_more).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_layout).getVisibility());
        a.findViewById(R.id.button_tool_setting).performClick();
        // Each toolbar button starts its own activity without closing the toolbar.
        assertEquals(CORE + "settings.SettingsActivity", next(a).getComponent().getClassName());
        a.findViewById(R.id.button_tool_search).performClick();
        assertEquals(CORE + "search.SearchActivity", next(a).getComponent().getClassName());
        a.findViewById(R.id.button_tool_memo).performClick();
        assertEquals(CORE + "quickmemo.QuickMemoActivity", next(a).getComponent().getClassName());
        a.findViewById(R.id.button_tool_back).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.toolbar_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_more).getVisibility());
    }

    @Test
    public void stickerIsPlacedDraggedPinchedSavedAndReloadedWithItsMonth() {
        // Recent sticker slot 1 is preset, so button_sticker_use_1 places appsticker_3.
        context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit()
                .putString("sticker_1", "appsticker_3").commit();
        CalendarMainActivity a = calendar();
        pick(a, 2024, 2);
        stickerMode(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.stickerbar_layout).getVisibility());
        a.findViewById(R.id.button_sticker_use_1).performClick();
        idle();
        // stickers() looks views up by the ids zzzzz + n, so the first placed sticker is at index
        // 0.
        StickerImageView s = stickers(a).get(0);
        assertEquals("appsticker_3", s.getStickerIndex());
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_delete).getVisibility());

        // Drag by (30, 40); pinch on the month to twice the size, turned to 90 degrees.
        int x = s.getLeft();
        int y = s.getTop();
        // The finger moves from (x+10, y+10) to (x+40, y+50), and the sticker follows by the same
        // (30, 40).
        swipe(a, x + 10, y + 10, x + 40, y + 50);
        assertEquals(x + 30, s.getLeft());
        assertEquals(y + 40, s.getTop());
        float zoom = s.getZoom();
        // Pinch: two fingers at (300, 300) and (400, 300) are 100 px apart on a level line. The
        // second finger then moves to (300, 500), 200 px straight below the first. That doubles
        // the zoom and turns the sticker from 0° to 90°.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
        // The second pointer's index 1 is shifted into the action bits to make a POINTER_DOWN for
        // pointer 1.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                300, 300, 400, 300));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 300, 300, 500));
        assertEquals(2 * zoom, s.getZoom(), 0.001);
        assertEquals(90, s.getDegrees(), 0.001);

        // Save hides the sticker bar and writes one calendarSticker row. Columns 1, 2, 8 and 9 are
        // read back as month, sticker, degrees and zoom.
        a.findViewById(R.id.button_sticker_save).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.stickerbar_layout).getVisibility());
        List<String[]> saved = rows("calendarSticker", 1, 2, 8, 9);
        assertEquals(1, saved.size());
        assertEquals(Arrays.asList("2024-02", "appsticker_3"), Arrays.asList(saved.get(0)).subList(0, 2));
        assertEquals(90, Float.parseFloat(saved.get(0)[2]), 0.001);
        assertEquals(2 * zoom, Float.parseFloat(saved.get(0)[3]), 0.001);

        // Stickers belong to their month. Leaving February removes the view, and coming back
        // rebuilds it from the saved angle and zoom.
        a.findViewById(R.id.button_right).performClick();
        assertTrue(stickers(a).isEmpty());
        a.findViewById(R.id.button_left).performClick();
        s = stickers(a).get(0);
        assertEquals(90, s.getDegrees(), 0.001);
        assertEquals(2 * zoom, s.getZoom(), 0.001);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textStickerGetsTextAndColourAndCanBeDeleted() {
        CalendarMainActivity a = calendar();
        stickerMode(a);
        // The sticker book returns a text sticker, which also becomes recent sticker 1.
        a.findViewById(R.id.button_sticker_more).performClick();
        Intent book = next(a);
        assertEquals(CORE + "sticker.StickerBookActivity", book.getComponent().getClassName());
        // receiveResult answers the sticker book intent as if the book had returned. The URI names
        // resource appsticker_001 + 16, which relies on consecutive ids, and the extra names
        // appsticker_17.
        Shadows.shadowOf(a).receiveResult(book, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("android.resource://" + PKG + "/" + (R.drawable.appsticker_001 + 16)))
                .putExtra("stickerIndex", "appsticker_17"));
        assertEquals("appsticker_17", a.getCurrentUri(1));
        idle();
        StickerImageView s = stickers(a).get(0);
        // This sticker is a text sticker, so the text button appears.
        assertTrue(s.isTextSticker());
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_text).getVisibility());

        // A double tap opens the editor, whose text goes onto the sticker.
        for (int i = 0; i < 2; i++) {
            a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, s.getLeft() + 20, s.getTop() + 20));
            a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, s.getLeft() + 20, s.getTop() + 20));
        }
        EditText editor = a.findViewById(R.id.my_edit_text);
        assertTrue(editor.isShown());
        editor.setText("Hi");
        // The editor writes through to the sticker as the text changes, with no confirm step.
        assertEquals("Hi", s.getText());

        a.findViewById(R.id.button_text).performClick();
        idle();
        // A tap near the top-left of the picker view chooses 0xFFFF0000 and closes the dialog.
        View swatches = ShadowDialog.getLatestDialog().findViewById(R.id.colorpicker_view);
        swatches.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        swatches.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0xFFFF0000, s.getTextColor());

        a.findViewById(R.id.button_sticker_save).performClick();
        // Columns 3 and 4 hold the text and the colour; the colour is the signed int as a decimal
        // string, negative for 0xFFFF0000.
        assertArrayEquals(new String[] {"Hi", String.valueOf(0xFFFF0000)}, rows("calendarSticker", 3, 4).get(0));

        // Back in sticker mode, a tap selects the saved sticker, so delete removes both its row
        // and its view.
        stickerMode(a);
        s = stickers(a).get(0);
        swipe(a, s.getLeft() + 20, s.getTop() + 20);
        a.findViewById(R.id.button_delete).performClick();
        assertTrue(rows("calendarSticker", 0).isEmpty());
        assertNull(s.getParent());
    }

    @Test
    public void backShowsTheExitDialogWhoseOkFinishesAndCancelStays() {
        CalendarMainActivity a = calendar();
        // The back key opens the exit dialog instead of closing the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave Calendar HD?", ((TextView) exit.findViewById(R.id.exit_text)).getText().toString());
        // Cancel only dismisses the dialog; the screen keeps running.
        exit.findViewById(R.id.tv_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A fresh back press opens the dialog again, and OK finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(a.isFinishing());
    }
}
