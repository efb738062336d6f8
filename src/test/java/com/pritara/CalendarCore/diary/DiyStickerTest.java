package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.diy.DiyDrawView;
import com.pritara.CalendarCore.diy.DiyStickerActivity;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Job 28: drawing own stickers, undoing strokes, and the limit of 8 own stickers while unpaid. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyStickerTest extends DiaryTestBase {

    private StickerBookActivity book;
    private Intent toDiy;

    /** Sticker book → "draw". */
    private DiyStickerActivity diy() {
        book = book();
        click(book, R.id.sticker_draw_button);
        toDiy = next(book);
        return start(DiyStickerActivity.class, toDiy);
    }

    private static int pixel(View v, int x, int y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /** A horizontal stroke at height y, or a vertical one at x = -y. */
    private static void stroke(View v, int y) {
        int[] p = y > 0 ? new int[] {40, y, 120, y, 200, y} : new int[] {-y, 40, -y, 60, -y, 80};
        touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(v, MotionEvent.ACTION_MOVE, p[2], p[3]);
        touch(v, MotionEvent.ACTION_MOVE, p[4], p[5]);
        touch(v, MotionEvent.ACTION_UP, p[4], p[5]);
    }

    @Test
    public void penEraserColourSizeAndStampDrawAndSaveIntoTheBook() {
        DiyStickerActivity diy = diy();
        View surface = diy.findViewById(R.id.drawingSurface);
        stroke(surface, 60);
        assertEquals(Color.RED, pixel(surface, 120, 60));
        assertEquals(0, pixel(surface, 120, 64));

        click(diy, R.id.diy_color_button);
        tapSwatch(7);
        View size = diy.findViewById(R.id.diy_size_button);
        touch(size, MotionEvent.ACTION_DOWN, 0, 5);
        touch(size, MotionEvent.ACTION_UP, 100, 5); // 100 px along the bar: size 5 + 100 / 20
        stroke(surface, 120);
        assertEquals(Color.BLUE, pixel(surface, 120, 124));

        click(diy, R.id.diy_eraser_button);
        stroke(surface, -120);
        assertEquals(0, pixel(surface, 120, 60));
        assertEquals(Color.RED, pixel(surface, 60, 60));
        click(diy, R.id.diy_pen_button);

        click(diy, R.id.diy_shape_button);
        tapSwatch(4);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.shape_grid)).performItemClick(null, 0, 0);
        idle();
        assertEquals(0xFF00A000, pixel(surface, 140, 140));

        click(diy, R.id.diy_new_button);
        assertEquals(0, pixel(surface, 140, 140));
        assertEquals(0, pixel(surface, 60, 60));
        stroke(surface, 60);
        click(diy, R.id.diy_save_button);
        List<String> saved = rows("SELECT imgPath FROM store_image WHERE length(imgContent) > 0");
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).matches("usersticker_\\d+"));
        assertTrue(new File(context.getExternalFilesDir(null), saved.get(0) + ".png").exists());

        returnTo(book, toDiy, diy);
        assertEquals(1, grid(book).getAdapter().getCount());
        assertEquals(View.VISIBLE, book.findViewById(R.id.sticker_edit_button).getVisibility());
    }

    @Test
    public void undoTakesBackStrokesLastFirstAndNotPastNew() {
        DiyStickerActivity diy = diy();
        DiyDrawView surface = diy.findViewById(R.id.drawingSurface);
        click(diy, R.id.diy_undo_button); // nothing to undo
        stroke(surface, 60);
        stroke(surface, 120);
        click(diy, R.id.diy_undo_button);
        assertEquals(0, pixel(surface, 120, 120));
        assertEquals(Color.RED, pixel(surface, 120, 60));
        surface.redo();
        assertEquals(Color.RED, pixel(surface, 120, 120));
        click(diy, R.id.diy_undo_button);
        click(diy, R.id.diy_undo_button);
        assertEquals(0, pixel(surface, 120, 60));

        stroke(surface, 60);
        stroke(surface, 120);
        click(diy, R.id.diy_new_button);
        click(diy, R.id.diy_undo_button); // would bring back the first stroke if "new" kept them
        assertEquals(0, pixel(surface, 120, 60));
    }

    @Test
    public void unpaidBookOpensDrawingUpToEightOwnStickersThenThePurchase() {
        ownStickers(7);
        DiyStickerActivity diy = diy();
        stroke(diy.findViewById(R.id.drawingSurface), 60);
        click(diy, R.id.diy_save_button);
        returnTo(book, toDiy, diy);
        assertEquals(8, rows("SELECT imgPath FROM store_image").size());

        click(book, R.id.sticker_draw_button);
        Intent buy = next(book);
        assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
        assertEquals(BuySettings.DIYSTICKER_ITEM, buy.getStringExtra("buyItem"));
    }
}
