package com.pritara.CalendarCore.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.Cards.BackgroundBase;
import com.pritara.CalendarCore.Cards.BackgroundFactory;
import com.pritara.CalendarCore.Cards.CardInfo;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;

import java.util.Arrays;

/** Job 22: the diary backgrounds with their card templates, and the templates' rules. */
public class DiaryBackgroundTest extends DiaryTestBase {

    private static String place(View v) {
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        return p.x + "," + p.y;
    }

    @Test
    public void lockedBackgroundLeadsToPurchaseAndChosenOneIsApplied() throws Exception {
        DiaryEditActivity diary = newDiary();
        click(diary, R.id.button_diary_changebg);
        Intent toSwitcher = next(diary);
        DiaryBackgroundImageSwitcher switcher = start(DiaryBackgroundImageSwitcher.class, toSwitcher);
        Gallery gallery = switcher.findViewById(R.id.gallery);
        assertEquals(20, gallery.getAdapter().getCount());

        gallery.setSelection(4); // background 9, locked while unpaid
        idle();
        assertEquals(View.VISIBLE, switcher.findViewById(R.id.diary_bg_buy).getVisibility());
        assertEquals(View.GONE, switcher.findViewById(R.id.select_ok).getVisibility());
        assertEquals(View.VISIBLE, switcher.findViewById(R.id.diary_card_view3).getVisibility());
        click(switcher, R.id.diary_bg_buy);
        Intent buy = next(switcher);
        assertEquals("com.pritara.CalendarCore.inappv3.BuyActivity", buy.getComponent().getClassName());
        assertEquals(BuySettings.DIARYBG_ITEM, buy.getStringExtra("buyItem"));
        assertTrue(switcher.isFinishing());

        switcher = start(DiaryBackgroundImageSwitcher.class, toSwitcher);
        gallery = switcher.findViewById(R.id.gallery);
        gallery.setSelection(17); // background 15, free, two cards
        idle();
        assertEquals(View.VISIBLE, switcher.findViewById(R.id.select_ok).getVisibility());
        assertEquals("67,720", place(switcher.findViewById(R.id.diary_card_view1)));
        assertEquals("417,752", place(switcher.findViewById(R.id.diary_card_view2)));
        assertEquals(View.GONE, switcher.findViewById(R.id.diary_card_view3).getVisibility());
        click(switcher, R.id.select_ok);
        assertEquals(15, shadowOf(switcher).getResultIntent().getIntExtra("bgIndex", 0));
        returnTo(diary, toSwitcher, switcher);

        assertEquals("67,720", place(diary.findViewById(R.id.diary_card_view1)));
        assertEquals("417,752", place(diary.findViewById(R.id.diary_card_view2)));
        RelativeLayout.LayoutParams text = (RelativeLayout.LayoutParams) diary.findViewById(R.id.diary_edit_textView).getLayoutParams();
        assertEquals(Arrays.asList(67, 240, 667, 448), Arrays.asList(text.leftMargin, text.topMargin, text.width, text.height));
        assertEquals(Color.parseColor("#5D4037"), ((TextView) diary.findViewById(R.id.diary_category_textView)).getCurrentTextColor());
        click(diary, R.id.button_diary_save);
        assertEquals(Arrays.asList("15"), rows("SELECT background FROM diary"));
    }

    @Test
    public void templatesAreReadFromTheScreenClassFileAndScaled() {
        SystemSettings.setCurrentWH(1600, 2560); // HD_BG015.txt at twice its size
        BackgroundBase bg = BackgroundFactory.createBackground(15, context);
        bg.initSetting();
        CardInfo card = bg.getCardInfos().get(1);
        assertEquals(Arrays.asList(834, 1504, 634, 480), Arrays.asList(card.getX(), card.getY(), card.getW(), card.getH()));
        assertEquals(134f, bg.getTextInfos().get(0).getX(), 0);
        assertEquals(Color.parseColor("#3E2723"), bg.getTextInfos().get(0).getTextColor());
        assertEquals(Color.parseColor("#795548"), bg.getDateColor());
        assertTrue(card.getStickerIndex().startsWith("diary_photo_"));
        assertEquals("android.resource://" + PKG + "/" + R.drawable.diary_photo_015_2, card.getImgUri());

        SystemSettings.isHD = false;
        SystemSettings.setCurrentWH(720, 1000); // BG015.txt, 1.5 wide and 1.25 high
        bg = BackgroundFactory.createBackground(15, context);
        bg.initSetting();
        card = bg.getCardInfos().get(0);
        assertEquals(Arrays.asList(60, 562, 285, 187), Arrays.asList(card.getX(), card.getY(), card.getW(), card.getH()));

        for (boolean hd : new boolean[] {false, true}) {
            SystemSettings.isHD = hd;
            for (int n = 1; n <= 20; n++) {
                bg = BackgroundFactory.createBackground(n, context);
                bg.initSetting();
                assertTrue(n + "", bg.getCardInfos().size() <= 3);
                assertEquals(n + "", 1, bg.getTextInfos().size());
                assertTrue(n + "", bg.getBgRes() != 0);
            }
        }
    }
}
