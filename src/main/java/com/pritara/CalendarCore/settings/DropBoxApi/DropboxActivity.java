package com.pritara.CalendarCore.settings.DropBoxApi;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dropbox.core.android.Auth;

/**
 * Base for screens that use Dropbox. The access token is kept in the SharedPreferences
 * "dropbox-sample" under "access-token"; while there is one, every onResume initialises
 * DropboxClientFactory with it and calls loadData.
 */
public abstract class DropboxActivity extends Activity {

    private static final String PREFS_NAME = "dropbox-sample";
    private static final String KEY_ACCESS_TOKEN = "access-token";

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String accessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
        if (accessToken == null) {
            // Back from a sign-in: keep its token.
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
            }
        }

        if (accessToken != null) {
            DropboxClientFactory.init(accessToken);
            loadData();
        }
    }

    /** Whether an access token is stored. */
    protected boolean hasToken() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return prefs.getString(KEY_ACCESS_TOKEN, null) != null;
    }

    /**
     * Forgets the stored token, so hasToken() is false as soon as this returns. The token itself
     * is not revoked, and the client DropboxClientFactory already built is kept.
     */
    protected void logOut() {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().remove(KEY_ACCESS_TOKEN).apply();
    }

    /** Called from onResume whenever a token is available and the client is initialised. */
    protected abstract void loadData();
}
