package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714CalendarHD.R;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/** Job 23 (a photo from the gallery or the camera, cropped, as a sticker or a card) and job 25's delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryPhotoTest extends DiaryTestBase {

    private static void png(OutputStream out, int w, int h) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static StickerImageView sticker(Activity diary) {
        ViewGroup page = diary.findViewById(R.id.diary_ab_layout);
        for (int i = 0; i < page.getChildCount(); i++) {
            if ("tmpSticker".equals(page.getChildAt(i).getTag())) {
                return (StickerImageView) page.getChildAt(i);
            }
        }
        return null;
    }

    /** A new diary with a gallery photo as sticker and a camera photo on card 1, saved; returns the sticker's name. */
    private String saveDiaryWithPhotos() throws Exception {
        DiaryEditActivity diary = newDiary();
        click(diary, R.id.button_diary_camera);
        pick(0);
        Intent gallery = next(diary);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(context.getCacheDir(), "picked.png");
        png(new FileOutputStream(picked), 300, 200);
        shadowOf(diary).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = next(diary);
        assertEquals(1, crop.getIntExtra(CropImage.ASPECT_X, 0));
        assertEquals(1, crop.getIntExtra(CropImage.ASPECT_Y, 0));
        returnTo(diary, crop, start(CropImage.class, crop));

        String name = sticker(diary).getStickerIndex();
        assertTrue(name, name.startsWith("diarysticker_"));
        assertEquals(View.VISIBLE, diary.findViewById(R.id.stickerbar_layout).getVisibility());
        assertTrue(new File(context.getExternalFilesDir(null), name + ".png").exists());
        click(diary, R.id.button_sticker_save);

        StickerImageView card = diary.findViewById(R.id.diary_card_view1);
        touch(card, MotionEvent.ACTION_DOWN, 5, 5);
        touch(card, MotionEvent.ACTION_UP, 5, 5);
        pick(1);
        Intent camera = next(diary);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        png(context.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 400, 300);
        shadowOf(diary).receiveResult(camera, Activity.RESULT_OK, null);
        crop = next(diary);
        assertEquals(card.getWidth(), crop.getIntExtra(CropImage.ASPECT_X, 0));
        assertEquals(card.getHeight(), crop.getIntExtra(CropImage.ASPECT_Y, 0));
        returnTo(diary, crop, start(CropImage.class, crop));
        assertTrue(card.getStickerIndex().startsWith("diarycard_"));

        click(diary, R.id.button_diary_save);
        return name;
    }

    @Test
    public void galleryPhotoBecomesStickerAndCameraPhotoBecomesCard() throws Exception {
        String name = saveDiaryWithPhotos();
        String id = rows("SELECT _ID FROM diary").get(0);
        assertEquals(Collections.singletonList(id + "|" + name), rows("SELECT Diary_ID, imgPath FROM diarySticker"));
        assertEquals(Collections.singletonList(name), rows("SELECT imgPath FROM store_image WHERE length(imgContent) > 0"));
        List<String> cards = rows("SELECT Diary_ID, background, card_index, imgPath FROM diary_cardinfo WHERE length(imgContent) > 0");
        assertEquals(1, cards.size());
        assertTrue(cards.get(0), cards.get(0).matches(id + "\\|1\\|0\\|diarycard_\\d+"));
    }

    @Test
    public void deleteRemovesTheRowItsCardsAndItsPhotoFiles() throws Exception {
        String name = saveDiaryWithPhotos();
        DayListShowActivity list = dayList();
        ((ListView) list.findViewById(R.id.diary_list_view)).performItemClick(null, 0, 0);
        DiaryEditActivity diary = (DiaryEditActivity) follow(list);
        assertEquals(name, sticker(diary).getStickerIndex());
        assertTrue(((StickerImageView) diary.findViewById(R.id.diary_card_view1)).getStickerIndex().startsWith("diarycard_"));

        click(diary, R.id.button_diary_edit);
        click(diary, R.id.button_diary_delete);
        assertFalse(diary.isFinishing());
        okLatestDialog();
        assertTrue(diary.isFinishing());
        assertEquals(Collections.emptyList(), rows("SELECT * FROM diary"));
        assertEquals(Collections.emptyList(), rows("SELECT _ID FROM diary_cardinfo"));
        assertEquals(Collections.emptyList(), rows("SELECT imgPath FROM store_image"));
        assertFalse(new File(context.getExternalFilesDir(null), name + ".png").exists());
    }
}
