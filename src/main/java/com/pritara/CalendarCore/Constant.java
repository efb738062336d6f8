/*
 * Collects app-wide constants (package names, storage and resource URI roots, numeric codes) and
 * static helpers that zero-pad dates, times and sticker numbers into fixed-width strings, check
 * for a usable network, and show a dialog that leads to the wireless settings screen. The only
 * shared state is a ConnectivityManager cached on first use, so the helpers can be called in any
 * order.
 */
package com.pritara.CalendarCore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class Constant {

    public static final String flodername = "Catlendar";
    public static final String savepic = "P714Calendar";
    public static final String pkgname_normal = "com.pritara.P714Calendar";
    public static final String pkgname_HD = "com.pritara.P714CalendarHD";
    public static final String sharepkgname = "com.facebook.android";

    // use by google play
    public static final String pkgname = "com.pritara.P714CalendarHD";

    //for AdMob
    public static final String AdMob_ID = "YOUR_ADMOB_AD_UNIT_ID";

    public static final int rect_space = 200;

    public static final String officalEmail = "contact@calendar.example";
    public static final String corename = "com.pritara.CalendarCore";

    public static final int delete_offset = 100;

    /**
     * Both roots end in a slash, so a relative file or resource name can be appended directly;
     * USER_ROOT points at the same folder name as flodername.
     */
    public static final String USER_ROOT = "file:///sdcard/Catlendar/";
    public static final String URI_ROOT = "android.resource://com.pritara.P714CalendarHD/";

    // Default: TAPJOY KEY
    public static final String TapJoy_APPID = "YOUR_TAPJOY_APP_ID";
    public static final String TapJoy_SECRETKEY = "YOUR_TAPJOY_SECRET_KEY";

    public static final int SHARE_SHOW = 20;
    public static final int SHARE_HIDE = 21;
    public static final int SHARE_BACK = 22;

    /**
     * Month and date are printed as passed, with no offset, and padded to two digits, while year
     * is not padded, so (2024, 3, 5) gives "2024-03-05".
     */
    public static String convertToYYYY_MM_DD(int year, int month, int date) {

        String result_str = "";

        if (month < 10)
            result_str = year + "-0" + month;
        else
            result_str = year + "-" + month;

        if (date < 10)
            result_str = result_str + "-0" + date;
        else
            result_str = result_str + "-" + date;

        return result_str;
    }

    public static String convertToYYYY_MM(int year, int month) {

        String result_str = "";

        if (month < 10)
            result_str = year + "-0" + month;
        else
            result_str = year + "-" + month;

        return result_str;
    }

    /**
     * Hour and minute are padded independently with no range check, so (9, 5) gives "09:05" and
     * (14, 30) gives "14:30".
     */
    public static String convertTohh_mm(int hour, int min) {

        String result_str = "";

        if (hour < 10) {
            if (min < 10)
                result_str = "0" + hour + ":0" + min;
            else
                result_str = "0" + hour + ":" + min;
        } else {
            if (min < 10)
                result_str = hour + ":0" + min;
            else
                result_str = hour + ":" + min;
        }

        return result_str;
    }

    /**
     * Whole days in a span between two local midnights, rounded so that a daylight-saving hour
     * does not change the count. Example: 2024-03-10 to 2024-03-12 gives 2.
     */
    public static int wholeDays(long millis) {
        // A 47-hour span across a spring-forward night is 169200000 ms, or about 1.96 days, which
        // rounds to 2, where integer division would give 1.
        return (int) Math.round(millis / 86400000.0);
    }

    /**
     * Pads to at least three digits: 7 gives "007", 42 gives "042", and 123 or more is returned
     * unchanged.
     */
    public static String stickerFormat(int number) {
        String format_str;

        if(number < 10)
            format_str = "00"+number;
        else if(number >= 10 && number < 100)
            format_str = "0"+number;
        else
            format_str = ""+number;

        return format_str;
    }

    /**
     * Filled from the first Context passed in and reused on every later call.
     */
    private static ConnectivityManager connMgr = null;

    /**
     * Returns true when Wi-Fi or the mobile network reports itself available, checking Wi-Fi
     * first; available does not mean connected. A null Wi-Fi info throws inside the try, which
     * returns false without checking mobile.
     */
    public static boolean isMobileNetworkAvailable(Context con) {

        if (connMgr == null) {
            connMgr = (ConnectivityManager) con
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo wif = connMgr.getNetworkInfo(1); // wifi
        NetworkInfo mob = connMgr.getNetworkInfo(0); // mobile network
        try {
            if (wif.isAvailable())
                return true;
            if (mob.isAvailable())
                return true;

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * OK opens the system wireless settings from con, Cancel only dismisses, and setCancelable
     * lets the back key close the dialog as well.
     */
    public static void showConnectionNADialog(final Context con) {

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle("Network not available")
                // Icon
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Go and check Wireless & networks settings?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent locationIntent = new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS);
                        con.startActivity(locationIntent);
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true);
        builder.create().show();
    }

}
