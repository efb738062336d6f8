/*
 * Opens the purchase database through an SQLiteOpenHelper, which creates the file and its table on
 * the first read. queryAllPurchasedItems returns every row, unfiltered.
 */
package com.pritara.CalendarCore.inappv3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchased items, one row each: column 0 the obfuscated product id, column 1 its purchase state.
 */
public class BuyDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";

	private final SQLiteOpenHelper mDatabaseHelper;

	public BuyDatabase(Context context) {
		mDatabaseHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file does not exist yet; _id as primary key allows
				// one row per product.
				db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME
						+ " (_id TEXT PRIMARY KEY, state INTEGER)");
			}

			// With this left empty, raising DATABASE_VERSION leaves the existing table as it is.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * The caller owns the returned cursor and must close it; no order is requested, so row order
	 * is not fixed.
	 */
	public Cursor queryAllPurchasedItems() {
		return mDatabaseHelper.getReadableDatabase().query(PURCHASED_ITEMS_TABLE_NAME,
				new String[] { "_id", "state" }, null, null, null, null, null);
	}

	/**
	 * A later query reopens the database through the helper.
	 */
	public void close() {
		mDatabaseHelper.close();
	}
}
