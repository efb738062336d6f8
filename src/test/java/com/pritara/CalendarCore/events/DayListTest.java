/*
 * Runs the day list, the month list and the range list over events and diaries inserted through
 * EventsTestBase, and checks rows on screen, intents sent and database tables after edits.
 * addEvent's arguments are id, title, start date, end date, time (null for all day), repeat code,
 * repeat-until date and reminder code; repeat codes follow the label order checked in
 * EventEditTest: 0 none, 1 daily, 2 weekly, 3 two-weekly, 4 monthly, 5 yearly. The field dl holds
 * whichever list activity is open and is replaced by open(), follow() or start(), so the small
 * helpers always act on the current screen. Deleting a repeating occurrence uses the positive
 * dialog button for this one only and the neutral button for this and later.
 */
package com.pritara.CalendarCore.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.listResult.MoreDaysListShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The day list, its editors and done ticks, the month and range lists; the repeat and
 * delete rules they show.
 */
public class DayListTest extends EventsTestBase {

    /**
     * MORE is the single list used by both the month list and the range list.
     */
    static final int EVENTS = R.id.event_list_view, DIARIES = R.id.diary_list_view, MORE = R.id.more_list_view;
    Activity dl;

    void open(String date) {
        dl = start(DayListShowActivity.class, dayList(date));
    }

    /**
     * Returns the text of view id in each row of the given list, in row order.
     */
    List<String> shown(int list, int id) {
        return texts(dl.findViewById(list), id);
    }

    /**
     * Opens a new day list for the date each time, so repeat rules are checked without any state
     * from an earlier screen.
     */
    List<String> titles(String date) {
        open(date);
        return shown(EVENTS, R.id.event_title_text);
    }

    void click(int id) {
        click(dl.findViewById(id));
    }

    /** Taps the delete button of row i in edit mode, presses a dialog button and leaves edit mode. */
    void delete(int list, int i, int deleteId, int button) {
        // The month and range lists toggle edit mode with a tab and the day list with a toolbar
        // button; the second click leaves edit mode again.
        int edit = list == MORE ? R.id.morelist_tab_edit : R.id.daylist_tool_edit;
        click(edit);
        click(row(dl.findViewById(list), i).findViewById(deleteId));
        press(button);
        click(edit);
    }

    @Test
    public void dayListShowsEventsAndDiariesMovesBetweenDaysAndDeletes() {
        addEvent("1", "Standup", "2024-03-05", "2024-03-05", "10:00", 2, null, 0);
        addEvent("2", "Trip", "2024-03-11", "2024-03-13", null, 0, null, 0);
        addDiary("3", "2024-03-12", "Mood", "Sunny");
        // On 2024-03-12 the weekly Standup from 2024-03-05 repeats, the Trip spanning the 11th to
        // the 13th covers it, and the diary is on that day.
        open("2024-03-12");
        // All-day entries sort ahead of timed ones.
        assertEquals(List.of("All day", "10:00"), shown(EVENTS, R.id.event_time_text));
        assertEquals(List.of("Trip", "Standup"), shown(EVENTS, R.id.event_title_text));
        // Row 1 is Standup; its category icon is tinted with a multiply filter taken from
        // CategoryColors.arrays.
        assertEquals(new PorterDuffColorFilter(CategoryColors.arrays[16], PorterDuff.Mode.MULTIPLY),
                ((ImageView) row(dl.findViewById(EVENTS), 1).findViewById(R.id.event_category_icon)).getColorFilter());
        assertEquals(List.of("Mood"), shown(DIARIES, R.id.diary_category_text));
        // On the 11th only the Trip covers the day, and the diary of the 12th is not listed.
        click(R.id.daylist_goto_preday);
        assertEquals("2024-03-11", text(dl, R.id.daylist_select_date));
        assertEquals(List.of("Trip"), shown(EVENTS, R.id.event_title_text));
        assertEquals(List.of(), shown(DIARIES, R.id.diary_category_text));
        click(R.id.daylist_goto_nextday);
        click(R.id.daylist_goto_nextday);
        assertEquals("2024-03-13", text(dl, R.id.daylist_select_date));
        click(R.id.daylist_tool_today);
        assertEquals(LocalDate.now().toString(), text(dl, R.id.daylist_select_date));
        // Each pair of clicks flips both lists; the first round hides them and the second shows
        // them again.
        for (int visibility : new int[] { View.GONE, View.VISIBLE }) {
            click(R.id.daylist_event_expand);
            click(R.id.daylist_diary_expand);
            assertEquals(visibility, dl.findViewById(EVENTS).getVisibility());
            assertEquals(visibility, dl.findViewById(DIARIES).getVisibility());
        }
        open("2024-03-12");
        delete(DIARIES, 0, R.id.diary_delete, AlertDialog.BUTTON_POSITIVE);
        // Row 0 is now the all-day Trip, which does not repeat, so the positive button removes its
        // row outright.
        delete(EVENTS, 0, R.id.event_delete, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Standup"), shown(EVENTS, R.id.event_title_text));
        assertEquals(List.of(), rows("diary", null, 0));
        assertEquals(List.of(), rows("event", "_ID=2", 0));
    }

    @Test
    public void addButtonsAndRowsOpenTheEditors() {
        addEvent("1", "Standup", "2024-03-05", "2024-03-05", "10:00", 2, null, 0);
        addDiary("2", "2024-03-12", "Mood", "Sunny");
        open("2024-03-12");
        click(R.id.daylist_add_event);
        Intent ee = next(dl);
        // A new event is sent with event_id "-1" and the open date as year, 1-based month and day.
        assertEquals("-1", ee.getStringExtra("event_id"));
        assertEquals(List.of(2024, 3, 12), ee.getIntegerArrayListExtra("selectDate"));
        click(R.id.daylist_add_diary);
        assertEquals("CREATE_DIARY", next(dl).getAction());
        ListView events = dl.findViewById(EVENTS), diaries = dl.findViewById(DIARIES);
        events.performItemClick(row(events, 0), 0, 0);
        // Tapping a repeating occurrence tells the editor which occurrence it is through
        // startRepeatDate.
        assertEquals("2024-03-12", next(dl).getStringExtra("startRepeatDate"));
        diaries.performItemClick(row(diaries, 0), 0, 0);
        assertEquals("2", next(dl).getStringExtra("diary_id"));
        // With these 1000 extra diaries the diary limit is reached, so adding one more leads to
        // the purchase screen.
        for (int i = 0; i < 1000; i++) {
            addDiary("d" + i, "2024-01-01", "Mood", "");
        }
        click(R.id.daylist_add_diary);
        assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", next(dl).getComponent().getClassName());
    }

    /**
     * Opens the day list for the date and toggles the done box of its first event.
     */
    void tick(String date) {
        open(date);
        click(row(dl.findViewById(EVENTS), 0).findViewById(R.id.event_done_checkbox));
    }

    @Test
    public void doneTickAddsAndRemovesTheFinishRow() {
        addEvent("1", "Standup", "2024-03-05", "2024-03-05", "10:00", 2, null, 0);
        tick("2024-03-12");
        // The finish row stores the event id, the day of the tick and a compact yyyymmdd form of
        // that day.
        assertEquals(List.of("1|2024-03-12|2024-03-12|20240312"), rows("event_finish", null, 1, 2, 3, 4));
        tick("2024-03-12");
        // A second tick on the same day deletes the finish row again.
        assertEquals(List.of(), rows("event_finish", null, 1));
        // a two-day monthly occurrence keeps its tick on its second day
        addEvent("2", "Rent", "2024-01-10", "2024-01-11", null, 4, null, 0);
        tick("2024-03-11");
        // Ticked on its second day, the March occurrence of the Jan 10 to 11 event is stored with
        // the 11th and then with its start day, the 10th.
        assertEquals(List.of("2|2024-03-11|2024-03-10"), rows("event_finish", null, 1, 2, 3));
        tick("2024-03-11");
        assertEquals(List.of(), rows("event_finish", null, 1));
    }

    @Test
    public void repeatsAreExpandedWeeklyTwoWeeklyMonthlyYearlyAndUntilADate() {
        // Events 1 and 5 use an until date; the rest repeat without end.
        addEvent("1", "Weekly", "2024-03-05", "2024-03-05", "10:00", 2, "2024-03-26", 0);
        addEvent("2", "Fortnight", "2024-03-06", "2024-03-06", "10:00", 3, null, 0);
        addEvent("3", "Monthly", "2024-01-15", "2024-01-15", null, 4, null, 0);
        addEvent("4", "Yearly", "2020-02-10", "2020-02-10", null, 5, null, 0);
        addEvent("5", "Daily", "2024-03-01", "2024-03-01", "08:00", 1, "2024-03-03", 0);
        addEvent("6", "Camp", "2024-03-04", "2024-03-05", null, 2, null, 0);
        // On 2024-03-12 (a Tuesday) the two-day Monday/Tuesday Camp and the Tuesday Weekly both
        // occur, the all-day one first.
        assertEquals(List.of("Camp", "Weekly"), titles("2024-03-12"));
        // The until date itself, 2024-03-26, still shows Weekly, so the end is inclusive.
        assertEquals(List.of("Camp", "Weekly"), titles("2024-03-26"));
        assertEquals(List.of("Camp"), titles("2024-04-02"));
        // The two-weekly event from 2024-03-06 falls on the 20th but not on the 13th.
        assertEquals(List.of("Fortnight"), titles("2024-03-20"));
        assertEquals(List.of(), titles("2024-03-13"));
        assertEquals(List.of("Monthly"), titles("2024-03-15"));
        assertEquals(List.of(), titles("2024-03-16"));
        // The yearly event from 2020 reappears on 2024-02-10.
        assertEquals(List.of("Yearly"), titles("2024-02-10"));
        // Daily ends on its inclusive until date, the 3rd.
        assertEquals(List.of("Daily"), titles("2024-03-03"));
        assertEquals(List.of("Camp"), titles("2024-03-04"));
        // Both days of each Camp occurrence show, the Monday here as well as the Tuesday above.
        assertEquals(List.of("Camp"), titles("2024-03-11"));
    }

    @Test
    public void weeklyEventsLongerThanAWeekAndOnAClockWestOfUtcShowOnEveryDayTheyCover() {
        TimeZone utc = TimeZone.getDefault();
        // A zone west of UTC must still show the Wednesday of the Mon to Wed Camp a week later;
        // the saved default is restored in finally so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            addEvent("1", "Camp", "2024-03-04", "2024-03-06", null, 2, null, 0);
            assertEquals(List.of("Camp"), titles("2024-03-13"));
        } finally {
            TimeZone.setDefault(utc);
        }
        addEvent("2", "Course", "2024-03-01", "2024-03-22", null, 2, null, 0);
        // Course lasts 22 days, so on Friday 2024-04-05 the occurrences starting 03-15, 03-22,
        // 03-29 and 04-05 all cover the day, giving four rows.
        assertEquals(List.of("Course", "Course", "Course", "Course"), titles("2024-04-05"));
    }

    @Test
    public void deleteThisOneAndThisAndLaterOnARepeatingEvent() {
        addEvent("1", "Weekly", "2024-03-05", "2024-03-05", "10:00", 2, null, 3);
        open("2024-03-12");
        delete(EVENTS, 0, R.id.event_delete, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), shown(EVENTS, R.id.event_title_text));
        // Deleting this occurrence only stores an exception row and leaves the series in place.
        assertEquals(List.of("1|2024-03-12|2024-03-12"), rows("event_repeat_delete", null, 1, 2, 3));
        assertEquals(List.of("Weekly"), titles("2024-03-19"));
        open("2024-03-26");
        delete(EVENTS, 0, R.id.event_delete, AlertDialog.BUTTON_NEUTRAL);
        // This and later on 03-26 moves the until date to 2024-03-19 and its compact form, so the
        // 19th still shows.
        assertEquals(List.of("2024-03-19|20240319"), rows("event", null, 9, 20));
        assertEquals(List.of(), titles("2024-03-26"));
        assertEquals(List.of("Weekly"), titles("2024-03-19"));
        open("2024-03-05");
        delete(EVENTS, 0, R.id.event_delete, AlertDialog.BUTTON_NEUTRAL);
        // This and later on the first occurrence removes the whole event along with its exception
        // rows.
        assertEquals(List.of(), rows("event", null, 0));
        assertEquals(List.of(), rows("event_repeat_delete", null, 0));
    }

    @Test
    public void monthListShowsTabsMonthsRowsTicksAndWeekdayHeaders() throws Exception {
        addEvent("1", "Standup", "2024-03-05", "2024-03-05", "10:00", 2, "2024-03-12", 0);
        addEvent("2", "Review", "2024-04-02", "2024-04-02", "15:00", 0, null, 0);
        addDiary("3", "2024-03-07", "Mood", "Sunny");
        open("2024-03-12");
        click(R.id.daylist_goto_month);
        // Going to the month finishes the day list, and follow() opens the screen it started.
        assertTrue(dl.isFinishing());
        dl = follow(dl);
        assertEquals("2024-03", text(dl, R.id.morelist_select_date));
        // Rows run by date, events and diaries mixed: Standup 03-05, diary 03-07, Standup 03-12,
        // which is its until date.
        assertEquals(List.of("Standup", "Mood", "Standup"), shown(MORE, R.id.more_title_text));
        assertEquals(List.of("Tuesday", "Thursday", "Tuesday"), shown(MORE, R.id.more_head_text));
        assertEquals(List.of("2024-03-05", "2024-03-07", "2024-03-12"), shown(MORE, R.id.more_head_text2));
        ListView list = dl.findViewById(MORE);
        click(row(list, 2).findViewById(R.id.more_done_checkbox));
        assertEquals(List.of("1|2024-03-12|2024-03-12"), rows("event_finish", null, 1, 2, 3));
        click(R.id.morelist_tab_undone);
        // The undone tab drops the ticked occurrence and the diary row.
        assertEquals(List.of("2024-03-05"), shown(MORE, R.id.more_head_text2));
        click(R.id.morelist_tab_all);
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("2024-03-12", next(dl).getStringExtra("startRepeatDate"));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("3", next(dl).getStringExtra("diary_id"));
        click(R.id.morelist_goto_nextmonth);
        assertEquals("2024-04", text(dl, R.id.morelist_select_date));
        assertEquals(List.of("Review"), shown(MORE, R.id.more_title_text));
        click(R.id.morelist_goto_premonth);
        click(R.id.morelist_goto_premonth);
        assertEquals(List.of(), shown(MORE, R.id.more_title_text));
        click(R.id.morelist_goto_day);
        // From February after the month moves, the day list is asked for day 12, kept from the
        // date first opened.
        assertEquals(List.of(2024, 2, 12), next(dl).getIntegerArrayListExtra("selectDate"));
    }

    @Test
    public void rangeListDeletesThisAndLaterLikeTheDayList() {
        addEvent("1", "Standup", "2024-03-05", "2024-03-05", "10:00", 2, null, 0);
        addEvent("2", "Camp", "2024-03-04", "2024-03-05", null, 2, null, 0);
        addEvent("3", "Gym", "2024-03-14", "2024-03-14", "18:00", 2, null, 0);
        ArrayList<String> days = new ArrayList<>();
        for (int d = 11; d <= 20; d++) {
            days.add("2024-03-" + d);
        }
        Bundle b = new Bundle();
        // The range list reads its days from the selectDays string list and shows the first and
        // last joined by "~".
        b.putStringArrayList("selectDays", days);
        dl = start(MoreDaysListShowActivity.class, new Intent().setClassName(PKG, MoreDaysListShowActivity.class.getName()).putExtras(b));
        assertEquals("2024-03-11~2024-03-20", text(dl, R.id.morelist_select_date));
        assertEquals(List.of("Camp", "Standup", "Camp", "Gym", "Camp", "Standup", "Camp"), shown(MORE, R.id.more_title_text));
        // Deleting the last row, a Camp occurrence, with this and later moves Camp's until date to
        // 2024-03-12.
        delete(MORE, 6, R.id.more_delete, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(List.of("2024-03-12|20240312"), rows("event", "_ID=2", 9, 20));
        delete(MORE, 3, R.id.more_delete, AlertDialog.BUTTON_NEUTRAL);
        // Gym's only occurrence in range is its first, so this and later removes the event itself.
        assertEquals(List.of(), rows("event", "_ID=3", 0));
        delete(MORE, 1, R.id.more_delete, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Camp", "Camp", "Standup"), shown(MORE, R.id.more_title_text));
    }
}
