/*
 * Background 20: one built-in photo for slot 0, its background image and the BG020.txt layout,
 * loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG020 extends BG000 {

    public BG020(Context context) {
        super(context);

        filename = "BG020.txt";
        int[] i = new int[1];
        i[0] = R.drawable.diary_photo_020;

        imgResID = i;

        BgRes = R.drawable.diary_bg_020;

        readConfig();
        setData();
    }

}
