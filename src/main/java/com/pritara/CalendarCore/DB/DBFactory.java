/*
 * Maps a table-name string to a new DBTable that describes that table's columns. The constants are
 * the accepted names. DatabaseHelper.setTable passes one of them here and then stores the same
 * string as the table's name, so one schema class can serve several tables.
 */
package com.pritara.CalendarCore.DB;

public class DBFactory {
	
	public static final String EVENT_TABLE = "event";
	public static final String DIARY_TABLE = "diary";
	public static final String CALENDAR_STICKER_TABLE = "calendarSticker";
	public static final String DIARY_STICKER_TABLE = "diarySticker";
	public static final String EVENT_FINISH_TABLE = "event_finish";
	public static final String EVENT_REMIND_TABLE = "event_remind";
	public static final String EVENT_CATEGORY_TABLE = "event_category"; 
	public static final String DIARY_CATEGORY_TABLE = "diary_category"; 
	public static final String EVENT_REPEAT_DELETE_TABLE = "event_repeat_delete";
	public static final String CHINESEDAY_DELETE_TABLE = "chineseday_remind";
	public static final String PASSWORD_TABLE = "password";
	public static final String DIARY_CARDINFO_TABLE = "diary_cardinfo";
	public static final String STORE_IMAGE_TABLE = "store_image";
	public static final String BABY_RECORD_TABLE = "Record";
	public static final String BABY_TABLE = "Baby";
	public static final String BABY_VACCINE_TABLE = "Vaccine";
	public static final String BABY_MONTHBG_TABLE = "MonthBg";

	/**
	 * Matches with case-sensitive equals, so s must not be null. Both category names yield a
	 * CategoryTable, because they share one column layout. Names with no branch, such as
	 * BABY_TABLE, BABY_RECORD_TABLE and BABY_VACCINE_TABLE, fall through to null.
	 */
	public static DBTable createTable(String s){
		
		if(s.equals(EVENT_TABLE)){
			return new EventTable();
		}else if(s.equals(DIARY_TABLE)){
			return new DiaryTable();
		}else if(s.equals(CALENDAR_STICKER_TABLE)){
			return new CalendarStickerTable();
		}else if(s.equals(DIARY_STICKER_TABLE)){
			return new DiaryStickerTable();
		}else if(s.equals(EVENT_FINISH_TABLE)){
			return new EventFinishTable();
		}else if(s.equals(EVENT_REMIND_TABLE)){
			return new EventRemindTable();
		}else if(s.equals(EVENT_REPEAT_DELETE_TABLE)){
			return new EventRepeatDeleteTable();
		}else if(s.equals(EVENT_CATEGORY_TABLE)||s.equals(DIARY_CATEGORY_TABLE)){
			return new CategoryTable();
		}else if(s.equals(PASSWORD_TABLE)){
			return new PasswordTable();
		}else if(s.equals(DIARY_CARDINFO_TABLE)){
			return new DiaryCardInfoTable();
		}else if(s.equals(STORE_IMAGE_TABLE)){
			return new StoreImageTable();
		}else if(s.equals(CHINESEDAY_DELETE_TABLE)){
			return new ChineseDayRemindTable();
		}else if(s.equals(BABY_MONTHBG_TABLE)){
			return new MonthBgTable();
		}else{
			return null;
		}
	}
}
