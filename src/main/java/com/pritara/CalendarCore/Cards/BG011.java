/*
 * Background 11: an empty photo list, its background image and the BG011.txt layout, loaded and
 * scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG011 extends BG000 {

    public BG011(Context context) {
        super(context);

        filename = "BG011.txt";
        int[] i = new int[0];
        imgResID = i;

        BgRes = R.drawable.diary_bg_011;

        readConfig();
        setData();
    }

}
