package com.pritara.CalendarCore.diary;

import android.net.Uri;

/**
 * Address the camera is given for its photo when external storage is not mounted
 * (DiaryEditActivity.doTakePhoto); the temp photo then lives in the app's files folder.
 */
public class InternalStorageContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.pritara.P714CalendarHD.internal/");
}
