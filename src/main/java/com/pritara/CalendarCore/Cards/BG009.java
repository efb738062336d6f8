/*
 * Background 9: three built-in photos for slots 0 to 2, its background image and the BG009.txt
 * layout, loaded and scaled once these are set.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

import com.pritara.P714CalendarHD.R;

public class BG009 extends BG000 {

    public BG009(Context context) {
        super(context);

        filename = "BG009.txt";
        int[] i = new int[3];
        i[0] = R.drawable.diary_photo_009_1;
        i[1] = R.drawable.diary_photo_009_2;
        i[2] = R.drawable.diary_photo_009_3;

        imgResID = i;

        BgRes = R.drawable.diary_bg_009;

        readConfig();
        setData();
    }

}
