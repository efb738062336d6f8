/*
 * Checks the buy screen that settings opens for a locked feature or for the full version, with
 * billing that cancels each purchase flow and a list of owned purchases the tests fill. Each flow
 * starts from the calendar's settings, follows the intent it sends, and ends with the buy screen
 * finishing with RESULT_OK while CalendarSettings.getCalendar still reports the full version as
 * not owned. The show extra selects the prompt: 3 starts the purchase at once, 0 shows the
 * diary-add text and a shop button. ownedForTests is cleared after each test by the base class.
 */
package com.pritara.CalendarCore.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.inappv3.BuyActivity;
import com.pritara.CalendarCore.inappv3.ShoppingActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** The lock prompt and the full-version purchase, through the billing stand-in (unpaid). */
public class BuyActivityTest extends PurchasesTestBase {

    /**
     * While unpaid, the password row opens BuyActivity rather than the password screen; its prompt
     * is inapp_word3 and inapp_word4 followed by the android buy list on a new line.
     */
    @Test
    public void lockedPasswordShowsThePromptAndReturnsUnpaid() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.setting_password_layout).performClick();
        Activity buy = follow(settings);
        assertTrue(buy instanceof BuyActivity);
        assertEquals(context.getString(R.string.inapp_word3) + context.getString(R.string.inapp_word4) + "\n"
                + context.getString(R.string.inapp_buylist_android),
                ((TextView) buy.findViewById(R.id.buy_text)).getText().toString());

        buy.findViewById(R.id.buy_button).performClick();   // premium flow: the stand-in cancels it
        idle();
        // After the cancelled flow, the prompt text is hidden and the same button turns into the
        // return button, so the first press must not finish the screen.
        assertEquals(View.GONE, buy.findViewById(R.id.buy_text).getVisibility());
        assertFalse(buy.isFinishing());
        buy.findViewById(R.id.buy_button).performClick();   // now the return button
        assertTrue(buy.isFinishing());
        // Finishing through the return button reports RESULT_OK even though nothing was bought;
        // getCalendar is what shows the app is still unpaid.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(buy).getResultCode());
        assertFalse(CalendarSettings.getCalendar(buy));
    }

    @Test
    public void fullVersionRowBuysAtOnceAndLockPromptOffersTheShop() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.setting_gobuy_layout).performClick();
        Activity buy = follow(settings);
        // The full-version row passes show 3, which starts the purchase as soon as the screen
        // opens.
        assertEquals(3, buy.getIntent().getIntExtra("show", -1));
        // the flow started by itself and was cancelled: only the return button is left, and it works
        assertEquals(View.GONE, buy.findViewById(R.id.buy_text).getVisibility());
        // On this prompt the shop button is hidden as well.
        assertEquals(View.GONE, buy.findViewById(R.id.go_shop).getVisibility());
        buy.findViewById(R.id.buy_button).performClick();
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(buy).getResultCode());
        assertFalse(CalendarSettings.getCalendar(buy));

        // show 0 (the diary-add lock of the day list): its text, and its coins button opens the shop on that item
        Intent intent = new Intent().putExtra("show", 0).putExtra("buyItem", BuySettings.DIARYADD_ITEM);
        // buyItem names the item the shop is to point at.
        buy = start(BuyActivity.class, intent);
        assertEquals(context.getString(R.string.inapp_word1) + context.getString(R.string.inapp_word2) + "\n"
                + context.getString(R.string.inapp_buylist_android),
                ((TextView) buy.findViewById(R.id.buy_text)).getText().toString());
        // The shop button finishes this screen and starts the shop.
        buy.findViewById(R.id.go_shop).performClick();
        assertTrue(buy.isFinishing());
        ShoppingActivity shop = (ShoppingActivity) follow(buy);
        ListView list = shop.findViewById(R.id.shopping_list_view);
        // Row 12 of the shop list is the diary-add item passed in buyItem; it is drawn with the
        // shop_textbar_1 background.
        View row = list.getAdapter().getView(12, null, list);   // highlighted
        assertEquals("More than 1000 diaries", ((TextView) row.findViewById(R.id.shopping_item_text)).getText().toString());
        assertEquals(R.drawable.shop_textbar_1, Shadows.shadowOf(row.getBackground()).getCreatedFromResId());
    }

    /**
     * Two owned purchases, one for the full product and one for a shop item, come back from the
     * billing client with a signature the app does not accept, so neither is granted: the full
     * version stays unpaid and the shop item adds no coins.
     */
    @Test
    public void ownedPurchasesThatFailTheSignatureCheckLeaveTheAppUnpaid() throws Exception {
        BillingClient.ownedForTests.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"com.pritara.p714calendarhd.full\","
                + "\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true}", "c2lnbmF0dXJl"));
        BillingClient.ownedForTests.add(new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"com.pritara.p714calendarhd.shop001\","
                + "\"purchaseState\":0,\"purchaseToken\":\"t2\"}", "c2lnbmF0dXJl"));
        // restoring at start (CMA) and the buy screen both query them
        Activity cma = calendar();
        // show 1 is used here only to run the buy screen's own query of owned purchases.
        start(BuyActivity.class, new Intent().putExtra("show", 1));
        assertFalse(CalendarSettings.getCalendar(cma));
        assertEquals(0, BuySettings.getMyCoins(cma));
    }
}
