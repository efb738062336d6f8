/*
 * Background 6: an empty photo list, its background image and the BG006.txt layout, loaded and
 * scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG006 extends BG000 {

    public BG006(Context context) {
        super(context);

        filename = "BG006.txt";
        int[] i = new int[0];
        imgResID = i;

        BgRes = R.drawable.diary_bg_006;

        readConfig();
        setData();
    }

}
