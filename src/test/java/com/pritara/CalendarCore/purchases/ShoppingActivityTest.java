/*
 * Drives the coin shop: row builds a list row through the adapter, and buy taps that row's buy
 * button and returns the confirm or refusal dialog it raised. Coins come from a starting gift of
 * 18000, given once on the shop's first open, plus any pending diary awards. Each purchase
 * subtracts the item's price from the buy_coin_items array and sets IS_OPEN in that item's own
 * preference file. The tests check the shown count, the stored count, the flags, and how a row
 * looks after its item is bought.
 */
package com.pritara.CalendarCore.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.inappv3.ShoppingActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** The shop. */
public class ShoppingActivityTest extends PurchasesTestBase {

    /**
     * Builds a new view for the position on each call, so it shows the data at that moment; views
     * from earlier calls are not updated.
     */
    private static View row(Activity shop, int position) {
        ListView list = shop.findViewById(R.id.shopping_list_view);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row's buy button; returns the dialog it opened. */
    private static AlertDialog buy(Activity shop, int position) {
        row(shop, position).findViewById(R.id.shopping_item_buy).performClick();
        idle();
        return dialog();
    }

    @Test
    public void stickerBookShopGivesStartingCoinsAndBuysAStickerPage() throws Exception {
        CalendarMainActivity cma = calendar();
        cma.findViewById(R.id.button_sticker_more).performClick();
        Activity book = follow(cma);
        book.findViewById(R.id.shop_button).performClick();
        Activity shop = follow(book);
        assertTrue(shop instanceof ShoppingActivity);
        // The starting gift on the shop's first open.
        assertEquals(18000, coins(shop));
        // Row 1 is Sticker page 3, the flag stickerItems[2], priced at 2000.
        assertEquals("Sticker page 3", ((TextView) row(shop, 1).findViewById(R.id.shopping_item_text)).getText().toString());
        assertEquals("2000", ((TextView) row(shop, 1).findViewById(R.id.shopping_item_coins)).getText().toString());

        AlertDialog confirm = buy(shop, 1);
        // The confirm text is the item name, a colon, the price and the buy_coin string.
        assertEquals("Sticker page 3:2000" + context.getString(R.string.buy_coin), message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // 18000 - 2000 = 16000.
        assertEquals(16000, coins(shop));
        assertTrue(unlocked(BuySettings.stickerItems[2]));
        // Once bought, the row hides its status view and shows no price.
        assertEquals(View.INVISIBLE, row(shop, 1).findViewById(R.id.shopping_item_status).getVisibility());
        assertEquals("", ((TextView) row(shop, 1).findViewById(R.id.shopping_item_coins)).getText().toString());
    }

    @Test
    public void coinsAreKeptObfuscatedAndTheStartingGiftComesOnce() {
        // Each call adds a 500 award, which the shop applies when it opens.
        BuySettings.setDiaryAddAward(context);
        BuySettings.setDiaryAddAward(context);
        Activity shop = start(ShoppingActivity.class);
        assertEquals(19000, coins(shop));          // 18000 once + 2 diary awards of 500
        press(buy(shop, 18), AlertDialog.BUTTON_POSITIVE);   // Backup and restore, 3000
        assertEquals(16000, coins(shop));
        // The count is kept under open in the MYCOINS_ITEM preference file, in a form that does
        // not contain the plain number.
        String stored = context.getSharedPreferences(BuySettings.MYCOINS_ITEM, Context.MODE_PRIVATE).getString("open", "");
        assertFalse(stored.contains("16000"));

        shop = start(ShoppingActivity.class);     // no second gift, no award left
        assertEquals(16000, coins(shop));
        assertEquals(16000, BuySettings.getMyCoins(context));
        press(buy(shop, 17), AlertDialog.BUTTON_NEGATIVE);   // cancel costs nothing
        assertEquals(16000, coins(shop));
        // Row 17 is the DIY sticker item, still locked after the cancel.
        assertFalse(unlocked(BuySettings.DIYSTICKER_ITEM));
    }

    @Test
    public void eachItemUnlocksItsOwnFlagForItsPrice() {
        // The 30000 set here plus the 18000 starting gift gives 48000 on opening.
        BuySettings.setMyCoins(context, 30000);
        Activity shop = start(ShoppingActivity.class);
        int[] prices = context.getResources().getIntArray(R.array.buy_coin_items);
        int left = coins(shop);
        assertEquals(48000, left);
        // list rows skip the date-display item outside zh/ja: rows 13.. are buyItems 14..
        for (int position = 1; position < 20; position++) {
            // For example, position 12 is item 12, position 13 is item 14 and position 19 is item
            // 20.
            int item = position < 13 ? position : position + 1;
            // Rows 1 to 11 are the sticker pages stickerItems[2] to stickerItems[12]; from row 12
            // on, the flag is buyItems[item].
            String flag = position < 12 ? BuySettings.stickerItems[position + 1] : BuySettings.buyItems[item];
            press(buy(shop, position), AlertDialog.BUTTON_POSITIVE);
            left -= prices[item];
            // The flag name labels a failing assertion.
            assertEquals(flag, left, coins(shop));
            assertTrue(flag, unlocked(flag));
        }
        // The skipped date-display item stays locked.
        assertFalse(unlocked(BuySettings.DISPLAYDATE_ITEM));

        // the diary background row goes through the background chooser first
        buy(shop, 0);
        // The background row sends an intent to the chooser with fromshop 1 instead of opening a
        // dialog.
        Intent chooser = next(shop);
        assertEquals("com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher", chooser.getComponent().getClassName());
        assertEquals(1, chooser.getIntExtra("fromshop", 0));
        // A cancelled choice charges nothing.
        Shadows.shadowOf(shop).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(left, coins(shop));
        // bgIndex 4 unlocks diaryBgItems[3] and charges prices[0]; the row's title then reads 6 of
        // 20.
        Shadows.shadowOf(shop).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("bgIndex", 4));
        assertEquals(left - prices[0], coins(shop));
        assertTrue(unlocked(BuySettings.diaryBgItems[3]));
        assertEquals("Diary background(6/20)", ((TextView) row(shop, 0).findViewById(R.id.shopping_item_text)).getText().toString());
    }

    @Test
    public void tooFewCoinsGiveTheNotEnoughDialog() {
        BuySettings.setBuyItem(context, BuySettings.SEND_FREE_COIN_1);   // the starting gift was spent
        // 4000 coins is below the item's price.
        BuySettings.setMyCoins(context, 4000);
        Activity shop = start(ShoppingActivity.class);
        AlertDialog refused = buy(shop, 19);   // Remove ads costs 5000
        // The refusal shows buy_nocoin; after OK, no coins are taken and the item stays locked.
        assertEquals(context.getString(R.string.buy_nocoin), message(refused));
        press(refused, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4000, coins(shop));
        assertFalse(unlocked(BuySettings.REMOVEADS_ITEM));

        // The back button finishes the shop with RESULT_OK.
        shop.findViewById(R.id.shop_back).performClick();
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(shop).getResultCode());
    }
}
