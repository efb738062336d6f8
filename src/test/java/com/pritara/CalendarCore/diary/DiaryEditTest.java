package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Jobs 21 and 25: write, open, browse, save and delete diaries. */
public class DiaryEditTest extends DiaryTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newDiaryIsSavedWithDateCategoryTextAndColour() throws Exception {
        DiaryEditActivity diary = newDiary();
        assertEquals("2024-03-07", text(diary, R.id.diary_date_textView));
        assertEquals(View.VISIBLE, diary.findViewById(R.id.button_diary_save).getVisibility());

        click(diary, R.id.diary_category_textView);
        pick(3);
        List<String> category = rows("SELECT title, color FROM diary_category LIMIT 1 OFFSET 3");
        String[] titleColour = category.get(0).split("\\|");
        assertEquals(titleColour[0], text(diary, R.id.diary_category_textView));
        assertEquals(new PorterDuffColorFilter(CategoryColors.arrays[Integer.parseInt(titleColour[1])],
                PorterDuff.Mode.MULTIPLY), ((ImageView) diary.findViewById(R.id.edit_category_icon)).getColorFilter());

        click(diary, R.id.diary_date_textView);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 3, 9);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2024-04-09", text(diary, R.id.diary_date_textView));

        ((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("Dear diary");
        click(diary, R.id.button_diary_font);
        tapSwatch(0);
        assertEquals(0xFFFF0000, ((EditText) diary.findViewById(R.id.diary_edit_textView)).getCurrentTextColor());

        click(diary, R.id.button_diary_save);
        assertTrue(diary.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(diary).getResultCode());
        assertEquals(Arrays.asList("2024-04-09|" + titleColour[0] + "|Dear diary|1|-65536|20240409"),
                rows("SELECT start_date, category, content, background, text_color, start_date_sum FROM diary"));
    }

    @Test
    public void storedDiaryOpensInViewModeSwipesToItsNeighboursAndSavesEdits() throws Exception {
        DatabaseHelper db = new DatabaseHelper(context, null, null, 1);
        db.setTable("diary");
        db.createTable();
        for (String id : new String[] {"101", "102"}) {
            db.insert(Arrays.asList(id, "2024-03-07", "Mood", "text " + id, "1", "-16777216", "", "2024-03-07",
                    "20240307", "20240307", "0", "", "20240307"));
        }
        db.close();
        DayListShowActivity list = dayList();
        android.widget.ListView diaries = list.findViewById(R.id.diary_list_view);
        diaries.performItemClick(null, 0, 0);
        DiaryEditActivity diary = (DiaryEditActivity) follow(list);

        EditText page = diary.findViewById(R.id.diary_edit_textView);
        assertEquals("text 101", page.getText().toString());
        assertEquals(View.VISIBLE, diary.findViewById(R.id.button_diary_edit).getVisibility());
        assertEquals(View.GONE, diary.findViewById(R.id.button_diary_save).getVisibility());
        View browser = diary.findViewById(R.id.diary_browser_view);
        assertEquals(View.VISIBLE, browser.getVisibility());

        touch(browser, MotionEvent.ACTION_DOWN, 600, 500);
        touch(browser, MotionEvent.ACTION_UP, 100, 500);
        assertEquals("text 102", page.getText().toString());
        touch(browser, MotionEvent.ACTION_DOWN, 600, 500);
        touch(browser, MotionEvent.ACTION_UP, 100, 500);
        assertEquals("text 102", page.getText().toString());
        touch(browser, MotionEvent.ACTION_DOWN, 100, 500);
        touch(browser, MotionEvent.ACTION_UP, 600, 500);
        assertEquals("text 101", page.getText().toString());

        click(diary, R.id.button_diary_edit);
        assertEquals(View.VISIBLE, diary.findViewById(R.id.button_diary_save).getVisibility());
        assertEquals(View.GONE, browser.getVisibility());
        page.setText("edited");
        click(diary, R.id.button_diary_save);
        assertEquals(Arrays.asList("101|edited", "102|text 102"), rows("SELECT _ID, content FROM diary ORDER BY _ID"));
    }

    @Test
    public void backAsksToSave() throws Exception {
        DiaryEditActivity diary = newDiary();
        ((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("kept");
        click(diary, R.id.button_diary_back);
        assertFalse(diary.isFinishing());
        okLatestDialog();
        assertTrue(diary.isFinishing());
        assertEquals(Arrays.asList("kept"), rows("SELECT content FROM diary"));

        diary = newDiary();
        ((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("dropped");
        click(diary, R.id.button_diary_back);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(diary.isFinishing());
        assertEquals(Arrays.asList("kept"), rows("SELECT content FROM diary"));
    }

    @Test
    public void unpaidDayListOpensNewDiariesUpToOneThousandThenThePurchase() throws Exception {
        DayListShowActivity list = dayList();
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(context, null, null, 1).getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < 999; i++) {
            db.execSQL("INSERT INTO diary (_ID, start_date, content) VALUES (" + i + ", '2020-01-01', 'x')");
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        click(list, R.id.daylist_add_diary);
        assertEquals(DiaryEditActivity.class.getName(), next(list).getComponent().getClassName());

        db.execSQL("INSERT INTO diary (_ID, start_date, content) VALUES (999, '2020-01-01', 'x')");
        db.close();
        click(list, R.id.daylist_add_diary);
        android.content.Intent buy = next(list);
        assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
        assertEquals(com.pritara.CalendarCore.BuySettings.DIARYADD_ITEM, buy.getStringExtra("buyItem"));
    }
}
