/*
 * Drives BackupActivity through Robolectric against a temporary folder. DbxClientV2 is pointed at
 * that folder before each test and released after it. The first test walks the whole path:
 * purchase offer, sign-in, upload, restoring a deleted category, deleting the backup and logging
 * out. The second checks which backup names are refused. AsyncTask work runs on the calling
 * thread, so an idle() after a tap lets uploads, listings and deletes finish. openBackup must run
 * before signIn, backUp or list, since they all read the screen field it sets.
 */
package com.pritara.CalendarCore.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dropbox.core.v2.DbxClientV2;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.P714CalendarHD.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Backup and restore of the database through the Dropbox stand-in (a local folder). */
public class BackupActivityTest extends SettingsTestBase {

    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();

    /**
     * Set only by openBackup; every helper reads the live BackupActivity through it, so a null
     * here means openBackup was not called first.
     */
    private ActivityController<BackupActivity> screen;

    @Before
    public void useLocalDropbox() {
        // Uploads land in this folder, so the assertions can list the files on disk; the After
        // method clears it so no later test reuses the folder.
        DbxClientV2.setLocalFolder(dropbox.getRoot());
        // AsyncTask bodies now run inline, which is why each idle() after a click is enough for
        // the background work and its result callback to complete.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void forgetLocalDropbox() {
        DbxClientV2.setLocalFolder(null);
    }

    @Test
    public void signInBackUpRestoreDeleteAndLogOut() throws Exception {
        assertOffersPurchase(openSettings(), R.id.setting_backup_layout, BuySettings.DATABACKUP_ITEM);
        openBackup();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.dropbx_login_layout).getVisibility());
        signIn();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.backup_main_layout).getVisibility());

        // The toast begins with the given name plus the suffix -iGameCalendar.db, e.g. trip gives
        // trip-iGameCalendar.db, which is also the only file under Catlendar.
        assertTrue(backUp("trip").startsWith("trip-iGameCalendar.db size "));
        assertArrayEquals(new String[] {"trip-iGameCalendar.db"}, new File(dropbox.getRoot(), "Catlendar").list());
        assertEquals(1, list().getCount());

        // A category is removed after the backup was taken, so the restore below has a visible row
        // to bring back.
        exec("event_category", "delete from event_category where title = 'Work'");
        screen.get().findViewById(R.id.data_restore).performClick();
        list().performItemClick(null, 0, 0);
        screen.get().findViewById(R.id.backup_restore_ok).performClick();
        idle();
        assertEquals(text(R.string.restore_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("event_category", "select _ID from event_category where title = 'Work'").size());

        // The delete button lives inside the rendered row view, so the row is built through the
        // adapter and its button clicked; the confirm dialog appears only after idle().
        list().getAdapter().getView(0, null, list()).findViewById(R.id.restore_delete).performClick();
        idle();
        confirm();
        // Confirming removes the file from the folder and the row from the list.
        assertEquals(0, new File(dropbox.getRoot(), "Catlendar").list().length);
        assertEquals(0, list().getCount());

        screen.get().findViewById(R.id.logout_dropbox).performClick();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.dropbx_login_layout).getVisibility());
        assertFalse(context.getSharedPreferences("dropbox-sample", 0).contains("access-token"));
    }

    @Test
    public void backupNamesAreChecked() throws Exception {
        openBackup();
        // Before sign-in the disconnect toast wins, even for a valid name.
        assertEquals(text(R.string.dropbox_disconnect), backUp("trip"));
        signIn();
        assertEquals(text(R.string.backup_input), backUp(""));
        // A space, dot, dash, slash, percent sign or question mark each gets the same refusal;
        // Trip_2 below shows letters, digits and underscore pass.
        for (String name : new String[] {"my trip", "trip.db", "a-b", "x/y", "50%", "why?"}) {
            assertEquals(name, text(R.string.backup_input_noword), backUp(name));
        }
        assertTrue(backUp("Trip_2").startsWith("Trip_2-iGameCalendar.db size "));
        // Reusing a name is refused as existing, and the folder still holds a single file.
        assertEquals(text(R.string.backup_input_exist), backUp("Trip_2"));
        assertArrayEquals(new String[] {"Trip_2-iGameCalendar.db"}, new File(dropbox.getRoot(), "Catlendar").list());
    }

    private void openBackup() throws Exception {
        // Unlocked before Settings opens, so the backup row starts BackupActivity instead of the
        // purchase screen.
        BuySettings.setItemOpen(context, BuySettings.DATABACKUP_ITEM);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_backup_layout).performClick();
        // Builds the activity from the intent the row fired; setup() takes it through create,
        // start and resume.
        screen = Robolectric.buildActivity(BackupActivity.class, next(settings)).setup();
    }

    /** Signs in; the stand-in hands out a token and the screen comes back, as from Dropbox. */
    private void signIn() {
        screen.get().findViewById(R.id.auth_button).performClick();
        idle();
    }

    private ListView list() {
        return screen.get().findViewById(R.id.restore_list_view);
    }

    /** Backs up under {@code name}; returns the toast shown (the uploaded file's name and size when done). */
    private String backUp(String name) {
        // Cleared first so the returned text comes from this tap only.
        ShadowToast.reset();
        ((EditText) screen.get().findViewById(R.id.backup_name_edit)).setText(name);
        screen.get().findViewById(R.id.backup_restore_ok).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
