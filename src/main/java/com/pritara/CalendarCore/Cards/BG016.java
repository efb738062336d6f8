/*
 * Background 16: one built-in photo for slot 0, its background image and the BG016.txt layout,
 * loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG016 extends BG000 {

    public BG016(Context context) {
        super(context);

        filename = "BG016.txt";
        int[] i = new int[1];
        i[0] = R.drawable.diary_photo_016;

        imgResID = i;

        BgRes = R.drawable.diary_bg_016;

        readConfig();
        setData();
    }

}
