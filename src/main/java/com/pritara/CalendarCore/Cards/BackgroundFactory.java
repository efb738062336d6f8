/*
 * Builds the background for a 1-based index: 1 to 20 map to BG001 to BG020, and any other value
 * returns null, so callers must check the result. Each constructor reads its asset config and
 * scales its layout at once, so creating a background also reads a file from the assets.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

public class BackgroundFactory {

    public static BackgroundBase createBackground(int bgIndex, Context context) {
        // Stays null when no branch matches, e.g. for index 0 or 21.
        BackgroundBase bg = null;

        if (bgIndex == 1) {
            bg = new BG001(context);
        } else if (bgIndex == 2) {
            bg = new BG002(context);
        } else if (bgIndex == 3) {
            bg = new BG003(context);
        } else if (bgIndex == 4) {
            bg = new BG004(context);
        } else if (bgIndex == 5) {
            bg = new BG005(context);
        } else if (bgIndex == 6) {
            bg = new BG006(context);
        } else if (bgIndex == 7) {
            bg = new BG007(context);
        } else if (bgIndex == 8) {
            bg = new BG008(context);
        } else if (bgIndex == 9) {
            bg = new BG009(context);
        } else if (bgIndex == 10) {
            bg = new BG010(context);
        } else if (bgIndex == 11) {
            bg = new BG011(context);
        } else if (bgIndex == 12) {
            bg = new BG012(context);
        } else if (bgIndex == 13) {
            bg = new BG013(context);
        } else if (bgIndex == 14) {
            bg = new BG014(context);
        } else if (bgIndex == 15) {
            bg = new BG015(context);
        } else if (bgIndex == 16) {
            bg = new BG016(context);
        } else if (bgIndex == 17) {
            bg = new BG017(context);
        } else if (bgIndex == 18) {
            bg = new BG018(context);
        } else if (bgIndex == 19) {
            bg = new BG019(context);
        } else if (bgIndex == 20) {
            bg = new BG020(context);
        }

        return bg;
    }

}
