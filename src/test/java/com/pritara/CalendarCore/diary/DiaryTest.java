/*
 * Runs the diary editor end to end: new diaries, stored diaries opened from the day list, the save
 * prompt on back, the unpaid limit on new diaries, and background choice and layout. Each test
 * reaches the editor through DiaryTestBase helpers as a user would. It then checks the result in
 * database rows read back with rows(). The last test exercises the background template files
 * directly under two screen sizes and both HD settings.
 */
package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.Cards.BackgroundBase;
import com.pritara.CalendarCore.Cards.BackgroundFactory;
import com.pritara.CalendarCore.Cards.CardInfo;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** Writing, opening and browsing diaries, their backgrounds, saving on back and the unpaid limit of 1000 diaries. */
public class DiaryTest extends DiaryTestBase {

    /**
     * Reads the shown text of any TextView on the diary screen by id.
     */
    private static String text(DiaryEditActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Puts the same view's AbsoluteLayout position from the diary and from the switcher side by
     * side as "x,y x,y", so one string shows whether both screens place it alike.
     */
    private static String place(DiaryEditActivity diary, DiaryBackgroundImageSwitcher switcher, int id) {
        AbsoluteLayout.LayoutParams a = (AbsoluteLayout.LayoutParams) diary.findViewById(id).getLayoutParams();
        AbsoluteLayout.LayoutParams b = (AbsoluteLayout.LayoutParams) switcher.findViewById(id).getLayoutParams();
        return a.x + "," + a.y + " " + b.x + "," + b.y;
    }

    @Test
    public void newDiaryIsSavedWithDateCategoryTextAndColour() throws Exception {
        DiaryEditActivity diary = newDiary();
        assertEquals("2024-03-07", text(diary, R.id.diary_date_textView));
        click(diary, R.id.diary_category_textView);
        // Item 3 of the category dialog should match row 3 of diary_category, zero-based through
        // OFFSET 3.
        pick(3);
        String[] category = rows("SELECT title, color FROM diary_category LIMIT 1 OFFSET 3").get(0).split("\\|");
        assertEquals(category[0], text(diary, R.id.diary_category_textView));
        // The category's color column is an index into CategoryColors.arrays, and the icon is
        // tinted with it in MULTIPLY mode.
        assertEquals(new PorterDuffColorFilter(CategoryColors.arrays[Integer.parseInt(category[1])], PorterDuff.Mode.MULTIPLY),
                ((ImageView) diary.findViewById(R.id.edit_category_icon)).getColorFilter());
        click(diary, R.id.diary_date_textView);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 3, 9);
        answer(DatePickerDialog.BUTTON_POSITIVE);
        assertEquals("2024-04-09", text(diary, R.id.diary_date_textView));
        ((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("Dear diary");
        click(diary, R.id.button_diary_font);
        // Swatch 0 of the font colour picker is the one stored as Color.RED in text_color.
        tapSwatch(0);

        click(diary, R.id.button_diary_save);
        assertTrue(diary.isFinishing());
        // A new diary saves with background 1. start_date_sum holds the start date's digits
        // without dashes, usable as a sortable number.
        assertEquals(Collections.singletonList("2024-04-09|" + category[0] + "|Dear diary|1|" + Color.RED + "|20240409"),
                rows("SELECT start_date, category, content, background, text_color, start_date_sum FROM diary"));
    }

    @Test
    public void storedDiaryOpensInViewModeSwipesToItsNeighboursAndSavesEdits() throws Exception {
        // Rows are inserted through DatabaseHelper with values in table column order, the first
        // being _ID; createTable makes sure the table exists before the insert.
        DatabaseHelper db = new DatabaseHelper(context, null, null, 1);
        db.setTable("diary");
        db.createTable();
        for (String id : new String[] {"101", "102"}) {
            db.insert(Arrays.asList(id, "2024-03-07", "Mood", "text " + id, "1", "0", "", "2024-03-07",
                    "20240307", "20240307", "0", "", "20240307"));
        }
        db.close();
        DayListShowActivity list = dayList();
        ((ListView) list.findViewById(R.id.diary_list_view)).performItemClick(null, 0, 0);
        DiaryEditActivity diary = (DiaryEditActivity) follow(list);
        EditText page = diary.findViewById(R.id.diary_edit_textView);
        View browser = diary.findViewById(R.id.diary_browser_view);
        assertEquals("text 101", page.getText().toString());
        assertEquals(View.VISIBLE, browser.getVisibility());

        // A forward swipe goes right to left and shows the next diary by _ID; a backward swipe
        // returns to the previous one.
        swipe(browser, true);
        assertEquals("text 102", page.getText().toString());
        swipe(browser, false);
        assertEquals("text 101", page.getText().toString());

        click(diary, R.id.button_diary_edit);
        // Edit mode hides the browser overlay so the page can be typed on.
        assertEquals(View.GONE, browser.getVisibility());
        page.setText("edited");
        click(diary, R.id.button_diary_save);
        // Only the diary being edited changes; its neighbour keeps its text.
        assertEquals(Arrays.asList("101|edited", "102|text 102"), rows("SELECT _ID, content FROM diary ORDER BY _ID"));
    }

    @Test
    public void backAsksToSave() throws Exception {
        // One new diary per answer: positive should save before closing, negative should close
        // without saving.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            DiaryEditActivity diary = newDiary();
            ((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("written " + button);
            click(diary, R.id.button_diary_back);
            // Back does not close the editor at once; it waits for the dialog's answer.
            assertFalse(diary.isFinishing());
            answer(button);
            assertTrue(diary.isFinishing());
        }
        assertEquals(Collections.singletonList("written " + AlertDialog.BUTTON_POSITIVE), rows("SELECT content FROM diary"));
    }

    @Test
    public void unpaidDayListOpensNewDiariesUpToOneThousandThenThePurchase() {
        DayListShowActivity list = dayList();
        SQLiteDatabase db = new DatabaseHelper(context, null, null, 1).getWritableDatabase();
        // The 999 rows go in one transaction so the inserts are committed together instead of one
        // by one.
        db.beginTransaction();
        for (int i = 1; i < 1000; i++) {
            db.execSQL("INSERT INTO diary (_ID, start_date) VALUES (" + i + ", '2020-01-01')");
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // With 999 diaries the add button still opens the editor; the limit only applies once the
        // count reaches 1000.
        click(list, R.id.daylist_add_diary); // 999 diaries
        assertEquals(DiaryEditActivity.class.getName(), next(list).getComponent().getClassName());
        db.execSQL("INSERT INTO diary (_ID, start_date) VALUES (1000, '2020-01-01')");
        db.close();
        click(list, R.id.daylist_add_diary);
        Intent buy = next(list);
        // At 1000 diaries the same button opens the purchase screen for the diary-add item
        // instead.
        assertEquals(BUY, buy.getComponent().getClassName());
        assertEquals(BuySettings.DIARYADD_ITEM, buy.getStringExtra("buyItem"));
    }

    @Test
    public void lockedBackgroundLeadsToPurchaseAndTheChosenOneIsApplied() throws Exception {
        DiaryEditActivity diary = newDiary();
        click(diary, R.id.button_diary_changebg);
        Intent toSwitcher = next(diary);
        DiaryBackgroundImageSwitcher switcher = start(DiaryBackgroundImageSwitcher.class, toSwitcher);
        Gallery gallery = switcher.findViewById(R.id.gallery);
        // The gallery lists 20 backgrounds, and its positions do not follow background numbers:
        // position 4 is background 9 and position 17 is background 15.
        assertEquals(20, gallery.getAdapter().getCount());
        gallery.setSelection(4); // background 9: three cards, locked while unpaid
        // Selection changes are handled in posted work, so the queue is run before visibility is
        // checked.
        idle();
        assertEquals(View.VISIBLE, switcher.findViewById(R.id.diary_card_view3).getVisibility());
        // A locked background hides the OK button, so it cannot be picked until it is bought.
        assertEquals(View.GONE, switcher.findViewById(R.id.select_ok).getVisibility());
        click(switcher, R.id.diary_bg_buy);
        assertEquals(BuySettings.DIARYBG_ITEM, next(switcher).getStringExtra("buyItem"));
        // Buying closes the switcher after starting the purchase, so a fresh switcher is started
        // with the same intent for the next choice.
        assertTrue(switcher.isFinishing());

        switcher = start(DiaryBackgroundImageSwitcher.class, toSwitcher);
        ((Gallery) switcher.findViewById(R.id.gallery)).setSelection(17); // background 15: free, two cards
        idle();
        assertEquals(View.GONE, switcher.findViewById(R.id.diary_card_view3).getVisibility());
        click(switcher, R.id.select_ok);
        // The switcher's result is delivered to the diary, which rebuilds its page from the chosen
        // template.
        returnTo(diary, toSwitcher, switcher);
        // Each card sits at the same position in the editor and in the switcher preview.
        assertEquals("67,720 67,720", place(diary, switcher, R.id.diary_card_view1));
        assertEquals("417,752 417,752", place(diary, switcher, R.id.diary_card_view2));
        RelativeLayout.LayoutParams text = (RelativeLayout.LayoutParams) diary.findViewById(R.id.diary_edit_textView).getLayoutParams();
        // The text box takes its margins and size from the template's text entry: left 67, top
        // 240, width 667, height 448.
        assertEquals(Arrays.asList(67, 240, 667, 448), Arrays.asList(text.leftMargin, text.topMargin, text.width, text.height));
        assertEquals(Color.parseColor("#5D4037"), ((TextView) diary.findViewById(R.id.diary_category_textView)).getCurrentTextColor());
        click(diary, R.id.button_diary_save);
        assertEquals(Collections.singletonList("15"), rows("SELECT background FROM diary"));
    }

    @Test
    public void cardTemplatesAreReadFromTheScreenClassFileAndScaled() {
        // On a 1600x2560 screen the HD template is scaled by 2 on both axes, so template values
        // such as 417 and 67 become 834 and 134.
        SystemSettings.setCurrentWH(1600, 2560); // HD_BG015.txt, twice its size
        BackgroundBase bg = BackgroundFactory.createBackground(15, context);
        bg.initSetting();
        CardInfo card = bg.getCardInfos().get(1);
        assertEquals(Arrays.asList(834, 1504, 634, 480), Arrays.asList(card.getX(), card.getY(), card.getW(), card.getH()));
        assertEquals(134, bg.getTextInfos().get(0).getX(), 0);
        assertEquals(Color.parseColor("#3E2723"), bg.getTextInfos().get(0).getTextColor());
        // Each card's image URI points at a drawable resource of the app by resource id.
        assertEquals("android.resource://" + PKG + "/" + R.drawable.diary_photo_015_2, card.getImgUri());

        SystemSettings.isHD = false;
        // On a non-HD 720x1000 screen the plain template is scaled by 1.5 across and 1.25 down, so
        // each axis has its own factor.
        SystemSettings.setCurrentWH(720, 1000); // BG015.txt, 1.5 times as wide and 1.25 times as high
        bg = BackgroundFactory.createBackground(15, context);
        bg.initSetting();
        card = bg.getCardInfos().get(0);
        assertEquals(Arrays.asList(60, 562, 285, 187), Arrays.asList(card.getX(), card.getY(), card.getW(), card.getH()));

        for (boolean hd : new boolean[] {false, true}) {
            SystemSettings.isHD = hd;
            // Backgrounds are numbered from 1 to 20. Every template in both modes must yield at
            // most three cards and exactly one text entry.
            for (int n = 1; n <= 20; n++) {
                bg = BackgroundFactory.createBackground(n, context);
                bg.initSetting(); // one photo per card line
                assertTrue(n + "", bg.getCardInfos().size() <= 3 && bg.getTextInfos().size() == 1);
            }
        }
    }
}
