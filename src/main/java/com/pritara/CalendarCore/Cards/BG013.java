/*
 * Background 13: an empty photo list, its background image and the BG013.txt layout, loaded and
 * scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG013 extends BG000 {

    public BG013(Context context) {
        super(context);

        filename = "BG013.txt";
        int[] i = new int[0];
        imgResID = i;

        BgRes = R.drawable.diary_bg_013;

        readConfig();
        setData();
    }

}
