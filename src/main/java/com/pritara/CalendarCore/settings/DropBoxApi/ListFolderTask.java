/*
 * Lists a Dropbox folder off the main thread and hands back the result. doInBackground trims the
 * path and calls listFolder, keeping any DbxException in mException, and onPostExecute then calls
 * onError when an exception was kept, otherwise onDataLoaded.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

/**
 * Lists one Dropbox folder. params[0] is the folder path; a trailing slash is dropped, so
 * "/Catlendar/" lists "/Catlendar" and "/" lists the root.
 */
public class ListFolderTask extends AsyncTask<String, Void, ListFolderResult> {

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Set on the worker thread only on failure, and read afterwards in onPostExecute to pick the
     * callback.
     */
    private Exception mException;

    public interface Callback {
        void onDataLoaded(ListFolderResult result);
        void onError(Exception e);
    }

    public ListFolderTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDataLoaded(result);
        }
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {
        String path = params[0];
        // The loop strips every trailing slash, e.g. "/a//" becomes "/a", and "/" becomes "".
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        try {
            return mDbxClient.files().listFolder(path);
        } catch (DbxException e) {
            mException = e;
        }
        return null;
    }
}
