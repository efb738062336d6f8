/*
 * Background 7: an empty photo list, its background image and the BG007.txt layout, loaded and
 * scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG007 extends BG000 {

    public BG007(Context context) {
        super(context);

        filename = "BG007.txt";
        int[] i = new int[0];
        imgResID = i;

        BgRes = R.drawable.diary_bg_007;

        readConfig();
        setData();
    }

}
