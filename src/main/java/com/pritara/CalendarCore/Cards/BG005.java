/*
 * Background 5: two built-in photos for slots 0 and 1, its background image and the BG005.txt
 * layout, loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG005 extends BG000 {

    public BG005(Context context) {
        super(context);

        filename = "BG005.txt";
        int[] i = new int[2];
        i[0] = R.drawable.diary_photo_005_1;
        i[1] = R.drawable.diary_photo_005_2;

        imgResID = i;

        BgRes = R.drawable.diary_bg_005;

        readConfig();
        setData();
    }

}
