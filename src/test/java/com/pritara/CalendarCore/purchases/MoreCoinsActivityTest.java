/*
 * Exercises the screen that hands out extra coins. A rating button and a like button each add 1000
 * coins once, open an outside page and then stay disabled. A promo code field refuses malformed
 * codes with numbered errors, while well-formed codes reach a host lookup that fails in tests. A
 * buy button leads, through a dialog, to the buy screen. Coins are read from the user_coins view
 * through coins, and from BuySettings.getMyCoins where the store itself is checked. The screen
 * returns RESULT_OK to the shop, which then shows the new total.
 */
package com.pritara.CalendarCore.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.inappv3.BuyActivity;
import com.pritara.CalendarCore.inappv3.MoreCoinsActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** More coins. */
public class MoreCoinsActivityTest extends PurchasesTestBase {

    /**
     * Opened through the shop, the screen starts at 18000 because the shop has already given its
     * starting gift; the rating adds 1000 to reach 19000.
     */
    @Test
    public void shopMoreCoinsRatingGivesThousandCoinsOnce() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.setting_inapp_layout).performClick();
        Activity shop = follow(settings);
        shop.findViewById(R.id.go_morecoins).performClick();
        Intent toMore = next(shop);
        Activity more = start(MoreCoinsActivity.class, toMore);
        assertEquals(18000, coins(more));

        more.findViewById(R.id.comment_btn).performClick();
        assertEquals(19000, coins(more));
        assertEquals("market://details?id=com.pritara.P714CalendarHD", next(more).getDataString());
        assertFalse(more.findViewById(R.id.comment_btn).isEnabled());

        more.findViewById(R.id.morecoins_back).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(more).getResultCode());
        // The result is handed to the shop directly, and the shop rereads its coin count.
        Shadows.shadowOf(shop).receiveResult(toMore, Activity.RESULT_OK, null);
        assertEquals("19000", ((TextView) shop.findViewById(R.id.user_coins)).getText().toString());
        assertFalse(start(MoreCoinsActivity.class).findViewById(R.id.comment_btn).isEnabled());
    }

    /**
     * Without the shop the count starts at 0, so the like gives exactly 1000. Only the like button
     * is disabled afterwards: the rating button stays available, and the store agrees with the
     * screen.
     */
    @Test
    public void likeGivesThousandCoinsOnce() {
        Activity more = start(MoreCoinsActivity.class);
        more.findViewById(R.id.facebook_btn).performClick();
        assertEquals(1000, coins(more));
        assertEquals(Intent.ACTION_VIEW, next(more).getAction());
        more = start(MoreCoinsActivity.class);
        assertFalse(more.findViewById(R.id.facebook_btn).isEnabled());
        assertTrue(more.findViewById(R.id.comment_btn).isEnabled());
        assertEquals(1000, BuySettings.getMyCoins(context));
    }

    @Test
    public void promoCodesAreRefusedWithoutReachingAnyServer() {
        Activity more = start(MoreCoinsActivity.class);
        EditText code = more.findViewById(R.id.promote_code_edit);
        // Each case pairs a code with the start its refusal message must have: an empty code gives
        // error 3, X123456789012 error 2, the six-character C12345 error 1, and the two
        // thirteen-character codes starting with C or u pass these checks and fail on the host
        // lookup.
        String[][] cases = {
                {"", "promoteText error 3 "},
                {"X123456789012", "promoteText error 2 "},
                {"C12345", "promoteText error 1 "},
                // well formed: the unknown server's name does not resolve (the tests resolve localhost only)
                {"C123456789012", "IOException e : java.net.UnknownHostException"},
                {"u123456789012", "IOException e : java.net.UnknownHostException"}};
        for (String[] c : cases) {
            code.setText(c[0]);
            more.findViewById(R.id.promote_code_submit).performClick();
            AlertDialog refused = dialog();
            // The code and the message are the assertion's text, so a failure shows what the
            // screen said.
            assertTrue(c[0] + ": " + message(refused), message(refused).startsWith(c[1]));
            press(refused, AlertDialog.BUTTON_POSITIVE);
        }
        // No case gives coins or the full version.
        assertEquals(0, coins(more));
        assertFalse(CalendarSettings.getCalendar(more));
    }

    @Test
    public void coinPackAndFullVersionGoThroughBillingAndStayUnpaid() throws Exception {
        Activity more = start(MoreCoinsActivity.class);
        // Each pair is a dialog button and the show value the buy intent must carry: positive
        // sends 3, the value the settings' full-version row uses, and neutral sends 2.
        int[][] choices = {{AlertDialog.BUTTON_POSITIVE, 3}, {AlertDialog.BUTTON_NEUTRAL, 2}};
        for (int[] choice : choices) {
            more.findViewById(R.id.shopping_item_buy).performClick();
            press(dialog(), choice[0]);
            Intent toBuy = next(more);
            assertEquals(choice[1], toBuy.getIntExtra("show", -1));
            Activity buy = start(BuyActivity.class, toBuy);   // the purchase starts and is cancelled
            buy.findViewById(R.id.buy_button).performClick();
            assertTrue(buy.isFinishing());
            // The buy screen's own result code is handed back to the more-coins screen, as a
            // return from it would do.
            Shadows.shadowOf(more).receiveResult(toBuy, Shadows.shadowOf(buy).getResultCode(), null);
            assertEquals(0, coins(more));
            assertFalse(CalendarSettings.getCalendar(more));
        }
    }
}
