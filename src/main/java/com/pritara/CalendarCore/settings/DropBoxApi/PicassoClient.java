/*
 * Holds one shared Picasso that downloads over OkHttp and serves extra requests through
 * FileThumbnailRequestHandler with the given Dropbox client; getPicasso returns null until init
 * has run.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoClient {
    private static Picasso sPicasso;

    /**
     * Each call builds a new instance and replaces the previous one.
     */
    public static void init(Context context, DbxClientV2 dbxClient) {
        sPicasso = new Picasso.Builder(context)
                .downloader(new OkHttpDownloader(context))
                .addRequestHandler(new FileThumbnailRequestHandler(dbxClient))
                .build();
    }

    public static Picasso getPicasso() {
        return sPicasso;
    }
}
