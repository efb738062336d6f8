package com.pritara.CalendarCore;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.pritara.CalendarCore.inappv3.BuyDatabase;
import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;

public class CalendarSettings {
	// 服务器地址
	public final static String PRODUCT = "com.pritara.p714calendarhd.full";
	public final static String PRODUCT_001 = "com.pritara.p714calendarhd.shop001";
	public static final String SERVER = "";
	public static final int PORT = 0;

	// 贴纸
	public static final float ZOOM = 0.7f;
	public static final int HIDE_STICKER_COUNT = 0;
	public static final int STICKER_MAX_COUNT = 260;
	/**
	 * STICKER_MAX_COUNT divided by STICKER_ONEPAGE_COUNT gives 13 pages of 20 stickers.
	 */
	public static final int STICKER_ONEPAGE_COUNT = 20;

	private static boolean isCalendar = false;
	public static boolean isLunar = false;
	public static boolean isHoliday = false;
	public static boolean isStartBySunday = false;

	/**
	 * @param product
	 *            the purchased product id
	 */
	public static void setCalendar(String product) {
		if (isCalendar) //只要有一個已購買就不需要在查自購買
			return;
		// A null product throws NullPointerException here. Any id other than PRODUCT leaves the
		// flag false.
		if (product.equals(PRODUCT)) {
			isCalendar = true;
		} else {
			isCalendar = false;
		}

	}

	public static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoqY1VlgO0UOXY9SHQqrLFDegmttjtFLo4bj5EqgKNjDTc0E0tCmTcTCAVDGhoUSp19SojeIBX7m1OmGuYh5iBUqCi94oIZODeES5xt33ynTnYAaLvJSxMBudwHE6Boo/CM/CfZJ5iJ+p3rWoV+uQR5fZTTOJ2Sf8zzQgCqZoi3Ieg0wLsQhN7iwDo54z9OZZidPOAPrzdr+UHyoRiiBEXXLVXUufwc5GvsU22sgpFZFcG/v+ewIcODHW7/sm0gFni09OzqYQCGw/LbmGStmCowzds2CjjclHcZ8B2rZrxgVZ12tAIsuD7uMPdsuf2Jq5lRxfZEOwaVbObCy8hsl7owIDAQAB";

	/**
	 * Runs the same database lookup as checkBuy, but without the fallback to BuySettings.loadDB.
	 */
	private void checkisBuy(Context context) {

		RandomXorObfuscator ob = new RandomXorObfuscator(context);
		String deviceId = ob.getID();

		if (deviceId == null) {
			Toast.makeText(context, "請開啟無線網路連線, 啟動升級驗證",
					Toast.LENGTH_LONG).show();
			return;
		}
		BuyDatabase db = new BuyDatabase(context);
		Cursor cr = db.queryAllPurchasedItems();
		if (cr == null)
			return;
		try {
			while (cr.moveToNext()) {
				setCalendar(ob.reverse(cr.getString(0)));
			}
		} finally {
			// The finally block closes the cursor even if reverse or setCalendar throws.
			cr.close();
		}
		db.close();
	}

	public static boolean getCalendar(Context context) {
		// 檢查是否已購買
		checkBuy(context);
		return isCalendar;
	}

	public static void checkBuy(Context context) {
		RandomXorObfuscator ob = new RandomXorObfuscator(context);

		if (ob.getID() == null) { // 未取得 id
			Toast.makeText(context, "請開啟無線網路連線, 啟動升級驗證",
					Toast.LENGTH_LONG).show();
		} else {
			BuyDatabase db = new BuyDatabase(context);
			Cursor cr = db.queryAllPurchasedItems();
			if (cr == null)
				return;
			try {
				while (cr.moveToNext()) {
					setCalendar(ob.reverse(cr.getString(0)));
				}
			} finally {
				cr.close();
			}
			db.close();
		}

			// This runs even when the id lookup failed, so per-item unlocks still load without a
			// device id. A null cursor returns earlier and skips this step.
			if (!isCalendar) {
				BuySettings.loadDB(context);
			}


		
	}	
}
