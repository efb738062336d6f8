/*
 * Looks up a festival name for a Gregorian date from per-month tables of "day,name@flag" strings,
 * plus a computed Mother's Day on the second Sunday of May. The name comes back with its @ suffix,
 * and an empty string means no festival.
 */
package com.pritara.CalendarCore.festival;

import java.util.Calendar;

public class ChinaFestivalDays {

    public static final   String DEBUG="com.pritara.CalendarCore.FestivalDays";


//@y是放假
//@n不放假
    private static final String[] Jan = {"1,元旦@n"};
    private static final String[] Feb = {"7,二七紀念@n",
            "14,情人節@n"};
    private static final String[] Mar = {"8,婦女節@n", "12,植樹節@n"};
    private static final String[] Apr = {"1,愚人節@n"};
    private static final String[] May = {"1,勞動節@n", "4,青年節@n", "12,護士節@n", "30,五卅紀念@n"};
    private static final String[] Jun = {"1,兒童節@n"};
    private static final String[] Jul = {"7,抗戰紀念@n"};
    private static final String[] Aug = {"1,建軍紀念@n", "8,父親節@n"};
    /**
     * The space after the comma stays in the name, so this entry returns " 918紀念@n" with a leading
     * space.
     */
    private static final String[] Sep = {"3,勝利紀念@n", "10,教師節@n", "18, 918紀念@n"};
    private static final String[] Oct = {"1,國慶節@n"};
    private static final String[] Nov = {"8,記者節@n"};

    private static final String[] Dec = {};

    /**
     * m runs from 1 to 12 and is shifted to Calendar's zero-based month; d is the day of the
     * month.
     */
    public static String getDayName(int y, int m, int d) {
        String[] strs = null;
        Calendar cal = Calendar.getInstance();
        cal.set(y, m - 1, d);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        switch (m) {
            case 1:
                strs = Jan;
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
                // Day-of-week 1 is Sunday and day-of-week-in-month 2 is its second occurrence, so
                // this matches the Sunday among days 8 to 14. It returns before the table lookup.
                if (dayOfWeek == 1
                        && cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2) {
                    return "母親節@n";
                }
                break;
            case 6:
                strs = Jun;
                break;
            case 7:
                strs = Jul;
                break;
            case 8:
                strs = Aug;
                break;
            case 9:
                strs = Sep;
                break;
            case 10:
                strs = Oct;
                break;
            case 11:
                strs = Nov;
                break;
            case 12:
                strs = Dec;
                break;

        }

        // Takes the first entry whose day number equals d. A month with no match, or the empty
        // December table, yields "".
        for (int i = 0; i < strs.length; i++) {
            String[] fes = strs[i].split(",");
            int fday = Integer.parseInt(fes[0]);
            String name = fes[1];
            if (fday == d) {
                return name;
            }
        }

        return "";
    }

}
