package com.pritara.CalendarCore.settings.DropBoxApi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads one Dropbox file into the directory BackupActivity backs up to and restores from: the
 * app's external files dir from Android 10 (Q) on, otherwise the shared external storage root.
 * The local file keeps the Dropbox name and replaces any file of that name; the callback gets it.
 */
public class DownloadFileTask extends AsyncTask<FileMetadata, Void, File> {

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Set on the worker thread and read in onPostExecute on the UI thread.
     */
    private Exception mException;

    public interface Callback {
        void onDownloadComplete(File result);
        void onError(Exception e);
    }

    public DownloadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDownloadComplete(result);
        }
    }

    @Override
    protected File doInBackground(FileMetadata... params) {
        FileMetadata metadata = params[0];
        try {
            File dir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                dir = mContext.getExternalFilesDir(null);
            } else {
                dir = Environment.getExternalStorageDirectory();
            }
            File file = new File(dir, metadata.getName());
            try (OutputStream out = new FileOutputStream(file)) {
                mDbxClient.files().download(metadata.getPathLower()).download(out);
            }
            return file;
        } catch (DbxException | IOException e) {
            mException = e;
        }
        return null;
    }
}
