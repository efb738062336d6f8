package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The gift code row. Codes of the wrong form are refused on the spot; the server for the
 * others is unknown (and no host resolves in tests), so every code ends in the failure dialog.
 */
public class GiftCodeActivityTest extends SettingsTestBase {

    @Test
    public void everyCodeIsRefusedWithTheFailureDialog() throws Exception {
        GiftCodeActivity gift = (GiftCodeActivity) open(openSettings(), R.id.setting_giftcode_layout);
        EditText code = gift.findViewById(R.id.promote_code_edit);
        for (String entry : new String[] {"", "X123456789", "C12345678", "C123456789", "u1234567890", "S1234567890"}) {
            ShadowAlertDialog.reset();
            code.setText(entry);
            gift.findViewById(R.id.promote_code_submit).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(entry, dialog.isShowing());
            assertEquals(entry, text(R.string.more_coin_fail), Shadows.shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        assertEquals(0, BuySettings.getMyCoins(gift));
        assertFalse(BuySettings.getBuyItem(gift, BuySettings.HIDE_STICKER_ITEM));
        assertFalse(gift.isFinishing());
        gift.findViewById(R.id.morecoins_back).performClick();
        assertTrue(gift.isFinishing());
    }
}
