/*
 * Background 2: one built-in photo for slot 0, its background image and the BG002.txt layout,
 * loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG002 extends BG000 {

    public BG002(Context context) {
        super(context);

        filename = "BG002.txt";
        int[] i = new int[1];
        i[0] = R.drawable.diary_photo_002;
        imgResID = i;

        BgRes = R.drawable.diary_bg_002;

        readConfig();
        setData();
    }

}
