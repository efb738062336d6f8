/*
 * Background 14: an empty photo list, its background image and the BG014.txt layout, loaded and
 * scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG014 extends BG000 {

    public BG014(Context context) {
        super(context);

        filename = "BG014.txt";
        int[] i = new int[0];
        imgResID = i;

        BgRes = R.drawable.diary_bg_014;

        readConfig();
        setData();
    }

}
