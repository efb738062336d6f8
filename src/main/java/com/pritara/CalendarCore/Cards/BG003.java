/*
 * Background 3: one built-in photo for slot 0, its background image and the BG003.txt layout,
 * loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG003 extends BG000 {

    public BG003(Context context) {
        super(context);

        filename = "BG003.txt";
        int[] i = new int[1];
        i[0] = R.drawable.diary_photo_003;
        imgResID = i;

        BgRes = R.drawable.diary_bg_003;

        readConfig();
        setData();
    }

}
