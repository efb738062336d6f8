package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Job 27 (the sticker book) and the sticker-book part of job 9. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerBookTest extends DiaryTestBase {

    private static void tap(StickerBookActivity book, int cell) {
        grid(book).performItemClick(grid(book).getChildAt(cell), cell, cell);
        idle();
    }

    private static void swipe(StickerBookActivity book, boolean forward) {
        touch(grid(book), MotionEvent.ACTION_DOWN, forward ? 600 : 100, 300);
        touch(grid(book), MotionEvent.ACTION_UP, forward ? 100 : 600, 300);
    }

    private static boolean locked(StickerBookActivity book) {
        return book.findViewById(R.id.sticker_page_lock).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickedStickerLandsOnTheCalendarAndIsSaved() {
        StickerBookActivity book = book();
        tap(book, 5);
        assertEquals("appsticker_006", shadowOf(book).getResultIntent().getStringExtra("stickerIndex"));
        returnTo(calendar, toBook, book);
        click(calendar, R.id.button_sticker_save);
        assertEquals(Arrays.asList("appsticker_006"), rows("SELECT imgPath FROM calendarSticker"));
        assertEquals("appsticker_006", context.getSharedPreferences("Preference", 0).getString("sticker_1", ""));
    }

    @Test
    public void builtInPagesPickReturnsTheStickerAndLockedPagesLeadToPurchase() {
        StickerBookActivity book = book();
        assertEquals(View.GONE, book.findViewById(R.id.sticker_edit_button).getVisibility());
        assertEquals(20, grid(book).getAdapter().getCount());
        assertFalse(locked(book));
        swipe(book, true);
        assertFalse(locked(book));
        swipe(book, true);
        assertTrue(locked(book));
        assertEquals(context.getString(R.string.sticker_page).replace("xx", "3"),
                ((TextView) book.findViewById(R.id.sticker_page_num)).getText().toString());
        tap(book, 0);
        assertFalse(book.isFinishing());
        click(book, R.id.sticker_page_lock);
        Intent buy = next(book);
        assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
        assertEquals("openStickerBooks003", buy.getStringExtra("buyItem"));
        click(book, R.id.shop_button);
        assertEquals("com.pritara.CalendarCore.inappv3.ShoppingActivity", next(book).getComponent().getClassName());

        swipe(book, false);
        touch(grid(book), MotionEvent.ACTION_DOWN, 150, 250);
        touch(grid(book), MotionEvent.ACTION_UP, 150, 250);
        tap(book, 5); // page 2, cell 6
        Intent picked = shadowOf(book).getResultIntent();
        assertEquals("appsticker_119", picked.getStringExtra("stickerIndex"));
        assertEquals(Uri.parse("android.resource://" + PKG + "/" + R.drawable.appsticker_119), picked.getData());
        assertEquals(150, picked.getIntExtra("x", 0));
        assertEquals(250 + (int) context.getResources().getDimension(R.dimen.sticker_touchbase), picked.getIntExtra("y", 0));
        assertTrue(book.isFinishing());
    }

    @Test
    public void ownPagesComeFirstArePickedByNameAndDeletedInEditMode() {
        ownStickers(21);
        StickerBookActivity book = book();
        assertEquals(20, grid(book).getAdapter().getCount());
        tap(book, 3);
        assertEquals("usersticker_103", shadowOf(book).getResultIntent().getStringExtra("stickerIndex"));

        book = start(StickerBookActivity.class, toBook);
        click(book, R.id.sticker_edit_button);
        tap(book, 0);
        assertEquals(View.VISIBLE, book.findViewById(R.id.button_delete).getVisibility());
        click(book, R.id.button_delete);
        assertEquals(20, rows("SELECT imgPath FROM store_image").size());
        assertFalse(rows("SELECT imgPath FROM store_image").contains("usersticker_100"));
        assertFalse(new File(context.getExternalFilesDir(null), "usersticker_100.png").exists());

        click(book, R.id.sticker_edit_button);
        swipe(book, true); // 20 own stickers are one page: on to the built-in pages 1, 2, 3
        swipe(book, true);
        assertFalse(locked(book));
        swipe(book, true);
        assertTrue(locked(book));
        assertEquals(context.getString(R.string.sticker_page).replace("xx", "3"),
                ((TextView) book.findViewById(R.id.sticker_page_num)).getText().toString());
    }

    @Test
    public void thirteenBuiltInPagesHoldTheAppstickersEachPickedUnderItsOwnName() {
        for (String item : BuySettings.stickerItems) {
            context.getSharedPreferences(item, Context.MODE_PRIVATE).edit().putBoolean(BuySettings.IS_OPEN, true).commit();
        }
        BuySettings.loadDB(context);
        try {
            StickerBookActivity book = book();
            Set<Integer> seen = new HashSet<>();
            for (int page = 1; page <= 13; page++) {
                GridView grid = grid(book);
                assertFalse(locked(book));
                for (int cell = 0; cell < grid.getAdapter().getCount(); cell++) {
                    Intent before = shadowOf(book).getResultIntent();
                    Uri shown = ((com.pritara.CalendarCore.sticker.ImageAdapter) grid.getAdapter()).mThumbIds.get(cell);
                    tap(book, cell);
                    Intent picked = shadowOf(book).getResultIntent();
                    if (shown == null) {
                        assertSame(before, picked);
                        continue;
                    }
                    String name = picked.getStringExtra("stickerIndex");
                    assertTrue(name, name.matches("appsticker_\\d+"));
                    int n = Integer.parseInt(name.substring(11));
                    assertEquals(page + "/" + cell, Uri.parse("android.resource://" + PKG + "/" + (R.drawable.appsticker_001 + n - 1)), shown);
                    assertEquals(shown, picked.getData());
                    assertTrue(name, seen.add(n));
                }
                swipe(book, true);
            }
            // Every built-in sticker but appsticker_132, which neither the pages nor the taps reach.
            for (int n = 1; n <= 252; n++) {
                assertEquals(n + "", n != 132, seen.contains(n));
            }
        } finally {
            for (int i = 2; i < BuySettings.openStickerBooks.length; i++) {
                BuySettings.openStickerBooks[i] = false;
            }
        }
    }
}
