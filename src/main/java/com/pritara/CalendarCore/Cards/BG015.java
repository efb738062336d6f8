/*
 * Background 15: two built-in photos for slots 0 and 1, its background image and the BG015.txt
 * layout, loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG015 extends BG000 {

    public BG015(Context context) {
        super(context);

        filename = "BG015.txt";
        int[] i = new int[2];
        i[0] = R.drawable.diary_photo_015_1;
        i[1] = R.drawable.diary_photo_015_2;

        imgResID = i;

        BgRes = R.drawable.diary_bg_015;

        readConfig();
        setData();
    }

}
