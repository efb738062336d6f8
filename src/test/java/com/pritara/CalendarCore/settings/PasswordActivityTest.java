/*
 * Covers the password screen, reached from Settings once PASSWORD_ITEM is opened or started
 * directly. It checks the lock radio group, the three fields and the toast each OK tap shows. It
 * also checks the "password" key in the shared preferences, which a change only touches once every
 * check passes. The screen reads the stored password when it starts. That stored value decides
 * whether the old-password field is shown and which radio button is checked.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Setting, changing and removing the password. */
public class PasswordActivityTest extends SettingsTestBase {

    @Test
    public void passwordRowIsLockedUntilBoughtThenSetsThePassword() throws Exception {
        assertOffersPurchase(openSettings(), R.id.setting_password_layout, BuySettings.PASSWORD_ITEM);

        BuySettings.setItemOpen(context, BuySettings.PASSWORD_ITEM);
        PasswordActivity password = (PasswordActivity) open(openSettings(), R.id.setting_password_layout);
        ((RadioGroup) password.findViewById(R.id.password_radioGroup)).check(R.id.lock_on);
        // With lock on and no stored password, the old field is not required: 1234 typed twice is
        // saved and the screen finishes.
        assertEquals(text(R.string.setting_new_password_ok), save(password, "", "1234", "1234"));
        assertEquals("1234", prefs().getString("password", null));
        assertTrue(password.isFinishing());
    }

    @Test
    public void setChangeAndRemoveCheckTheirEntries() {
        PasswordActivity set = start(PasswordActivity.class);
        // Lock off with nothing stored needs no input; OK just closes the screen.
        set.findViewById(R.id.setting_change_ok).performClick();
        assertTrue("lock off without a password just leaves", set.isFinishing());
        set = start(PasswordActivity.class);
        ((RadioGroup) set.findViewById(R.id.password_radioGroup)).check(R.id.lock_on);
        // An empty confirmation is refused, and so is a mismatch next; nothing is stored by
        // either.
        assertEquals(text(R.string.setting_password_error_nullnew), save(set, "", "1234", ""));
        assertEquals(text(R.string.setting_password_error_new), save(set, "", "1234", "4321"));
        assertNull(prefs().getString("password", null));

        // Committed before the screen starts, so it opens with lock on and the old field shown.
        prefs().edit().putString("password", "1234").commit();
        PasswordActivity change = start(PasswordActivity.class);
        RadioGroup lock = change.findViewById(R.id.password_radioGroup);
        assertEquals(R.id.lock_on, lock.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, change.findViewById(R.id.old_password_edit).getVisibility());
        // Errors come in this order: empty old, wrong old, empty new, mismatched new; each leaves
        // 1234 stored.
        assertEquals(text(R.string.setting_password_error_nullold), save(change, "", "5678", "5678"));
        assertEquals(text(R.string.setting_password_error_old), save(change, "1243", "5678", "5678"));
        // An empty first new field gives the same error as the empty second one above.
        assertEquals(text(R.string.setting_password_error_nullnew), save(change, "1234", "", "5678"));
        assertEquals(text(R.string.setting_password_error_new), save(change, "1234", "5678", "5679"));
        assertEquals("1234", prefs().getString("password", null));
        assertEquals(text(R.string.setting_new_password_update), save(change, "1234", "5678", "5678"));
        assertEquals("5678", prefs().getString("password", null));
        assertTrue(change.isFinishing());

        PasswordActivity remove = start(PasswordActivity.class);
        ((RadioGroup) remove.findViewById(R.id.password_radioGroup)).check(R.id.lock_off);
        // Choosing lock off hides the new fields, so only the old password is checked.
        assertEquals(View.GONE, remove.findViewById(R.id.new_password_edit1).getVisibility());
        assertEquals(text(R.string.setting_password_error_nullold), save(remove, "", "", ""));
        assertEquals(text(R.string.setting_password_error_old), save(remove, "1234", "", ""));
        assertEquals("5678", prefs().getString("password", null));
        // The right old password removes the key entirely rather than storing a blank.
        save(remove, "5678", "", "");
        assertFalse(prefs().contains("password"));
        assertTrue(remove.isFinishing());
    }

    /** Fills the three fields, taps OK and returns the toast shown. */
    private static String save(PasswordActivity activity, String old, String new1, String new2) {
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.old_password_edit)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password_edit1)).setText(new1);
        ((EditText) activity.findViewById(R.id.new_password_edit2)).setText(new2);
        activity.findViewById(R.id.setting_change_ok).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
