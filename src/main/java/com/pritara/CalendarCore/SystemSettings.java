/*
 * Keeps the screen size in static state and derives horizontal and vertical scale factors against
 * a reference layout. Until setCurrentWH is called, the sizes equal the 480x800 base and both
 * factors stay 1. Sticker base sizes are fixed and no method here changes them.
 */
package com.pritara.CalendarCore;

import android.os.Build;

import java.util.Locale;

public class SystemSettings {

    // device define ============================================================
    final static float baseWidth = 480;
    final static float baseHeight = 800;
    final static float large_baseWidth = 800;
    final static float large_baseHeight = 1280;

    static float currentWidth = baseWidth;
    static float currentHeight = baseHeight;

    static float zoomXSize = 1;
    static float zoomYSize = 1;

    // sticker ,base size
    static float stickerBaseWidth = 320;
    static float stickerBaseHeight = 480;

    public static boolean isHD = false;

    public static void setCurrentWH(float w, float h) {
        currentWidth = w;
        currentHeight = h;
        setZoomSize();
    }

    public static void setZoomSize() {
        setZoomXSize();
        setZoomYSize();
    }

    /**
     * A height above 1024 switches to the 800x1280 reference: 1080x1920 gives 1080/800 = 1.35 and
     * 1920/1280 = 1.5, while 720x1024 stays on 480x800 and gives 1.5 and 1.28. isHD is only ever
     * set to true, so it stays true once set.
     */
    public static void setZoomXSize() {
        if (currentHeight > 1024) {
            isHD = true;
            zoomXSize = currentWidth / large_baseWidth;
        } else
            zoomXSize = currentWidth / baseWidth;
    }

    public static void setZoomYSize() {
        if (currentHeight > 1024) {
            isHD = true;
            zoomYSize = currentHeight / large_baseHeight;
        } else
            zoomYSize = currentHeight / baseHeight;
    }

    public static float getZoomXSize() {
        return zoomXSize;
    }

    public static float getZoomYSize() {
        return zoomYSize;
    }

    public static float getstickerW() {
        return stickerBaseWidth;
    }

    public static float getstickerH() {
        return stickerBaseHeight;
    }

    public static float getW() {
        return currentWidth;
    }

    public static boolean checkW() {
        if (getW() >= 1080)
            return true;
        else
            return false;
    }

    public static float getH() {
        return currentHeight;
    }

    public static String getDevice() {
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getVersion() {
        return Build.VERSION.SDK;
    }

    /**
     * Joins language and country with an underscore, e.g. "en_US"; a locale with no country gives
     * "en_".
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return String.format("%s_%s", language, country);
    }
}
