package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.facebook.android.SharingActivity;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Job 26: the diary page as a picture, saved, mailed or posted to Facebook. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryShareTest extends DiaryTestBase {

    @Test
    public void pageIsSavedToPicturesMailedAndPostedThroughFacebook() throws Exception {
        DiaryEditActivity diary = newDiary();
        ((EditText) diary.findViewById(R.id.diary_edit_textView)).setText("shared");
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        click(diary, R.id.button_diary_share);
        pick(0); // save (no Facebook app yet)
        ContentValues entry = resolver.getUpdateStatements().get(0).getContentValues();
        assertEquals("Pictures/" + context.getString(R.string.app_name), entry.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertFalse(entry.getAsBoolean(MediaStore.Images.Media.IS_PENDING));
        Bitmap page = BitmapFactory.decodeByteArray(picture.toByteArray(), 0, picture.size());
        View layout = diary.findViewById(R.id.diary_ab_layout);
        assertEquals(layout.getWidth(), page.getWidth());
        assertEquals(layout.getHeight(), page.getHeight());

        click(diary, R.id.button_diary_share);
        pick(1); // email
        Intent mail = next(diary).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("shared", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(context.getString(R.string.mail_title_android), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("content://" + PKG + ".my.package.name.provider/external_app_files/diary_share.png"),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(context.getExternalFilesDir(null), "diary_share.png").length() > 0);

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(context.getPackageManager()).installPackage(facebook);
        click(diary, R.id.button_diary_share);
        pick(0); // Facebook
        Intent toFacebook = next(diary);
        assertEquals(7, shadowOf(diary).getNextStartedActivityForResult().requestCode);
        String filename = toFacebook.getStringExtra("filename");
        assertTrue(BitmapFactory.decodeFile(filename).getWidth() > 0);
        SharingActivity sharing = start(SharingActivity.class, toFacebook);
        returnTo(diary, toFacebook, sharing); // the stand-in cannot post: no award
        assertEquals(0, BuySettings.getDiaryAddAward(context));
    }
}
