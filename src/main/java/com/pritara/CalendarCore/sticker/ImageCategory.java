/*
 * Holds sticker constants: filename prefixes for each kind of diary card and sticker, and the
 * drawable ids where the sticker and diary-photo sequences start. Both sticker start ids point to
 * the same drawable.
 */
package com.pritara.CalendarCore.sticker;

import com.pritara.P714CalendarHD.R;

public class ImageCategory {
    //疊加的貼圖
	public static final int hidestickerStartIndex = R.drawable.appsticker_001 ;
	public static final int stickerStartIndex = R.drawable.appsticker_001;
	public static final String DIARY_CARD_HEAD = "diarycard_" ;
    public static final String DIARY_STICKER_HEAD = "diarysticker_" ;
	public static final String HIDE_STICKER_HEAD = "hidesticker_" ;
    public static final String USER_STICKER_HEAD = "usersticker_" ;
	public static final String APP_STICKER_HEAD = "appsticker_" ;
	public static final String APP_DIARY_CARD_HEAD = "diary_photo_" ;
    public static final int diaryPhotoStartIndex = R.drawable.diary_new;
}
