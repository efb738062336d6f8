/*
 * Drives the search screen opened from the calendar toolbar and the quick memo screen through
 * their own buttons, with events and diaries seeded by the base class helpers before each search.
 * find types a keyword, presses go, then pumps the main looper until the progress layout hides, so
 * the rows the background search posts are in the list before their titles are read. The category
 * dialog and the time dialog must be worked in screen order: the time dialog is opened first, its
 * start and end date pickers are set through pick, and only its own OK commits the range.
 */
package com.pritara.CalendarCore.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.pritara.CalendarCore.quickmemo.QuickMemoActivity;
import com.pritara.CalendarCore.search.SearchActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.List;

/** Search from the calendar's toolbar, and the quick memo. */
public class SearchMemoTest extends EventsTestBase {

    /**
     * Set by each search test from the activity that follow returns after the toolbar search
     * button is clicked; find and category read it, so it must be set before either runs.
     */
    SearchActivity search;

    /**
     * Returns the more_title_text of every result row in list order; the test expects an event row
     * to show its title and a diary row its category, so diary 3 reads as Mood.
     */
    List<String> find(String keyword) {
        ((EditText) search.findViewById(R.id.button_search_edit)).setText(keyword);
        search.findViewById(R.id.button_search_go).performClick();
        // Visible while a search runs; the loop ends as soon as it is hidden, or after 100 polls
        // of up to 100 ms each (about ten seconds), so a stuck search fails on the rows instead of
        // hanging.
        View progress = search.findViewById(R.id.search_progress_layout);
        // the search runs on its own thread and posts its rows to the main looper
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            ((ShadowPausedLooper) Shadows.shadowOf(Looper.getMainLooper())).poll(100);
            // Runs the row updates that poll let through before the visibility is checked again.
            idle();
        }
        return texts(search.findViewById(R.id.search_list_view), R.id.more_title_text);
    }

    /**
     * Picks a row of the category dialog by position. Row 2 is Meeting, the category addEvent
     * stores. A negative item picks the last row, and after that choice the diary is found again,
     * so the last row is not limited to Meeting.
     */
    void category(int item) {
        click(search.findViewById(R.id.button_search_category_more2));
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        // With n rows in the dialog's list, -1 becomes n - 1.
        Shadows.shadowOf(categories).clickOnItem(item < 0 ? categories.getListView().getAdapter().getCount() - 1 : item);
    }

    /**
     * Opens one of the time dialog's date buttons, sets its picker to the given day of March 2024
     * (month 2 is zero-based), and confirms with the picker dialog's OK; the outer time dialog
     * stays open for the next pick.
     */
    static void pick(Dialog time, int button, int picker, int day) {
        click(time.findViewById(button));
        Dialog dates = ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(picker)).updateDate(2024, 2, day);
        click(dates.findViewById(R.id.button_selecttime_ok));
    }

    @Test
    public void searchByKeywordCategoryAndDatesOpensResultsStopsAndClears() throws Exception {
        addEvent("1", "Dentist", "2024-03-05", "2024-03-05", "09:00", 0, null, 0);
        addEvent("2", "Dinner", "2024-03-07", "2024-03-07", "19:00", 0, null, 0);
        addDiary("3", "2024-03-06", "Mood", "The dentist was fine");
        click(calendar.findViewById(R.id.button_tool_search));
        search = (SearchActivity) follow(calendar);

        // The keyword matches the title Dentist whatever the case and the diary whose content
        // contains dentist, but not Dinner; rows come in date order, the 5th before the 6th.
        assertEquals(List.of("Dentist", "Mood"), find("dent"));
        ListView results = search.findViewById(R.id.search_list_view);
        // The click goes through the row view the adapter built; each row then sends its id under
        // event_id or diary_id depending on its kind.
        results.performItemClick(row(results, 0), 0, 0);
        assertEquals("1", next(search).getStringExtra("event_id"));
        results.performItemClick(row(results, 1), 1, 1);
        assertEquals("3", next(search).getStringExtra("diary_id"));
        category(2);
        assertEquals("Meeting", text(search, R.id.search_edit_category));
        assertEquals(List.of("Dentist"), find("dent"));

        click(search.findViewById(R.id.button_searchkey_word_clear));
        assertEquals("", text(search, R.id.button_search_edit));
        category(-1);
        click(search.findViewById(R.id.button_search_time));
        Dialog time = ShadowDialog.getLatestDialog();
        pick(time, R.id.start_time_date, R.id.select_starttime_datePicker, 6);
        pick(time, R.id.end_time_date, R.id.select_endtime_datePicker, 7);
        click(time.findViewById(R.id.button_settime_ok));
        // The button lists both dates, each followed by five spaces, one per line.
        assertEquals("2024-03-06     \n2024-03-07     ", text(search, R.id.button_search_time));
        // With only the range 6 to 7 March set, the dentist on the 5th drops out and the rest stay
        // in date order.
        assertEquals(List.of("Mood", "Dinner"), find(""));
        click(search.findViewById(R.id.button_search_clear));
        assertEquals("Any time", text(search, R.id.button_search_time));
        // After clearing, all three rows come back in date order: 5th, 6th, 7th.
        assertEquals(List.of("Dentist", "Mood", "Dinner"), find(""));

        // The search is stopped before the looper is pumped; the stop hides the progress layout by
        // itself.
        search.findViewById(R.id.button_search_go).performClick();
        search.findViewById(R.id.search_stop_button).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.search_progress_layout).getVisibility());
        ((ShadowPausedLooper) Shadows.shadowOf(Looper.getMainLooper())).poll(2000); // the stopped search ends
        // Runs what the ended search posted to the main looper.
        idle();
    }

    /**
     * A range from 2024 to 2026 must still find the mid-2025 event, so the middle year is searched
     * in full; rows are in date order across the years.
     */
    @Test
    public void aSearchOverThreeYearsCoversTheMiddleYearWhole() throws Exception {
        addEvent("1", "Dentist", "2024-03-05", "2024-03-05", "09:00", 0, null, 0);
        addEvent("2", "Party", "2025-06-20", "2025-06-20", "20:00", 0, null, 0);
        addEvent("3", "Dinner", "2026-06-10", "2026-06-10", "19:00", 0, null, 0);
        click(calendar.findViewById(R.id.button_tool_search));
        search = (SearchActivity) follow(calendar);
        assertEquals(List.of("Dentist", "Party", "Dinner"), find(""));
    }

    /**
     * Save writes the text to the Preference file under content. Back finishes the memo without
     * save, yet the edited text is shown again on the next open. Delete asks first: only the
     * positive button empties both the field and the stored text.
     */
    @Test
    public void quickMemoIsSavedLoadedAndClearedAfterConfirm() {
        click(calendar.findViewById(R.id.button_tool_memo));
        // The same intent the calendar sent is used both times the memo is started.
        Intent intent = next(calendar);
        QuickMemoActivity memo = start(QuickMemoActivity.class, intent);
        EditText text = memo.findViewById(R.id.quickmemo_edit);
        text.setText("buy milk");
        click(memo.findViewById(R.id.quickmemo_save));
        assertEquals("buy milk", context.getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("content", null));
        text.setText("call mum");
        click(memo.findViewById(R.id.quickmemo_back));
        assertTrue(memo.isFinishing());
        memo = start(QuickMemoActivity.class, intent);
        text = memo.findViewById(R.id.quickmemo_edit);
        assertEquals("call mum", text.getText().toString());
        click(memo.findViewById(R.id.quickmemo_delete));
        // The negative button leaves the text as it was.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("call mum", text.getText().toString());
        click(memo.findViewById(R.id.quickmemo_delete));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text.getText().toString());
        assertEquals("", context.getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("content", null));
    }
}
