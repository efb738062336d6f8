/*
 * Fetches the signed-in Dropbox account off the main thread and reports the outcome through
 * Callback. doInBackground saves any DbxException in a field, and onPostExecute, which AsyncTask
 * runs afterwards, reads that field to choose onError or onComplete.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

public class GetCurrentAccountTask extends AsyncTask<Void, Void, FullAccount> {
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Written on the background thread and read only in onPostExecute.
     */
    private Exception mException;

    public interface Callback {
        void onComplete(FullAccount result);
        void onError(Exception e);
    }

    public GetCurrentAccountTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(FullAccount account) {
        super.onPostExecute(account);
        if (mException != null) {
           mCallback.onError(mException);
        } else {
           mCallback.onComplete(account);
        }
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return mDbxClient.users().getCurrentAccount();
        } catch (DbxException e) {
            mException = e;
        }
        // Reached only after a DbxException, so the null account is never passed to onComplete.
        return null;
    }
}
