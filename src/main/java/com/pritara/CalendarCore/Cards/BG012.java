/*
 * Background 12: one built-in photo for slot 0, its background image and the BG012.txt layout,
 * loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG012 extends BG000 {

    public BG012(Context context) {
        super(context);

        filename = "BG012.txt";
        int[] i = new int[1];
        i[0] = R.drawable.diary_photo_012;
        imgResID = i;

        BgRes = R.drawable.diary_bg_012;

        readConfig();
        setData();
    }

}
