/*
 * Background 17: three built-in photos for slots 0 to 2, its background image and the BG017.txt
 * layout, loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG017 extends BG000 {

    public BG017(Context context) {
        super(context);

        filename = "BG017.txt";
        int[] i = new int[3];
        i[0] = R.drawable.diary_photo_017_1;
        i[1] = R.drawable.diary_photo_017_2;
        i[2] = R.drawable.diary_photo_017_3;

        imgResID = i;

        BgRes = R.drawable.diary_bg_017;

        readConfig();
        setData();
    }

}
