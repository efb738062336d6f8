/*
 * Drives the diary editor through its photo, sticker, delete and share paths and checks what lands
 * in the database, in files and in outgoing intents. A saved diary with one gallery sticker and
 * one camera card is built by saveDiaryWithPhotos and reused by the first two tests. Photos go
 * through a fixed sequence: deliver the picker's result, receive the crop request, run CropImage
 * and hand its result back. Helpers from DiaryTestBase run pending work after each step, so
 * assertions can follow straight after a click or touch.
 */
package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.android.SharingActivity;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714CalendarHD.R;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Photos, stickers, delete and share on the diary page. */
public class DiaryMediaTest extends DiaryTestBase {

    /**
     * Writes a blank 300x200 PNG into the given stream and closes it; the caller passes ownership
     * of the stream, which the try-with-resources closes even if compress fails.
     */
    private static void png(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The photo asked for last, cropped as the crop screen would. */
    private static void crop(DiaryEditActivity diary, Intent photo, Intent data, int aspectX, int aspectY) {
        // Delivers the picker or camera result, which should make the diary ask for a crop.
        shadowOf(diary).receiveResult(photo, Activity.RESULT_OK, data);
        Intent crop = next(diary);
        // The crop request must carry the expected aspect ratio. Gallery stickers use 1:1, while
        // camera cards use the card view's own width and height, so the crop fits the slot
        // exactly.
        assertEquals(aspectX + ":" + aspectY, crop.getIntExtra(CropImage.ASPECT_X, 0) + ":" + crop.getIntExtra(CropImage.ASPECT_Y, 0));
        // Runs the crop screen on the request and returns its result to the diary, where the
        // cropped image is placed.
        returnTo(diary, crop, start(CropImage.class, crop));
    }

    /** A new diary with a gallery photo as sticker and a camera photo on card 1, saved; returns the sticker's name. */
    private String saveDiaryWithPhotos() throws Exception {
        DiaryEditActivity diary = newDiary();
        click(diary, R.id.button_diary_camera);
        // Choice 0 of the photo source dialog is the gallery, choice 1 the camera.
        pick(0); // gallery
        Intent gallery = next(diary);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(context.getCacheDir(), "picked.png");
        // The picked file has to exist with real PNG content because the crop screen reads it from
        // the file URI.
        png(new FileOutputStream(picked));
        crop(diary, gallery, new Intent().setData(Uri.fromFile(picked)), 1, 1);
        // The cropped gallery photo becomes the first sticker on the page, named with the
        // diarysticker_ prefix and written as name.png under the external files folder.
        String name = stickers(diary).get(0).getStickerIndex();
        assertTrue(name, name.startsWith("diarysticker_"));
        assertTrue(new File(context.getExternalFilesDir(null), name + ".png").exists());
        click(diary, R.id.button_sticker_save);

        StickerImageView card = diary.findViewById(R.id.diary_card_view1);
        // Touching an empty card slot opens the same source dialog, but the result fills that card
        // instead of adding a sticker.
        touch(card, MotionEvent.ACTION_DOWN, 5, 5);
        pick(1); // camera
        Intent camera = next(diary);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes into the URI that the diary put in EXTRA_OUTPUT, so the PNG is written
        // there and the result intent passed to crop is null.
        png(context.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        crop(diary, camera, null, card.getWidth(), card.getHeight());
        assertTrue(card.getStickerIndex().startsWith("diarycard_"));
        click(diary, R.id.button_diary_save);
        return name;
    }

    @Test
    public void galleryPhotoBecomesStickerAndCameraPhotoBecomesCard() throws Exception {
        String name = saveDiaryWithPhotos();
        String id = rows("SELECT _ID FROM diary").get(0);
        // The sticker row links to the saved diary's _ID and stores the sticker name as imgPath.
        // The image bytes go to store_image under the same name.
        assertEquals(Collections.singletonList(id + "|" + name), rows("SELECT Diary_ID, imgPath FROM diarySticker"));
        assertEquals(Collections.singletonList(name), rows("SELECT imgPath FROM store_image WHERE length(imgContent) > 0"));
        // Exactly one card row with image bytes is expected: background 1, card_index 0 (the first
        // card), and a diarycard_ name ending in digits.
        List<String> cards = rows("SELECT Diary_ID, background, card_index, imgPath FROM diary_cardinfo WHERE length(imgContent) > 0");
        assertTrue(cards.toString(), cards.size() == 1 && cards.get(0).matches(id + "\\|1\\|0\\|diarycard_\\d+"));
    }

    @Test
    public void deleteRemovesTheRowItsCardsAndItsPhotoFiles() throws Exception {
        String name = saveDiaryWithPhotos();
        DayListShowActivity list = dayList();
        ((ListView) list.findViewById(R.id.diary_list_view)).performItemClick(null, 0, 0);
        DiaryEditActivity diary = (DiaryEditActivity) follow(list);
        assertEquals(name, stickers(diary).get(0).getStickerIndex());
        click(diary, R.id.button_diary_edit);
        click(diary, R.id.button_diary_delete);
        // Delete asks for confirmation; only the positive button removes the diary and closes the
        // editor.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(diary.isFinishing());
        // One UNION query checks three tables at once: no diary row, no card row and no stored
        // image may remain.
        assertEquals(Collections.emptyList(), rows("SELECT _ID FROM diary UNION SELECT _ID FROM diary_cardinfo UNION SELECT imgPath FROM store_image"));
        // Deleting also removes the sticker's PNG file, not just its database rows.
        assertFalse(new File(context.getExternalFilesDir(null), name + ".png").exists());
    }

    /** Sticker bar "more" → the book → cell {@code cell} of its first page. */
    private static void fromBook(DiaryEditActivity diary, int cell) {
        // "more" opens the sticker book for a result; the same intent is needed later so returnTo
        // can match the result to the request.
        click(diary, R.id.button_sticker_more);
        Intent toBook = next(diary);
        StickerBookActivity book = start(StickerBookActivity.class, toBook);
        // Tapping a grid cell picks that sticker and finishes the book with it as the result.
        tap(grid(book), cell);
        returnTo(diary, toBook, book);
    }

    /**
     * Builds a two-pointer event with pointer 0 at (0,0) and pointer 1 at (x1,y1). Zoom and
     * rotation are therefore set by pointer 1 alone: its distance from the origin and its angle.
     */
    private static MotionEvent twoFingers(int action, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids must differ; pointer 0 keeps the default id 0.
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = x1;
        coords[1].y = y1;
        // Zero times and flags, precision 1, and a pointer count of 2 matching both arrays.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void stickersFromBookAndSlotsAreMovedZoomedRotatedWrittenOnDeletedAndSaved() throws Exception {
        DiaryEditActivity diary = newDiary();
        click(diary, R.id.button_diary_sticker);
        fromBook(diary, 0);
        StickerImageView first = stickers(diary).get(0);
        // Book cell 0 gives appsticker_001. Cell 16 further down gives appsticker_017, so the name
        // is the cell index plus one, padded to three digits.
        assertEquals("appsticker_001", first.getStickerIndex());
        AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) first.getLayoutParams();
        int x = at.x, y = at.y;
        // Dragging from (10,10) to (60,40) should shift the sticker's layout position by (50,30).
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        touch(first, MotionEvent.ACTION_MOVE, 60, 40);
        at = (AbsoluteLayout.LayoutParams) first.getLayoutParams();
        assertEquals((x + 50) + "," + (y + 30), at.x + "," + at.y);
        // Pointer index 1 goes down at (100,0), so the start distance is 100 and the start angle 0
        // degrees.
        first.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0));
        // Pointer 1 moves to (0,200): distance 200 against 100 gives zoom 2, and the angle goes
        // from 0 to 90 degrees, matching the 90|2 row saved below.
        first.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 200)); // twice apart, turned 90 degrees

        // Slot 1 of the sticker bar holds the sticker used most recently, appsticker_001, so a
        // second copy of it is placed.
        click(diary, R.id.button_sticker_use_1);
        click(diary, R.id.button_sticker_save);
        // Saving the sticker layer writes one diarySticker row per sticker on the page, so two are
        // expected here.
        assertEquals(2, rows("SELECT _ID FROM diarySticker").size());
        assertEquals(first.getUri(), stickers(diary).get(1).getUri()); // saved and loaded again
        click(diary, R.id.button_diary_sticker);
        // A touch selects the second sticker, which is what the delete button then removes.
        touch(stickers(diary).get(1), MotionEvent.ACTION_DOWN, 10, 10);
        click(diary, R.id.button_diary_sticker_delete);
        assertEquals(1, stickers(diary).size());

        fromBook(diary, 16);
        StickerImageView text = stickers(diary).get(1);
        // The text tool opens a colour picker first; swatch 7 sets the colour used for the sticker
        // text.
        click(diary, R.id.button_text);
        tapSwatch(7);
        // The sticker is touched twice in a row to open its text editor, whose field is then
        // filled.
        for (int i = 0; i < 2; i++) {
            touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        }
        ((EditText) diary.findViewById(R.id.my_edit_text)).setText("Hi");

        click(diary, R.id.button_sticker_save);
        click(diary, R.id.button_diary_save);
        String id = rows("SELECT _ID FROM diary").get(0);
        // Rows come in insertion order. The first keeps rotation 90 and zoom 2 with no text; the
        // second carries "Hi", the swatch colour, 0 degrees and zoom 1.
        assertEquals(Arrays.asList(id + "|appsticker_001||-16777216|90|2", id + "|appsticker_017|Hi|-16776961|0|1"),
                rows("SELECT Diary_ID, imgPath, text, text_color, degrees, zoom FROM diarySticker ORDER BY _ID"));
        // The recent-sticker slots list the latest use first: slot 1 is the text sticker, slot 2
        // the earlier one.
        assertEquals("appsticker_017", context.getSharedPreferences("Preference", 0).getString("sticker_diary_1", ""));
        assertEquals("appsticker_001", context.getSharedPreferences("Preference", 0).getString("sticker_diary_2", ""));
    }

    @Test
    public void pageIsSavedToPicturesMailedAndPostedThroughFacebook() throws Exception {
        DiaryEditActivity diary = newDiary();
        ((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("shared");
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // The page image is expected at the first image URI inserted into MediaStore, so that
        // stream is registered here and its bytes collected in picture.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        click(diary, R.id.button_diary_share);
        // With no social app installed, item 0 of the share dialog is saving to Pictures.
        pick(0); // save: no Facebook app yet
        ContentValues entry = resolver.getUpdateStatements().get(0).getContentValues();
        // The update that clears IS_PENDING must also put the image under Pictures in a folder
        // named after the app.
        assertEquals("Pictures/" + context.getString(R.string.app_name), entry.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertFalse(entry.getAsBoolean(MediaStore.Images.Media.IS_PENDING));
        View page = diary.findViewById(R.id.diary_ab_layout);
        Bitmap saved = BitmapFactory.decodeByteArray(picture.toByteArray(), 0, picture.size());
        // The saved PNG must have the same pixel size as the diary page view it was drawn from.
        assertEquals(page.getWidth() + "x" + page.getHeight(), saved.getWidth() + "x" + saved.getHeight());

        click(diary, R.id.button_diary_share);
        pick(1); // email
        // The started intent is a chooser, and the actual send intent is inside it under
        // EXTRA_INTENT.
        Intent mail = next(diary).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("shared", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is shared through a FileProvider content URI for diary_share.png in the
        // app's external files folder, never as a raw file path.
        assertEquals(Uri.parse("content://" + PKG + ".my.package.name.provider/external_app_files/diary_share.png"),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(context.getExternalFilesDir(null), "diary_share.png").length() > 0);

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once this package is installed, the share dialog lists the social app first, so item 0
        // now means posting.
        shadowOf(context.getPackageManager()).installPackage(facebook);
        click(diary, R.id.button_diary_share);
        pick(0); // Facebook
        Intent toFacebook = next(diary);
        assertEquals(7, shadowOf(diary).getNextStartedActivityForResult().requestCode);
        // The filename extra must name a file that decodes to a non-empty image.
        assertTrue(BitmapFactory.decodeFile(toFacebook.getStringExtra("filename")).getWidth() > 0);
        // The sharing screen returns without a post, so no diary-add award is granted and the
        // count stays 0.
        returnTo(diary, toFacebook, start(SharingActivity.class, toFacebook)); // the stand-in cannot post
        assertEquals(0, BuySettings.getDiaryAddAward(context));
    }
}
