/*
 * Uploads one local file to Dropbox off the main thread. doInBackground takes a storage-relative
 * source path and a Dropbox folder prefix, uploads with overwrite, and saves any failure;
 * onPostExecute then calls onError or onUploadComplete.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    public interface Callback {
        void onUploadComplete(FileMetadata result);
        void onError(Exception e);
    }

    public UploadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else if (result == null) {
            // A null result with no saved exception still counts as failure, so onError can
            // receive null.
            mCallback.onError(null);
        } else {
            mCallback.onUploadComplete(result);
        }
    }

    @Override
    protected FileMetadata doInBackground(String... params) {

        String formQueryStr = params[0];
        File formFile = null;
        // On Android 10 (Q) and later the path is resolved under the app's own external files
        // directory; earlier versions use the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            formFile = new File(mContext.getExternalFilesDir(null), formQueryStr);
        } else {
            formFile = new File(Environment.getExternalStorageDirectory(), formQueryStr);
        }


        String toQueryStr = params[1];
        String fileName = formFile.getName();
        try (InputStream in = new FileInputStream(formFile)) {
            // The destination is the prefix followed directly by the file name, with no separator
            // added: "/backup/" and "notes/a.db" give "/backup/a.db". An existing file there is
            // replaced.
            return mDbxClient.files().uploadBuilder(toQueryStr + fileName)
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(in);
        } catch (DbxException | IOException e) {
            mException = e;
        }
        return null;
    }

}
