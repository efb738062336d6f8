package com.pritara.CalendarCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;

public class BuySettings {
	public static final String ONLINE_CODE = "http://mobi2.gift-service.example/GiftCode/checkGiftCode?";
	public final static int GooglePlayCoins = 200000;
	public final static int CommentCoins = 1000;
	public final static int LikeCoins = 1000;
	public final static int ShareDiaryCoins = 500;
	public final static int SEND_FREE_COIN1 = 18000;
	public static final int DIY_MAX = 8;
	public static final int DIARY_MAX = 1000;
	/**
	 * Built-in unlock state per sticker page, paired by index with stickerItems. loadStickerBooks
	 * reads both arrays with one index, so they must stay the same length. Two pages start
	 * unlocked.
	 */
	public static boolean[] openStickerBooks = { true, true, false, false,
			false, false, false, false, false, false, false, false, false };
	/**
	 * Diary background pages, paired by index with diaryBgItems. Entries set to true here (five of
	 * the twenty) count as unlocked without any stored flag.
	 */
	public static boolean[] openDiaryBg = { true, true, true, false, false,
			false, false, false, false, false, true, false, false, false, true,
			false, false, false, false, false };
	public static boolean openDiaryAdd = false;
	public static boolean openCalendarBg = false;
	public static boolean openDisplayDate = false;
	public static boolean openEventCategory = false;
	public static boolean openDiaryCategory = false;
	public static boolean openPassword = false;
	public static boolean openDiySticker = false;
	public static boolean openDataBackUp = false;
	public static boolean removeAds = false;

	public static String HIDE_STICKER_ITEM = "hidestickers";

	public static String DIARYADD_AWARD_ITEM = "diaryAddAwards";
	public static String FACEBOOK_LIKE_ITEM = "fblike";
	public static String COMMENT_ITEM = "ratecomment";

	public static String DIARYBG_ITEM = "openDiaryBg";
	public static String STICKER_ITEM = "openStickerBooks";
	public static String DIARYADD_ITEM = "openDiaryAdd";
	public static String CALENDARBG_ITEM = "openCalendarBg";
	public static String DISPLAYDATE_ITEM = "openDisplayDate";
	public static String EVENTCATEGORY_ITEM = "openEventCategory";
	public static String DIARYCATEGORY_ITEM = "openDiaryCategory";
	public static String PASSWORD_ITEM = "openPassword";
	public static String DIYSTICKER_ITEM = "openDiySticker";
	public static String DATABACKUP_ITEM = "openDataBackUp";
	public static String REMOVEADS_ITEM = "removeAds";
	public static String MYCOINS_ITEM = "myCoins";
	public static String GIFT_ITEM = "myGift";
	public static String SEND_FREE_COIN_1 = "SendFreeCoin_1";
	/**
	 * Cache of the last balance read or written by getMyCoins or setMyCoins. It is private, so
	 * other classes read the balance through getMyCoins.
	 */
	private static int myCoins = 0;

	public static int openDiaryCount = 0;
	public static int openStickerCount = 0;

	/**
	 * Each entry is also the name of the preferences file that holds that background's IS_OPEN
	 * flag, so changing a string cuts it off from a flag already stored.
	 */
	public static String[] diaryBgItems = { DIARYBG_ITEM + "001",
			DIARYBG_ITEM + "002", DIARYBG_ITEM + "003", DIARYBG_ITEM + "004",
			DIARYBG_ITEM + "005", DIARYBG_ITEM + "006", DIARYBG_ITEM + "007",
			DIARYBG_ITEM + "008", DIARYBG_ITEM + "009", DIARYBG_ITEM + "010",
			DIARYBG_ITEM + "011", DIARYBG_ITEM + "012",
			DIARYBG_ITEM + "0013", DIARYBG_ITEM + "014",
			DIARYBG_ITEM + "015", DIARYBG_ITEM + "0016",
			DIARYBG_ITEM + "017", DIARYBG_ITEM + "018",
			DIARYBG_ITEM + "019", DIARYBG_ITEM + "020" };
	public static String[] stickerItems = { STICKER_ITEM + "001",
			STICKER_ITEM + "002", STICKER_ITEM + "003", STICKER_ITEM + "004",
			STICKER_ITEM + "005", STICKER_ITEM + "006", STICKER_ITEM + "007",
			STICKER_ITEM + "008", STICKER_ITEM + "009", STICKER_ITEM + "010",
			STICKER_ITEM + "011", STICKER_ITEM + "012",
			STICKER_ITEM + "013", };
	public static String[] buyItems = { DIARYBG_ITEM, STICKER_ITEM,
			STICKER_ITEM, STICKER_ITEM, STICKER_ITEM, STICKER_ITEM,
			STICKER_ITEM, STICKER_ITEM, STICKER_ITEM, STICKER_ITEM,
			STICKER_ITEM, STICKER_ITEM, DIARYADD_ITEM,
			DISPLAYDATE_ITEM, CALENDARBG_ITEM, EVENTCATEGORY_ITEM,
			DIARYCATEGORY_ITEM, PASSWORD_ITEM, DIYSTICKER_ITEM,
			DATABACKUP_ITEM, REMOVEADS_ITEM };
	public static String IS_OPEN = "isOpen";
	public static final int BUY_MSG = 0;

	/**
	 * Call this before reading the open* fields. Each field is overwritten from storage, and a
	 * missing file or key reads as false.
	 */
	public static void loadDB(final Context context) {
		
		loadStickerBooks(context);
		loadDiaryBgs(context);
		openDiaryAdd = loadItemsResult(context, DIARYADD_ITEM);
		openCalendarBg = loadItemsResult(context, CALENDARBG_ITEM);
		openDisplayDate = loadItemsResult(context, DISPLAYDATE_ITEM);
		openEventCategory = loadItemsResult(context, EVENTCATEGORY_ITEM);
		openDiaryCategory = loadItemsResult(context, DIARYCATEGORY_ITEM);
		openPassword = loadItemsResult(context, PASSWORD_ITEM);
		openDiySticker = loadItemsResult(context, DIYSTICKER_ITEM);
		openDataBackUp = loadItemsResult(context, DATABACKUP_ITEM);
		removeAds = loadItemsResult(context, REMOVEADS_ITEM);
		
	}

	/**
	 * Preset entries are counted without a lookup; the rest are read from their own file. A page
	 * found unlocked in storage is set to true in the array, so later calls skip its lookup.
	 */
	private static void loadStickerBooks(Context context) {
		for (int i = 0; i < openStickerBooks.length; i++) {
			if (openStickerBooks[i]) {
				Log.d("xxxxxxx", "貼紙第" + i + "頁已解鎖");
				openStickerCount++;
				continue;
			}
			openStickerBooks[i] = context.getSharedPreferences(
					stickerItems[i], Context.MODE_PRIVATE).getBoolean(
					IS_OPEN, false);
			if (openStickerBooks[i]) {
				Log.d("xxxxxxx", "貼紙第" + i + "頁已解鎖");
				openStickerCount++;
			} else
				Log.d("xxxxxxx", "貼紙第" + i + "頁尚未解鎖");
		}

	}

	private static void loadDiaryBgs(Context context) {
		// The count is reset so it reflects this pass only. With the defaults, the five preset
		// pages give a count of 5 before any stored flag is read.
		openDiaryCount = 0;
		for (int i = 0; i < openDiaryBg.length; i++) {
			if (openDiaryBg[i]) {
				Log.d("xxxxxxx", "日記背景第" + i + "頁已解鎖");
				openDiaryCount++;
				continue;
			}
			// Only entries that were false are overwritten here, so storage never turns off a
			// preset true.
			openDiaryBg[i] = context.getSharedPreferences(diaryBgItems[i],
					Context.MODE_PRIVATE).getBoolean(IS_OPEN, false);
			if (openDiaryBg[i]){
				openDiaryCount++;
				Log.d("xxxxxxx", "日記背景第" + i + "頁已解鎖");
			}
			else
				Log.d("xxxxxxx", "日記背景第" + i + "頁尚未解鎖");
		}

	}

	private static boolean loadItemsResult(Context context, String ItemName) {
		return context.getSharedPreferences(ItemName, Context.MODE_PRIVATE)
				.getBoolean(IS_OPEN, false);
	}

	public static void setItemOpen(Context context, String unit) {
		Log.d("xxxxxxxxxxxxxx", "set openning....." + unit);
		// commit writes synchronously, so the flag is on disk when this returns. The static fields
		// keep their old value until loadDB runs again.
		context.getSharedPreferences(unit, Context.MODE_PRIVATE).edit()
		.putBoolean(IS_OPEN, true).commit();
	}
	/**
	 * index must be 0 to 19 to fit diaryBgItems, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static void setDiaryItemOpen(Context context, int index) {
		Log.d("xxxxxxxxxxxxxx", "set openning....." + diaryBgItems[index]);
		context.getSharedPreferences(diaryBgItems[index], Context.MODE_PRIVATE).edit()
		.putBoolean(IS_OPEN, true).commit();
	}

	/**
	 * index must be 0 to 12 to fit stickerItems, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static void setStickerItemOpen(Context context, int index) {
		Log.d("xxxxxxxxxxxxxx", "set openning....." + stickerItems[index]);
		context.getSharedPreferences(stickerItems[index], Context.MODE_PRIVATE)
				.edit().putBoolean(IS_OPEN, true).commit();
	}

	public static void setDiaryAddAward(Context context) {
		SharedPreferences svf = context.getSharedPreferences(DIARYADD_AWARD_ITEM, Context.MODE_PRIVATE);
		// A missing count starts at 0, so the first call stores 1.
		int count = svf.getInt("count", 0);
		count++;
		svf.edit().putInt("count", count).commit();	
	}
	public static int getDiaryAddAward(Context context) {
		SharedPreferences svf = context.getSharedPreferences(DIARYADD_AWARD_ITEM, Context.MODE_PRIVATE);
		int count = svf.getInt("count", 0);
		// Reading clears the counter: after three setDiaryAddAward calls this returns 3, and the
		// next call returns 0.
		svf.edit().putInt("count", 0).commit();
		return count;		
	}
	
	public static void setBuyItem(Context context, String ItemName) {
		SharedPreferences svf = context.getSharedPreferences(ItemName, Context.MODE_PRIVATE);
		svf.getInt("open", 0);
		// Marks the item as bought by storing 9999 under the int key open. This key is separate
		// from the IS_OPEN boolean that loadItemsResult reads.
		svf.edit().putInt("open", 9999).commit();
	}
	public static boolean getBuyItem(Context context, String ItemName) {
		SharedPreferences svf = context.getSharedPreferences(ItemName, Context.MODE_PRIVATE);
		int cnt = svf.getInt("open", 0);
		// Any positive value counts as bought; a missing key reads as 0 and gives false.
		return (cnt > 0) ? true : false;		
	}	
	public static void setMyCoins(Context context, int coins){		
		SharedPreferences svf = context.getSharedPreferences(MYCOINS_ITEM, Context.MODE_PRIVATE);
		int cnt = 0;
		// The stored text is the encoded form of PRODUCT followed by the balance, so reverse must
		// undo perform for the value to round-trip.
		String deo = svf.getString("open", "0");	
		RandomXorObfuscator ob = new RandomXorObfuscator(context);
		String sb = ob.reverse(deo);
		// Text without the product id counts as zero coins. Text that has it but leaves a
		// non-numeric remainder makes Integer.valueOf throw NumberFormatException.
		if (sb.contains(CalendarSettings.PRODUCT)){
			sb = sb.replace(CalendarSettings.PRODUCT, "");
			cnt = Integer.valueOf(sb);
		}
		// Adds to the stored balance instead of replacing it. For example, a stored 1500 and coins
		// 500 give 2000, saved as perform(PRODUCT + "2000"). A negative coins value lowers the
		// balance.
		myCoins = cnt + coins;
		sb = ob.perform(CalendarSettings.PRODUCT + String.valueOf(myCoins));	
		svf.edit().putString("open", sb).commit();
	}
	public static int getMyCoins(Context context){		
		SharedPreferences svf = context.getSharedPreferences(MYCOINS_ITEM, Context.MODE_PRIVATE);
		int cnt = 0;
		String deo = svf.getString("open", "0");	
		RandomXorObfuscator ob = new RandomXorObfuscator(context);
		String sb = ob.reverse(deo);
		if (sb.contains(CalendarSettings.PRODUCT)){
			sb = sb.replace(CalendarSettings.PRODUCT, "");
			cnt = Integer.valueOf(sb);
		}	
		// Refreshes the cached field so it matches what was just decoded from storage.
		myCoins = cnt;
		return cnt;	
	}
	public static void setGiftItem(Context context){
		SharedPreferences svf = context.getSharedPreferences(GIFT_ITEM, Context.MODE_PRIVATE);
		RandomXorObfuscator ob = new RandomXorObfuscator(context);	
		// The gift marker is the encoded product id alone, with no count attached.
		String sb = ob.perform(CalendarSettings.PRODUCT);	
		svf.edit().putString("open", sb).commit();
	}
	public static String getMyGiftItem(Context context){
		SharedPreferences svf = context.getSharedPreferences(GIFT_ITEM, Context.MODE_PRIVATE);
		String sb = svf.getString("open", "0");
		RandomXorObfuscator ob = new RandomXorObfuscator(context);	
		// Returns the decoded marker text, not a boolean, so callers must check its content
		// themselves.
		return ob.reverse(sb);		
	}
}
