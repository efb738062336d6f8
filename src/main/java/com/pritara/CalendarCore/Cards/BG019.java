/*
 * Background 19: one built-in photo for slot 0, its background image and the BG019.txt layout,
 * loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG019 extends BG000 {

    public BG019(Context context) {
        super(context);

        filename = "BG019.txt";
        int[] i = new int[1];
        i[0] = R.drawable.diary_photo_019;

        imgResID = i;

        BgRes = R.drawable.diary_bg_019;

        readConfig();
        setData();
    }

}
