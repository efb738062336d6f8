/*
 * Exercises the event and diary category screens as reached from Settings. Each test opens the
 * list screen, then an edit screen for adding or for a tapped row. It saves through the helpers,
 * hands the result back so the list reloads, and checks both the category tables and the event or
 * diary rows that point at them. Event categories stay locked and offer the purchase until
 * EVENTCATEGORY_ITEM is opened; diary categories follow the same rule with their own item. Renames
 * carry over to the items, and deletes move them to a default category.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Event and diary categories: add, rename, recolour, delete (items move to the default). */
public class CategoryActivitiesTest extends SettingsTestBase {

    @Test
    public void eventCategoriesAreLockedUntilBoughtThenAddOne() throws Exception {
        Activity show = open(openSettings(), R.id.setting_event_layout);
        assertEquals(View.VISIBLE, show.findViewById(R.id.lock_view).getVisibility());
        // Even while locked, the list shows the nine starting categories.
        assertEquals(9, list(show).getCount());
        assertOffersPurchase(show, R.id.setting_add_category, BuySettings.EVENTCATEGORY_ITEM);

        BuySettings.setItemOpen(context, BuySettings.EVENTCATEGORY_ITEM);
        show = open(openSettings(), R.id.setting_event_layout);
        assertEquals(View.GONE, show.findViewById(R.id.lock_view).getVisibility());
        Activity edit = open(show, R.id.setting_add_category);
        // Colour cell 3 is stored as 4: the saved colour is the cell index plus one, as with cell
        // 0 giving 1 and cell 7 giving 8 further down.
        assertEquals(text(R.string.event_category_add), save(edit, "Yoga", 3));
        assertEquals(Arrays.asList("4"), rows("event_category", "select color from event_category where title='Yoga'"));
        // Without handing the result back the list would not reload; afterwards it counts 10 rows.
        returnResult(show, edit);
        assertEquals(10, list(show).getCount());
    }

    @Test
    public void eventCategoryRulesRenameAndDeleteMoveTheEvents() throws Exception {
        BuySettings.setItemOpen(context, BuySettings.EVENTCATEGORY_ITEM);
        Activity show = open(openSettings(), R.id.setting_event_layout);
        // One event in Work and one in Sport let the test watch them follow a rename and a delete.
        exec("event", "insert into event (_ID, title, category) values ('1', 'Run', 'Work'), ('2', 'Swim', 'Sport')");

        Activity add = open(show, R.id.setting_add_category);
        // An empty title and an existing title are both refused, and the add screen stays open.
        assertEquals(text(R.string.category_input), save(add, "", 0));
        assertEquals(text(R.string.category_alert), save(add, "Work", 5));
        assertFalse(add.isFinishing());

        tap(show, "Work", R.id.category_edit);
        Activity edit = follow(show);
        String color = rows("event_category", "select color from event_category where title='Work'").get(0);
        // Passing the stored colour minus one picks the same cell again, so an unchanged title and
        // colour is refused as no difference.
        assertEquals(text(R.string.event_category_diff), save(edit, "Work", Integer.parseInt(color) - 1));
        // Renaming to another existing title is refused, just as adding one is.
        assertEquals(text(R.string.category_alert), save(edit, "Sport", 7));
        assertEquals(text(R.string.event_category_update), save(edit, "Job", 7));
        assertEquals(Arrays.asList("8"), rows("event_category", "select color from event_category where title='Job'"));
        // The rename is written through to the event that used Work.
        assertEquals(Arrays.asList("Job"), rows("event", "select category from event where title='Run'"));
        returnResult(show, edit);

        tap(show, "Sport", R.id.category_delete);
        confirm();
        // Deleting Sport moves its event to the Event category and removes the category row.
        assertEquals(Arrays.asList("Event"), rows("event", "select category from event where title='Swim'"));
        assertTrue(rows("event_category", "select _ID from event_category where title='Sport'").isEmpty());
        assertFalse(titles(show).contains("Sport"));
    }

    @Test
    public void diaryCategoriesAddRenameAndDeleteMovingTheDiaries() throws Exception {
        Activity show = open(openSettings(), R.id.setting_diary_layout);
        assertEquals(View.VISIBLE, show.findViewById(R.id.lock_view).getVisibility());
        assertOffersPurchase(show, R.id.setting_add_category, BuySettings.DIARYCATEGORY_ITEM);

        BuySettings.setItemOpen(context, BuySettings.DIARYCATEGORY_ITEM);
        show = open(openSettings(), R.id.setting_diary_layout);
        // Diaries in Food and Mood let the rename and delete be checked on the diary table.
        exec("diary", "insert into diary (_ID, title, category) values ('1', 'Lunch', 'Food'), ('2', 'Sad', 'Mood')");
        Activity edit = open(show, R.id.setting_add_category);
        assertEquals(text(R.string.event_category_add), save(edit, "Pets", 0));
        assertEquals(Arrays.asList("1"), rows("diary_category", "select color from diary_category where title='Pets'"));
        returnResult(show, edit);

        tap(show, "Food", R.id.category_edit);
        edit = follow(show);
        assertEquals(text(R.string.category_alert), save(edit, "Mood", 2));
        assertEquals(text(R.string.event_category_update), save(edit, "Meals", 2));
        assertEquals(Arrays.asList("Meals"), rows("diary", "select category from diary where title='Lunch'"));
        returnResult(show, edit);

        tap(show, "Mood", R.id.category_delete);
        confirm();
        assertEquals(Arrays.asList("Diary"), rows("diary", "select category from diary where title='Sad'"));
        // After the rename and the delete, Meals keeps Food's place, Mood is gone and Pets is
        // last.
        assertEquals(Arrays.asList("Meals", "Travel", "Shopping", "Friends", "Family", "Work", "Health", "Pets"),
                titles(show));
    }

    private static ListView list(Activity show) {
        return show.findViewById(R.id.event_category_list_view);
    }

    /**
     * Titles are read by rendering each row through the adapter, since the ListView draws no rows
     * of its own in these tests.
     */
    private static List<String> titles(Activity show) {
        ListView list = list(show);
        String[] titles = new String[list.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.category_title_text))
                    .getText().toString();
        }
        return Arrays.asList(titles);
    }

    /** Taps a button of the row titled {@code title}. */
    private static void tap(Activity show, String title, int button) {
        ListView list = list(show);
        // The row is found by its title, so the title must be in the list.
        int row = titles(show).indexOf(title);
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        // Lets the click's effects, such as a confirm dialog or a started screen, settle before
        // the caller reads them.
        idle();
    }

    /** Types the title, picks the colour cell, taps OK and returns the toast shown. */
    private static String save(Activity edit, String title, int cell) {
        ShadowToast.reset();
        ((EditText) edit.findViewById(R.id.button_edit_title)).setText(title);
        GridView grid = edit.findViewById(R.id.category_grid);
        // The grid takes the rendered cell view, with the cell number as both position and id, as
        // a real tap on that cell would.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        edit.findViewById(R.id.setting_set_category).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
