package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;

import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 24: stickers on the diary. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryStickerTest extends DiaryTestBase {

    private static List<StickerImageView> stickers(DiaryEditActivity diary) {
        List<StickerImageView> found = new ArrayList<>();
        ViewGroup page = diary.findViewById(R.id.diary_ab_layout);
        for (int i = 0; i < page.getChildCount(); i++) {
            if ("tmpSticker".equals(page.getChildAt(i).getTag())) {
                found.add((StickerImageView) page.getChildAt(i));
            }
        }
        return found;
    }

    /** Sticker bar "more" → the book → the sticker in cell {@code cell} of its first page. */
    private static void fromBook(DiaryEditActivity diary, int cell) {
        click(diary, R.id.button_sticker_more);
        Intent toBook = next(diary);
        StickerBookActivity book = start(StickerBookActivity.class, toBook);
        GridView grid = book.findViewById(R.id.sticker_grid);
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        returnTo(diary, toBook, book);
    }

    private static MotionEvent pinch(int action, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void stickersFromBookAndSlotsAreMovedZoomedRotatedWrittenOnDeletedAndSaved() throws Exception {
        DiaryEditActivity diary = newDiary();
        click(diary, R.id.button_diary_sticker);
        assertEquals(View.VISIBLE, diary.findViewById(R.id.stickerbar_layout).getVisibility());
        fromBook(diary, 0);
        StickerImageView first = stickers(diary).get(0);
        assertEquals("appsticker_001", first.getStickerIndex());

        AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) first.getLayoutParams();
        int x = at.x, y = at.y;
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        touch(first, MotionEvent.ACTION_MOVE, 60, 40);
        touch(first, MotionEvent.ACTION_UP, 60, 40);
        at = (AbsoluteLayout.LayoutParams) first.getLayoutParams();
        assertEquals(Arrays.asList(x + 50, y + 30), Arrays.asList(at.x, at.y));
        first.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0));
        first.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 0, 200));
        assertEquals(2f, first.getZoom(), 0);
        assertEquals(90f, first.getDegrees(), 0);

        click(diary, R.id.button_sticker_use_1);
        assertEquals(2, stickers(diary).size());
        assertEquals(first.getUri(), stickers(diary).get(1).getUri());
        click(diary, R.id.button_diary_sticker_delete);
        assertEquals(1, stickers(diary).size());

        fromBook(diary, 16);
        assertEquals(first.getUri(), stickers(diary).get(0).getUri()); // saved and reloaded
        StickerImageView text = stickers(diary).get(1);
        assertEquals("appsticker_017", text.getStickerIndex());
        assertEquals(View.VISIBLE, diary.findViewById(R.id.button_text).getVisibility());
        click(diary, R.id.button_text);
        tapSwatch(7);
        for (int i = 0; i < 2; i++) {
            touch(text, MotionEvent.ACTION_DOWN, 10, 10);
            touch(text, MotionEvent.ACTION_UP, 10, 10);
        }
        EditText editor = diary.findViewById(R.id.my_edit_text);
        assertEquals(View.VISIBLE, editor.getVisibility());
        editor.setText("Hi");

        click(diary, R.id.button_sticker_save);
        click(diary, R.id.button_diary_save);
        String id = rows("SELECT _ID FROM diary").get(0);
        assertEquals(Arrays.asList(id + "|appsticker_001||-16777216|90|2", id + "|appsticker_017|Hi|-16776961|0|1"),
                rows("SELECT Diary_ID, imgPath, text, text_color, degrees, zoom FROM diarySticker ORDER BY _ID"));
        assertEquals("appsticker_017", context.getSharedPreferences("Preference", 0).getString("sticker_diary_1", ""));
        assertEquals("appsticker_001", context.getSharedPreferences("Preference", 0).getString("sticker_diary_2", ""));
    }
}
