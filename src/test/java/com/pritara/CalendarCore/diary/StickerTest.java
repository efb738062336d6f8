/*
 * Runs the sticker book and the sticker drawing screen as real activities and checks what they
 * leave behind: result intents, database rows, preferences, image files and drawn pixels.
 * Activities are started, tapped and swiped through helpers from DiaryTestBase, and a result is
 * handed back to the opener with returnTo. The fields book and toDiy are set by diy(), so a test
 * can pass the drawing screen's result back to the same book instance that launched it. Built-in
 * stickers are identified by their appsticker_ name and own stickers by their usersticker_ name.
 */
package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.diy.DiyDrawView;
import com.pritara.CalendarCore.diy.DiyStickerActivity;
import com.pritara.CalendarCore.sticker.ImageAdapter;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sticker book with its page and sticker numbering, a pick landing on the calendar, and own stickers: drawing
 * and the limit of 8 while unpaid.
 */
public class StickerTest extends DiaryTestBase {

    /**
     * True only when the lock overlay is visible and the page label is the sticker_page string
     * with "xx" replaced by the number, so one call checks both which page is shown and that it is
     * locked; for number 3 the label must be that template with "3" in place of "xx".
     */
    private static boolean lockedPage(StickerBookActivity book, int number) {
        String label = ((TextView) book.findViewById(R.id.sticker_page_num)).getText().toString();
        return book.findViewById(R.id.sticker_page_lock).getVisibility() == View.VISIBLE
                && label.equals(book.getString(R.string.sticker_page).replace("xx", "" + number));
    }

    @Test
    public void pickedStickerLandsOnTheCalendarAndIsSaved() {
        StickerBookActivity book = book();
        // On the first built-in page, cell index 5 holds sticker 6, as the saved name
        // appsticker_006 shows.
        tap(grid(book), 5);
        returnTo(calendar, toBook, book);
        // Saving writes the pick twice, as a calendarSticker row and under the key sticker_1 in
        // the "Preference" preferences, and both places are checked.
        click(calendar, R.id.button_sticker_save);
        assertEquals(Collections.singletonList("appsticker_006"), rows("SELECT imgPath FROM calendarSticker"));
        assertEquals("appsticker_006", context.getSharedPreferences("Preference", 0).getString("sticker_1", ""));
    }

    @Test
    public void builtInPagesReturnThePickAndLockedPagesLeadToPurchase() {
        StickerBookActivity book = book();
        GridView grid = grid(book);
        // The edit button is hidden while there are no own stickers to edit.
        assertEquals(View.GONE, book.findViewById(R.id.sticker_edit_button).getVisibility());
        swipe(grid, true);
        assertFalse(lockedPage(book, 2));
        swipe(grid, true);
        assertTrue(lockedPage(book, 3));
        // A tap on a locked page picks nothing and leaves the book open.
        tap(grid, 0);
        assertFalse(book.isFinishing());
        click(book, R.id.sticker_page_lock);
        Intent buy = next(book);
        assertEquals(BUY, buy.getComponent().getClassName());
        assertEquals("openStickerBooks003", buy.getStringExtra("buyItem"));
        click(book, R.id.shop_button);
        assertEquals("com.pritara.CalendarCore.inappv3.ShoppingActivity", next(book).getComponent().getClassName());

        // Goes back to page 2, which is unlocked, so the following tap really picks.
        swipe(grid, false);
        // The position of this down/up touch is what the book reports as x and y in the result.
        touch(grid, MotionEvent.ACTION_DOWN, 150, 250);
        touch(grid, MotionEvent.ACTION_UP, 150, 250);
        tap(grid, 5);
        Intent picked = shadowOf(book).getResultIntent();
        assertEquals("appsticker_119", picked.getStringExtra("stickerIndex"));
        assertEquals(Uri.parse("android.resource://" + PKG + "/" + R.drawable.appsticker_119), picked.getData());
        assertEquals(150, picked.getIntExtra("x", 0));
        // Only y is shifted, by the sticker_touchbase dimension; x comes back unchanged as 150.
        assertEquals(250 + (int) book.getResources().getDimension(R.dimen.sticker_touchbase), picked.getIntExtra("y", 0));
        assertTrue(book.isFinishing());
    }

    @Test
    public void ownPagesComeFirstArePickedByNameAndDeletedInEditMode() {
        // With 21 own stickers, own pages come before the built-in ones, so the first page shows
        // own stickers.
        ownStickers(21);
        StickerBookActivity book = book();
        // Cell 3 gives usersticker_103, and the delete below of cell 0 removes usersticker_100, so
        // own stickers are laid out from usersticker_100 upward.
        tap(grid(book), 3);
        assertEquals("usersticker_103", shadowOf(book).getResultIntent().getStringExtra("stickerIndex"));

        // A second book is needed because the pick above finished the first one.
        book = start(StickerBookActivity.class, toBook);
        click(book, R.id.sticker_edit_button);
        tap(grid(book), 0);
        click(book, R.id.button_delete);
        // Both counts are 20, which proves that exactly one row went and that it was
        // usersticker_100.
        assertEquals(20, rows("SELECT imgPath FROM store_image WHERE imgPath != 'usersticker_100'").size());
        assertEquals(20, rows("SELECT imgPath FROM store_image").size());
        assertFalse(new File(context.getExternalFilesDir(null), "usersticker_100.png").exists());
        click(book, R.id.sticker_edit_button);
        for (int i = 0; i < 3; i++) {
            swipe(grid(book), true); // one own page now, then built-in pages 1, 2, 3
        }
        // After three swipes the label still reads page 3, so own pages ahead of it do not shift
        // the built-in page numbers.
        assertTrue(lockedPage(book, 3));
    }

    @Test
    public void thirteenBuiltInPagesHoldTheAppstickersEachPickedUnderItsOwnName() {
        for (String item : BuySettings.stickerItems) { // all pages bought in the shop
            // commit() writes synchronously, so every flag is stored before loadDB reads them on
            // the next line.
            context.getSharedPreferences(item, Context.MODE_PRIVATE).edit().putBoolean(BuySettings.IS_OPEN, true).commit();
        }
        BuySettings.loadDB(context);
        StickerBookActivity book = book();
        // Collects the sticker numbers picked so far; add() returning false would reveal a sticker
        // placed twice.
        Set<Integer> seen = new HashSet<>();
        for (int page = 1; page <= 13; page++) {
            GridView grid = grid(book);
            for (int cell = 0; cell < grid.getAdapter().getCount(); cell++) {
                // The result before the tap is kept so that a tap on an empty cell can be shown to
                // leave it untouched.
                Intent before = shadowOf(book).getResultIntent();
                // The adapter's mThumbIds holds the URI drawn in each cell, or null for an empty
                // cell.
                Uri shown = ((ImageAdapter) grid.getAdapter()).mThumbIds.get(cell);
                tap(grid, cell);
                Intent picked = shadowOf(book).getResultIntent();
                if (shown == null) { // a gap in the page: nothing picked
                    assertSame(before, picked);
                    continue;
                }
                String name = picked.getStringExtra("stickerIndex");
                assertTrue(name, name.matches("appsticker_\\d+"));
                // substring(11) removes the 11 characters of "appsticker_", so "appsticker_119"
                // gives 119.
                int n = Integer.parseInt(name.substring(11));
                // Relies on appsticker_001 onward having consecutive resource ids, so sticker n is
                // appsticker_001 + n - 1; the "page/cell" message pinpoints a failing cell.
                assertEquals(page + "/" + cell, Uri.parse("android.resource://" + PKG + "/" + (R.drawable.appsticker_001 + n - 1)), shown);
                assertEquals(shown, picked.getData());
                assertTrue(name, seen.add(n));
            }
            swipe(grid, true);
        }
        for (int n = 1; n <= 252; n++) { // all but appsticker_132, which neither pages nor taps reach
            // Every number from 1 to 252 is checked both ways, so exactly 251 different stickers
            // must have been picked.
            assertEquals(n + "", n != 132, seen.contains(n));
        }
    }

    /**
     * Set by diy() and read later in the test, so the drawing result returns to the very book that
     * opened the drawing screen.
     */
    private StickerBookActivity book;
    private Intent toDiy;

    /** Sticker book → "draw". */
    private DiyStickerActivity diy() {
        book = book();
        click(book, R.id.sticker_draw_button);
        toDiy = next(book);
        return start(DiyStickerActivity.class, toDiy);
    }

    /**
     * Draws the view as it is now into a new ARGB_8888 bitmap and reads one pixel; where nothing
     * was drawn the result is 0, fully transparent.
     */
    private static int pixel(View v, int x, int y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /** A stroke across at height y, or down at x = -y. */
    private static void stroke(View v, int y) {
        // Positive y gives a horizontal line from x 40 to 200 through 120; otherwise a vertical
        // line at x = -y from 40 to 80, so -120 crosses a line at height 60 at (120, 60).
        int[] p = y > 0 ? new int[] {40, y, 120, y, 200, y} : new int[] {-y, 40, -y, 60, -y, 80};
        // Down, two moves and an up at the last point, so the line ends where the finger lifts.
        touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(v, MotionEvent.ACTION_MOVE, p[2], p[3]);
        touch(v, MotionEvent.ACTION_MOVE, p[4], p[5]);
        touch(v, MotionEvent.ACTION_UP, p[4], p[5]);
    }

    @Test
    public void penEraserColourSizeStampUndoAndNewDrawAndTheSaveGoesIntoTheBook() {
        DiyStickerActivity diy = diy();
        View surface = diy.findViewById(R.id.drawingSurface);
        stroke(surface, 60);
        // Red under the line's centre but transparent 4 px below it shows that the default pen is
        // thinner than that.
        assertEquals(Color.RED + "," + 0, pixel(surface, 120, 60) + "," + pixel(surface, 120, 64));
        // The first stroke is already recorded for undo.
        assertTrue(((DiyDrawView) surface).hasMoreUndo());
        click(diy, R.id.diy_color_button);
        // Swatch 7 turns out to be blue, as the check after the next stroke shows.
        tapSwatch(7);
        View size = diy.findViewById(R.id.diy_size_button);
        touch(size, MotionEvent.ACTION_DOWN, 0, 5);
        touch(size, MotionEvent.ACTION_UP, 100, 5); // 100 px along the bar: size 5 + 100 / 20
        stroke(surface, 120);
        // Blue 3 px below the centre line, where the default pen drew nothing, shows the larger
        // size took effect.
        assertEquals(Color.BLUE, pixel(surface, 120, 123));
        click(diy, R.id.diy_eraser_button);
        stroke(surface, -120);
        // The eraser cleared only where it crossed the red line; the red at x 60 is untouched.
        assertEquals(0 + "," + Color.RED, pixel(surface, 120, 60) + "," + pixel(surface, 60, 60));
        click(diy, R.id.diy_undo_button); // the last stroke only
        assertEquals(Color.RED, pixel(surface, 120, 60));
        // Switches back to the pen so that the stamp is applied as a drawing, not as erasing.
        click(diy, R.id.diy_pen_button);
        click(diy, R.id.diy_shape_button);
        tapSwatch(4);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.shape_grid)).performItemClick(null, 0, 0);
        // Lets queued main-thread work run before the surface is read.
        idle();
        // The stamp drew in the colour of swatch 4 at (140, 140).
        assertEquals(0xFF00A000, pixel(surface, 140, 140));
        click(diy, R.id.diy_new_button);
        click(diy, R.id.diy_undo_button); // would bring strokes back if "new" kept them
        // Both the stamp and the red line are gone after "new" followed by undo.
        assertEquals(0 + "," + 0, pixel(surface, 140, 140) + "," + pixel(surface, 60, 60));

        stroke(surface, 60);
        click(diy, R.id.diy_save_button);
        // Counts only rows with non-empty image content, so exactly one saved drawing must exist.
        List<String> saved = rows("SELECT imgPath FROM store_image WHERE length(imgContent) > 0");
        assertTrue(saved.toString(), saved.size() == 1 && saved.get(0).matches("usersticker_\\d+"));
        assertTrue(new File(context.getExternalFilesDir(null), saved.get(0) + ".png").exists());
        returnTo(book, toDiy, diy);
        // The book now shows the single new own sticker on its page.
        assertEquals(1, grid(book).getAdapter().getCount());
        // Once an own sticker exists, the edit button appears.
        assertEquals(View.VISIBLE, book.findViewById(R.id.sticker_edit_button).getVisibility());
    }

    @Test
    public void unpaidBookOpensDrawingUpToEightOwnStickersThenThePurchase() {
        // Seven own stickers plus the one drawn here make eight.
        ownStickers(7);
        DiyStickerActivity diy = diy();
        stroke(diy.findViewById(R.id.drawingSurface), 60);
        click(diy, R.id.diy_save_button);
        returnTo(book, toDiy, diy);
        assertEquals(8, rows("SELECT imgPath FROM store_image").size());
        // With eight own stickers and nothing bought, "draw" opens the purchase screen instead of
        // the drawing screen.
        click(book, R.id.sticker_draw_button);
        Intent buy = next(book);
        assertEquals(BUY, buy.getComponent().getClassName());
        assertEquals(BuySettings.DIYSTICKER_ITEM, buy.getStringExtra("buyItem"));
    }
}
