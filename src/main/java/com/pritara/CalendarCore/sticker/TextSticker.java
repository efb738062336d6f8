package com.pritara.CalendarCore.sticker;

import com.pritara.CalendarCore.Constant;
import com.pritara.P714CalendarHD.R;

/**
 * The built-in stickers that carry text (the last ones of the first page, from index 17 on).
 */
public class TextSticker {

	public static final String[] items = {
			Constant.URI_ROOT + R.drawable.appsticker_017,
			Constant.URI_ROOT + R.drawable.appsticker_018,
			Constant.URI_ROOT + R.drawable.appsticker_019,
			Constant.URI_ROOT + R.drawable.appsticker_020 };
}
