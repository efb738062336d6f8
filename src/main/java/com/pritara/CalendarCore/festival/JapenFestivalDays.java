/*
 * Works out the Japanese festival or holiday name for a date from several sources: fixed per-month
 * tables, Monday and Sunday rules in the switch, the 春分 and 秋分 solar terms found through
 * ChineseCalendarGB, and a substitute holiday after a Sunday holiday. Results are built in static
 * fields shared across calls. isHoliday and festivalDayStr are reset on each call, but
 * lastDayisHolidaySunday carries over from one call to the next. The substitute rule therefore
 * gives the right answer only when days are queried one after another in date order.
 */
package com.pritara.CalendarCore.festival;

import android.util.Log;

import com.pritara.CalendarCore.calendar.ChineseCalendarGB;

import java.util.Calendar;

public class JapenFestivalDays {
    public static final String DEBUG = "com.pritara.CalendarCore.FestivalDays";


    private static final String[] Jan = {"1,元日@y"};

    private static final String[] Feb = {"11,建国記念@y",
            "14,バレンタインデー@n"};

    private static final String[] Mar = {"3,ひな祭り@n", "14,ホワイトデー@n"};
    private static final String[] Apr = {"29,昭和の日@y"};

    private static final String[] May = {"3,憲法記念@y", "4,緑の日@y", "5,子供の日@y"};

    private static final String[] Jun = {};
    private static final String[] Jul = {};
    private static final String[] Aug = {};
    private static final String[] Sep = {};
    private static final String[] Oct = {};
    private static final String[] Nov = {"3,文化の日@y", "15,七五三@n", "23,勤労感謝@y"};
    private static final String[] Dec = {"23,天皇誕生@y",
            "25,クリスマス@n", "31,大晦日@n"};

    private static final String[] SepicalDay = {"春分の日@y", "秋分の日@y", "振替休日@y"};

    /**
     * Set at the end of a call whose date is a holiday falling on a Sunday, and read by the next
     * call.
     */
    private static boolean lastDayisHolidaySunday = false;
    private static boolean isHoliday = false;
    private static String festivalDayStr = "";

    public static String getDayName(int y, int m, int d) {
        String[] strs = null;
        Calendar cal = Calendar.getInstance();
        cal.set(y, m - 1, d);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        isHoliday = false;
        festivalDayStr = "";

        switch (m) {
            case 1:
                strs = Jan;
                // Day-of-week 2 is Monday, so this is the second Monday of January; the other
                // month rules below count the same way.
                if (dayOfWeek == 2
                        && cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2) {
                    isHoliday = true;
                    festivalDayStr = "成人の日@y";
                }
                break;
            case 2:
                strs = Feb;
                break;
            case 3:
                strs = Mar;
                break;
            case 4:
                strs = Apr;
                break;
            case 5:
                strs = May;
                break;
            case 6:
                strs = Jun;
                // Third Sunday of June, named but not a holiday.
                if (dayOfWeek == 1
                        && cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 3) {
                    isHoliday = false;
                    festivalDayStr = "父の日@n";
                }
                break;
            case 7:
                strs = Jul;
                if (dayOfWeek == 2
                        && cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 3) {
                    isHoliday = true;
                    festivalDayStr = "海の日@y";
                }
                break;
            case 8:
                strs = Aug;
                break;
            case 9:
                strs = Sep;
                if (dayOfWeek == 2
                        && cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 3) {
                    isHoliday = true;
                    festivalDayStr = "敬老の日@y";
                }
                break;
            case 10:
                strs = Oct;
                if (dayOfWeek == 2
                        && cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2) {
                    isHoliday = true;
                    festivalDayStr = "体育の日@y";
                }
                break;
            case 11:
                strs = Nov;
                break;
            case 12:
                strs = Dec;
                break;

        }
        // A fixed entry replaces any name set by the switch and takes isHoliday from its suffix:
        // "@y" makes it true and anything else false. The stored name keeps the suffix.
        for (int i = 0; i < strs.length; i++) {
            String[] fes = strs[i].split(",");
            int fday = Integer.parseInt(fes[0]);
            String name = fes[1];
            if (fday == d) {
                String[] names = name.split("@");
                if (names[1].equals("y")) {
                    isHoliday = true;
                } else {
                    isHoliday = false;
                }
                festivalDayStr = name;
                break;
            }
        }

        // The solar-term check runs last among the name sources, so a 春分 or 秋分 date overrides both
        // the switch and the table and counts as a holiday.
        ChineseCalendarGB cgb = new ChineseCalendarGB();
        cgb.setGregorian(y, m, d);
        cgb.computeChineseFields();
        cgb.computeSolarTerms();
        String chineseday = cgb.getChineseDateString(false);

        if (chineseday.contains("春分")) {
            isHoliday = true;
            festivalDayStr = SepicalDay[0];
        } else if (chineseday.contains("秋分")) {
            isHoliday = true;
            festivalDayStr = SepicalDay[1];
        }
        // A holiday falling on Sunday makes the next free day a substitute holiday
        if (lastDayisHolidaySunday) {
            Log.d("xxxxxxxxxxxxx", y + "-" + m + "-" + d+","+festivalDayStr);
            // Only a date with no name of its own becomes the substitute holiday. The flag is
            // recomputed below in every case, so the substitute can only land on the day right
            // after the Sunday holiday.
            if (festivalDayStr.equals("")) {
                festivalDayStr = SepicalDay[2];
                lastDayisHolidaySunday = false;
            }
        }

        // Example: a call for a Sunday that is 文化の日 sets the flag, and the following call for the
        // Monday, which has no entry, returns "振替休日@y".
        if (isHoliday && dayOfWeek == 1) {
            lastDayisHolidaySunday = true;
        } else {
            lastDayisHolidaySunday = false;
        }
        return festivalDayStr;
    }

}
