/*
 * Background 1: one built-in photo for slot 0, its background image and the BG001.txt layout,
 * loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG001 extends BG000 {

    public BG001(Context context) {
        super(context);

        filename = "BG001.txt";
        int[] i = new int[1];
        i[0] = R.drawable.diary_photo_001;
        imgResID = i;

        BgRes = R.drawable.diary_bg_001;

        readConfig();
        setData();
    }

}
